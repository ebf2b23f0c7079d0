/*
 * Runnable posted to the UI thread that sets the activity's progress bar from a 0–1 fraction; 0.42
 * with a max of 100 gives 42.
 */
package com.calbetia.autocapCommon.visual.renderViews;

import android.widget.ProgressBar;

class ProgressUpdateTask implements Runnable {
    final RenderCallback callback;
    final float progress;

    ProgressUpdateTask(final RenderCallback callback, final float progress) {
        super();
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public void run() {
        final ProgressBar progressBar = this.callback.activity.progressBar;
        progressBar.setProgress((int)(progress * progressBar.getMax()));
    }
}
