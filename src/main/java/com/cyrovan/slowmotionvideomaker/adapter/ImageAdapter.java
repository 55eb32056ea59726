/*
 * Feeds a RecyclerView grid with one ImageView per image path. Each cell is a quarter of the
 * screen width tall and cropped to fill. Taps go to a single optional listener along with the
 * adapter position. The list lives in a static field, so every instance draws and counts the most
 * recently given list.
 */
package com.cyrovan.slowmotionvideomaker.adapter;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * A grid cell per image file, showing the image. The list given is kept in imagePaths, where the
 * preview screen reads the tapped image's path.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    /**
     * Static and shared by every instance, so building a second adapter changes the list the first
     * one reads.
     */
    public static ArrayList<String> imagePaths;
    private ItemClickListener clickListener;

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public ImageAdapter(ArrayList<String> paths) {
        imagePaths = paths;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // Height is a quarter of the screen width, for example 270 px on a 1080 px wide screen;
        // the width follows the grid column.
        int size = parent.getResources().getDisplayMetrics().widthPixels / 4;
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position)));
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps before a listener is set are ignored. getAdapterPosition reports the current
            // position, which can be NO_POSITION while the list is changing.
            if (clickListener != null) {
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
