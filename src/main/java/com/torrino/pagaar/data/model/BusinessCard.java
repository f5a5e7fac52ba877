package com.torrino.pagaar.data.model;

import android.graphics.Bitmap;

/**
 * One business card page: the image link from the backend, and its bitmap once loaded. The bitmap
 * stays null until the page has shown the image.
 */
public class BusinessCard {
    private String imageUrl;
    private Bitmap bitmap;

    public BusinessCard(String imageUrl, Bitmap bitmap) {
        this.imageUrl = imageUrl;
        this.bitmap = bitmap;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
