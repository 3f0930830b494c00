/*
 * Hosts a two-page tab screen (converter and settings), a first-run notice and an adaptive banner
 * ad, and handles back navigation between the converter's screens. onCreate fills TabPagerAdapter
 * before binding it to the ViewPager and TabLayout. onBackPressed works out which screen is
 * showing from the page index, the header text and the visibility of the fragment's layouts, then
 * reverses the matching circular-reveal animation. The menu button and the storage permission
 * result both reach back into the page-0 WebPConverterFragment through the adapter.
 */
package com.welronia.converter.webp.tool;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.ui.HideViewAnimatorListener;
import app.ui.WebPConverterFragment;
import app.ui.ShowViewAnimatorListener;
import app.ui.SettingsFragment;
import app.ui.adapter.TabPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Its public fields are written and read by fragment code as well as by this activity.
 */
public class MainActivity extends AppCompatActivity {
    public SharedPreferences prefs;
    /**
     * Its text doubles as screen state: onBackPressed treats any header containing "Tool" as the
     * main converter screen.
     */
    public TextView headerText;
    public TabPagerAdapter tabAdapter;
    public ViewPager viewPager;
    /**
     * It is hidden when the header is reset to the main title and routes clicks to onBackPressed.
     */
    public ImageView menuButton;
    /**
     * Created in code during onCreate and added to the FrameLayout with id adview.
     */
    @SuppressLint("WrongThread")
    public AdView adView;

