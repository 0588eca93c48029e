/*
 * Shrinks pages as they move away from the centre: the scale is 1 - (1 - minScale) * |position|,
 * so with 0.75 a page at position 0.5 is drawn at 0.875. The pivot sits at the bottom corner
 * nearest the centre page, so pages shrink toward it.
 */
package com.solvano.heyfive.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScalePagerTransformer implements ViewPager.PageTransformer {
    private float minScale = 0.75f;

    public ScalePagerTransformer() {
    }

    public ScalePagerTransformer(float minScale) {
        this.minScale = minScale;
    }


    @Override
    public void transformPage(View page, float position) {
        float scaleX;
        if (position < 0) {
            scaleX = 1 - minScale;
        }else{
            scaleX = minScale - 1;
        }
        scaleX = 1 + scaleX * position;


        if (position < 0) {
            page.setPivotX(page.getWidth());
            page.setPivotY(page.getHeight());
        } else {
            page.setPivotX(0);
            page.setPivotY(page.getHeight());
        }
        page.setScaleX(scaleX);
        page.setScaleY(scaleX);
    }
}
