/*
 * Lobby tile built from an inflated layout holding a background image, an arced text banner, an
 * enter button and a rewards badge. init binds the child views once and installs an
 * ArcedBannerTextDrawable as the banner image, so the text and banner-background setters work on
 * that drawable rather than on the ImageView. The click listener decides whether the button is
 * shown, and the reward count decides whether the badge is shown.
 */
package com.renvifen.core.lobby.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.fontain.views.FontButton;
import com.squareup.picasso.Picasso;
import com.renvifen.core.invite.widgets.ArcedBannerTextDrawable;
import com.renvifen.core.widgets.ShadowedRelativeLayout;
import com.renvifen.dice.free.R;

public class LobbyTileView extends ShadowedRelativeLayout {
    protected FontButton enterButton;
    protected ImageView tileBackground;
    protected ImageView bannerView;
    protected TextView unclaimedRewardsBadge;
    protected ArcedBannerTextDrawable bannerTextDrawable;

    public LobbyTileView(Context context) {
        super(context);
        init();
    }

    /**
     * Called from the constructor, so an override in a subclass runs before that subclass's own
     * field initialisers.
     */
    protected void init() {
        inflate(getContext(), R.layout.lobby_banner_view, this);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        tileBackground = (ImageView) findViewById(R.id.tile_image);
        enterButton = (FontButton) findViewById(R.id.enter_button);
        bannerView = (ImageView) findViewById(R.id.banner);
        unclaimedRewardsBadge = (TextView) findViewById(R.id.unclaimed_rewards_badge);

        bannerTextDrawable = new ArcedBannerTextDrawable(getContext());
        bannerTextDrawable.setHasShadowedText(true);
        bannerView.setImageDrawable(bannerTextDrawable);
    }

    @Override
    protected boolean drawShadow() {
        return true;
    }

    public void setTileText(String tileText){
        // The text lives in the drawable, so the banner ImageView is invalidated to redraw it.
        bannerTextDrawable.setText(tileText);
        bannerView.postInvalidate();
    }

    public void setTileText(String tileText, int tileTextColor){
        bannerTextDrawable.setText(tileText, tileTextColor);
        bannerView.postInvalidate();

    }

    public void setTileBackground(int resId) {
        tileBackground.setImageResource(resId);
    }

    public void setTileBackground(Drawable drawable) {
        tileBackground.setImageDrawable(drawable);
    }

    public void setTileBackground(String uri) {
        // Picasso fetches the image asynchronously and sets it on the tile once it has loaded.
        Picasso.with(getContext()).load(uri).into(tileBackground);
    }

    public void setBannerBackground(Drawable drawable) {
        bannerTextDrawable.setBackground(drawable);
    }

    public void setClickListener(OnClickListener clickListener) {
        // The same listener handles taps on the whole tile and on the enter button. Passing null
        // hides the button.
        super.setOnClickListener(clickListener);

        if (clickListener != null) { // toggle visibility if we've registered a click listener
            enterButton.setVisibility(VISIBLE);
            enterButton.setOnClickListener(clickListener);
        } else {
            enterButton.setVisibility(GONE);
        }
    }

    public void setUnclaimedRewardsBadgeText(int count) {
        // Zero or negative counts hide the badge; a count of 3 shows the text 3.
        if (count > 0) {
            unclaimedRewardsBadge.setVisibility(VISIBLE);
            unclaimedRewardsBadge.setText(String.valueOf(count));
        } else {
            unclaimedRewardsBadge.setVisibility(GONE);
        }
    }


}
