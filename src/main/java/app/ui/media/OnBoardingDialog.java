package app.ui.media;

import res.StringIds;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calbetia.autocapCommon.EditVideoActivity;

import app.editor.views.WordView;

/**
 * The first-use hint of the editor: the word passed in (the first word of the script) pulses
 * while a dialog explains that tapping a word edits it. The pulse stops when the dialog closes.
 */
public class OnBoardingDialog {

    private EditVideoActivity editor;

    public OnBoardingDialog(EditVideoActivity editor) {
        this.editor = editor;
    }

    public void show(final WordView word) {
        // The pulse starts before the dialog opens.
        word.startPulse();
        new AlertDialog.Builder(editor)
                .setTitle(StringIds.help)
                .setMessage(StringIds.onboarding_message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        word.stopPulse();
                    }
                })
                .show();
    }
}
