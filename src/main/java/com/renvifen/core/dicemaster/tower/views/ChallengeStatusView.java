/*
 * Renders one slot of a challenge tower from a ChallengeStatus: an empty slot, the current
 * player's own avatar with an optional win-streak banner, or a beaten slot. onFinishInflate binds
 * the child views, setModel picks visibility and images by state, and then applySkin recolours
 * text and loads banner backgrounds from the tower skin. Slot images come from skin URLs through
 * Picasso when present and otherwise from bundled drawables. applySkin only styles banners that
 * are visible when it runs, so a banner shown by setHighWaterMark after setModel stays unskinned
 * until applySkin runs again.
 */
package com.renvifen.core.dicemaster.tower.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.adapper.interfaces.Populatable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.dicemaster.api.models.TowerSkin;
import com.renvifen.core.dicemaster.util.ChallengeStatus;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.dice.free.R;

public class ChallengeStatusView extends RelativeLayout implements Populatable<ChallengeStatus> {

    private TextView nameTextView;
    private TextView streakTextView;
    private ImageView avatarView;
    private TextView highWaterMark;

    private ChallengeStatus challengeStatus;

    public ChallengeStatusView(Context context) {
        super(context);
    }

    public ChallengeStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChallengeStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Added in Lollipop, but not ICS.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChallengeStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        streakTextView = (TextView) findViewById(R.id.streakTextView);
        highWaterMark = (TextView) findViewById(R.id.highWaterMark);
        avatarView = (ImageView) findViewById(R.id.avatar);
    }

    @Override
    public void setModel(final ChallengeStatus challengeStatus) {
        this.challengeStatus = challengeStatus;
        streakTextView.setVisibility(GONE);
        avatarView.setVisibility(VISIBLE);
        switch (challengeStatus.getState()) {
            case OPEN:
                // INVISIBLE rather than GONE keeps the space the name takes in the layout.
                nameTextView.setVisibility(INVISIBLE);
                // For an Eogo challenge an open slot shows no image at all. Otherwise the skin's
                // empty-slot URL is used, falling back to the bundled drawable.
                if (!challengeStatus.isForEogo()) {
                    if (getEmptySlotImageUrl(challengeStatus.getSkin()) != null) {
                        Picasso.with(getContext()).load(getEmptySlotImageUrl(challengeStatus.getSkin())).into(avatarView);
                    } else {
                        avatarView.setImageResource(R.drawable.dms_hub_empty_slot);
                    }
                } else {
                    avatarView.setVisibility(INVISIBLE);
                }
                break;
            case CURRENT:
                nameTextView.setVisibility(VISIBLE);
                nameTextView.setText(R.string.you);
                // The current player's avatar is built from stored preferences (image URL, user
                // id), the achievement level badge and the equipped frame vanity item, not from
                // the ChallengeStatus.
                avatarView.setImageDrawable(new AvatarDrawable.Builder(getContext(), true).
                        withAvatarImageUri(Preferences.getInstance().getLargeUrl()).
                        withPlayerId(Preferences.getInstance().getUserId()).
                        withLevelBadge(AchievementManager.getInstance().getLevel()).
                        withVanityItem(VanityItemManager.getInstance().getEquippedVanityItemForCurrentPlayer(VanityDomain.VanityFrames)).
                        build());
                // The streak banner appears only outside Eogo challenges with a positive count.
                // For example, a count of 3 formats the plural resource for 3, while 0 leaves the
                // banner GONE from the reset above.
                if (!challengeStatus.isForEogo() && challengeStatus.getStreakCount() > 0) {
                    streakTextView.setVisibility(VISIBLE);
                    streakTextView.setText(Res.pluralPhrase(R.plurals.x_win_streak_excl, challengeStatus.getStreakCount()).format());
                }
                break;
            case COMPLETED:
                nameTextView.setVisibility(INVISIBLE);
                if (getCompletedSlotImageUrl(challengeStatus.getSkin()) != null) {
                    Picasso.with(getContext()).load(getCompletedSlotImageUrl(challengeStatus.getSkin())).into(avatarView);
                } else {
                    avatarView.setImageResource(R.drawable.dms_hub_completed_slot);
                }
                break;
        }
        // This runs after the switch so applySkin sees the streak visibility just decided.
        applySkin(challengeStatus.getSkin());
    }

    /**
     * Returns null when the skin is missing, invalid or has no slot background, which sends
     * setModel to the bundled empty-slot drawable.
     */
    private String getEmptySlotImageUrl(TowerSkin skin) {
        return skin != null && skin.isValid() && skin.getAvatarSlotBackground() != null ?
                skin.getAvatarSlotBackground() : null;
    }

    /**
     * Follows the same rule as the empty-slot helper, but for the beaten-slot background used by
     * COMPLETED.
     */
    private String getCompletedSlotImageUrl(TowerSkin skin) {
        return skin != null && skin.isValid() && skin.getAvatarSlotBeatenBackground() != null ?
                skin.getAvatarSlotBeatenBackground() : null;
    }

    /**
     * A null or invalid skin changes nothing, so colours and backgrounds from an earlier skin stay
     * in place. Banners are restyled only while they are VISIBLE, and a hidden banner keeps its
     * old look.
     */
    public void applySkin(TowerSkin skin) {
        if (skin != null && skin.isValid()) {
            nameTextView.setTextColor(skin.getPrimaryTextColor());
            if (streakTextView.getVisibility() == VISIBLE) {
                // The Target is created once and kept in a field because Picasso holds targets
                // only weakly, so a local Target could be collected before the bitmap arrives.
                // Later calls reuse the same instance.
                if (streakTextViewTarget == null) {
                    streakTextViewTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            streakTextView.setBackgroundDrawable(new BitmapDrawable(Application.getRes(), bitmap));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };
                }
                // When loaded, the bitmap becomes the banner's background. Failures are ignored
                // and leave the previous background.
                Picasso.with(getContext()).load(skin.getStreakBannerImage()).into(streakTextViewTarget);
                streakTextView.setTextColor(skin.getStreakBannerTextColor());
            }

            if (highWaterMark.getVisibility() == VISIBLE) {
                if (highWaterMarkTarget == null) {
                    highWaterMarkTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            highWaterMark.setBackgroundDrawable(new BitmapDrawable(Application.getRes(), bitmap));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };
                }
                Picasso.with(getContext()).load(skin.getHighestReachedBannerImage()).into(highWaterMarkTarget);
                highWaterMark.setTextColor(skin.getHighestReachedBannerTextColor());
            }
        }
    }

    /**
     * These fields hold strong references to the banner Targets, which applySkin creates lazily.
     */
    private Target highWaterMarkTarget;
    private Target streakTextViewTarget;

    /**
     * This only toggles visibility. Call applySkin afterwards for a newly shown banner to pick up
     * the skin's colours and background.
     */
    public void setHighWaterMark(boolean highWaterMark) {
        this.highWaterMark.setVisibility(highWaterMark ? VISIBLE : GONE);
    }
}
