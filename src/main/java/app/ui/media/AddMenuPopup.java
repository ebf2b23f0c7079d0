/*
 * Inflates popup_add_menu and routes its five items to one click handler. On a tap, the handler
 * logs an analytics event named after the item and then calls the matching
 * VideoProjectManager.ProjectCallbacks method on the activity.
 */
package app.ui.media;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.kinetictypovid.R;

import popup.PopupWindowBase;

/**
 * The home screen's "+" menu: where the new project's media comes from. Each item closes the menu
 * and hands over to the home screen, whose project callbacks (MainActivity) start it: gallery video
 * (onPreviewUpdated), gallery audio (onStateRefreshed), camera (onProjectCleared), audio recording
 * (onTextChanged) and teleprompter (onWordsChanged).
 */
public class AddMenuPopup extends PopupWindowBase implements View.OnClickListener {

    Activity activity;

    public AddMenuPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the view attaches to nothing, and the root element's layout_
        // attributes from XML are not applied.
        View popupView = inflater.inflate(R.layout.popup_add_menu, null);
        setContentView(popupView);
        popupView.findViewById(R.id.add_gallery_video).setOnClickListener(this);
        popupView.findViewById(R.id.add_gallery_audio).setOnClickListener(this);
        popupView.findViewById(R.id.add_camera).setOnClickListener(this);
        popupView.findViewById(R.id.add_record_audio).setOnClickListener(this);
        popupView.findViewById(R.id.add_teleprompter).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed first on every tap, so a view whose id matches no branch just
        // closes the menu.
        dismiss();
        // The cast is done on each tap, not at construction, so the activity passed in must
        // implement ProjectCallbacks or this line throws ClassCastException.
        VideoProjectManager.ProjectCallbacks callbacks = (VideoProjectManager.ProjectCallbacks) activity;
        int id = v.getId();
        if (id == R.id.add_gallery_video) {
            // Each branch logs its event before calling back, so the event is recorded even when
            // the callback throws.
            AnalyticsModel.getInstance().logAnalyticsEvent("add_gallery_video");
            callbacks.onPreviewUpdated();
        } else if (id == R.id.add_gallery_audio) {
            AnalyticsModel.getInstance().logAnalyticsEvent("add_gallery_audio");
            callbacks.onStateRefreshed();
        } else if (id == R.id.add_camera) {
            AnalyticsModel.getInstance().logAnalyticsEvent("add_camera");
            callbacks.onProjectCleared();
        } else if (id == R.id.add_record_audio) {
            AnalyticsModel.getInstance().logAnalyticsEvent("add_record_audio");
            callbacks.onTextChanged();
        } else if (id == R.id.add_teleprompter) {
            AnalyticsModel.getInstance().logAnalyticsEvent("add_teleprompter");
            callbacks.onWordsChanged();
        }
    }
}
