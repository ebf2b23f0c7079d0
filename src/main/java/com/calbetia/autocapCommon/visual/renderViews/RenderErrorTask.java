/*
 * Decides on the UI thread what follows a failed render. A message of "ffmpg failed" ends at once
 * with an alert; anything else walks an ordered list of retries. The activity's verticalFlip,
 * audioResend and transformerRetry flags record which retries were tried, so each branch fires
 * once until they are cleared. When no branch applies, the flags are cleared, the stats and error
 * are logged and the error dialog appears.
 */
package com.calbetia.autocapCommon.visual.renderViews;

import resources.StringIds;

import mediasource.AudioMediaSource;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.TextLayerPlayer;

class RenderErrorTask implements Runnable {
    final RenderCallback callback;
    final Exception error;
    final String message;

    RenderErrorTask(final RenderCallback callback, final String message, final Exception error) {
        super();
        this.callback = callback;
        this.message = message;
        this.error = error;
    }

    @Override
    public void run() {
        if (this.message.equals("ffmpg failed")) {
            this.callback.activity.setRenderingState(false);
            String errorReport = error.getMessage() != null ? error.getMessage() : error.toString();
            this.callback.activity.showAlert(this.callback.activity.getResources().getString(StringIds.error_message) + "\n" + errorReport, null);
            AnalyticsModel.getInstance().logEventSimple("transcode ffmpg fail err");
            return;
        }
        try {
            // Every retry or failure first records the size and frame rate in use, for example
            // "1920X1080 fr30".
            this.callback.activity.statsPairs.add(new android.util.Pair("resend", this.callback.activity.renderWidth + "X" + this.callback.activity.renderHeight + " " + "fr" + this.callback.activity.frameRate));
            // Retry with another render setup before reporting the failure
            if (!this.callback.activity.verticalFlip && this.error instanceof java.lang.ArrayIndexOutOfBoundsException && VideoProjectManager.getInstance().getProject().exportMode == VideoProject.ExportMode.Regular) {
                // First retry: an ArrayIndexOutOfBoundsException in Regular mode re-renders with
                // the text layer enabled and verticalFlip set, which makes the configure methods
                // swap width and height.
                AnalyticsModel.getInstance().addPair(new android.util.Pair("VIDresend", "Regular verticalFlip"));
                TextLayerPlayer.getInstance().enabledFlag = true;
                this.callback.activity.verticalFlip = true;
                this.callback.activity.startTranscode();
            } else if (!this.callback.activity.audioResend && DisplayModel.getInstance().pendingTag != null && DisplayModel.getInstance().pendingTag instanceof AudioMediaSource) {
                // Re-renders once when DisplayModel holds a pending audio source, which
                // addAudioTrack then uses for sample rate and channel count.
                this.callback.activity.audioResend = true;
                AnalyticsModel.getInstance().addPair(new android.util.Pair("VIDresend", "Audio resend"));
                this.callback.activity.startTranscode();
            } else if (!this.callback.activity.verticalFlip && VideoProjectManager.getInstance().getProject().exportMode != null && VideoProjectManager.getInstance().getProject().exportMode != VideoProject.ExportMode.Regular) {
                // Non-Regular modes without a flip yet re-render with verticalFlip, switching to
                // the smaller presets such as 720x1280 for Story. The resend pair is added after
                // startTranscode returns, so it can show the size the retry configured.
                this.callback.activity.verticalFlip = true;
                this.callback.activity.startTranscode();
                AnalyticsModel.getInstance().addPair(new android.util.Pair("sqaure VIDresend", VideoProjectManager.getInstance().getProject().exportMode.name() + "  vid"));
                this.callback.activity.statsPairs.add(new android.util.Pair("sqaure resend", this.callback.activity.renderWidth + "X" + this.callback.activity.renderHeight + " " + "fr" + this.callback.activity.frameRate));
            } else if (!this.callback.activity.transformerRetry && this.error instanceof java.lang.ArrayIndexOutOfBoundsException && this.callback.activity.verticalFlip && VideoProjectManager.getInstance().getProject().exportMode != null && VideoProjectManager.getInstance().getProject().exportMode != VideoProject.ExportMode.Regular) {
                // If a flip retry in a non-Regular mode still fails with an
                // ArrayIndexOutOfBoundsException, one more startTranscode runs with the text layer
                // enabled, guarded by transformerRetry.
                this.callback.activity.transformerRetry = true;
                TextLayerPlayer.getInstance().enabledFlag = true;
                this.callback.activity.verticalFlip = true;
                this.callback.activity.startTranscode();
                AnalyticsModel.getInstance().addPair(new android.util.Pair("sqaure VIDresend", VideoProjectManager.getInstance().getProject().exportMode.name() + "  vid"));
                this.callback.activity.statsPairs.add(new android.util.Pair("sqaure resend", this.callback.activity.renderWidth + "X" + this.callback.activity.renderHeight + " " + "fr" + this.callback.activity.frameRate));
            } else if (!this.callback.activity.transformerRetry && VideoProjectManager.getInstance().getProject().exportMode != null && VideoProjectManager.getInstance().getProject().exportMode == VideoProject.ExportMode.Regular) {
                // Regular mode falls back once to the transformer render.
                this.callback.activity.transformerRetry = true;
                this.callback.activity.startTransformerRender();
            } else {
                // Final failure: all three flags are cleared so the next save starts the list from
                // the top. statsPairs is cleared only after it has been logged.
                this.callback.activity.verticalFlip = false;
                this.callback.activity.audioResend = false;
                this.callback.activity.transformerRetry = false;
                this.callback.activity.recordErrorStats(this.error);
                AnalyticsModel.getInstance().logEventPairs("transcode fail err", this.callback.activity.statsPairs);
                this.callback.activity.showErrorDialog("err", this.error);
                AnalyticsModel.getInstance().logError("transcode fail err", this.error);
                this.callback.activity.statsPairs.clear();
            }
        } catch (Exception ex) {
        }
    }
}
