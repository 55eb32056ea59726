/*
 * Backs a ListView with a list of VideoItem objects, using the platform's one-line row layout. The
 * list is held by reference, so changes made to it show once the adapter is told its data changed.
 */
package com.cyrovan.slowmotionvideomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrovan.slowmotionvideomaker.model.VideoItem;

import java.io.File;
import java.util.ArrayList;

/**
 * A row per saved file, showing the file's name.
 */
public class VideoListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<VideoItem> items;

    public VideoListAdapter(Context context, ArrayList<VideoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; only a new row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(new File(items.get(position).getPath()).getName());
        return convertView;
    }
}
