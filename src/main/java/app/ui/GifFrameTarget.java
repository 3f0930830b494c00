package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Glide target that splits a loaded GIF into PNG frames and appends them to the owner's frames
 * list as one entry.
 */
public class GifFrameTarget extends CustomTarget {

    public final WebPConverterFragment owner;

    /**
     * failCount and resultHolder are one-element arrays shared with the caller, so this callback
     * can write results back.
     */
    public final ArrayList uris;
    public final int[] failCount;
    public final int index;

    public final int[] resultHolder;
    public final int position;

    public GifFrameTarget(WebPConverterFragment webPConverterFragment, final int[] failCount,
                          final ArrayList uris, final int index, final int[] resultHolder, int position) {
        super();

        this.owner = webPConverterFragment;
        this.failCount = failCount;
        this.uris = uris;
        this.index = index;
        this.resultHolder = resultHolder;
        this.position = position;
    }

    @Override
    public void onResourceReady(Object obj, Transition transition) {

        GifDrawable gifDrawable = (GifDrawable) obj;

        StandardGifDecoder decoder = null;

        ArrayList list = new ArrayList();

        // Only the first URI to finish loading is recorded; later loads keep it.
        if (owner.firstUri == null) {
            owner.firstUri = (Uri) uris.get(index);
        }

        try {

            // The decoder is not exposed by GifDrawable, so it is read via reflection
            Drawable.ConstantState state = gifDrawable.getConstantState();
            Class clazz = state.getClass();

            // If these private fields are absent, the exception is caught below and no frames are
            // added.
            Field field = clazz.getDeclaredField("frameLoader");
            field.setAccessible(true);

            Object object = field.get(state);
            Class frameLoaderClass = object.getClass();
            field = frameLoaderClass.getDeclaredField("gifDecoder");

            field.setAccessible(true);
            decoder = (StandardGifDecoder) field.get(object);

            // Glide has already advanced onto frame 0 to draw it; reset, so the first advance moves
            // onto frame 0 and getNextDelay and getNextFrame refer to it.
            decoder.resetFrameIndex();
            decoder.advance();
            // Only the first frame's delay is kept; later frames' delays are never read.
            this.owner.frameDelay = decoder.getNextDelay();

            for (int i = 0; i < decoder.getFrameCount(); i++) {

                Bitmap bitmap = decoder.getNextFrame();

                list.add(this.owner.bitmapToPng(Objects.requireNonNull(bitmap)));

                decoder.advance();
            }
        } catch (Exception e) {

            // On failure, frames decoded before the exception are dropped, so the GIF counts as
            // not valid below.
            e.printStackTrace();
            list.clear();
        }

        // A GIF that yields no frames adds nothing and counts as not valid, so every load ends in
        // frames or in failCount.
        if (!list.isEmpty()) {
            this.owner.frames.add(list);
        } else {
            failCount[0]++;
            return;
        }

        // Set only when frames were decoded.
        resultHolder[0] = position;
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
    }

    @Override
    public void onLoadFailed(Drawable drawable) {

        // Only counts the failure; resultHolder is left untouched here.
        failCount[0]++;
        super.onLoadFailed(drawable);
    }

}
