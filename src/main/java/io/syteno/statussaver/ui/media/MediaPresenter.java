/*
 * Finds status media files in a fixed folder on external storage, turns them into Status items and
 * reports them to the attached view; it also saves a status into the downloads folder and builds
 * its share request. loadMedia lists the matching files at once, then emits them from an I/O
 * thread and delivers one list on the main thread. The view set by attachView is used by every
 * callback, so loadMedia, share and the save notification need it attached; detachView clears it
 * and cancels the current load.
 */
package io.syteno.statussaver.ui.media;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import io.syteno.statussaver.data.model.Status;
import io.syteno.statussaver.ui.base.Presenter;
import io.syteno.statussaver.util.RxCopier;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MediaPresenter implements Presenter<MediaMvpView> {

    private MediaMvpView mvpView;
    /**
     * Holds only the latest loadMedia subscription, so a new load or detachView can cancel it;
     * save copies are not kept here.
     */
    private Subscription subscription;
    private final String PATH = "/Whatsapp/Media/.Statuses/";
    private FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            final String fileName = pathname.getName();
            // The suffix check is case-sensitive, so a name ending in ".JPG" is left out.
            return fileName.endsWith(".mp4") || fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".gif");
        }
    };

    public void loadMedia() {
        final File path = new File(Environment.getExternalStorageDirectory() + PATH);
        final File[] files = path.listFiles(fileFilter);
        // listFiles returns null when the folder is missing or unreadable, which shows the empty
        // state at once; an existing but empty folder instead runs through the pipeline and
        // reaches showEmpty via onNext.
        if (files == null) {
            mvpView.showEmpty();
        } else {
            mvpView.showProgress(true);
            // Cancels a load still running so two results cannot both reach the view.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            // subscribeOn makes the files come out on an I/O thread, but because observeOn comes
            // first, the mapping, toList and the subscriber all run on the main thread, where view
            // calls must happen.
            subscription = Observable.from(files)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<File, Observable<Status>>() {
                        @Override
                        public Observable<Status> call(final File file) {
                            final String path = file.getAbsolutePath();
                            // Each file becomes one Status with its absolute path and MIME type,
                            // e.g. ".../abc.mp4" with "video/mp4"; toList then emits them as a
                            // single list once the source ends.
                            return Observable.just(new Status(path, getType(path)));
                        }
                    })
                    .toList()
                    .subscribe(new Subscriber<List<Status>>() {
                        @Override
                        public void onCompleted() {
                            // Runs after onNext, so the grid is filled before the spinner hides.
                            mvpView.showProgress(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            mvpView.showError();
                            mvpView.showProgress(false);
                        }

                        @Override
                        public void onNext(List<Status> statuses) {
                            if (statuses.isEmpty()) {
                                mvpView.showEmpty();
                            } else {
                                mvpView.showMedia(statuses);
                            }
                        }
                    });
        }
    }

    public void save(Status status) {
        download(status, new Subscriber<File>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(File file) {
                if (file != null) {
                    // The notification id is the file's hash code, so saving the same destination
                    // again replaces its notification while different files each get their own;
                    // copy errors are only printed.
                    setNotification(file, file.getName(), "Finished", file.hashCode());
                }
            }
        });
    }

    public void share(Status status) {
        File file = new File(status.getPath());
        mvpView.onShare(file, getType(file.getAbsolutePath()));
    }

    private void download(Status item, Subscriber<File> subscriber) {
        // The copy keeps the source name, e.g. ".../.Statuses/abc.jpg" goes to "<external
        // storage>/Download/Status Saver/abc.jpg".
        RxCopier.copy(item.getPath(), Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/Status Saver/" + getFilename(item.getPath())).subscribe(subscriber);
    }

    private String getFilename(String path) {
        final File file = new File(path);
        return file.getName();
    }

    private String getType(String path) {
        String type;
        final String extension = path.substring(path.lastIndexOf(".") + 1);
        switch (extension) {
            case "mp4":
                type = "video/mp4";
                break;
            case "jpg":
                type = "image/jpg";
                break;
            case "png":
                type = "image/png";
                break;
            case "gif":
                type = "image/gif";
                break;
            default:
                type = "*/*";
                break;
        }
        return type;
    }

    private void setNotification(File file, String title, String content, int notifyId) {
        // Requires the attached view to be a MediaActivity, which also serves as the Context for
        // the intent and the notification.
        final Context context = (MediaActivity) mvpView;
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), getType(file.getName()));
        // Tapping the notification opens the saved file in a viewer chosen by its MIME type; the
        // request code and flags are both 0.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        final NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(android.R.drawable.stat_sys_download_done);
        NotificationManagerCompat.from(context).notify(notifyId, mNotifyBuilder.build());
    }

    @Override
    public void attachView(MediaMvpView mvpView) {
        this.mvpView = mvpView;
    }

    @Override
    public void detachView() {
        this.mvpView = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

}
