/*
 * LinearLayoutManager with only the context constructor, giving a vertical list in normal order.
 */
package com.solvano.base.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class TataLinearLayoutManager extends LinearLayoutManager {

    public TataLinearLayoutManager(Context context) {
        super(context);
    }
}
