/*
 * Shows a single dice slot in the header row: the dice name and its large thumbnail, plus a tap
 * handler that reports the dice to a listener. setVanityDice stores the item and listener and then
 * calls update, which fills the views and sets the tap handler. A slot that never receives an item
 * keeps the inflated layout and has no click handler.
 */
package com.renvifen.core.vanity.vanitydice.ui.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.vanity.VanityItemsCellClickListener;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.dice.free.R;

public class VanityDiceHeaderItem extends LinearLayout {

    private TextView name;

    private ImageView image;

    private VanityItemsCellClickListener mListener;

    private VanityItem mVanityDice;

    public VanityDiceHeaderItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.vanity_dice_featured_item, this);
        name = (TextView) findViewById(R.id.featured_dice_name);
        image = (ImageView) findViewById(R.id.featured_dice_image);
    }

    public void setVanityDice(VanityItem vanityDice, VanityItemsCellClickListener listener) {
        mVanityDice = vanityDice;
        mListener = listener;
        update();
    }

    private void update() {
        // This guard skips everything when there is no item, so slots left empty keep their layout
        // and are not clickable.
        if (mVanityDice != null && name != null && image != null) {
            name.setText(mVanityDice.getName());
            // The thumbnail is loaded only when content for this commodity key is available;
            // otherwise the image view is left as inflated.
            if (Content.hasContent(ContentType.VanityItems, mVanityDice.getCommodityKey())) {
                Picasso.with(getContext())
                    .load(Content.getContentDto(ContentType.VanityItems, mVanityDice.getCommodityKey()).getThumbnailLargeUrl())
                    .into(image);
            }
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The domain is always reported as VanityDice, whatever the item's own
                        // data says.
                        mListener.onClick(mVanityDice, VanityDomain.VanityDice);
                    }
                }
            });
        }
    }


}
