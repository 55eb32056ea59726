/*
 * Holds a single file path, which is null until setPath is called.
 */
package com.cyrovan.slowmotionvideomaker.model;

/**
 * One saved file in a My Creations list.
 */
public class VideoItem {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
