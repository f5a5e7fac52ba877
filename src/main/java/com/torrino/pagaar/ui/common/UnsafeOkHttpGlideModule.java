/*
 * Registers Glide's OkHttp integration so images that Glide loads from a GlideUrl are fetched
 * through OkHttp. The loader factory replaces, rather than adds to, Glide's built-in loader for
 * URL-to-stream loading.
 */
package com.torrino.pagaar.ui.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class UnsafeOkHttpGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

        // A plain client with OkHttp's default settings; the factory reuses this one instance for
        // every image request Glide makes.
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(okHttpClient);
        registry.replace(GlideUrl.class, InputStream.class, factory);
    }
}
