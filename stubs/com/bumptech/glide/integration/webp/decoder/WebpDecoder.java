// Stand-in for Glide's WebP integration, whose native decoder exists only for Android devices:
// hands the decoding on to awebp's WebPDecoder and steps through the frames as Glide's GifDecoder
// does.
package com.bumptech.glide.integration.webp.decoder;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.integration.webp.WebpImage;
import com.github.penfeizhou.animation.loader.ByteBufferLoader;
import com.github.penfeizhou.animation.webp.decode.WebPDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;

public class WebpDecoder {
    private WebPDecoder decoder;
    private final int[] delays;
    private int framePointer = -1;

    public WebpDecoder(GifDecoder.BitmapProvider provider, WebpImage webpImage, ByteBuffer rawData,
                       int sampleSize, WebpFrameCacheStrategy cacheStrategy) {
        decoder = new WebPDecoder(new ByteBufferLoader() {
            @Override
            public ByteBuffer getByteBuffer() {
                return ByteBuffer.wrap(webpImage.data);
            }
        }, null);
        // The bounds parse the file; the frame list is there only after that
        decoder.getBounds();
        delays = new int[decoder.getFrameCount()];
        for (int i = 0; i < delays.length; i++) {
            delays[i] = decoder.getFrame(i).frameDuration;
        }
    }

    public int getFrameCount() {
        return delays.length;
    }

    /**
     * The first call moves onto frame 0; after the last frame it wraps to 0.
     */
    public void advance() {
        if (delays.length > 0) {
            framePointer = (framePointer + 1) % delays.length;
        }
    }

    public int getNextDelay() {
        return framePointer < 0 ? 0 : delays[framePointer];
    }

    /**
     * The whole canvas at the current frame, or null when the data cannot be decoded.
     */
    public Bitmap getNextFrame() {
        if (framePointer < 0) {
            return null;
        }
        try {
            return decoder.getFrameBitmap(framePointer);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lets go of the file and its frames; nothing native is held here, so dropping the decoder
     * frees them. The decoder is not used after this.
     */
    public void clear() {
        decoder = null;
    }
}
