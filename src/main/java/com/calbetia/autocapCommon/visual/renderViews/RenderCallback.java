/*
 * Bridges render events from the composer, transformer and overlay exporter to the activity. Each
 * event is wrapped in a small Runnable posted with runOnUiThread, so the views are only touched on
 * the UI thread. Errors also log the failure and the saving time, and clear the activity's
 * composer before the error task runs. Completion logs the saving time inside the finish task.
 */
package com.calbetia.autocapCommon.visual.renderViews;

import mediacomposer.ComposerCallback;

import android.os.Bundle;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProjectManager;

class RenderCallback implements ComposerCallback {
    final ComposerTranscodeCoreActivity activity;

    RenderCallback(final ComposerTranscodeCoreActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Logs the session time reported by VideoProjectManager, tagged with media type and outcome.
     * Nothing is logged when that value isn't positive.
     */
    void recordSavingTime(final boolean isError) {
        final long sessionElapsed = VideoProjectManager.getInstance().getSessionElapsed();
        if (sessionElapsed > 0L) {
            final Bundle bundle = new Bundle();
            bundle.putLong("millis", sessionElapsed);
            bundle.putBoolean("isVideo", VideoProjectManager.getInstance().getProject().isVideoOrigin());
            bundle.putBoolean("isError", isError);
            AnalyticsModel.getInstance().logAnalyticsEventWithBundle("saving_time", bundle);
        }
    }

    @Override
    public void onError(final Exception ex) {
        AnalyticsModel.getInstance().logError("", ex);
        this.recordSavingTime(true);
        try {
            String message;
            // A null exception or message becomes an empty string, so RenderErrorTask can call
            // equals on it.
            if (ex != null && ex.getMessage() != null) {
                message = ex.getMessage();
            } else {
                message = "";
            }
            // Cleared before the error task runs, so a retry through startTranscode can build a
            // new composer in startComposer.
            this.activity.mediaComposer = null;
            this.activity.runOnUiThread(new RenderErrorTask(this, message, ex));
        } catch (final Exception ex2) {
            AnalyticsModel.getInstance().logError(",", ex2);
        }
    }

    @Override
    public void onMediaDone() {
        try {
            this.activity.runOnUiThread(new RenderFinishTask(this));
        } catch (final Exception ex) {
        }
    }

    @Override
    public void onMediaPause() {
    }

    @Override
    public void onMediaStop() {
    }

    @Override
    public void onMediaStart() {
        try {
            this.activity.runOnUiThread(new RenderStartTask(this));
        } catch (final Exception ex) {
        }
    }

    @Override
    public void onMediaProgress(final float n) {
        try {
            this.activity.runOnUiThread(new ProgressUpdateTask(this, n));
        } catch (final Exception ex) {
        }
    }
}
