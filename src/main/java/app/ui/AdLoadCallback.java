package app.ui;

import c.b.b.b.a.k;
import c.b.b.b.a.x.a_2;
import c.b.b.b.a.x.b_2;

/**
 * Both outcomes dismiss the loading dialog before touching the owner's interstitialAd.
 */
public class AdLoadCallback extends b_2 {

    public final WebPConverterFragment owner;

    public AdLoadCallback(WebPConverterFragment webPConverterFragment) {
        super();
        this.owner = webPConverterFragment;
    }


    @Override
    public void a(Object obj) {
        a_2 interstitialAd = (a_2) obj;
        this.owner.loadingDialog.dismiss();

        WebPConverterFragment webPConverterFragment = this.owner;
        webPConverterFragment.interstitialAd = interstitialAd;

        // The result is stored on the owner before a(...) receives the activity.
        interstitialAd.a(webPConverterFragment.getActivity());
    }

    @Override
    public void a(k error) {

        WebPConverterFragment fragment = this.owner;

        // Cleared on error, so the owner never keeps an ad from an earlier load.
        fragment.interstitialAd = null;
        fragment.loadingDialog.dismiss();

    }

}
