/*
 * Popup for editing one subtitle sentence's text, screen location and font, working on the shared
 * DisplayModel. The constructor inflates the layout and wires the buttons, location radios, font
 * spinner and length watcher. loadSentence must run before the user interacts, because the click
 * and font handlers write to the sentence it picks. That sentence is the model's selected sentence
 * or, when none is selected, the pending new one. On dismiss the typed text is written back unless
 * Cancel was pressed, a non-empty new sentence is inserted into the model, and the host receives a
 * Back press.
 */
package app.ui;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import popup.PopupWindowBase;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.AssetLoader;

import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import java.util.List;

/**
 * Dialog responsible for editing the text of a subtitle sentence.
 */
public class SentenceEditDialog extends PopupWindowBase
    implements View.OnClickListener, AdapterView.OnItemSelectedListener {

  /**
   * Marker type only; the constructor and onDismiss cast the host to Activity, so a host that
   * isn't an Activity throws ClassCastException.
   */
  public interface ActivityHost {}

  private Button showSentenceButton, cancelButton;
  private Spinner fontSpinner;
  private RadioButton upperRadio, lowerRadio, rightRadio, leftRadio, centerRadio;
  private EditText editText;
  private TextView warningView, headerView;
  /**
   * Only the constructor clears this, so once Cancel sets it the flag stays true for this
   * instance.
   */
  private boolean cancelled;
  /**
   * Null until loadSentence runs.
   */
  private DisplaySentence sentence;

  public TextWatcher textWatcher =
      new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
          // Grades the typed length: 51 or more characters show a red "too long" warning, 31 to 50
          // a yellow "long" warning. For example, 40 characters gives yellow and exactly 30 hides
          // the warning.
          int szInChars = s.length();
          if (szInChars > 50) {
            warningView.setText(StringIds.sentenceTooLong);
            warningView.setTextColor(0xFFFF0000);
            warningView.setVisibility(View.VISIBLE);

          } else if (szInChars > 30) {
            warningView.setText(StringIds.sentenceLong);
            warningView.setTextColor(0xFFFFFF00);
            warningView.setVisibility(View.VISIBLE);

          } else {
            // INVISIBLE rather than GONE keeps the warning's space, so the layout doesn't shift as
            // the text crosses the limits.
            warningView.setVisibility(View.INVISIBLE);
          }
        }
      };
  private Context context;
  ActivityHost host;

  public SentenceEditDialog(Context context, List<String> fontNames, ActivityHost actHost) {
    super(context);
    this.context = context;
    this.host = actHost;
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    setContentView(inflater.inflate(LayoutIds.sentenceEdit, null));
    editText = getContentView().findViewById(ViewIds.sentenceText);
    headerView = getContentView().findViewById(ViewIds.header);
    warningView = getContentView().findViewById(ViewIds.warning);
    editText.addTextChangedListener(textWatcher);
    showSentenceButton = getContentView().findViewById(ViewIds.showSentenceButton);
    cancelButton = getContentView().findViewById(ViewIds.cancelButton);
    showSentenceButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    fontSpinner = getContentView().findViewById(ViewIds.fontSpinner);
    // The adapter is built from the host cast to Activity, using the font names AssetLoader
    // provides.
    fontSpinner.setAdapter(
        new FontAdapter(
            (Activity) actHost, android.R.layout.simple_spinner_dropdown_item, AssetLoader.getInstance()
                .getFontNames()));
    // Setting a spinner selection can call onItemSelected, which writes to sentence, so it must
    // not fire before loadSentence.
    fontSpinner.setOnItemSelectedListener(this);
    leftRadio = getContentView().findViewById(ViewIds.leftRadio);
    lowerRadio = getContentView().findViewById(ViewIds.lowerRadio);
    upperRadio = getContentView().findViewById(ViewIds.upperRadio);
    rightRadio = getContentView().findViewById(ViewIds.rightRadio);
    centerRadio = getContentView().findViewById(ViewIds.centerRadio);
    leftRadio.setOnClickListener(this);
    lowerRadio.setOnClickListener(this);
    upperRadio.setOnClickListener(this);
    rightRadio.setOnClickListener(this);
    centerRadio.setOnClickListener(this);
    cancelled = false;
  }

  public void loadSentence() {
    // Makes the editor focusable and focused, then forces the soft keyboard open.
    editText.setFocusableInTouchMode(true);
    editText.requestFocus();
    InputMethodManager lManager =
        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    lManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    // An index of -1 means no existing sentence is selected, so the dialog edits the model's
    // pending sentence as a new one.
    if (DisplayModel.getInstance().selectedIndex != -1) {
      sentence =
          (DisplaySentence)
              DisplayModel.getInstance().getSentences().get(DisplayModel.getInstance().selectedIndex);
      headerView.setText(StringIds.editSentence);
    } else {
      sentence = DisplayModel.getInstance().pendingSentence;
      headerView.setText(StringIds.newSentence);
    }
    editText.setText(sentence.getSentenceText());

    // A Center location checks no radio here, and radios checked on earlier loads are not cleared.
    switch (sentence.textLocationType) {
      case LeftSide:
        leftRadio.setChecked(true);
        break;
      case RightSide:
        rightRadio.setChecked(true);
        break;
      case UpperMiddle:
        upperRadio.setChecked(true);
        break;
      case LowerMiddle:
        lowerRadio.setChecked(true);
        break;
    }
  }

  @Override
  public void onClick(View v) {
    // Dispatches by view id: both buttons dismiss, Cancel first marking the edit as cancelled, and
    // each radio sets the matching location.
    int id = v.getId();
    if (id == ViewIds.showSentenceButton) {
      this.dismiss();
    } else if (id == ViewIds.cancelButton) {
      cancelled = true;
      this.dismiss();
    } else if (id == ViewIds.leftRadio) {
      // The comparison means validate only runs when the location actually changes; the same check
      // repeats for each radio.
      if (sentence.textLocationType != DisplaySentence.TextLocationType.LeftSide) {
        sentence.textLocationType = DisplaySentence.TextLocationType.LeftSide;
        sentence.validate();
      }
    } else if (id == ViewIds.lowerRadio) {
      if (sentence.textLocationType != DisplaySentence.TextLocationType.LowerMiddle) {
        sentence.textLocationType = DisplaySentence.TextLocationType.LowerMiddle;
        sentence.validate();
      }
    } else if (id == ViewIds.upperRadio) {
      if (sentence.textLocationType != DisplaySentence.TextLocationType.UpperMiddle) {
        sentence.textLocationType = DisplaySentence.TextLocationType.UpperMiddle;
        sentence.validate();
      }
    } else if (id == ViewIds.rightRadio) {
      if (sentence.textLocationType != DisplaySentence.TextLocationType.RightSide) {
        sentence.textLocationType = DisplaySentence.TextLocationType.RightSide;
        sentence.validate();
      }
    } else if (id == ViewIds.centerRadio) {
      if (sentence.textLocationType != DisplaySentence.TextLocationType.Center) {
        sentence.textLocationType = DisplaySentence.TextLocationType.Center;
        sentence.validate();
      }
    }
  }

  @Override
  public void onDismiss() {
    InputMethodManager lManager =
        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Reverses the forced keyboard shown in loadSentence.
    lManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    if (!cancelled) {
      if (sentence != null) {
        // The text is written before the insertion check, so a new sentence is inserted already
        // holding the typed text.
        sentence.updateText(editText.getText().toString());
      }
      // Only a new sentence with text is inserted: typing "Hi" with no selection inserts the
      // pending sentence, while leaving it empty inserts nothing.
      if (DisplayModel.getInstance().selectedIndex == -1
          && !editText.getText().toString().isEmpty()) {
        DisplayModel.getInstance().insertNewSentence(DisplayModel.getInstance().pendingSentence);
      }
      // The host's text panel, opened with the old text, closes as its own Back does.
      ((Activity) host).onBackPressed();
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> arg0) {}

  @Override
  public void onItemSelected(AdapterView<?> aView, View v, int position, long index) {
    // The spinner items are font family names, used both to look up the typeface and as the font's
    // label.
    String fontFamily = (String) aView.getItemAtPosition(position);
    sentence.setFont(AssetLoader.getInstance().getTypeface(fontFamily), fontFamily);
  }

  /**
   * Spinner adapter that draws each dropdown entry in the font it names.
   */
  public static class FontAdapter extends ArrayAdapter<String> {
    private FontAdapter(Context context, int textViewResourceId, List<String> objects) {
      super(context, textViewResourceId, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

      // The parent adapter fills the row, reusing convertView when given, with the item's text.
      TextView view = (TextView) super.getDropDownView(position, convertView, parent);
      if (view.getText().toString() != "") {
        try {
          view.setTypeface(AssetLoader.getInstance().getTypeface(view.getText().toString()));
        } catch (Exception e) {
          // do nothing, leave the view as is
        }
      }
      return view;
    }
  }
}
