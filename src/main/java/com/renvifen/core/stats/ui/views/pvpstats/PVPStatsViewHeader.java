/*
 * Draws the header of a two-player rivalry screen: avatars with level badges and frames, a
 * win/loss streak trophy on one side, a "rivals since" date, each player's equipped dice and an
 * optional play button. initialize runs once after inflation and wires the current player's taps
 * to the achievements screen. setDetails then sets the button and trophy state and the date, calls
 * updatePlayerInfo for the dice images and rival text, and finally builds each avatar. Each user
 * is told apart by comparing its id with the stored id of the current player. Only the rival's
 * avatar and dice open detail dialogs.
 */
package com.renvifen.core.stats.ui.views.pvpstats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.fontain.views.FontButton;
import com.cydero.fontain.views.FontTextView;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.stats.api.PVPStatsGetResponse;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.vanity.vanitydice.ui.fragments.VanityDiceDetailDialog;
import com.renvifen.core.vanity.vanityframes.ui.fragments.VanityFramesDetailDialog;
import com.renvifen.core.widgets.TrophyCupView;
import com.renvifen.dice.free.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PVPStatsViewHeader extends LinearLayout {

    /**
     * Slot 0 is the left (current player) side and slot 1 the right (rival) side; the same holds
     * for the two arrays below.
     */
    private ImageView[] avatarViews = new ImageView[2];
    private TrophyCupView[] trophyCupViews = new TrophyCupView[2];
    private ImageView[] vanityDiceImage = new ImageView[2];
    private FontTextView rivalDiceText;
    private FontButton playWithRival;
    private TextView rivalsSince;
    /**
     * Built in initialize from the configuration locale; it formats as full month name, two-digit
     * day and four-digit year.
     */
    SimpleDateFormat dateFormatter;

    public PVPStatsViewHeader(Context context) {
        super(context);
    }

    public PVPStatsViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PVPStatsViewHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initialize();
    }

    private void initialize() {
        if (isInEditMode()) {
            return;
        }
        trophyCupViews[0] = (TrophyCupView) findViewById(R.id.player_left_trophy_badge);
        trophyCupViews[1] = (TrophyCupView) findViewById(R.id.player_right_trophy_badge);
        avatarViews[0] = (ImageView) findViewById(R.id.player_left_avatar);
        // Tapping the left avatar opens the achievements screen at page index 0.
        avatarViews[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intents.Builder("achievements.VIEW").add("pageIndex", 0).toIntent());
            }
        });
        avatarViews[1] = (ImageView) findViewById(R.id.player_right_avatar);
        rivalsSince = (TextView) findViewById(R.id.rivals_since);
        vanityDiceImage[0] = (ImageView) findViewById(R.id.your_dice_image);
        // Tapping the left dice image opens the same screen at page index 1.
        vanityDiceImage[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intents.Builder("achievements.VIEW").add("pageIndex", 1).toIntent());
            }
        });

        vanityDiceImage[1] = (ImageView) findViewById(R.id.rival_dice_image);
        rivalDiceText = (FontTextView) findViewById(R.id.rival_dice);
        playWithRival = ((FontButton) findViewById(R.id.playWithRival));

        dateFormatter = new SimpleDateFormat("MMMM dd, yyyy", getResources().getConfiguration().locale);
    }

    /**
     * The button is looked up in initialize, so this has to be called after inflation.
     */
    public void setPlayWithRivalListener(OnClickListener listener) {
        playWithRival.setOnClickListener(listener);
    }

    public void setDetails(User[] users, final boolean shownFromMainMenu, PVPStatsGetResponse pvpStatsGetResponse) {

        if (shownFromMainMenu) {
            playWithRival.setVisibility(View.VISIBLE);
        } else {
            playWithRival.setVisibility(View.GONE);
        }

        // The sign of the streak picks the side: 3 shows the left trophy with 3, -3 shows the
        // right trophy with Math.abs giving 3. Zero hides both.
        if (pvpStatsGetResponse.getWinLossStreak() > 0) {
            findViewById(R.id.player_left_trophy).setVisibility(View.VISIBLE);
            // INVISIBLE keeps the hidden trophy's space so the layout does not shift; the zero
            // case uses GONE and gives the space up.
            findViewById(R.id.player_right_trophy).setVisibility(View.INVISIBLE);
            trophyCupViews[0].setTrophy(pvpStatsGetResponse.getWinLossStreak());
        } else if (pvpStatsGetResponse.getWinLossStreak() < 0) {
            findViewById(R.id.player_left_trophy).setVisibility(View.INVISIBLE);
            findViewById(R.id.player_right_trophy).setVisibility(View.VISIBLE);
            trophyCupViews[1].setTrophy(Math.abs(pvpStatsGetResponse.getWinLossStreak()));
        } else {
            findViewById(R.id.player_left_trophy).setVisibility(View.GONE);
            findViewById(R.id.player_right_trophy).setVisibility(View.GONE);
        }

        rivalsSince.setText(Res.phrase(R.string.stats_rivals_since).put("date", dateFormatter.format(pvpStatsGetResponse.getRivalsSince())).format());

        // Dice images and rival text are set before the avatar loop; both go through the same
        // users.
        updatePlayerInfo(users, shownFromMainMenu);

        for (int i = 0; i < users.length; i++) {
            final User user = users[i];

            // Looked up for every entry, even a null user, because the rival's avatar listener
            // captures this item.
            final VanityItem vanityItem = VanityItemManager.getInstance().getEquippedVanityItemForUser(user, VanityDomain.VanityFrames);
            if (user != null) {

                final long userId = user.getUserId();
                int level;
                // The current player's level comes from the local achievement manager. A rival's
                // level is the star level when opened from the main menu, otherwise the regular
                // level.
                if (userId == Preferences.getInstance().getUserId()) {
                    level = AchievementManager.getInstance().getLevel();
                } else {
                    if (shownFromMainMenu) {
                        level = user.getStarLevel();
                    } else {
                        level = user.getLevel();
                    }
                    if (shownFromMainMenu) {
                        playWithRival.setText(Res.phrase(R.string.stats_play).put("rival_name", user.getName()).format());
                    }
                    // The listener always goes on the right avatar, while the drawable below goes
                    // to slot i. The hosting context must be a BaseActivity for the cast in the
                    // dialog call to work.
                    avatarViews[1].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<VanityItem> passVanityItems = new ArrayList<VanityItem>();
                            passVanityItems.add(vanityItem);
                            VanityFramesDetailDialog.show((BaseActivity) getContext(), userId, passVanityItems, vanityItem, shownFromMainMenu);
                        }
                    });
                }
                // The avatar slot follows the array position, so the current player is expected at
                // index 0 to match the left-side taps set up in initialize.
                avatarViews[i].setImageDrawable(new AvatarDrawable.Builder(getContext(), true).withAvatarImageUri(user.getPictureUrlMedium()).withPlayerId(userId).withLevelBadge(level).withVanityItem(vanityItem).build());
            }
        }
    }

    private void updatePlayerInfo(User[] users, final boolean shownFromMainMenu) {
        // Null entries are skipped, so their dice image and the rival text stay as they were.
        for (final User user : users) {
            if (user == null) {
                continue;
            }
            final long userId = user.getUserId();
            if (userId == Preferences.getInstance().getUserId()) {
                final VanityItem equippedVanityDice = VanityItemManager.getInstance().getEquippedVanityItemForCurrentPlayer(VanityDomain.VanityDice);
                // A thumbnail loads only when its content entry is known; otherwise the image view
                // keeps whatever it showed before.
                if (Content.hasContent(ContentType.VanityItems, equippedVanityDice.getCommodityKey())) {
                    Picasso.with(getContext()).load(Content.getContentDto(ContentType.VanityItems, equippedVanityDice.getCommodityKey()).getThumbnailLargeUrl()).into(vanityDiceImage[0]);
                }
            } else {
                final VanityItem vanityItem = VanityItemManager.getInstance().getEquippedVanityItemForUser(user, VanityDomain.VanityDice);
                if (Content.hasContent(ContentType.VanityItems, vanityItem.getCommodityKey())) {
                    Picasso.with(getContext()).load(Content.getContentDto(ContentType.VanityItems, vanityItem.getCommodityKey()).getThumbnailLargeUrl()).into(vanityDiceImage[1]);
                }
                // The listener opens the rival's dice detail dialog for that equipped item,
                // passing shownFromMainMenu through.
                vanityDiceImage[1].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<VanityItem> passVanityItems = new ArrayList<VanityItem>();
                        passVanityItems.add(vanityItem);
                        VanityDiceDetailDialog.show((BaseActivity) getContext(), userId, passVanityItems, vanityItem, shownFromMainMenu);
                    }
                });
                rivalDiceText.setText(Res.phrase(R.string.stats_rival_dice).put("name", user != null ? user.getName() : "").format());
                // The presence indicator is attached to the rival's text only when the user has
                // presence data.
                if (user.getPresence() != null) {
                    user.getPresence().addPresenceIndicator(rivalDiceText);
                }
            }
        }
    }
}
