/*
 * Backs the media grid: each cell loads a status file into a square image with Glide and marks
 * videos with an indicator icon. The activity replaces the whole list through setItems after each
 * load and reads single items back by position for the context menu.
 */
package io.syteno.statussaver.ui.media;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import io.syteno.statussaver.R;
import io.syteno.statussaver.data.model.Status;
import io.syteno.statussaver.ui.widget.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaHolder> {

    private List<Status> items;

    public MediaAdapter() {
        items = new ArrayList<>();
    }

    public MediaAdapter(List<Status> items) {
        this.items = items;
    }

    public void setItems(List<Status> items) {
        // Keeps the given list itself rather than a copy, so later addItems calls add into the
        // caller's list.
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<Status> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public Status getItem(int position) {
        // A negative position is mapped to 0, e.g. -1 returns the first item; an empty list still
        // throws.
        position = position < 0 ? 0 : position;
        return items.get(position);
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false);
        return new MediaHolder(view);
    }

    @Override
    public void onBindViewHolder(MediaHolder holder, int position) {
        final Status item = items.get(position);
        Glide.with(holder.itemView.getContext())
                .load(item.getPath())
                .placeholder(R.drawable.placeholder_loading)
                .error(R.drawable.placeholder_loading)
                .into(holder.media);
        // Videos are detected by MIME type, e.g. "video/mp4"; INVISIBLE rather than GONE keeps the
        // indicator's space in the cell.
        holder.indicator.setVisibility(item.getType().contains("video") ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they stay stable only while the list is unchanged.
        return position;
    }

    class MediaHolder extends RecyclerView.ViewHolder {

        private SquareImageView media;
        private AppCompatImageView indicator;

        public MediaHolder(View itemView) {
            super(itemView);
            media = (SquareImageView) itemView.findViewById(R.id.image_media);
            indicator = (AppCompatImageView) itemView.findViewById(R.id.image_indicator);
        }
    }

}
