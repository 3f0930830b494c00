/*
 * Glide target for a WebP load that ignores the loaded resource and decodes the file itself. It
 * reads the URI at index into memory, builds a WebpDecoder with pools sized by
 * MemorySizeCalculator, and converts each frame to PNG through the fragment's bitmapToPng. A
 * non-empty frame list is appended to the fragment's frames and resultHolder receives the index; a
 * load failure or an empty result instead increments failCount.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.integration.webp.WebpImage;
import com.bumptech.glide.integration.webp.decoder.WebpDecoder;
import com.bumptech.glide.integration.webp.decoder.WebpFrameCacheStrategy;
import com.bumptech.glide.integration.webp.decoder.WebpFrameLoader;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Objects;

public class WebpFrameTarget extends CustomTarget {

    public final WebPConverterFragment owner;
    public final ArrayList uris;
    /**
     * One-element counter shared across loads; each failed or frameless file adds one to it.
     */
    public final int[] failCount;
    public final int index;

    /**
     * One-element slot this target writes its index into after a successful decode.
     */
    public final int[] resultHolder;

    public WebpFrameTarget(WebPConverterFragment webPConverterFragment, final int[] failCount,
                           final ArrayList uris, final int index, final int[] resultHolder) {
        super();

        this.owner = webPConverterFragment;
        this.failCount = failCount;
        this.uris = uris;
        this.index = index;
        this.resultHolder = resultHolder;
    }

    @Override
    public void onResourceReady(Object obj, Transition transition) {

        WebpDecoder decoder;

        ArrayList frameList;

        // Only the first load to become ready sets firstUri; later loads leave it unchanged.
        if (this.owner.firstUri == null)
            this.owner.firstUri = (Uri) this.uris.get(this.index);

        frameList = new ArrayList();

        try (InputStream inputStream = this.owner.getActivity().getContentResolver().openInputStream((Uri) this.uris.get(this.index))) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // Copies the stream in 1024-byte chunks until read returns -1; a 2500-byte file takes
            // reads of 1024, 1024 and 452 bytes.
            byte[] buf = new byte[1024];
            int n = 0;
            while ((n = inputStream.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, n);
            }

            final byte[] byteArray = byteArrayOutputStream.toByteArray();

            final ByteBuffer buffer = ByteBuffer.wrap(byteArray);

            final WebpImage webpImage = WebpImage.create(byteArray);

            // A fresh Options holds no values, so get returns the option's default cache strategy.
            final WebpFrameCacheStrategy cacheStrategy = new Options().get(WebpFrameLoader.FRAME_CACHE_STRATEGY);

            // Build a decoder by hand with pools sized like Glide's defaults
            final MemorySizeCalculator memorySizeCalculator = new MemorySizeCalculator.Builder(this.owner.getActivity()).build();

            final long bitmapPoolSize = memorySizeCalculator.getBitmapPoolSize();

            // A pool size of zero falls back to BitmapPoolAdapter, which keeps no bitmaps for
            // reuse.
            final BitmapPool bitmapPool =
                    (bitmapPoolSize > 0L) ? new LruBitmapPool(bitmapPoolSize) : new BitmapPoolAdapter();

            final LruArrayPool arrayPool = new LruArrayPool(memorySizeCalculator.getArrayPoolSizeInBytes());

            final GifBitmapProvider bitmapProvider = new GifBitmapProvider(bitmapPool, arrayPool);

            decoder = new WebpDecoder(bitmapProvider, webpImage, buffer, 1, cacheStrategy);

            // The first advance moves onto frame 0, so getNextDelay and getNextFrame refer to it;
            // frameDelay takes that frame's delay.
            decoder.advance();
            this.owner.frameDelay = decoder.getNextDelay();

            // Runs getFrameCount times, so a 3-frame file yields three PNGs, each taken before the
            // next advance.
            for (int i = 0; i < decoder.getFrameCount(); i++) {

                Bitmap bitmap = decoder.getNextFrame();

                frameList.add(this.owner.bitmapToPng(Objects.requireNonNull(bitmap)));
                decoder.advance();
            }
            // Releases the decoder's frame resources once every frame has been copied out as PNG.
            decoder.clear();

        } catch (IOException e) {

            // The list keeps any frames added before an IOException; only an empty list counts as
            // a failure below.
            e.printStackTrace();
        }

        // A file that yields no frames adds nothing to frames and counts as not valid.
        if (!frameList.isEmpty()) {

            this.owner.frames.add(frameList);
        } else {
            this.failCount[0]++;
            return;
        }

        resultHolder[0] = this.index;
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
    }

    @Override
    public void onLoadFailed(Drawable drawable) {

        this.failCount[0]++;
        super.onLoadFailed(drawable);
    }

}
