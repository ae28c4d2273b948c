package com.mivorio.dev821064.app1036245;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Glide settings. PREFER_ARGB_8888 asks for 4 bytes per pixel, which gives full colour and alpha
 * at the cost of more memory.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(GlideBuilder builder) {
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
