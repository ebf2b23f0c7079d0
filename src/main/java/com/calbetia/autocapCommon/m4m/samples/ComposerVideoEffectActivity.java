/*
 * Opens a full-screen, untitled activity on the same composer layout that
 * ComposerTranscodeActivity uses, relabels its action button and shows its effect spinner before
 * configuring the toolbar. Clicks on the action button call applyVideoEffect.
 */
package com.calbetia.autocapCommon.m4m.samples;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.v_2;

import activities.BaseActivity;
import res.LayoutIds;
import res.ViewIds;

public class ComposerVideoEffectActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The feature request has to come before setContentView, because Android rejects it once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.composerLayout);

        // The cast requires that the view with this id in composerLayout is a Button; a null
        // result from findViewById would fail at setText.
        Button applyEffect = (Button)findViewById(ViewIds.actionButton);
        applyEffect.setText("Apply Video Effect");

        // The view with effectSpinner's id must be a Spinner, or this cast throws
        // ClassCastException.
        Spinner list = (Spinner)findViewById(ViewIds.effectSpinner);
        list.setVisibility(View.VISIBLE);

        setupToolbar();
    }

    private void setupToolbar() {
        v_2.a(findViewById(ViewIds.toolbar));
        // Unsupported here; always throws.
        throw null;
    }

    public void applyVideoEffect() {
        // Unsupported here; always throws.
        throw null;
    }

    @Override
    public void onClick(View v) {
        // Only the action button triggers the effect, and other ids are ignored.
        if (v.getId() == ViewIds.actionButton) {
            applyVideoEffect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
