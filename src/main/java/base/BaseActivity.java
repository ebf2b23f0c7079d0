package base;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the export screen: an AppCompat activity that can show a message in an alert with one OK button.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The listener runs when OK is pressed; null just closes the alert.
     */
    public void showAlert(String message, DialogInterface.OnClickListener onOk) {
        // The dialog is built on this activity. Call it on the UI thread, while the activity is
        // still showing.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .show();
    }
}
