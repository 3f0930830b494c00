// Stand-in for Glide's WebP integration, whose native decoder exists only for Android devices:
// holds the file's bytes for WebpDecoder, which decodes them through awebp.
package com.bumptech.glide.integration.webp;

public class WebpImage {
    public final byte[] data;

    private WebpImage(byte[] data) {
        this.data = data;
    }

    public static WebpImage create(byte[] data) {
        return new WebpImage(data);
    }
}