    /**
     * Static so dialog listeners can call it with the activity; it puts a fixed plain-text clip
     * labelled "Copied Text" on the system clipboard.
     */
    public static void copyEmail(MainActivity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", "developer@mail.example");
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Ignores requestCode, so any permission result is treated as the storage request made for the
     * file picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; an empty array, as when the request is cancelled,
        // falls through to the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ((WebPConverterFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).openFilePicker();
        } else {
            Toast.makeText(getApplicationContext(), "Storage Permission Required!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decides among four cases: leave the settings page, confirm exit, close the convert screen,
     * or close the output screen.
     */
    @Override
    public void onBackPressed() {
        // From any page other than the first, Back only returns to the converter tab.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
            return;
        }
        // A header containing "Tool" means the converter's top-level screen, so Back asks before
        // exiting.
        if (headerText.getText().toString().contains("Tool")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setTitle(Html.fromHtml("<font color='#000000'>Close App</font>"))
            .setMessage(Html.fromHtml("<font color='#000000'>Do You Want to Exit?</font>"))
                    .setNegativeButton(Html.fromHtml("<font color='#000000'>No</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setPositiveButton(Html.fromHtml("<font color='#000000'>Yes</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Finishes every activity in the task and then ends the process.
                    finishAffinity();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // instantiateItem on a FragmentPagerAdapter returns the page-0 fragment already
            // attached to the pager, or makes one if none exists.
            WebPConverterFragment fragment = (WebPConverterFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
            // A visible convertLayout is closed first; otherwise the output screen is open and is
            // closed instead.
            if (fragment.convertLayout.getVisibility() == View.VISIBLE) {
                // Hide the convert screen and reset its settings to the defaults
                int cx = fragment.convertLayout.getWidth() / 2;
                int cy = fragment.convertLayout.getHeight() / 2;
                // Distance from the centre to a corner, so the circle starts by covering the whole
                // view; for 1080x1920, cx=540, cy=960 and the radius is about 1101.
                float finalRadius = (float) Math.hypot(cx, cy);
                Animator anim =
                        ViewAnimationUtils.createCircularReveal(fragment.convertLayout, cx, cy, finalRadius, 0);
                anim.addListener(new HideViewAnimatorListener(fragment));
                anim.start();
                // The reset runs right after the animation starts, not when it ends: it clears the
                // frames and sets size 512x512, speed 1, quality 80, delay 0, and clears the
                // preview and watermark.
                fragment.frames.clear();
                fragment.widthEdit.setText("512");
                fragment.heightText.setText("512");
                fragment.widthEdit.setEnabled(false);
                fragment.speedSlider.setValue(1f);
                fragment.originalRadio.setChecked(true);
                fragment.qualityBar.setProgress(80);
                fragment.frameDelay = 0;
                fragment.previewView.setImageBitmap(null);
                fragment.watermarkBytes = null;
                fragment.watermarkSwitch.setChecked(false);
                fragment.waterSelectedText.setVisibility(View.GONE);
            } else {
                ((MainActivity) fragment.getActivity()).headerText.setText("Batch GIF to WebP Tool");
                ((MainActivity) fragment.getActivity()).menuButton.setVisibility(View.GONE);
                // The reveal centre is the stored revealX and the stored location's y minus 50
                // pixels.
                int cy = fragment.location[1] - 50;
                // The radius is measured from the view's top-left corner to that centre and
                // shrinks to 0.
                float finalRadius = (float) Math.hypot(fragment.revealX, cy);
                Animator anim =
                        ViewAnimationUtils.createCircularReveal(fragment.outputLayout, fragment.revealX, cy, finalRadius, 0);
                anim.addListener(new ShowViewAnimatorListener(fragment));
                anim.start();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies before the layout is inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        OnInitializationCompleteListener listener = new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        };
        // The completion listener is empty, so ads are requested without waiting for
        // initialization to finish.
        MobileAds.initialize(this, listener);
        headerText = findViewById(R.id.text_header);
        prefs = getSharedPreferences("sp", Context.MODE_PRIVATE);
        // Only the current page gets resumed, so the hidden page stays started but not resumed.
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Fragments and titles are added in matching order; index 0 must stay
        // WebPConverterFragment because other methods cast page 0 to that type.
        tabAdapter.fragments.add(new WebPConverterFragment());
        tabAdapter.titles.add("Convert");
        tabAdapter.fragments.add(new SettingsFragment());
        tabAdapter.titles.add("More");
        viewPager = findViewById(R.id.viewpaer_main);
        TabLayout tabLayout = findViewById(R.id.tab);
        viewPager.setAdapter(tabAdapter);
        // Keeps the pager from restoring its own saved state from the parent's view hierarchy.
        viewPager.setSaveFromParentEnabled(false);
        // Builds the tabs from the adapter titles, so getTabAt(0) and getTabAt(1) exist only after
        // this call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.convert);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_round_settings_24);
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            // The selected tab's icon is tinted white, and the unselected one gets
            // colorPrimaryDark.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int color = ContextCompat.getColor(getApplicationContext(), R.color.white);
                if (tab != null) {
                    // Any exception, such as a tab with no icon, is swallowed and leaves the icon
                    // untinted.
                    try {
                        tab.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    } catch (Exception x) {

                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int color = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark);
                if (tab != null) {
                    try {
                        tab.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    } catch (Exception x) {

                    }
                }
            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);
        menuButton = findViewById(R.id.img_menu);
        // Shares onBackPressed's navigation, so the menu button acts like the system Back key.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        FirebaseAnalytics.getInstance(this);
        Window window = getWindow();
        Drawable background = getResources().getDrawable(R.drawable.gradient_tab);
        // This flag is needed for setStatusBarColor to take effect; the transparent bar then shows
        // the gradient window background.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        window.setBackgroundDrawable(background);
        // Shows the notice only when nothing is stored under "beta".
        if (prefs.getString("beta", "").equals("")) {
            // The flag is written before the dialog is shown, so the notice appears once even if
            // the app closes while it is still open.
            prefs.edit().putString("beta", "x").apply();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setTitle(Html.fromHtml("<font color='#000000'>Batch Feature Added</font>"))
                    .setMessage(Html.fromHtml("<font color='#000000'>Now you can Convert Multiple Files at once.\n" +
                            "But App is still in BETA State. You can share your honorable opinion, problem you find in this app and your feedbacks to help us so that we can improves our App \n" +
                            "at Email:\n" +
                            "developer@mail.example\n" +
                            "\n" +
                            "Thankyou</font>"))
                    .setNegativeButton(Html.fromHtml("<font color='#000000'>Close</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNeutralButton(Html.fromHtml("<font color='#000000'>Copy Email</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    copyEmail(MainActivity.this);
                    Toast.makeText(getApplicationContext(), "Email Copied in Clipboard", Toast.LENGTH_SHORT).show();
                }
            });
            // Not cancelable, so only the Close or Copy Email button dismisses it.
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        }
        FrameLayout container = findViewById(R.id.adview);
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        container.addView(adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Converts the screen width from pixels to dp; for example, 1080 px at density 2.625 gives
        // 411 dp.
        int adWidth = (int) (adWidthPixels / density);
        // Builds an anchored adaptive banner size that fills the full screen width in the current
        // orientation.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        adView.setAdSize(adSize);
        // The ad size is set before loadAd because the banner needs a size before it can load.
        adView.loadAd(adRequest);
    }
}
