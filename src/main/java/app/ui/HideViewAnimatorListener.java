/*
 * When the animation it listens to ends, switches the converter fragment from the convert panel to
 * the file selection panel. convertLayout becomes GONE, so it takes no layout space, and
 * selectFileLayout becomes visible.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class HideViewAnimatorListener extends AnimatorListenerAdapter {

    public final WebPConverterFragment owner;

    public HideViewAnimatorListener(WebPConverterFragment webPConverterFragment) {
        super();
        this.owner = webPConverterFragment;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);

        owner.convertLayout.setVisibility(View.GONE);
        owner.selectFileLayout.setVisibility(View.VISIBLE);
    }

}
