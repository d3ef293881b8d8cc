/*
 * Shows saved status images and videos in a three-column grid and lets the user share or save one
 * through a context menu. onCreate builds the views, attaches the MediaPresenter and then either
 * loads media or first asks for read access. The presenter calls back through the MediaMvpView
 * methods to fill the grid or to show the progress, error and empty states. Share and save need
 * write access, which is checked each time an item is chosen. The presenter is attached in
 * onCreate and detached in onDestroy, so its callbacks reach this activity only between them.
 */
package io.syteno.statussaver.ui.media;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidsx.rateme.RateMeDialog;
import com.androidsx.rateme.RateMeDialogTimer;

import io.syteno.statussaver.R;
import io.syteno.statussaver.data.model.Status;
import io.syteno.statussaver.ui.base.BaseActivity;
import io.syteno.statussaver.ui.widget.GridSpacingDecoration;
import io.syteno.statussaver.ui.widget.MediaRecycler;
import io.syteno.statussaver.ui.widget.RecyclerItemClickListener;

import java.io.File;
import java.util.List;

public class MediaActivity extends BaseActivity implements MediaMvpView {

    private MediaAdapter mediaAdapter;
    private MediaRecycler mediaRecycler;
    private ProgressBar progressBar;
    private TextView textError;
    private TextView textEmpty;
    private final MediaPresenter mediaPresenter = new MediaPresenter();

    @Override
    protected void onStart() {
        super.onStart();
        RateMeDialogTimer.onStart(this);
        // Asks the rate-me library's timer whether the rating dialog is due on this start; if so
        // the customized dialog is shown.
        if (RateMeDialogTimer.shouldShowRateDialog(this, 15, 100)) {
            showCustomRateMeDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The theme has to be set before super.onCreate so the window is built with the
        // no-action-bar style, which lets the toolbar below serve as the action bar.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        // Attached before any view work so that loadMedia, called later in this method or from the
        // permission callback, has a view to report to.
        mediaPresenter.attachView(this);
        setContentView(R.layout.activity_media);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        textError = (TextView) findViewById(R.id.text_error);
        textEmpty = (TextView) findViewById(R.id.text_not_found);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mediaRecycler = (MediaRecycler) findViewById(R.id.grid_media);
        mediaAdapter = new MediaAdapter();
        mediaRecycler.setAdapter(mediaAdapter);
        mediaRecycler.setLayoutManager(gridLayoutManager);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        // The column count passed here must match the layout manager's span of 3 for the spacing
        // to line up.
        mediaRecycler.addItemDecoration(new GridSpacingDecoration(3, spacingInPixels, false));
        mediaRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, mediaRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A plain tap opens the context menu for that position, so share and save are
                // reached by tapping; a long press does nothing.
                mediaRecycler.openContextMenu(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        // Registers the grid so onCreateContextMenu runs for it when openContextMenu is called.
        registerForContextMenu(mediaRecycler);
        // With read access already held the load starts now; otherwise it waits for
        // onRequestPermissionsResult with request code 2438.
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mediaPresenter.loadMedia();
        } else {
            requestPermissionsSafely(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2438);
        }
    }

    @Override
    public void showMedia(List<Status> items) {
        mediaAdapter.setItems(items);
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            textError.setVisibility(View.GONE);
            textEmpty.setVisibility(View.GONE);
            // The spinner appears only while the grid is empty, so a reload over items already
            // shown keeps them visible without a spinner; the error and empty texts are hidden
            // either way.
            if (mediaAdapter.getItemCount() == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError() {
        textError.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        textEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShare(File path, String type) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
        shareIntent.setType(type);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.text_share_with)));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the media grid gets the share/save menu; other views get just what super adds.
        if (v.getId() == R.id.grid_media) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_media, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast assumes the menu was opened from the MediaRecycler, whose menu info carries the
        // tapped position; the adapter maps a negative position to item 0.
        MediaRecycler.RecyclerContextMenuInfo info = (MediaRecycler.RecyclerContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        Status status = mediaAdapter.getItem(position);
        // Both actions touch external files, so write access is checked first; if it is missing,
        // the request is made and the chosen action is dropped, since onRequestPermissionsResult
        // reacts only to code 2438, and the user must pick the action again.
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissionsSafely(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1337);
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_share:
                mediaPresenter.share(status);
                return true;
            case R.id.action_save:
                mediaPresenter.save(status);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_about) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(getText(R.string.text_about))
                    .create();
            dialog.show();
            // The message view exists only once the dialog is shown, so it is looked up after
            // show(); a clickable view with LinkMovementMethod lets links in the about text open.
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            if (messageText != null) {
                messageText.setClickable(true);
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
                messageText.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            return true;
        } else if (id == R.id.action_invite) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            Intent intent = Intent.createChooser(shareIntent, getString(R.string.text_invite_with));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // The invite branch does not return early, so after starting the chooser it also falls
        // through to super, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void showCustomRateMeDialog() {
        new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name))
                .setHeaderTextColor(ContextCompat.getColor(this, R.color.dialog_text_foreground))
                .setHeaderBackgroundColor(ContextCompat.getColor(this, R.color.dialog_primary_light))
                .setBodyBackgroundColor(ContextCompat.getColor(this, R.color.dialog_primary_light))
                .setBodyTextColor(ContextCompat.getColor(this, R.color.dialog_text_foreground))
                .enableFeedbackByEmail("feedback@mail.example")
                .showAppIcon(R.mipmap.ic_launcher)
                .setRateButtonTextColor(ContextCompat.getColor(this, R.color.dialog_button_text_foreground))
                .setRateButtonBackgroundColor(ContextCompat.getColor(this, R.color.dialog_primary))
                .setRateButtonPressedBackgroundColor(ContextCompat.getColor(this, R.color.dialog_primary_dark))
                .setIconCloseColorFilter(ContextCompat.getColor(this, R.color.dialog_text_foreground))
                .build()
                .show(getFragmentManager(), "dialog");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2438:
                // An empty grantResults array, as on an interrupted request, counts as a denial:
                // the progress is hidden and the error text shown instead of loading.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mediaPresenter.loadMedia();
                } else {
                    showProgress(false);
                    showError();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching clears the presenter's view reference and cancels a running load, so no load
        // callback reaches the destroyed activity.
        mediaPresenter.detachView();
    }

}
