/*
 * Describes a move-and-resize animation from a view's current frame to a target frame. getInstance
 * reads the start x, y, width and height from the first PostViewBean's view and the target values
 * from the second. It stores each as a start value plus the difference to the target, and getters
 * and setters expose both halves.
 */
package com.solvano.heyfive.bean;

import android.view.View;

public class PostAnimationBean {
    private View animationView;
    private int startWidth;
    private int startHeight;
    private float startX;
    private float startY;
    /**
     * The value fields hold changes, not end positions: end = start + value.
     */
    private float valueX;
    private float valueY;
    private int valueWidth;
    private int valueHeight;

    /**
     * Arguments interleave each start with its change: width, then height, then x, then y.
     */
    public PostAnimationBean(View animationView, int startWidth, int valueWidth, int startHeight, int valueHeight, float startX, float valueX, float startY, float valueY) {
        this.animationView = animationView;
        this.startWidth = startWidth;
        this.valueWidth = valueWidth;
        this.startHeight = startHeight;
        this.valueHeight = valueHeight;
        this.startX = startX;
        this.valueX = valueX;
        this.startY = startY;
        this.valueY = valueY;
    }

    /**
     * Only vb1's view supplies start values, taken from its current position and size; vb2
     * supplies only target numbers. Example: x from 100 to 40 gives valueX -60, and width 200 to
     * 300 gives valueWidth 100.
     */
    public static PostAnimationBean getInstance(PostViewBean vb1, PostViewBean vb2) {
        float startX = vb1.getView().getX();
        float startY = vb1.getView().getY();
        float endX = vb2.getX();
        float endY = vb2.getY();
        int startWidth = vb1.getView().getWidth();
        int startHeight = vb1.getView().getHeight();
        int endWidth = vb2.getWidth();
        int endHeight = vb2.getHeight();
        // 起始值与变化量
        PostAnimationBean bean = new PostAnimationBean(vb1.getView(), startWidth, endWidth - startWidth, startHeight, endHeight - startHeight, startX, endX - startX, startY, endY - startY);
        return bean;
    }

    public View getAnimationView() {
        return animationView;
    }

    public int getStartHeight() {
        return startHeight;
    }

    public int getStartWidth() {
        return startWidth;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public int getValueHeight() {
        return valueHeight;
    }

    public int getValueWidth() {
        return valueWidth;
    }

    public float getValueX() {
        return valueX;
    }

    public float getValueY() {
        return valueY;
    }

    /**
     * Each setter changes one field without updating its partner, so changing a start value leaves
     * the stored change as is and moves the end point.
     */
    public void setAnimationView(View animationView) {
        this.animationView = animationView;
    }

    public void setStartHeight(int startHeight) {
        this.startHeight = startHeight;
    }

    public void setStartWidth(int startWidth) {
        this.startWidth = startWidth;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public void setValueHeight(int valueHeight) {
        this.valueHeight = valueHeight;
    }

    public void setValueWidth(int valueWidth) {
        this.valueWidth = valueWidth;
    }

    public void setValueX(float valueX) {
        this.valueX = valueX;
    }

    public void setValueY(float valueY) {
        this.valueY = valueY;
    }
}
