/*
 * Keeps the whole listing screen of CompressVideoActivity, whose onCreate fills listView, and
 * replaces only the tap handler. Each item here is one run folder of images.
 */
package com.cyrovan.slowmotionvideomaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cyrovan.slowmotionvideomaker.model.VideoItem;

/**
 * Lists the run folders of ExtractPicture as CompressVideoActivity lists files; a tap opens that
 * folder's images in PreviewImageActivity.
 */
public class ExtractPictureActivity extends CompressVideoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so it replaces any listener the parent installed. The folder
        // path goes under "filepath", the same key CreateVideoActivity uses for
        // PreviewImageActivity.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(ExtractPictureActivity.this, PreviewImageActivity.class);
                intent.putExtra("filepath", ((VideoItem) adapterView.getItemAtPosition(position)).getPath());
                startActivity(intent);
            }
        });
    }
}
