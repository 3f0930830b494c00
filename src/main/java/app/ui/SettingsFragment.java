/*
 * Builds the settings screen from setting_frag and wires its four rows: share sends the app's
 * store link through a chooser, feedback and help open themed message dialogs, and rate opens a
 * custom rating dialog. Each dialog is built anew on every tap. In the rating dialog, a rating of
 * three stars or less shows a thank-you toast and closes the dialog only when a network is
 * connected, while a higher rating opens the store page and then closes the dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welronia.converter.webp.tool.R;

public class SettingsFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.setting_frag, container, false);

        // Each of these ids must exist in setting_frag, or findViewById returns null and the
        // setOnClickListener calls below throw.
        LinearLayout share = rootView.findViewById(R.id.l_share);
        LinearLayout feedback = rootView.findViewById(R.id.feedback);
        LinearLayout help = rootView.findViewById(R.id.l_path);
        LinearLayout rate = rootView.findViewById(R.id.l_rate);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.TEXT", "Gif To Webp, WebP Animation Tool :-\nhttps://play.google.com/store/apps/details?id=com.welronia.converter.webp.tool\nInstall Now");
                intent.setType("text/plain");
                // Wrapping the intent in a chooser makes the system show an app picker each time
                // instead of a remembered default.
                Intent createChooser = Intent.createChooser(intent, "share");

                startActivity(createChooser);
            }
        });

        feedback.setOnClickListener(view -> {

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
            dialog.setTitle(Html.fromHtml("<font color='#000000'>Contact Us - Send Feedback</font>"));
            dialog.setMessage(Html.fromHtml("<font color='#000000'>You can share your honorable opinion, problem you find in this app and your feedbacks to help us so that we can improves our App \nat Email:\nsupport@mail.example\n\nThankyou</font>"));
            // Both buttons close the dialog once pressed, since AlertDialog dismisses after any
            // button; Copy Email also copies the address.
            dialog.setNegativeButton(Html.fromHtml("<font color='#000000'>Close</font>"), new IgnoreDialogClickListener(SettingsFragment.this));
            dialog.setNeutralButton(Html.fromHtml("<font color='#000000'>Copy Email</font>"), new CopyEmailClickListener(SettingsFragment.this));
            dialog.create().show();
        });

        help.setOnClickListener(view -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
            builder.setTitle((Html.fromHtml("<font color='#000000'>Output Files Folder</font>")));
            builder.setMessage(Html.fromHtml("<font color='#000000'>Due to Android 11 new Stoarge Policy, We can't Customize Output Folder Location.</font>"));

            builder.setNegativeButton(Html.fromHtml("<font color='#000000'>Close</font>"), new CloseDialogClickListener(SettingsFragment.this));
            builder.create().show();
        });

        rate.setOnClickListener(view -> {

            // Built without the AlertDialogTheme style used by the other dialogs; all its content
            // comes from the inflated rate layout.
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

            // Inflated with no parent because the dialog hosts the view; the root's layout params
            // are therefore not applied.
            final View inflate = getLayoutInflater().inflate(R.layout.rate, null);

            alertDialog.setView(inflate);
            // A transparent window background lets the rate layout's own shape show instead of the
            // default dialog frame.
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            final RatingBar ratingBar = (RatingBar) inflate.findViewById(R.id.rbar);
            final TextView textView = (TextView) inflate.findViewById(R.id.rate);
            TextView exitRate = (TextView) inflate.findViewById(R.id.closerate);

            exitRate.setOnClickListener(new DismissDialogOnClickListener(SettingsFragment.this, alertDialog));

            textView.setOnClickListener(sender -> {

                // Example: 3.0 or 2.5 stars take this branch and 3.5 goes to the store; this
                // branch only checks connectivity and shows a toast.
                if (ratingBar.getRating() <= 3.0f) {

                    final NetworkInfo activeNetworkInfo = ((ConnectivityManager) SettingsFragment.this.getActivity()
                            .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

                    // With no connected network the dialog stays open, so the user can tap again
                    // after reconnecting.
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {

                        alertDialog.dismiss();
                        Toast.makeText(SettingsFragment.this.getActivity(),
                                "Thanks For Submitting Rating", Toast.LENGTH_LONG).show();
                    } else {

                        Toast.makeText(SettingsFragment.this.getActivity(), "Internet Not Available...", Toast.LENGTH_LONG).show();
                    }
                } else {

                    // A rating above three opens the store page through ACTION_VIEW before the
                    // dialog is dismissed.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.welronia.converter.webp.tool"));
                    startActivity(intent);
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        });

        return rootView;
    }
}
