/*
 * Shows a full-screen translucent view as an attached dialog window over an activity window,
 * fading it in and out. A view is first stored with replaceView. show or showOverlay then adds it
 * to the WindowManager using the window token of an already attached view. dismiss fades it out
 * and removes it when the animation ends. The showing flag is set only after a successful add and
 * cleared at the start of dismiss. The back key always closes the overlay, and for dismissible
 * overlays a tap does too.
 */
package com.solvano.heyfive.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

public class OverlayWindow {
    private View overlayView;
    private WindowManager windowManager;
    private boolean showing;
    private ValueAnimator alphaAnimator;

    public OverlayWindow(Context ctx) {
        windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Removes the stored view from the window if it is attached, logging any WindowManager error.
     * The stored reference is always cleared, whether or not removal happened.
     */
    private void removeOverlayView() {
        if (overlayView != null) {
            if (overlayView.getParent() != null) {
                try {
                    windowManager.removeViewImmediate(overlayView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        overlayView = null;
    }

    /**
     * v is only the anchor whose window token is used, not the overlay content. The content must
     * already be set with replaceView.
     */
    public void show(View v) {
        showOverlay(v, true);
    }

    /**
     * Detaches the current overlay view, if any, and stores v for the next show call. It neither
     * adds v to the window nor changes the showing flag.
     */
    public void replaceView(View v) {
        if (showing) {
            removeOverlayView();
        }
        removeOverlayView();
        overlayView = v;
    }

    public boolean isShowing() {
        return showing;
    }

    private WindowManager.LayoutParams createLayoutParams(IBinder windowToken) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.token = windowToken;
        // An attached dialog window uses the parent window's token. MATCH_PARENT plus
        // FLAG_LAYOUT_IN_SCREEN make it cover the screen, and TRANSLUCENT lets the fading alpha
        // reveal the window below.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        return layoutParams;
    }

    /**
     * Returns without effect when no overlay view is stored. attachView must already be in a
     * window, since its token becomes the overlay's parent.
     */
    public void showOverlay(View attachView, boolean dismissible) {
        if (overlayView == null) {
            return;
        }
        if (dismissible) {
            overlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // The key listener is installed on every call, so back always closes a showing overlay,
        // while tap-to-dismiss depends on dismissible.
        overlayView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && showing) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        WindowManager.LayoutParams layoutParams = createLayoutParams(attachView.getWindowToken());

        try {
            // If addView throws, the exception is logged and showing stays false, so a later
            // dismiss does nothing.
            windowManager.addView(overlayView, layoutParams);
            animateAlpha(overlayView, 0, 1, 200, null);
            // Focus is taken after the view is added so that it receives key events, which the
            // back-key listener depends on.
            overlayView.setFocusable(true);
            overlayView.setFocusableInTouchMode(true);

            overlayView.requestFocus();
            overlayView.requestFocusFromTouch();
            showing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void animateAlpha(final View target, int begin, int end, int duration,
                              Animator.AnimatorListener listener) {
        // Each call stores a new animator in alphaAnimator, running the value from begin to end
        // over duration milliseconds and applying it as the target's alpha.
        alphaAnimator = ValueAnimator.ofFloat(begin, end).setDuration(duration);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                target.setAlpha(alpha);
                alphaAnimator = null;
            }
        });

        if (listener != null) {
            alphaAnimator.addListener(listener);
        }
        alphaAnimator.start();
    }

    public void dismiss() {
        // Once showing is false, further calls return early, so only one fade-out runs per
        // successful show.
        if (!showing || overlayView == null) {
            return;
        }
        showing = false;
        // The view is captured because overlayView can be replaced before the fade-out ends.
        final View dismissed = overlayView;
        animateAlpha(dismissed, 1, 0, 200, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // Removal waits for the fade-out to end and is skipped if the view has already
                    // left the window (a view shown since then stays).
                    if (dismissed.getParent() != null) {
                        windowManager.removeViewImmediate(dismissed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
