package migration;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calbetia.kinetictypovid.R;

import app.fab.Analytics;

/**
 * Told to a user whose subscription was registered outside the store (UserStatsNew's "external"
 * subscription, still valid) that it has to be moved to the app's subscription; the user can
 * write to support about it or close the message.
 */
public class MigrationDialog extends DialogFragment {

    public static final String TAG = "migration_dialog";

    public static void showDialog(FragmentManager fragmentManager) {
        new MigrationDialog().show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.migration_title)
                .setMessage(R.string.migration_message)
                .setPositiveButton(R.string.contactSupport, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.sendSupportEmail(requireActivity());
                    }
                })
                .setNegativeButton(R.string.ok, null)
                .create();
    }
}
