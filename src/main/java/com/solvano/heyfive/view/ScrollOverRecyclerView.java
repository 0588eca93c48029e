/*
 * Reports when the last visible item has scrolled fully into view along the layout's orientation.
 * On each scroll it finds the last visible item's view through the Grid, Linear or StaggeredGrid
 * layout manager. It then checks whether that view's end edge plus its margin lies within this
 * view's padded bounds, and calls onReachBottom if so. The listener fires on every scroll callback
 * while that stays true, and for horizontal as well as vertical layouts; other layout managers
 * never trigger it.
 */
package com.solvano.heyfive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ScrollOverRecyclerView extends RecyclerView {


    public ScrollOverRecyclerView(Context context) {
        super(context);
    }

    public ScrollOverRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollOverRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // 判断是否滑动到最后一项
        if (dx == 0 && dy == 0) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        View view = null;
        int orientation = RecyclerView.VERTICAL;
        // GridLayoutManager is checked before LinearLayoutManager because it extends it.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            orientation = manager.getOrientation();
            // findLastVisibleItemPosition includes a partly visible item; the edge test below
            // decides whether it is fully in view.
            int lastCompletelyVisibleItemPosition = manager.findLastVisibleItemPosition();
            view = layoutManager.findViewByPosition(lastCompletelyVisibleItemPosition);
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            orientation = manager.getOrientation();
            int lastCompletelyVisibleItemPosition = manager.findLastVisibleItemPosition();
            view = layoutManager.findViewByPosition(lastCompletelyVisibleItemPosition);
        } else if(layoutManager instanceof StaggeredGridLayoutManager){
            StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
            orientation = manager.getOrientation();
            int[] spanList = manager.findLastVisibleItemPositions(null);
            // Walks the last visible position of each span and replaces the candidate whenever the
            // next span's view sits lower, or when either view is missing.
            for(int position : spanList){
                View target = layoutManager.findViewByPosition(position);
                if(view == null || target == null || view.getY() < target.getY()){
                    view = target;
                }
            }
        }


        if (view != null) {
            // RecyclerView's item layout params extend MarginLayoutParams, so the cast is valid
            // for its children.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // The item's bottom plus its bottom margin must be at or above the padded bottom edge;
            // for example, on a 1000 px view with 20 px bottom padding, a bottom of 975 with a 5
            // px margin meets 980 exactly.
            if (orientation == RecyclerView.VERTICAL && (view.getBottom() + params.bottomMargin <= getHeight() - getPaddingBottom())) {
                // 滑动到最后一项时执行的操作
                if(listener != null){
                    listener.onReachBottom();
                }
            } else if (orientation == RecyclerView.HORIZONTAL && (view.getRight() + params.rightMargin <= getWidth() - getPaddingRight())) {
                // 滑动到最后一项时执行的操作
                if(listener != null){
                    listener.onReachBottom();
                }
            }
        }

    }

    private OnLastItemTouchBottomListener listener;

    public void setOnLastItemTouchBottomListener(OnLastItemTouchBottomListener onLastItemTouchBottomListener) {
        this.listener = onLastItemTouchBottomListener;
    }

    public interface OnLastItemTouchBottomListener {
        void onReachBottom();
    }

}
