/*
 * A tournament leaderboard row whose challenge button plays two roles. setModel sets it up as a
 * play button using challengeClickListener and shows the score and rank. setInvite binds an
 * entry's player as an invite candidate instead: it hides the score and points the same button at
 * inviteClickListener. Because one view can be reused in either role, each method resets the
 * button's listener, background and text colour itself.
 */
package com.renvifen.core.tournaments.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.dice.achievements.DiceAchievementLeaderboardEntryView;
import com.renvifen.dice.free.R;

public class TournamentLeaderboardEntryView extends DiceAchievementLeaderboardEntryView {

    /**
     * Must be set before any invite button is clicked, since inviteClickListener calls it
     * directly.
     */
    protected OnInviteListener inviteListener;

    private OnClickListener inviteClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The button is hidden before the callback, so the same row cannot send a second
            // invite.
            challenge.setVisibility(View.GONE);
            inviteListener.onInvite(userId);
        }
    };

    public TournamentLeaderboardEntryView(final Context context) {
        super(context);
    }

    public TournamentLeaderboardEntryView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TournamentLeaderboardEntryView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setModel(final LeaderboardEntry item) {
        xp.setVisibility(View.VISIBLE);
        rank.setVisibility(View.VISIBLE);
        challenge.setOnClickListener(challengeClickListener);
        challenge.setText(R.string.play);
        challenge.setBackgroundResource(R.drawable.selector_widget_button_secondary_alt_background);
        challenge.setTextColor(getResources().getColor(
                R.color.widget_button_secondary_alt));

        // Styling happens before super.setModel, so the parent's binding runs on the already
        // configured play button.
        super.setModel(item);
    }

    public void setInvite(final LeaderboardEntry item) {
        userId = item.getUserId();
        avatar.setImageDrawable(new AvatarDrawable.Builder(getContext(), false).
                withAvatarImageUri(item.getPlayer().getPictureUrlMedium()).
                withLevelBadge(item.getPlayer().getStarLevel()).withVanityItem(
                VanityItemManager.getInstance().getEquippedVanityItemForUser(
                item.getPlayer(), VanityDomain.VanityFrames)).build());
        name.setText(item.getPlayer().getDisplayName());

        // The presence indicator is added only for other players whose presence is known.
        if (item.getUserId() != Preferences.getInstance().getDeviceUser().getUserId() 
                && item.getPlayer().getPresence() != null) {
            item.getPlayer().getPresence().addPresenceIndicator(name);
        }
        
        xp.setVisibility(View.GONE);
        // INVISIBLE keeps the rank's space in the layout, while xp is removed entirely with GONE.
        rank.setVisibility(View.INVISIBLE);
        challenge.setBackgroundResource(R.drawable.selector_widget_button_secondary_dark_background);
        challenge.setTextColor(getResources()
                .getColor(R.color.widget_button_secondary_dark));
        challenge.setOnClickListener(inviteClickListener);
        // Players already invited get no button; everyone else gets the invite label.
        if (!item.isInvited()) {
            challenge.setText(R.string.invite);
            challenge.setVisibility(View.VISIBLE);
        } else {
            challenge.setVisibility(View.GONE);
        }
        setupStatsClick(item);
    }

    @Override
    protected CharSequence getScoreText(final LeaderboardEntry item) {
        // Returns the entry's preformatted score rather than the parent's text.
        return item.getScoreFormatted();
    }

    public OnInviteListener getInviteListener() {
        return inviteListener;
    }

    public void setInviteListener(final OnInviteListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    /**
     * Receives the userId of the row whose invite button was clicked.
     */
    public interface OnInviteListener {

        void onInvite(long userId);
    }
}
