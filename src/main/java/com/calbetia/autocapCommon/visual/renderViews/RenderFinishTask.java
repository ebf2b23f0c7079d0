/*
 * Handles a successful render on the UI thread. It logs the saving time, then, unless the activity
 * was destroyed, resets the controls, runs onTranscodeFinished and clears the composer so a new
 * one can be built.
 */
package com.calbetia.autocapCommon.visual.renderViews;

class RenderFinishTask implements Runnable {
    final RenderCallback callback;

    RenderFinishTask(final RenderCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.recordSavingTime(false);
        if(this.callback.activity.activityDestroyed)
            return;
        this.callback.activity.setRenderingState(false);
        this.callback.activity.onTranscodeFinished();
        this.callback.activity.mediaComposer = null;
        System.gc();
    }
}
