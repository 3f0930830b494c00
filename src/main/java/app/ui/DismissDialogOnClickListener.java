/*
 * View click listener that dismisses the AlertDialog handed in at construction; the rating
 * dialog's close text uses it to close that dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

public class DismissDialogOnClickListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public DismissDialogOnClickListener(SettingsFragment settingsFragment, AlertDialog alertDialog) {

        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {

        dialog.dismiss();

    }
}
