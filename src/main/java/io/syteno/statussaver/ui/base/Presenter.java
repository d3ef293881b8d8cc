package io.syteno.statussaver.ui.base;

/**
 * The view must be attached before any presenter call that reports back to it.
 */
public interface Presenter<V extends MvpView> {

    /**
     * Mvp attach method.
     *
     * @param mvpView Mvp view.
     */
    void attachView(V mvpView);

    /**
     * Mvp detach method.
     */
    void detachView();

}
