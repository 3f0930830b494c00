/*
 * Robolectric tests for the More tab: each test opens the tab through moreTab, clicks one of its
 * rows and checks the intent, dialog, clipboard or toast that follows. Dialogs are read back as
 * the latest one shown, so each assertion depends on the click just before it. The rating test
 * also empties the active network to reach the offline branch.
 */
package com.welronia.converter.webp.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The "More" tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set by moreTab, so it holds the activity of the current test only after moreTab has run.
     */
    private MainActivity activity;

    /**
     * Starts a fresh activity, moves the pager to page 1 and idles so that the page's fragment has
     * its view, then returns that view from the adapter's fragment list.
     */
    private View moreTab() {
        activity = TestFiles.start();
        activity.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.tabAdapter.fragments.get(1).getView();
    }

    @Test
    public void shareSendsTheStoreLink() {
        moreTab().findViewById(R.id.l_share).performClick();
        // Share starts a chooser; the ACTION_SEND intent is carried inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the store link is required to appear in the shared text; the text around it may
        // change.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.welronia.converter.webp.tool"));
    }

    @Test
    public void feedbackAndFolderDialogs() {
        View more = moreTab();
        more.findViewById(R.id.feedback).performClick();
        // The feedback dialog's neutral button copies the support address and shows the same toast
        // as the notice.
        AlertDialog feedback = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Contact Us - Send Feedback", shadowOf(feedback).getTitle().toString());
        feedback.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Email Copied in Clipboard", ShadowToast.getTextOfLatestToast());

        more.findViewById(R.id.l_path).performClick();
        AlertDialog folder = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The folder dialog's message is checked only by a substring.
        assertTrue(shadowOf(folder).getMessage().toString().contains("Stoarge Policy"));
        folder.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal from the negative button finish before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(folder.isShowing());
    }

    @Test
    public void rateDialogThanksWarnsOfflineOrOpensTheStore() {
        View more = moreTab();
        more.findViewById(R.id.l_rate).performClick();
        AlertDialog rate = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.rbar)).setRating(3);
        // With a network present, a rating of 3 thanks the user and closes the dialog.
        rate.findViewById(R.id.rate).performClick();
        assertEquals("Thanks For Submitting Rating", ShadowToast.getTextOfLatestToast());
        assertFalse(rate.isShowing());

        more.findViewById(R.id.l_rate).performClick();
        rate = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.rbar)).setRating(3);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network info to null makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        rate.findViewById(R.id.rate).performClick();
        // Offline, the same rating of 3 only warns, and the dialog stays open.
        assertEquals("Internet Not Available...", ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isShowing());
        ((RatingBar) rate.findViewById(R.id.rbar)).setRating(5);
        // With the network still unset, a rating of 5 starts an ACTION_VIEW intent and closes the
        // dialog, so the offline warning above does not stop this branch.
        rate.findViewById(R.id.rate).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(rate.isShowing());

        more.findViewById(R.id.l_rate).performClick();
        rate = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The close button dismisses the dialog without a rating.
        rate.findViewById(R.id.closerate).performClick();
        assertFalse(rate.isShowing());
    }
}
