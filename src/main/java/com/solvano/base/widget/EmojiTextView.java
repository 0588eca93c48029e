/*
 * TextView that, while animating is set, redraws itself every 50 ms through a self-reposting
 * Handler message. The loop starts when the view is attached, and its pending messages are removed
 * on detach.
 */
package com.solvano.base.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

public class EmojiTextView extends TouchTextView {
    private boolean animating;
    private RefreshHandler refreshHandler;

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (refreshHandler == null) {
            refreshHandler = new RefreshHandler();
        }
        // The hasMessages check keeps a second loop from starting when the view is reattached with
        // a message still queued.
        if (animating && !refreshHandler.hasMessages(0)) {
            refreshHandler.sendEmptyMessageAtTime(0, 10);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(refreshHandler.hasMessages(0)){
            refreshHandler.removeMessages(0);
        }
        refreshHandler = null;
    }

    class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            EmojiTextView.this.invalidate();
            // Each message posts the next one, so the loop runs until its messages are removed.
            refreshHandler.sendEmptyMessageDelayed(0, 50);
        }
    }
}
