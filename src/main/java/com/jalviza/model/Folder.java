package com.jalviza.model;

import java.util.ArrayList;

/**
 * A Folder compares equal to its name string, so several folders in one list may hold the same
 * name.
 */
public class Folder {

    private String name;

    private ArrayList<Photo> photos;

    /**
     * The list is stored as given, not copied, so additions through getPhotos() change this
     * folder.
     */
    public Folder(String name, ArrayList<Photo> photos) {
        this.name = name;
        this.photos = photos;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    // Compares the folder name with the given object, so a folder equals its name string.
    @Override
    public boolean equals(Object obj) {
        return this.name.equals(obj);
    }
}
