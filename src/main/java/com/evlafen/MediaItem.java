package com.evlafen;

/**
 * Holds one file's absolute path. path stays null until setPath is called.
 */
public class MediaItem {
    /*
     * Stores the path of a media file
     */
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
