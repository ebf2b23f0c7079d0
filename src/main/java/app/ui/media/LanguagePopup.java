/*
 * Shows a popup where the user picks a target language for the current project and starts a
 * translation to it. The constructor inflates the layout, fills the spinner and wires the
 * translate button, and showAtAnchor measures, places and shows the popup. A spinner selection
 * stores the target code in selectedLanguage. onClick passes sourceLanguage and selectedLanguage
 * to TranslationService with this popup as the callback, and onResult dismisses the popup and
 * reports the outcome to the activity; dismissing also pauses the player.
 */
package app.ui.media;

import res.ArrayIds;
import res.LayoutIds;
import res.PopupAnimations;
import res.ViewIds;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.TranslationService;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.renderViews.ComposerTranscodeCoreActivity;

import popup.PopupWindowBase;
import util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class LanguagePopup extends PopupWindowBase implements View.OnClickListener, TranslationService.TranslationCallback {
  /**
   * Two-letter code taken from the project's analysed language; it is left out of the spinner and
   * passed to TranslationService as the source.
   */
  String sourceLanguage;
  View anchorView;
  ComposerTranscodeCoreActivity activity;
  /**
   * Code of the spinner's current item, null until the spinner reports a selection.
   */
  String selectedLanguage;
  Button translateButton;

  public LanguagePopup(ComposerTranscodeCoreActivity a) {
    super(a);
    activity = a;
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = inflater.inflate(LayoutIds.languagePopup, null);
    setContentView(contentView);
    // Must run after setContentView, because populateLanguages looks up the spinner in the content
    // view.
    populateLanguages();
    translateButton = (Button) getContentView().findViewById(ViewIds.translateButton);
    translateButton.setOnClickListener(this);
  }

  private void populateLanguages() {
    Spinner spinner = (Spinner) getContentView().findViewById(ViewIds.languageSpinner);
    String[] langs = activity.getResources().getStringArray(ArrayIds.languages);
    List<String> lang = new ArrayList<>(40);
    List<String> langCode = new ArrayList<>(40);
    // Keeps only the first two characters, so a code like "en-US" becomes "en"; a code shorter
    // than two characters throws here.
    sourceLanguage = VideoProjectManager.getInstance().getProject().analizedLanguageCode.substring(0, 2);
    // Each entry is "name,code"; the source language is left out of the targets
    for (String s : langs) {
      String[] l = s.split(",");
      if (!sourceLanguage.equals(l[1])) {
        lang.add(TextUtil.formatLanguage(l[0], l[1]));
        langCode.add(l[1]);
      }
    }

    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, LayoutIds.spinnerItem, lang);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(adapter);
    spinner.setSelection(0);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
          // lang and langCode grow in lockstep, so the spinner position indexes the matching code:
          // with entries "English,en" and "Spanish,es" and source "en", position 0 gives "es".
          selectedLanguage = langCode.get(position);
        } catch (Exception e) {

        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }

  @Override
  public void onResult(boolean okQuestion) {
    // Only dismiss is posted to the UI thread; finishOrShowError runs on whichever thread
    // delivered the result.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        dismiss();
      }
    });
    activity.finishOrShowError(okQuestion);
  }

  public void showAtAnchor(View anchor, boolean onCenter) {
    anchorView = anchor;
    int popupWidth = 0;
    int popupHeight = 0;
    int xOff = 0;
    int yOff = 0;
    int gravity = 0;

    // Measuring with UNSPECIFIED specs gives the popup's natural size before it is shown, and the
    // offsets below depend on that size.
    rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    popupWidth = rootView.getMeasuredWidth();
    popupHeight = rootView.getMeasuredHeight();
    DisplayMetrics dm = activity.getResources().getDisplayMetrics();
    int screenWidth = dm.widthPixels;

    if (onCenter) {
      gravity = Gravity.CENTER;
    } else {
      int[] location = new int[2];
      anchor.getLocationInWindow(location);
      ((View) anchor.getParent()).getLocationOnScreen(location);
      Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
      boolean onLeft = true;
      // The animation depends on whether the popup fits to the right of the anchor's left edge:
      // left 800 plus width 400 exceeds a 1080-pixel screen, so the right-side animation is used.
      if (anchorRect.left + popupWidth > screenWidth) {
        onLeft = false;
      }

      // Centres the popup horizontally and leaves a 4-pixel gap above the anchor: a screen of 1080
      // and a popup width of 600 give xOff 240, and an anchor top of 1500 with a popup height of
      // 400 gives yOff 1096. Gravity stays 0 on this path, while the centred path keeps both
      // offsets at 0.
      xOff = (screenWidth / 2) - (popupWidth / 2);
      yOff = anchorRect.top - popupHeight - 4;
      if (onLeft) {
        setAnimationStyle(PopupAnimations.leftAnimation);
      } else {
        setAnimationStyle(PopupAnimations.rightAnimation);
      }
    }
    setOnDismissListener(this);
    preShow();
    showAtLocation(anchor, gravity, xOff, yOff);
  }

  @Override
  public void onClick(View v) {
    // An equal pair is reported through the activity as a failure, and the message is left on the
    // shared TranslationService instance.
    if (sourceLanguage.equals(selectedLanguage)) {
      TranslationService.getInstance().errorMessage = "Original language eqauls target language. select different target language";
      activity.finishOrShowError(false);
      return;
    }
    AnalyticsModel.getInstance().logMessage("translate started toLanguage " + selectedLanguage);
    TranslationService.getInstance().start2(activity, sourceLanguage, selectedLanguage, this);
    AnalyticsModel.getInstance().logEventSimple("translate");
    // An invisible button takes no clicks, so no second translation can be started from this
    // popup.
    translateButton.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onDismiss() {
    DisplayModel.getInstance().pausePlayerIfNotPaused();
  }

}
