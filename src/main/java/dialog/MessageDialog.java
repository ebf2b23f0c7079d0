package dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shows a message with an OK button, for example why an action could not run. The message is
 * kept in the arguments, so the dialog survives a re-creation of its activity. The hosting
 * activity hears through DialogHost when the message was acknowledged.
 */
public class MessageDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    public interface DialogHost {
        /** The user closed the message; nothing else waits on it. */
        void onIdle();
    }

    public static MessageDialog newInstance(String message) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null;
        return new AlertDialog.Builder(requireActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof DialogHost) {
                            ((DialogHost) getActivity()).onIdle();
                        }
                    }
                })
                .create();
    }
}
