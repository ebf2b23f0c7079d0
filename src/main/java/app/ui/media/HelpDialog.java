package app.ui.media;

import res.StringIds;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbetia.autocapCommon.EditVideoActivity;

/**
 * The editor's help popup: the help list, and offers to write to support or to close it.
 * Playback has already been paused by the editor when it opens.
 */
public class HelpDialog {

    private EditVideoActivity editor;

    public HelpDialog(EditVideoActivity editor) {
        this.editor = editor;
    }

    /**
     * An AlertDialog is always centred, so the anchor is used only as the view passed on to the
     * support e-mail action.
     */
    public void show(final View anchor, boolean isCentered) {
        RecyclerView list = new RecyclerView(editor);
        // A RecyclerView with no layout manager lays out no rows, so the list would stay empty
        // without this line.
        list.setLayoutManager(new LinearLayoutManager(editor));
        // The adapter gets the whole screen's size in pixels, not the dialog's.
        list.setAdapter(new VideoListAdapter(HelpContent.editorItems(editor),
                editor.getResources().getDisplayMetrics().widthPixels, editor.getResources().getDisplayMetrics().heightPixels));
        new AlertDialog.Builder(editor)
                .setTitle(StringIds.help)
                .setView(list)
                .setPositiveButton(StringIds.contactSupport, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The anchor goes only to the support e-mail. isCentered is not read
                        // anywhere.
                        editor.sendSupportEmail(anchor);
                    }
                })
                .setNegativeButton(StringIds.close, null)
                .show();
    }
}
