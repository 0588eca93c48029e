/*
 * Receives bounds as left, top, right and bottom edges, plus a background color.
 */
package com.solvano.heyfive.view;

public interface ShapeCallback {
    void setBounds(float left, float top, float right, float bottom);

    void setBgColor(int color);
}
