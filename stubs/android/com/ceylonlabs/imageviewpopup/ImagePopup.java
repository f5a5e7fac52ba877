// Stand-in for the ceylonlabs ImagePopup library, written for this app: a dialog showing the
// image that Glide loads from a URL.
package com.ceylonlabs.imageviewpopup;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImagePopup {

    private final Context context;
    private ImageView imageView;

    public ImagePopup(Context context) {
        this.context = context;
    }

    /** Starts loading the image at url into a new view for the next viewPopup. */
    public void initiatePopupWithGlide(String url) {
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        Glide.with(context).load(url).into(imageView);
    }

    public void viewPopup() {
        if (imageView == null) {
            return;
        }
        Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }
}
