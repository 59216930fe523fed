/*
 * Shows a player's header on the stats screen: the avatar, the name with XP, and, for the current
 * player below the maximum level, the stars still needed and a progress bar. Every constructor
 * inflates the layout and looks up the child views, so setDetails can be called any time after
 * construction. setDetails reads the stored DicePlayer. For the current player it also fills in
 * missing XP and level from preferences, the inventory and the achievement manager. The
 * leaderboards button posts a ScrollToLeaderboardEvent on the application event bus for a
 * subscriber to handle.
 */
package com.renvifen.core.stats.ui.views.stats;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.stats.api.models.XP;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.dice.free.R;
import com.renvifen.dice.ui.AnimatedProgressBar;

public class StatsViewAchievementsHeader extends RelativeLayout {

    private TextView playerName;
    private ImageView profilePicture;
    private TextView level;
    private AnimatedProgressBar progressBar;
    private Button leaderboardsButton;
    /**
     * Read once when the class loads, so later changes to this setting are not seen by this view.
     */
    private static final int MAX_LEVEL = Settings.getMutableInt(R.integer.achievement_max_level);

    public StatsViewAchievementsHeader(Context context) {
        super(context);
        initialize();
    }

    public StatsViewAchievementsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public StatsViewAchievementsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public StatsViewAchievementsHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize(){
        // With this view as the root, the layout's views become its children, so the findViewById
        // calls below search them.
        inflate(getContext(), R.layout.stats_view_achievement_header, this);
        profilePicture = (ImageView)findViewById(R.id.avatar);
        playerName = (TextView) findViewById(R.id.name_and_xp);
        level = (TextView) findViewById(R.id.level);
        progressBar = (AnimatedProgressBar) findViewById(R.id.progressBar);
        leaderboardsButton = (Button) findViewById(R.id.btn_leaderboards);
        leaderboardsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getEventBus().post(new ScrollToLeaderboardEvent());
            }
        });
    }

    public void setUserId(long userId) {
        // Null XP and level make setDetails compute them for the current player; for anyone else
        // they stay null, so no XP or level text is shown.
        setDetails(userId, null, null);
    }

    public void setDetails(long userId, XP cachedXP, Integer levelInt) {
        long currentUserId = Preferences.getInstance().getUserId();
        boolean isCurrentPlayer = (userId == currentUserId);
        // The current player's name comes from preferences; otherwise the stored DicePlayer's name
        // is used if one exists.
        String displayName = isCurrentPlayer ? Preferences.getInstance().getName() : null;
        DicePlayer dicePlayer = Application.getStorage().get(userId, DicePlayer.class);
        if (null == displayName && null != dicePlayer) {
            displayName = dicePlayer.getDisplayName();
        }

        if(null == cachedXP && isCurrentPlayer){
            int starQuantity = InventoryManager.getQuantity(CommodityKey.Stars);
            int starQuantityAchieve = AchievementManager.getInstance().getUserAchievements().getStarsInInventory();
            // Stars count as XP, taking the larger of the inventory count and the achievement
            // record, e.g. 120 and 115 give 120 XP.
            cachedXP = new XP(Math.max(starQuantityAchieve, starQuantity));
        }
        if(null == levelInt && isCurrentPlayer){
            levelInt = AchievementManager.getInstance().getLevel();
        }

        // The short-circuit keeps levelInt from being unboxed for other players, where it may
        // still be null.
        if (isCurrentPlayer && levelInt < MAX_LEVEL) {
            int nextLevelRequirement = AchievementManager.getInstance().getXpForNextLevel();
            int xpRemaining = nextLevelRequirement - cachedXP.getXpCount();
            // When no XP remains, neither view's visibility is changed here, so both keep their
            // earlier state.
            if(xpRemaining > 0) {
                level.setVisibility(View.VISIBLE);
                // The result reads as the bold, coloured star count needed to reach the next
                // level, which is levelInt plus one.
                level.setText(
                        Res.phrase(R.string.x_needed_to_reach_level_x)
                                .put("needed", Res.spanString(
                                        CommodityKey.Stars.getQuantString(xpRemaining),
                                        new CharacterStyle[]{
                                                new ForegroundColorSpan(Res.getColor(R.color.fragment_achievements_statsheader_text_level)),
                                                new StyleSpan(Typeface.BOLD)
                                        }
                                ))
                                .put("level", levelInt + 1)
                                .format());
                // Progress is measured within the current level: with a level start of 100 XP, a
                // next-level mark of 250 and 160 XP held, the bar's max is 150 and its progress is
                // 60.
                int levelProgressNumerator = AchievementManager.getInstance().getXpForCurrentLevel();
                progressBar.setMax(AchievementManager.getInstance().getXpForNextLevel() - levelProgressNumerator);
                progressBar.setProgress(cachedXP.getXpCount() - levelProgressNumerator);
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            level.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        if (null != displayName && null != cachedXP) {
            // Produces, e.g., "| 160 " followed by the xp string resource, used as the subtitle
            // under the bold name.
            String xp = String.format("| %d %s", cachedXP.getXpCount(), getResources().getString(R.string.xp));
            TitleSubtitle tsName = new TitleSubtitle(displayName, xp)
                    .applySpan(new StyleSpan(Typeface.BOLD), null);
            playerName.setText(tsName.getText(TitleSubtitle.CAROT_BREAK));
        } else if(null != displayName && null == cachedXP){
            TitleSubtitle tsName = new TitleSubtitle(displayName, null)
                    .applySpan(new StyleSpan(Typeface.BOLD), null);
            playerName.setText(tsName.getText(TitleSubtitle.CAROT_BREAK));
        }else {
            // Neither preferences nor storage gave a name, so a dash is shown.
            playerName.setText("-");
        }

        if(null != dicePlayer){
            // A stored player record takes priority; the level badge falls back to 0 when the
            // level is unknown.
            profilePicture.setImageDrawable(new AvatarDrawable.Builder(getContext(), true)
                    .withAvatarImageUri(dicePlayer.getPictureUrlMedium())
                    .withPlayerId(userId)
                    .withLevelBadge(levelInt != null ? levelInt : 0)
                    .withVanityItem(VanityItemManager.getInstance().getEquippedVanityItemForDicePlayer(dicePlayer, VanityDomain.VanityFrames))
                    .build());
        } else if (isCurrentPlayer) {
            // With no stored record, the current player's avatar comes from preferences; for other
            // players without a record the image is left unchanged.
            profilePicture.setImageDrawable(new AvatarDrawable.Builder(getContext(), true)
                    .withAvatarImageUri(Preferences.getInstance().getLargeUrl())
                    .withPlayerId(userId)
                    .withLevelBadge(levelInt)
                    .withVanityItem(VanityItemManager.getInstance().getEquippedVanityItemForCurrentPlayer(VanityDomain.VanityFrames))
                    .build());
        }
    }

    /**
     * An empty marker class whose type alone tells subscribers to scroll to the leaderboard.
     */
    public static class ScrollToLeaderboardEvent {
    }
}
