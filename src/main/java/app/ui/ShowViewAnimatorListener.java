/*
 * At the end of the animation it is attached to, hides the fragment's output panel and shows the
 * home panel. The output panel becomes GONE, so it takes no layout space.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ShowViewAnimatorListener extends AnimatorListenerAdapter {
    public final WebPConverterFragment owner;

    public ShowViewAnimatorListener(WebPConverterFragment webPConverterFragment) {
        super();
        this.owner = webPConverterFragment;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);


        owner.outputLayout.setVisibility(View.GONE);
        owner.homeLayout.setVisibility(View.VISIBLE);
    }

}
