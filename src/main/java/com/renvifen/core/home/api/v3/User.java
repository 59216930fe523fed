package com.renvifen.core.home.api.v3;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.rankedplay.models.Rank;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.vanity.api.models.EquippedVanityItems;
import com.renvifen.dice.free.R;

import java.io.Serializable;

/**
 * A player's public profile: id, names, pictures, level and presence. Profiles are kept in
 * application storage by user id (get/save), so a screen can show an opponent it only knows by id.
 */
public class User implements Serializable {
    private long userId;
    private String name;
    private String displayName;
    private String pictureUrlSmall;
    private String pictureUrlMedium;
    private String pictureUrlLarge;
    private Presence presence;
    private int level;
    private int starLevel;
    private EquippedVanityItems equippedVanityItems;
    private Rank rankedPlayRank;

    /**
     * Whether a player is playing right now. It travels by name; a name this client does not know
     * reads as null, which every caller treats as no indicator.
     */
    public enum Presence {
        Offline(0),
        Online(R.drawable.new_game_icon_online_now);

        private final int activityIndicatorResId;

        Presence(int activityIndicatorResId) {
            this.activityIndicatorResId = activityIndicatorResId;
        }

        /**
         * The drawable shown before the player's name, or 0 when none is shown.
         */
        public int getActivityIndicatorResId() {
            return activityIndicatorResId;
        }

        /**
         * Puts the indicator, one text height square, in front of the text; without an indicator the
         * view's left drawable is cleared.
         */
        public void addPresenceIndicator(TextView textView) {
            Drawable indicator = null;
            if (activityIndicatorResId > 0) {
                int size = (int) textView.getTextSize();
                indicator = Res.getDrawable(activityIndicatorResId).mutate();
                indicator.setBounds(0, 0, size, size);
            }
            Drawable[] drawables = textView.getCompoundDrawables();
            textView.setCompoundDrawables(indicator, drawables[1], drawables[2], drawables[3]);
        }
    }

    /**
     * The signed-in player's own profile (from Preferences), else the stored profile of this user, or
     * null when none was saved.
     */
    public static User get(long userId) {
        return userId == Preferences.getInstance().getUserId() ? Preferences.getInstance().getDeviceUser() : Application.getStorage().get(userId, User.class);
    }

    public static void save(User user) {
        Application.getStorage().put(user.getUserId(), user);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPictureUrlSmall() {
        return pictureUrlSmall;
    }

    public void setPictureUrlSmall(String pictureUrlSmall) {
        this.pictureUrlSmall = pictureUrlSmall;
    }

    public String getPictureUrlMedium() {
        return pictureUrlMedium;
    }

    public void setPictureUrlMedium(String pictureUrlMedium) {
        this.pictureUrlMedium = pictureUrlMedium;
    }

    public String getPictureUrlLarge() {
        return pictureUrlLarge;
    }

    public void setPictureUrlLarge(String pictureUrlLarge) {
        this.pictureUrlLarge = pictureUrlLarge;
    }

    public Presence getPresence() {
        return presence;
    }

    public void setPresence(Presence presence) {
        this.presence = presence;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public EquippedVanityItems getEquippedVanityItems() {
        return equippedVanityItems;
    }

    public Rank getRankedPlayRank() {
        return rankedPlayRank;
    }
}
