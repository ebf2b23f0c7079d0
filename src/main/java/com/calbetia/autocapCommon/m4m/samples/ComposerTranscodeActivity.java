/*
 * Opens a full-screen, untitled activity on the composer layout, then configures the toolbar from
 * onCreate. It is its own click listener and starts a transcode when the view with the
 * action-button id is clicked.
 */
package com.calbetia.autocapCommon.m4m.samples;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.v_2;

import activities.BaseActivity;
import res.LayoutIds;
import res.ViewIds;

public class ComposerTranscodeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.composerLayout);
        setupToolbar();
    }

    private void setupToolbar() {
        v_2.a(findViewById(ViewIds.toolbar));
        // Unsupported here; always throws.
        throw null;
    }

    public void startTranscode() {
        // Unsupported here; always throws.
        throw null;
    }

    @Override
    public void onClick(View v) {
        // Clicks on views with any other id do nothing.
        if (v.getId() == ViewIds.actionButton) {
            startTranscode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
