/*
 * FrameLayout that runs a drag-down-to-dismiss gesture. It adds a black mask as child 0 and drags
 * child 1. Touches are only watched in onInterceptTouchEvent, never taken, so children still
 * receive them. A downward move starts a drag that follows the finger, shrinks the view and fades
 * the mask as it nears the bottom. On release, a fast vertical fling or a drag past a quarter of
 * the height calls the cancel listener; otherwise the view animates back.
 */
package com.solvano.base.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DownBackLayout extends FrameLayout {
    /**
     * The running return animation; it is set to null when it finishes.
     */
    ValueAnimator restoreAnimator;

    /**
     * Y of the dragged view at ACTION_DOWN, which is both the return position and the reference
     * for scale.
     */
    float startY;
    View draggedView;
    /**
     * Last raw screen coordinates, so each move applies only the delta since the previous event.
     */
    float lastRawX, lastRawY;
    /**
     * Once set, moves in any direction keep dragging until the gesture ends.
     */
    boolean dragging;
    private View maskView;
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
    /**
     * 400 dp per second expressed in pixels; at density 3 that is 1200 px/s.
     */
    private int flingThreshold = (int) (400 * getContext().getResources().getDisplayMetrics().density);

    /**
     * The mask is added during construction, so it is child 0 and any view added afterwards, such
     * as from inflation, starts at index 1.
     */
    private void initViews() {
        maskView = new View(getContext());
        maskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        maskView.setBackgroundColor(0xff000000);
        addView(maskView);
    }

    /**
     * child 0  ， mask
     * child 1，动画的item
     */
    public DownBackLayout(@NonNull Context context) {
        super(context);
        initViews();
    }

    public DownBackLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DownBackLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private CancelListener cancelListener;

    public void setOnCancelTouchListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        // Returning false leaves the events with the children, so this layout tracks the gesture
        // without taking it over.
        return false;
    }


    private void handleTouch(MotionEvent event) {
        // The tracker is created lazily and freed after a release, so each gesture gets a fresh
        // one.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // end() jumps a running restore to its final state so the new gesture starts from
                // the resting position.
                if (restoreAnimator != null) restoreAnimator.end();
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // With only the mask present, no view is picked for dragging.
                if (getChildCount() >= 2) {
                    draggedView = getChildAt(1);
                    startY = draggedView.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float rawx = event.getRawX();
                float rawy = event.getRawY();
                float dx = rawx - lastRawX;
                float dy = rawy - lastRawY;
                // A drag starts only on a downward step (dy > 0); upward motion before that is
                // ignored.
                if (draggedView != null && (dragging || dy > 0)) {
                    dragging = true;
                    draggedView.setX(draggedView.getX() + dx);
                    draggedView.setY(draggedView.getY() + dy);
                    // Scale compares the view's current distance to the bottom with its distance
                    // at the start. With height 2000 and startY 500, moving to Y 1100 gives
                    // 900/1500 = 0.6. The cap at 1 keeps the view from growing when dragged above
                    // the start.
                    float scale = (getHeight() - draggedView.getY()) / (getHeight() - startY);
                    if (scale > 1) scale = 1;
                    draggedView.setScaleX(scale);
                    draggedView.setScaleY(scale);
                    maskView.setAlpha(scale);
                }
                lastRawX = rawx;
                lastRawY = rawy;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (draggedView == null) break;
                // Without a listener to notify, the view always springs back.
                if (velocityTracker == null || cancelListener == null) {
                    animateRestore();
                    return;
                }
                // Velocity is in pixels per second, capped at the system maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                // Either test dismisses. Any vertical speed above flingThreshold counts, in either
                // direction. For distance, a 2000px tall layout needs more than 500px of downward
                // drag (integer division).
                if (Math.abs(velocityTracker.getYVelocity(event.getPointerId(0))) > flingThreshold ||
                        draggedView.getY() - startY > getHeight() / 4) {
                    cancelListener.onCancel();
                } else {
                    animateRestore();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
    }

    /**
     * Animates over 200 ms from the current position back to X 0 and to the Y saved at touch down.
     */
    private void animateRestore() {
        final float startX = draggedView.getX();
        final float endX = 0;
        final float dx = endX - startX;
        final float startY = draggedView.getY();
        final float endY = this.startY;
        final float dy = endY - startY;
        restoreAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
        restoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                draggedView.setX(startX + dx * value);
                draggedView.setY(startY + dy * value);
                float scale = (getHeight() - value) / (getHeight() - DownBackLayout.this.startY);
                maskView.setAlpha(scale);
                if (scale > 1) scale = 1;
                draggedView.setScaleX((float) scale);
                draggedView.setScaleY((float) scale);
            }
        });
        restoreAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing draggedView ends the cycle; the next ACTION_DOWN picks child 1 again.
                restoreAnimator = null;
                draggedView = null;
            }
        });
        restoreAnimator.start();
    }

    public interface CancelListener {
        void onCancel();
    }

}
