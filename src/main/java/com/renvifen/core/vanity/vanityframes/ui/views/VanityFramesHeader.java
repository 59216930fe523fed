/*
 * Header shown above the vanity frames grid, with a title and the current user's avatar. The
 * avatar is drawn with the user's equipped frame and level badge. init inflates the shared header
 * layout into this view and finds the title and the avatar container, which setTitle and setAvatar
 * then fill.
 */
package com.renvifen.core.vanity.vanityframes.ui.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.dice.free.R;

public class VanityFramesHeader extends LinearLayout
{
    private TextView headerText;
    private LinearLayout headerItemWrapper;

    public VanityFramesHeader(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        View.inflate(getContext(), R.layout.vanity_items_header, this);
        setOrientation(LinearLayout.VERTICAL);
        // Clipping is turned off so children can draw outside their own bounds and this view's
        // padding.
        setClipChildren(false);
        setClipToPadding(false);

        headerItemWrapper = (LinearLayout)findViewById(R.id.header_item_wrapper);
        headerText = (TextView)findViewById(R.id.headerText);
    }

    public void setTitle(String text)
    {
        headerText.setText(text);
    }

    public void setAvatar()
    {
        ImageView avatarView = new ImageView(getContext());
        VanityItem equippedFrame = VanityItemManager.getInstance().getEquippedVanityItem(VanityDomain.VanityFrames);
        // Prefers the large avatar URL and falls back to the medium one when the large one is
        // null.
        String avatarImageUri = Preferences.getInstance().getLargeUrl() != null ? Preferences.getInstance().getLargeUrl() : Preferences.getInstance().getMediumUrl();
        avatarView.setImageDrawable(new AvatarDrawable.Builder(getContext(), true)
                                              .withAvatarImageUri(avatarImageUri)
                                              .withPlayerId(Preferences.getInstance().getUserId())
                                              .withVanityItem(equippedFrame)
                                              .withLevelBadge(AchievementManager.getInstance().getLevel())
                                              .build()
        );
        // The avatar is a 170 dp square with weight 1 in the wrapper. Each call adds another
        // avatar view rather than replacing an existing one.
        LinearLayout.LayoutParams avatarImageParams = new LinearLayout.LayoutParams(
                Utils.pixelsFromDp(170),
                Utils.pixelsFromDp(170),
                1.0f
        );
        headerItemWrapper.addView(avatarView, avatarImageParams);
    }
}
