/*
 * Shows an integer that counts up or down to a target. setNumberRange stores both ends and starts
 * a ValueAnimator whose IntEvaluator yields whole numbers. Each number is written to the text over
 * duration milliseconds on an accelerate-decelerate curve. An end listener writes the exact final
 * value, and detaching the view cancels the animator; when animation is disabled, the final value
 * is set at once.
 */
package com.solvano.heyfive.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class NumberAnimTextView extends TextView {

    private ValueAnimator animator;
    private int startValue = 0;
    private int endValue;
    /**
     * Defaults to 2000 ms. Like enableAnim, it is read when the animation starts, so it has to be
     * set before setNumberRange.
     */
    private long duration = 2000;

    private boolean enableAnim = true;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    //是否允许开启动画
    public void setEnableAnim(boolean enableAnim) {
        this.enableAnim = enableAnim;
    }

    /**
     * Counts from 0 up to endValue.
     */
    public void setNumberString(int endValue){
        setNumberRange(0,endValue);
    }

    public void setNumberRange(int startValue,int endValue){
        this.startValue = startValue;
        this.endValue = endValue;

        if(isNumeric(startValue,endValue)){
            startAnimation();
        }else {
            setText(String.valueOf(endValue));
        }
    }

    public NumberAnimTextView(Context context) {
        super(context);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean isNumeric(int startValue,int endValue){
        String str1 = startValue + "";
        String str2 = endValue + "";
        // Checks each value's decimal string against an optional minus sign followed by digits.
        return str2.matches("-?\\d*")&&str1.matches("-?\\d*");
    }

    private void startAnimation(){
        if(!enableAnim){
            setText(String.valueOf(endValue));
            return;
        }

        animator = ValueAnimator.ofObject(new IntEvaluator(), startValue, endValue);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setText(String.valueOf(value));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setText(String.valueOf(endValue));
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(animator != null){
            animator.cancel();
        }
    }

    private static class IntEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // Example: from 10 to 0 at fraction 0.55 this gives 10 - 5.5 = 4.5, which the cast
            // turns into 4.
            int startInt = (int) startValue;
            return (int)(startInt + fraction * ((int)endValue - startInt));
        }
    }
}
