// Stand-in for Glide's WebP integration: the option that chooses the frame cache strategy.
package com.bumptech.glide.integration.webp.decoder;

import com.bumptech.glide.load.Option;

public class WebpFrameLoader {
    public static final Option<WebpFrameCacheStrategy> FRAME_CACHE_STRATEGY =
            Option.memory("com.bumptech.glide.integration.webp.decoder.WebpFrameLoader.CacheStrategy", WebpFrameCacheStrategy.AUTO);
}
