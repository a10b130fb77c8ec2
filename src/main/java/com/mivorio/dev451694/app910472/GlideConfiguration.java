package com.mivorio.dev451694.app910472;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;

public class GlideConfiguration implements a {
    public final void a(GlideBuilder options) {
        // Prefers ARGB_8888 decoding, trading memory for full color and alpha.
        options.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
