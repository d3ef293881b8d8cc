package io.syteno.statussaver.ui.media;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import io.syteno.statussaver.R;
import io.syteno.statussaver.data.model.Status;
import io.syteno.statussaver.ui.widget.MediaRecycler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

    private static final String STORE = "https://play.google.com/store/apps/details?id=io.syteno.statussaver";
    private final Application app = RuntimeEnvironment.getApplication();
    private final File statuses = new File(Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/");
    private final File saved = new File(Environment.getExternalStorageDirectory() + "/Download/Status Saver/");

    /** Starts the activity the manifest's launcher entry names, as Android does. */
    private MediaActivity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (MediaActivity) Robolectric.buildActivity(activity, intent).setup().get();
    }

    private File status(String name) throws Exception {
        statuses.mkdirs();
        File file = new File(statuses, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    private void idle() throws Exception {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches with read permission and two statuses, and waits for the grid to show them. */
    private RecyclerView browse(String... grants) throws Exception {
        status("a.jpg");
        status("b.mp4");
        status("c.txt");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app).grantPermissions(grants);
        RecyclerView grid = (RecyclerView) launch().findViewById(R.id.grid_media);
        for (int i = 0; i < 500 && grid.getChildCount() < 2; i++) {
            idle();
        }
        return grid;
    }

    private Status item(RecyclerView grid, int index) {
        return ((MediaAdapter) grid.getAdapter()).getItem(grid.getChildAdapterPosition(grid.getChildAt(index)));
    }

    /** Taps a cell of the grid and returns the context menu it opens. */
    private AlertDialog tap(RecyclerView grid, int index) throws Exception {
        View cell = grid.getChildAt(index);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void browseShowsOnlyStatusFilesWithPlayMarkOnVideos() throws Exception {
        RecyclerView grid = browse();
        MediaActivity activity = (MediaActivity) grid.getContext();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        for (int i = 0; i < 2; i++) {
            View cell = grid.getChildAt(i);
            View image = cell.findViewById(R.id.image_media);
            assertTrue(image.getWidth() > 0 && image.getWidth() == image.getHeight());
            int indicator = item(grid, i).getPath().endsWith(".mp4") ? View.VISIBLE : View.INVISIBLE;
            assertEquals(indicator, cell.findViewById(R.id.image_indicator).getVisibility());
        }
    }

    @Test
    public void missingFolderOrNoStatusFileShowsNotFound() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_not_found).getVisibility());
        status("c.txt");
        activity = launch();
        for (int i = 0; i < 500 && activity.findViewById(R.id.text_not_found).getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_not_found).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.grid_media)).getAdapter().getItemCount());
    }

    @Test
    public void readPermissionIsAskedForAndItsRefusalShowsError() throws Exception {
        status("a.jpg");
        MediaActivity activity = launch();
        assertEquals(2438, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2438, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_error).getVisibility());

        activity = launch();
        activity.onRequestPermissionsResult(2438, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.grid_media);
        for (int i = 0; i < 500 && grid.getChildCount() < 1; i++) {
            idle();
        }
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void tapOpensContextMenuForTappedPosition() throws Exception {
        AlertDialog menu = tap(browse(), 1);
        assertTrue(menu.isShowing());
        assertEquals(2, menu.getListView().getCount());
        MenuItem share = (MenuItem) menu.getListView().getItemAtPosition(0);
        assertEquals("Share", share.getTitle().toString());
        assertEquals("Save", ((MenuItem) menu.getListView().getItemAtPosition(1)).getTitle().toString());
        assertEquals(1, ((MediaRecycler.RecyclerContextMenuInfo) share.getMenuInfo()).position);
    }

    @Test
    public void shareStartsChooserWithFileAndItsType() throws Exception {
        RecyclerView grid = browse(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaActivity activity = (MediaActivity) grid.getContext();
        for (int i = 0; i < 2; i++) {
            shadowOf(tap(grid, i)).clickOnItem(0);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(activity.getString(R.string.text_share_with), chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            String path = item(grid, i).getPath();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(Uri.fromFile(new File(path)), share.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(path.endsWith(".mp4") ? "video/mp4" : "image/jpg", share.getType());
        }
    }

    @Test
    public void saveCopiesFileAndNotifies() throws Exception {
        RecyclerView grid = browse(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File status = new File(item(grid, 0).getPath());
        shadowOf(tap(grid, 0)).clickOnItem(1);
        for (int i = 0; i < 500 && notifications().isEmpty(); i++) {
            idle();
        }
        File copy = new File(saved, status.getName());
        assertArrayEquals(Files.readAllBytes(status.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(1, notifications().size());
        assertEquals(status.getName(), shadowOf(notifications().get(0)).getContentTitle());
        assertEquals("Finished", shadowOf(notifications().get(0)).getContentText());
    }

    @Test
    public void saveWithoutWritePermissionOnlyAsksForIt() throws Exception {
        RecyclerView grid = browse();
        shadowOf(tap(grid, 0)).clickOnItem(1);
        assertEquals(1337, shadowOf((Activity) grid.getContext()).getLastRequestedPermission().requestCode);
        assertFalse(saved.exists());
    }

    @Test
    public void failedCopyPostsNoNotification() throws Exception {
        RecyclerView grid = browse(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(item(grid, 0).getPath()).delete();
        shadowOf(tap(grid, 0)).clickOnItem(1);
        Thread.sleep(200);
        idle();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aboutShowsDialogWithFollowableLinks() throws Exception {
        MediaActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getText(R.string.text_about).toString(), message.getText().toString());
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        assertEquals(STORE, links[0].getURL());
    }

    @Test
    public void inviteSharesStoreLink() throws Exception {
        MediaActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_invite);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.text_invite_with), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals(STORE, invite.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateDialogShowsOnlyAfterFifteenDaysAndHundredLaunches() throws Exception {
        assertNull(launch().getFragmentManager().findFragmentByTag("dialog"));
        app.getSharedPreferences("rate_me", Context.MODE_PRIVATE).edit()
                .putLong("first_launch", System.currentTimeMillis() - 15L * 24 * 60 * 60 * 1000)
                .putInt("launches", 99)
                .commit();
        DialogFragment rate = (DialogFragment) launch().getFragmentManager().findFragmentByTag("dialog");
        assertNotNull(rate);
        assertTrue(rate.getDialog().isShowing());
        assertTrue(shadowOf(rate.getDialog().getWindow().getDecorView()).innerText().contains("Status Saver"));
    }
}
