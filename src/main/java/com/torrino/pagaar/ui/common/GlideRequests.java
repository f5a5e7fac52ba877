/*
 * Request manager whose requests are all GlideRequest builders. It overrides as() to construct
 * one, and the typed entry points below call the superclass and cast the result back. These entry
 * points are asBitmap, asGif, asDrawable, asFile, load, download and downloadOnly. The casts hold
 * because the superclass builds those requests through as(). Methods that apply or set default
 * options return GlideRequests so calls can be chained. setRequestOptions converts stored defaults
 * to GlideOptions.
 */
package com.torrino.pagaar.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * A {@link RequestManager} that creates {@link GlideRequest} builders.
 */

public class GlideRequests extends RequestManager{

    /**
     * The lifecycle and tree node tie this manager's requests to the owning screen, so they pause,
     * resume and clear along with it.
     */
    public GlideRequests(
            @NonNull Glide glide,
            @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode,
            @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every typed builder starts here, using the inherited glide and context fields. This is
        // why the requests the superclass returns to the methods below are GlideRequest instances.
        return new GlideRequest<ResourceType>(glide, this, resourceClass, context);
    }

    @NonNull
    @SuppressWarnings("PMD.ImplicitFunctionalInterface")
    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions options) {
        // apply merges into the current default options, while set below replaces them. Both are
        // synchronized, so each change is made while holding this manager's lock.
        return (GlideRequests) super.applyDefaultRequestOptions(options);
    }

    @NonNull
    @SuppressWarnings("PMD.ImplicitFunctionalInterface")
    @Override
    public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions options) {
        return (GlideRequests) super.setDefaultRequestOptions(options);
    }

    @NonNull
    @Override
    public GlideRequests addDefaultRequestListener(@NonNull RequestListener<Object> listener) {
        // The listener is added to every later request from this manager. It is typed Object so it
        // fits any resource type.
        return (GlideRequests) super.addDefaultRequestListener(listener);
    }

    @SuppressWarnings("PMD.UselessOverridingMethod")
    @NonNull
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @SuppressWarnings("PMD.UselessOverridingMethod")
    @Override
    @NonNull
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @SuppressWarnings("PMD.UselessOverridingMethod")
    @NonNull
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @SuppressWarnings("PMD.UselessOverridingMethod")
    @Override
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        // Every load overload here produces a Drawable request. Call asBitmap, asGif, asFile or
        // as(...) first to load another type.
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @SuppressWarnings("PMD.UselessOverridingMethod")
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @SuppressWarnings("PMD.UselessOverridingMethod")
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @SuppressWarnings("PMD.UselessOverridingMethod")
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @SuppressWarnings("PMD.UselessOverridingMethod")
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @SuppressWarnings("PMD.UselessOverridingMethod")
    @NonNull
    @Override
    public GlideRequest<Drawable> load(
            @RawRes @DrawableRes @Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @SuppressWarnings("PMD.UselessOverridingMethod")
    @Deprecated
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    @SuppressWarnings("PMD.UselessOverridingMethod")
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable byte[] bytes) {
        return (GlideRequest<Drawable>) super.load(bytes);
    }

    @SuppressWarnings("PMD.UselessOverridingMethod")
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @SuppressWarnings("PMD.UselessOverridingMethod")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> downloadOnly() {
        // downloadOnly returns a File builder that still needs a model. download(model) below also
        // sets the model in the same step.
        return (GlideRequest<File>) super.downloadOnly();
    }

    @SuppressWarnings("PMD.UselessOverridingMethod")
    @NonNull
    @Override
    public GlideRequest<File> download(@Nullable Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    @SuppressWarnings("PMD.UselessOverridingMethod")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Default options are stored as GlideOptions. An instance that is already GlideOptions is
        // kept as it is. Any other RequestOptions has its settings applied onto a new GlideOptions
        // first, so a plain RequestOptions with centerCrop becomes a GlideOptions with centerCrop
        // set.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
