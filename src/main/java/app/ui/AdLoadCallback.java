/*
 * Handles the result of an interstitial ad load for the converter fragment: either way the
 * fragment's dialog is dismissed, and a loaded ad is stored on the fragment and shown at once over
 * its activity.
 */
package app.ui;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdLoadCallback extends InterstitialAdLoadCallback {

    public final WebPConverterFragment owner;

    public AdLoadCallback(WebPConverterFragment webPConverterFragment) {
        super();
        this.owner = webPConverterFragment;
    }


    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        this.owner.dialog.dismiss();

        this.owner.interstitialAd = interstitialAd;

        // The result is stored on the owner before show(...) receives the activity.
        interstitialAd.show(this.owner.getActivity());
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {

        // A failed load leaves no ad stored on the fragment, replacing any earlier one.
        this.owner.interstitialAd = null;
        this.owner.dialog.dismiss();

    }

}
