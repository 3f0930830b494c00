/*
 * Button handler with no action of its own; AlertDialog dismisses itself after any button press.
 */
package app.ui;

import android.content.DialogInterface;

public class CloseDialogClickListener implements DialogInterface.OnClickListener {
    public CloseDialogClickListener(SettingsFragment settingsFragment) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
