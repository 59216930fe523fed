/*
 * Fills one leaderboard row from a LeaderboardEntry: framed avatar with level badge, rank, name
 * with presence mark, and score. The userId field set by setModel is what both the challenge
 * button and the row click act on, so setModel must run before either is tapped. onFinishInflate
 * must run before setModel, because it looks up the child views and wires the challenge button. A
 * row click opens the stats screen for that user, and a challenge click goes to whatever
 * OnChallengeListener is set, if any.
 */
package com.renvifen.core.leaderboards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.adapper.interfaces.Populatable;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.dice.free.R;

import java.text.DecimalFormat;

public class LeaderboardEntryView extends RelativeLayout implements Populatable<LeaderboardEntry> {
    public static String TAG = LeaderboardEntryView.class.getCanonicalName();
    protected OnChallengeListener challengeListener;
    
    protected ImageView avatar;
    protected Button challenge;
    protected TextView rank;
    protected TextView name;
    protected TextView xp;
    
    protected long userId;
    
    private DecimalFormat formatter;

    /**
     * Does nothing while no OnChallengeListener is set.
     */
    protected View.OnClickListener challengeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (challengeListener != null) {
                challengeListener.onChallenge(userId);
            }
        }
    };
    
    public LeaderboardEntryView(Context context) {
        super(context);
    }
    
    public LeaderboardEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public LeaderboardEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    
        formatter = new DecimalFormat();
        formatter.setGroupingUsed(true);
    
        rank = (TextView) findViewById(R.id.rank);
        avatar = (ImageView) findViewById(R.id.avatar);
        name = (TextView) findViewById(R.id.name);
        xp = (TextView) findViewById(R.id.xp);
        challenge = (Button) findViewById(R.id.challenge);
        challenge.setOnClickListener(challengeClickListener);
    }
    
    @Override
    public void setModel(final LeaderboardEntry item) {
        userId = item.getUserId();
        
        VanityItem vanityItem = VanityItemManager.getInstance().getEquippedVanityItemForUser(item.getPlayer(), VanityDomain.VanityFrames);
        
        avatar.setImageDrawable(new AvatarDrawable.Builder(getContext(), false)
                        .withPlayerId(
                            item.getPlayer().getUserId()
                        )
                        .withAvatarImageUri(
                            item.getPlayer().getPictureUrlMedium())
                        .withLevelBadge(item.getPlayer().getStarLevel())
                        .withVanityItem(vanityItem)
                        .build()
        );
        
        final String rankText = item.getRankFormatted();
        final String nameText = item.getPlayer().getName();
        final CharSequence scoreText = getScoreText(item);
        
        // Ranks below 100 show in their own rank view; from 100 up the rank view is GONE and the
        // rank is joined to the score through the x_vert_x phrase, so rank 250 appears only inside
        // the xp text.
        if (item.getRank() < 100L) {
            rank.setVisibility(VISIBLE);
            rank.setText(rankText);
            xp.setText(scoreText);
        } else {
            rank.setVisibility(GONE);
            xp.setText(Res.phrase(R.string.x_vert_x).put("first", rankText)
            .put("second", scoreText).format());
        }
        
        name.setText(nameText);

        // The presence mark is added only for other players, never on the device user's own row.
        if (item.getUserId() != Preferences.getInstance().getDeviceUser().getUserId() &&
                item.getPlayer().getPresence() != null) {
            item.getPlayer().getPresence().addPresenceIndicator(name);
        }

        // The device user's own row gets a white background and every other row the leaderboard
        // background; setting one of the two on each call keeps the background in step with the
        // current entry.
        if(item.getUserId() == Preferences.getInstance().getUserId()) {
            setBackgroundResource(android.R.color.white);
        } else {
            setBackgroundResource(R.color.fragment_leaderboard_background);
        }
        
        setupStatsClick(item);
    }

    protected void setupStatsClick(final LeaderboardEntry item) {
        this.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                Intents.Builder statsIntent = new Intents.Builder("statsStandalone.VIEW");
                statsIntent.add("user_name", item.getPlayer().getName());
                statsIntent.add("user_id", userId);

                // Before the activity starts, a DicePlayer for this player is looked up in storage
                // and, if absent, built from the leaderboard player and put in memory only.
                DicePlayer p = Application.getStorage().get(item.getPlayer().getUserId(), DicePlayer.class);
                if (p == null) {
                    p = DicePlayer.createFromUser(item.getPlayer());
                    Application.getStorage().putInMemoryOnly(item.getUserId(), p);
                }

                getContext().startActivity(statsIntent.toIntent());
            }
        });
    }

    protected CharSequence getScoreText(LeaderboardEntry item) {
        // Narrows the long score to int before asking the Stars commodity for its quantity string.
        return CommodityKey.Stars.getQuantString((int) item.getScore());
    }

    public void showChallengeButton(boolean show) {
        // Hiding uses GONE, so the button's space in the row is freed.
        if(show) {
            challenge.setVisibility(VISIBLE);
        } else {
            challenge.setVisibility(GONE);
        }
    }

    public OnChallengeListener getChallengeListener() {
        return challengeListener;
    }

    public void setChallengeListener(final OnChallengeListener challengeListener) {
        this.challengeListener = challengeListener;
    }

    /**
     * Receives the userId of the row whose challenge button was tapped.
     */
    public static interface OnChallengeListener {
        public void onChallenge(long userId);
    }
}
