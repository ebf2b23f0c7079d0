/*
 * Puts the screen into rendering mode on the UI thread: progress reset to 0, spinners and save
 * disabled, cancel enabled, the save and logo buttons and the rotation hints hidden. It also shows
 * the progress overlay, whose visibility the back and home handlers check before leaving.
 */
package com.calbetia.autocapCommon.visual.renderViews;

import resources.ViewIds;

import android.view.View;

class RenderStartTask implements Runnable {
    final RenderCallback callback;

    RenderStartTask(final RenderCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.progressBar.setProgress(0);
        callback.activity.resolutionSpinner.setEnabled(false);
        callback.activity.formatSpinner.setEnabled(false);
        callback.activity.setRenderingState(true);
        callback.activity.saveButton.setVisibility(View.INVISIBLE);
        callback.activity.addLogoButton.setVisibility(View.INVISIBLE);
        callback.activity.overlayLayout.setVisibility(View.VISIBLE);
        callback.activity.findViewById(ViewIds.rotationParentLayout).setVisibility(View.INVISIBLE);
    }
}
