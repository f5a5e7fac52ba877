/*
 * Feeds the pager one page per BusinessCard from the list shared with the activity. Each bound
 * page loads its card's image with Glide as a bitmap and shows it. The bitmap is also stored on
 * the card, so the activity can share or save it, and enableButtons is set to true.
 */
package com.torrino.pagaar.ui.business_card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.BusinessCard;

import java.util.List;

public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> {

    Context context;
    List<BusinessCard> businessCards;
    MutableLiveData<Boolean> enableButtons;
    /**
     * The list and the LiveData are the activity's own objects, so bitmaps stored here on the
     * cards become visible to the activity's share and save handlers.
     */
    PageAdapter(List<BusinessCard> businessCards, Context context, MutableLiveData<Boolean> enableButtons) {
        this.businessCards = businessCards;
        this.context = context;
        this.enableButtons = enableButtons;
    }



    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        // Each bind starts a fresh load, so a page that scrolls back into view fetches its image
        // again.
        holder.setImage(businessCards.get(position));

    }

    @Override
    public int getItemCount() {
        return businessCards.size();
    }



    class PageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;

        PageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            progressBar = itemView.findViewById(R.id.pb_image_load);
        }

        /**
         * The card this holder was bound to last. A load for a card it showed before still keeps
         * its bitmap on that card, but leaves this holder's views alone.
         */
        BusinessCard boundCard;

        /**
         * A recycled holder can be rebound before an earlier load finishes. For example, if it
         * showed card 0 and now shows card 4, a late bitmap for card 0 fails the boundCard check
         * and stays off screen.
         */
        void setImage(BusinessCard card) {
            boundCard = card;
            Glide.
                    with(context)
                     .asBitmap()
                    .load(card.getImageUrl())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (boundCard == card) {
                                imageView.setImageBitmap(resource);
                                progressBar.setVisibility(View.GONE);
                            }
                            // The bitmap goes to the card that was loaded, wherever the holder
                            // has moved since.
                            card.setBitmap(resource);
                            // Any loaded card enables the buttons, so they turn on once the first
                            // visible or offscreen page has its bitmap.
                            enableButtons.setValue(true);
                        }

                        // Left empty, so the bitmap held by the card is not released when Glide
                        // clears this target.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }


    }
}
