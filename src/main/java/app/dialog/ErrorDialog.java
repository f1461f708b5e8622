/*
 * Builds an alert whose message is the pc_version_missing string and whose only button, OK, closes
 * it; the constructor never shows it, so callers must call show() themselves.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import sampu.wifikeyboard.R;

/**
 * Tells the user that the PC application did not report its version, so it is out of date.
 */
public class ErrorDialog extends AlertDialog {
    public ErrorDialog(Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.pc_version_missing));
        // A button without a listener just dismisses the dialog.
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
    }
}
