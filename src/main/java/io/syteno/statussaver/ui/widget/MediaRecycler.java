package io.syteno.statussaver.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;

/**
 * RecyclerView that can open a context menu for an adapter position, keeping the menu info it
 * builds so that the info reaches onCreateContextMenu.
 */
public class MediaRecycler extends RecyclerView {
    private ContextMenu.ContextMenuInfo mContextMenuInfo;

    public MediaRecycler(Context context) {
        super(context);
    }

    public MediaRecycler(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaRecycler(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Open the context menu for a specific position. For a non-negative position the menu info
     * is replaced with one for that position; otherwise the previous menu info is kept.
     * @param position The position to open the menu for. An adapter must have been set.
     */
    public void openContextMenu(int position) {
        if (position >= 0) {
            // Without stable ids, the adapter's default getItemId returns RecyclerView.NO_ID.
            long childId = getAdapter().getItemId(position);
            // This must be stored before showContextMenu, which reads it back through
            // getContextMenuInfo.
            mContextMenuInfo = createContextMenuInfo(position, childId);
        }
        showContextMenu();
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // This is null until openContextMenu has been called with a non-negative position.
        return mContextMenuInfo;
    }

    ContextMenu.ContextMenuInfo createContextMenuInfo(int position, long id) {
        return new RecyclerContextMenuInfo(position, id);
    }

    /**
     * Extra menu information provided to the
     * {@link android.view.View.OnCreateContextMenuListener#onCreateContextMenu(ContextMenu, View, ContextMenu.ContextMenuInfo) }
     * callback when a context menu for a child view is displayed.
     */
    public static class RecyclerContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public RecyclerContextMenuInfo(int position, long id) {
            this.position = position;
            this.id = id;
        }

        /**
         * The position in the adapter for which the context menu is being
         * displayed.
         */
        public int position;

        /**
         * The row id of the item for which the context menu is being displayed
         */
        public long id;
    }
}
