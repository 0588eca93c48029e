/*
 * Describes a slot by its fixed geometry together with the view and path currently in it. Only
 * view and path have setters, while position, x, y, width and height are fixed at construction.
 * Moving an image therefore means swapping the view and path between beans, while each bean keeps
 * its slot.
 */
package com.solvano.heyfive.bean;

import android.view.View;

/**
 * One slot of PostImageLayout: the view shown in it, its index, the slot's place and size, and the
 * image path it holds ("" while empty). The place and size are the slot's, so they stay when views
 * are swapped between slots.
 */
public class PostViewBean {
    private View view;
    private int position;
    private float x;
    private float y;
    private int width;
    private int height;
    private String path = "";

    public PostViewBean(View view, int position, float x, float y, int width, int height) {
        this.view = view;
        this.position = position;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getPosition() {
        return position;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
