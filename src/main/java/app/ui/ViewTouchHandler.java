/*
 * One shared, stateless touch listener: every touch plays the fragment's press-scale animation and
 * returns false, so click listeners still fire.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public final class ViewTouchHandler implements View.OnTouchListener {
    public static final ViewTouchHandler INSTANCE = new ViewTouchHandler();


    private ViewTouchHandler() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {

        WebPConverterFragment.pressScaleAnimation(view, motionEvent);
        return false;
    }

}
