/*
 * Gives every row a bottom offset of space pixels, so each row, the last included, is followed by
 * a gap.
 */
package com.solvano.heyfive.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A gap of space px below every row of a vertical list.
 */
class ConversationDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = space
    }
}
