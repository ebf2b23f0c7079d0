/*
 * Tells single clicks from double clicks on a view. The first click schedules onSingleClick after
 * the interval, and a second click inside that window cancels it and calls onDoubleClick instead,
 * so a single click is always reported late.
 */
package com.calbetia.autocapCommon.visual.editorViews.util;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

    private long doubleClickInterval = 700;
    private long lastClickTime = 0;

    private boolean pending;
    private View clickedView;

    private Handler handler = new Handler();

    private Runnable delayedSingleClick = new Runnable() {
        @Override
        public void run() {
            if (pending) {
                onSingleClick(clickedView);
            }
        }
    };

    @Override
    public void onClick(View v) {
        clickedView = v;

        // Example: clicks at 0 and 400 ms give 400 < 700, so the queued single click is dropped
        // and only onDoubleClick runs.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < doubleClickInterval) {
            pending = false;
            handler.removeCallbacks(delayedSingleClick);
            onDoubleClick(v);
            return;
        }
        pending = true;
        handler.postDelayed(delayedSingleClick, doubleClickInterval);
        // only a click that starts a new single/double sequence resets the timer
        lastClickTime = SystemClock.elapsedRealtime();
    }

    public abstract void onDoubleClick(View view);

    public abstract void onSingleClick(View view);
}
