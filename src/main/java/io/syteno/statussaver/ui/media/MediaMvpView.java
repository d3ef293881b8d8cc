/*
 * Lists the callbacks MediaPresenter uses to drive the media screen: the loaded list, progress,
 * error and empty states, and sharing a file.
 */
package io.syteno.statussaver.ui.media;

import io.syteno.statussaver.data.model.Status;
import io.syteno.statussaver.ui.base.MvpView;

import java.io.File;
import java.util.List;

public interface MediaMvpView extends MvpView {

    void showMedia(List<Status> items);

    void showProgress(boolean show);

    void showError();

    void showEmpty();

    void onShare(File path, String type);

}
