// Stand-in for Glide's WebP integration: how decoded frames are cached. The stand-in decoder
// keeps no frames, so only the default is there.
package com.bumptech.glide.integration.webp.decoder;

public final class WebpFrameCacheStrategy {
    public static final WebpFrameCacheStrategy AUTO = new WebpFrameCacheStrategy();
}
