/*
 * Rotates a view about its vertical axis between two angles while moving it along the camera's z
 * axis, as a view Animation. initialize must run before the first frame because it creates the
 * Camera that applyTransformation reads on every frame. Each frame interpolates the angle, builds
 * a 3D rotation matrix, weakens its perspective by a density-based divisor, centres it on the
 * pivot and reports the applied angle to an optional listener.
 */
package com.solvano.heyfive.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    /**
     * Divisor for the matrix perspective term, set to screen density times 10, so density 3 gives
     * 30.
     */
    float depthScale = 1.0f;

    interface AngleListener {
        void onAngleChanged(float angle);
    }

    private final float fromDegrees;
    private final float toDegrees;
    private final float pivotX;
    private final float pivotY;
    private final boolean reverse;
    private final float depth;
    private Camera camera;
    private AngleListener listener;

    public FlipAnimation(Context context,
                         float fromDegrees,
                         float toDegrees,
                         float pivotX,
                         float pivotY,
                         float depth,
                         boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.depth = depth;
        this.reverse = reverse;
        depthScale = context.getResources().getDisplayMetrics().density * 10;
    }

    public void setListener(AngleListener listener) {
        this.listener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        final float centerX = pivotX;
        final float centerY = pivotY;
        final Camera cam = camera;
        final Matrix matrix = t.getMatrix();
        cam.save();
        // Reverse moves the view away, the z offset growing from 0 to depth; otherwise it shrinks
        // from depth back to 0.
        if (reverse) {
            cam.translate(0f, 0f, depth * interpolatedTime);
        } else {
            cam.translate(0f, 0f, depth * (1f - interpolatedTime));
        }
        float degrees2 = degrees;
        // Past 90 degrees the angle is shifted by 180, so 120 becomes 300, and rotating by -300
        // equals rotating by 60, so the view is never shown from behind; the listener receives
        // this shifted value.
        if (degrees >= 90f) {
            degrees2 = degrees + 180;
        }
        cam.rotateY(-degrees2);
        cam.getMatrix(matrix);
        cam.restore();

        float[] mValues = new float[9];
        matrix.getValues(mValues);
        // Index 6 is the x perspective entry, and dividing it flattens the 3D effect.
        mValues[6] /= depthScale;
        matrix.setValues(mValues);
        // Moves the pivot to the origin before the rotation and back after it, so the flip turns
        // about (pivotX, pivotY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        if (listener != null) {
            listener.onAngleChanged(degrees2);
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }
}
