/*
 * Draws one leaderboard player row: a highlight for the current user, the rank text, a badge
 * chosen by comparing the score with the standings thresholds, then the avatar, name and score.
 * Child views are bound in onFinishInflate, so the view must come from an inflated layout before
 * setModel is called.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.core.R;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.modules.tournaments.datasource.StandingsDto;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Preferences;

public class LeaderboardEntryView extends RelativeLayout {
    /**
     * Read once, when the class loads; rows read the current user id in setModel instead.
     */
    private static final long userId = Preferences.getInstance().getUserId();

    private RelativeLayout background;
    private ImageView placementBackground;
    private TextView placement;
    private ImageView profilePicture;
    private TextView name;
    private TextView scoreView;

    public LeaderboardEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.placementBackground = (ImageView) this.findViewById(R.id.placementBackground);
        this.placement = (TextView) this.findViewById(R.id.placement);
        this.profilePicture = (ImageView) this.findViewById(R.id.profilePicture);
        this.name = (TextView) this.findViewById(R.id.name);
        this.scoreView = (TextView) this.findViewById(R.id.score);
        this.background = (RelativeLayout) this.findViewById(R.id.background);
    }

    public void setModel(StandingsDto standings, LeaderboardEntry model) {
        // User has different background
        int bg;
        if (model.getUserId() == Preferences.getInstance().getUserId()) {
            bg = R.drawable.tournaments_leaderboard_player_green_background;
        } else {
            bg = R.drawable.tournaments_leaderboard_player_background;
        }
        background.setBackgroundResource(bg);

        // A display rank, when the entry has one, is shown instead of the numeric rank.
        String pstr = model.getDisplayRank() != null ? "" + model.getDisplayRank() : "" + model.getRank();
        this.placement.setText(pstr);

        int placementBG;

        // Setup the background
        long score = model.getScore();
        // Thresholds are checked from the highest down, so the first one reached wins. Example:
        // with grand prize 1000, place 500 and honorable mention 100, a score of 600 gets the
        // place badge and 50 gets the generic one; without standings every row is generic.
        if (standings == null) {
            placementBG = R.drawable.leaderboard_badge_generic;
        } else if (score >= standings.getGrandPrizeScore()) {
            placementBG = R.drawable.leaderboard_badge_grand;
        } else if (score >= standings.getPlaceScore()) {
            placementBG = R.drawable.leaderboard_badge_place;
        } else if (score >= standings.getHonorableMentionScore()) {
            placementBG = R.drawable.leaderboard_badge_honorable;
        } else {
            placementBG = R.drawable.leaderboard_badge_generic;
        }
        this.placementBackground.setImageResource(placementBG);

        // Profile picture
        User player = model.getPlayer();
        // Without a medium picture URL, a default avatar chosen from the player's user id is used.
        if (player.getPictureUrlMedium() != null) {
            Avatars.setAvatar(this.profilePicture, player.getPictureUrlMedium());
        } else {
            this.profilePicture.setImageResource(Avatars.getDefaultAvatarForUserId(player.getUserId()));
        }

        this.name.setText(player.getDisplayName());
        this.scoreView.setText("" + model.getScore());
    }
}
