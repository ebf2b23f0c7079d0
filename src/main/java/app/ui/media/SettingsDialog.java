package app.ui.media;

import res.StringIds;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.calbetia.autocapCommon.EditVideoActivity;
import com.calbetia.autocapCommon.visual.DisplayModel;

/**
 * The editor's settings popup. Its one setting is the script layout: the vertical script with
 * its time line, or the horizontal timing view. The choice is the "isVertivalScript" preference
 * the editor itself stores.
 */
public class SettingsDialog {

    private EditVideoActivity editor;

    public SettingsDialog(EditVideoActivity editor) {
        this.editor = editor;
    }

    /**
     * An AlertDialog is always centred, so the anchor and isCentered are not used.
     */
    public void show(View anchor, boolean isCentered) {
        // When the preference has never been stored, the layout is the vertical script.
        boolean verticalScript = DisplayModel.getInstance().getPreferences().getBoolean("isVertivalScript", true);
        new AlertDialog.Builder(editor)
                .setTitle(StringIds.settings)
                .setMultiChoiceItems(new CharSequence[]{editor.getString(StringIds.script)}, new boolean[]{verticalScript},
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Each toggle goes to the editor at once, so closing the dialog
                                // neither applies nor reverts anything.
                                editor.setVerticalScript(isChecked);
                            }
                        })
                .setPositiveButton(StringIds.close, null)
                .show();
    }
}
