package com.mivorio.dev910097.app1054304;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule
{
    @Override
    public void a(GlideBuilder builder)
    {
        // Sets the builder's decode format preference to PREFER_ARGB_8888.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
