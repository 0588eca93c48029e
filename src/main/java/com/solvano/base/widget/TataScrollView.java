/*
 * ScrollView that records whether its content is at the top or bottom edge and calls a
 * ScrollListener when it reaches either. On API level 9 and above, the edges come from
 * onOverScrolled, where the clamped flag marks an edge. Below that, onScrollChanged compares the
 * scroll offset with the child's height.
 */
package com.solvano.base.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class TataScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrollToTop();

        void onScrollToBottom();
    }

    private ScrollListener scrollListener;
    private boolean atTop;
    private boolean atBottom;

    public boolean isAtBottom() {
        return atBottom;
    }

    public boolean isAtTop() {
        return atTop;
    }

    /**
     * Top takes precedence over bottom. The listener is called on every overscroll event while an
     * edge holds, not just once.
     */
    private void dispatchScrollEdge(){
        if(isAtTop()){
            if(scrollListener != null){
                scrollListener.onScrollToTop();
            }
        } else if (isAtBottom()){
            if(scrollListener != null){
                scrollListener.onScrollToBottom();
            }
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // scrollY 0 can only be the top edge, so clampedY there means top; any other clamped
        // position is treated as the bottom.
        if(scrollY == 0){
            atTop = clampedY;
            atBottom = false;
        } else {
            atTop = false;
            atBottom = clampedY;
        }
        dispatchScrollEdge();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Overscroll callbacks start at API level 9, so older versions fall back to this geometric
        // check.
        if (Build.VERSION.SDK_INT < 9) {
            if (getScrollY() == 0) {
                atTop = true;
                atBottom = false;
            } else {
                // Bottom means scrollY plus the visible height (view height minus vertical
                // padding) exactly equals the child's height. For example, a 1000px child in an
                // 800px view with no padding is at the bottom when scrollY is 200.
                if (getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom() == getChildAt(0).getHeight()) {
                    atBottom = true;
                    atTop = false;
                } else {
                    atTop = false;
                    atBottom = false;
                }
            }
            dispatchScrollEdge();
        }

    }

    /**
     * Passing null removes the listener; the edge flags are still updated.
     */
    public void setScanScrollChangedListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public TataScrollView(Context context) {
        super(context);
    }

    public TataScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
