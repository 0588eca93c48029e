/*
 * GridLayoutManager with only the four-argument constructor, passed straight through; span count,
 * orientation and reverse order behave as in the base class.
 */
package com.solvano.base.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class TataGridLayoutManager extends GridLayoutManager {

    public TataGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
