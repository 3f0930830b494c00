/*
 * Robolectric tests that start MainActivity through TestFiles.start and check what a user sees:
 * the two tabs and banner, the notice dialog with its copy button, the back button stepping
 * through pager, close dialog and converter screens, and the activity's answer to a storage
 * permission result. Each test builds a fresh activity. Dialogs, toasts and started intents are
 * read back from Robolectric's shadows, which keep only the latest or the next queued one, so
 * every assertion depends on the order of the clicks before it. The main looper is idled after
 * clicks so that posted work has run before anything is read.
 */
package com.welronia.converter.webp.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.ui.WebPConverterFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTabsBannerAndTheNoticeOnce() {
        // start has already idled the main looper, so the notice is the latest dialog by the time
        // it is read below.
        MainActivity activity = TestFiles.start();
        TabLayout tabs = activity.findViewById(R.id.tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Convert", tabs.getTabAt(0).getText().toString());
        assertEquals("More", tabs.getTabAt(1).getText().toString());
        FrameLayout container = activity.findViewById(R.id.adview);
        // The banner is checked only by type, as the first child of the adview frame.
        assertTrue(container.getChildAt(0) instanceof AdView);

        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Batch Feature Added", shadowOf(notice).getTitle().toString());
        notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling lets the button's posted work run before the clipboard and the toast are read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("developer@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Email Copied in Clipboard", ShadowToast.getTextOfLatestToast());

        tabs.getTabAt(1).select();
        // PorterDuffColorFilter equality compares colour and mode, so this checks that the
        // selected tab is tinted white and the other colorPrimaryDark, both with SRC_IN.
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.white), PorterDuff.Mode.SRC_IN),
                tabs.getTabAt(1).getIcon().getColorFilter());
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN),
                tabs.getTabAt(0).getIcon().getColorFilter());

        // The "beta" preference keeps a second start from showing it again
        TestFiles.start();
        // Object identity is compared rather than the title, since a second notice would carry the
        // same title.
        assertSame(notice, ShadowAlertDialog.getLatestDialog());
    }

    /**
     * Robolectric's native graphics run no render thread, so a circular reveal never ends there;
     * its legacy graphics end it on the next frames, as a phone does.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void backClosesScreensInTurn() throws Exception {
        MainActivity activity = TestFiles.start();
        WebPConverterFragment fragment = TestFiles.converter(activity);
        // Back from page 1 goes to page 0 instead of leaving the activity.
        activity.viewPager.setCurrentItem(1);
        activity.onBackPressed();
        assertEquals(0, activity.viewPager.getCurrentItem());
        // On page 0 with the home screen up, back asks before closing the app.
        activity.onBackPressed();
        assertEquals("Close App", shadowOf(ShadowAlertDialog.getLatestDialog()).getTitle().toString());

        fragment.rootView.findViewById(R.id.images_to_webp).performClick();
        // One 40x30 PNG in the first colour is picked, so one loaded entry is awaited.
        TestFiles.pick(fragment, 1, TestFiles.image(new File(activity.getCacheDir(), "a.png"), "png", TestFiles.COLORS[0]));
        // Every setting is moved off its default so that the reset after the menu button can be
        // seen.
        fragment.rootView.findViewById(R.id.radio_width).performClick();
        fragment.widthEdit.setText("100");
        fragment.speedSlider.setValue(2f);
        fragment.qualityBar.setProgress(30);
        fragment.watermarkSwitch.setChecked(true);
        activity.menuButton.performClick();
        // One second of looper time lets the screen change finish under legacy graphics.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, fragment.convertLayout.getVisibility());
        assertEquals(View.VISIBLE, fragment.selectFileLayout.getVisibility());
        // The defaults restored: width 512, speed 1, quality 80, watermark off and the width field
        // disabled.
        assertEquals("512", fragment.widthEdit.getText().toString());
        assertEquals(1f, fragment.speedSlider.getValue(), 0f);
        assertEquals(80, fragment.qualityBar.getProgress());
        assertTrue(!fragment.watermarkSwitch.isChecked() && !fragment.widthEdit.isEnabled());

        // Back from the file selection screen returns to the home screen and its header.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, fragment.outputLayout.getVisibility());
        assertEquals(View.VISIBLE, fragment.homeLayout.getVisibility());
        assertEquals("Batch GIF to WebP Tool", activity.headerText.getText().toString());
    }

    @Test
    public void permissionAnswerOpensPickerOrAsksAgain() {
        MainActivity activity = TestFiles.start();
        // The GIF button is clicked before the result is fed in by hand with request code 1000,
        // and the picker that follows asks for image/gif.
        TestFiles.converter(activity).rootView.findViewById(R.id.giftowebp).performClick();
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        activity.onRequestPermissionsResult(1000, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/gif", picker.getType());

        // getNextStartedActivity removes the intent it returns, so the null below means the denied
        // answer started nothing new.
        activity.onRequestPermissionsResult(1000, permissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Storage Permission Required!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
