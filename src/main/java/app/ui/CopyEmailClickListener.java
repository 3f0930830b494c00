/*
 * When the feedback dialog's Copy Email button is pressed, puts the support email address on the
 * system clipboard as plain text, then confirms with a short toast. It needs the fragment attached
 * to an activity, whose clipboard service and context it uses.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class CopyEmailClickListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;

    public CopyEmailClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ((ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("Copied Text", "support@mail.example"));

        Toast.makeText(fragment.getActivity(), "Email Copied in Clipboard", Toast.LENGTH_SHORT).show();
    }
}
