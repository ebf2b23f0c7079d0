package app.ui.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.calbetia.autocapCommon.visual.views.SignInActivity;
import com.calbetia.kinetictypovid.R;

import app.fab.Analytics;
import popup.PopupWindowBase;

/**
 * The home screen's settings popup: sign in (SignInActivity registers a subscription bought
 * outside the store; signing out is on the home screen once signed in) and the app's settings
 * page (privacy, rating, support, subscription).
 */
public class SettingsPopup extends PopupWindowBase implements View.OnClickListener {

    Activity activity;

    public SettingsPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout_ attributes on the layout's root are ignored.
        View popupView = inflater.inflate(R.layout.popup_settings, null);
        setContentView(popupView);
        popupView.findViewById(R.id.settings_sign_in).setOnClickListener(this);
        popupView.findViewById(R.id.settings_app).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The popup closes on any click, before the next screen or the settings page opens. An id
        // other than the two below only closes it.
        dismiss();
        int id = v.getId();
        if (id == R.id.settings_sign_in) {
            Intent intent = new Intent();
            // Explicit intent: it always opens SignInActivity in this app.
            intent.setClass(activity, SignInActivity.class);
            activity.startActivity(intent);
        } else if (id == R.id.settings_app) {
            Analytics.openSettings(activity);
        }
    }
}
