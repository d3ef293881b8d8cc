package io.syteno.statussaver.ui.base;

/**
 * Base marker interface for MVP views.
 */
public interface MvpView {

}
