/*
 * Holds one media item: its file, an int type, the time it was added and a duration. Fields are
 * set only by the constructors and there are no setters. PhotoLoader orders items by dateAdded.
 * duration is set only by the five-argument constructor and stays 0 otherwise.
 */
package com.jalviza.model;

import java.io.File;

public class Photo {

    private File file;

    private int type;

    private long dateAdded;

    private long duration;

    public long getDuration() {
        return duration;
    }

    public File getFile() {
        return file;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public int getType() {
        return type;
    }

    public Photo(File file, int type, long dateAdded) {
        this.file = file;
        this.type = type;
        this.dateAdded = dateAdded;
    }

    public Photo() {

    }

    public Photo(File file, int type, String mineType, long dateAdded, long duration) {
        this.file = file;
        this.type = type;
        this.dateAdded = dateAdded;
        this.duration = duration;
    }

    public Photo(File file, int type, String mineType, long dateAdded) {
        this.file = file;
        this.type = type;
        this.dateAdded = dateAdded;
    }
}
