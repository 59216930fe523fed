/*
 * Renders one game-list row made of an avatar image, a title, a subtitle and a badge. The child
 * views are bound in onFinishInflate, so every populate method needs a view that came from the
 * layout inflater. Fixed rows use setGifts, setNewGame or setRematch. List models go through
 * setModel, which hands a game summary to setSummary and a suggested user to setSuggestedUser.
 * Every populate path first hides the badge, and only the suggested-user path can show it again.
 */
package com.renvifen.core.game.eoto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.adapper.interfaces.Populatable;
import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.home.gamelist.GameListEntry;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

import java.util.List;

/**
 * As a Populatable, the same instance can be filled with one GameListEntry after another, so each
 * setter overwrites whatever an earlier entry left in the shared child views.
 */
public class EOTOEntryView extends LinearLayout implements Populatable<GameListEntry> {

    ImageView imageView;
    TextView title;
    TextView subTitle;
    /**
     * Shown only when a suggested user offers a bonus-rolls prize.
     */
    private ImageView incentBadge;

    public EOTOEntryView(Context context) {
        super(context);
    }

    public EOTOEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EOTOEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in the inflated layout. A view built through a constructor and
        // never inflated keeps these fields null, and any setter then throws NullPointerException.
        imageView = (ImageView) findViewById(R.id.imageButton);
        title = (TextView) findViewById(R.id.title);
        subTitle = (TextView) findViewById(R.id.subtitle);
        incentBadge = (ImageView) findViewById(R.id.incent_badge);
    }

    public void setGifts() {
        incentBadge.setVisibility(View.GONE);
        imageView.setImageDrawable(new AvatarDrawable.Builder(getContext(), false).withPlaceholder(R.drawable.eot_icon_gifts).build());
        // The title is the gifts string with each word capitalised, and the subtitle is cleared to
        // empty text rather than hidden.
        String mainText = FontViewUtils.capitalizeCharSequence(getResources().getString(R.string.gifts), FontViewUtils.CAPS_WORDS).toString();
        title.setText(mainText);
        subTitle.setText("");
    }

    public void setNewGame() {
        incentBadge.setVisibility(View.GONE);
        imageView.setBackgroundResource(R.color.palette_transparent);
        imageView.setImageResource(R.drawable.selector_fragment_gamelist_newgame_icon);
        // Adds 3 dp of bottom padding, converted to pixels, under the new-game icon.
        imageView.setPadding(0, 0, 0, Utils.pixelsFromDp(3));
        String mainText = FontViewUtils.capitalizeCharSequence(Res.getString(R.string.start_game), FontViewUtils.CAPS_WORDS).toString();
        title.setText(mainText);
        // INVISIBLE keeps the subtitle's space in the layout, where GONE would remove it.
        subTitle.setVisibility(View.INVISIBLE);
    }

    public void setRematch(DiceGame game) {
        incentBadge.setVisibility(View.GONE);
        imageView.setImageDrawable(new AvatarDrawable.Builder(getContext(), false).withPlayer(game.getOpponentPlayer()).build());
        subTitle.setTextColor(getResources().getColorStateList(R.color.selector_fragment_gamelist_text_subtitle));

        String mainText = game.getOpponentName();
        String subText = getResources().getString(R.string.rematch);
        title.setText(mainText);
        
        // The presence indicator is added only when none of these five flags is set and the
        // opponent has presence data. Otherwise the title stays plain text.
        if (!game.isTournament() && !game.isDms() && !game.isSitAndGoGame() && !game.isLocal() && !game.isSearching()) {
        	if (game.getOpponentPlayer().getPresence() != null) {
                game.getOpponentPlayer().getPresence().addPresenceIndicator(title);
        	}
        }
        subTitle.setText(subText);
    }

    @Override
    public void setModel(GameListEntry gameListEntry) {
        incentBadge.setVisibility(View.GONE);
        // Dispatches on the runtime type. Any other GameListEntry subtype leaves the row unchanged
        // apart from the badge, which is hidden first so a reused row does not keep the badge from
        // its previous model.
        if (gameListEntry instanceof DiceGameSummary) {
            setSummary((DiceGameSummary) gameListEntry);
        } else if(gameListEntry instanceof SuggestedUser){
            setSuggestedUser((SuggestedUser) gameListEntry);
        }
    }

    private void setSuggestedUser(SuggestedUser suggestedUser) {
        imageView.setImageDrawable(new AvatarDrawable.Builder(getContext(), false).withSuggestedUser(suggestedUser).build());
        subTitle.setTextColor(getResources().getColorStateList(R.color.selector_fragment_gamelist_text_subtitle));

        String mainText = suggestedUser.getDisplayName();
        title.setText(mainText);
        
        if (suggestedUser.getPresence() != null) {
        	suggestedUser.getPresence().addPresenceIndicator(title);
        }
        // Uses R.string.enter for tournament suggestions and R.string.start_game for every other
        // suggestion.
        subTitle.setText(suggestedUser.isTournament() ? R.string.enter : R.string.start_game);

        if(hasBonusRollIncentives(suggestedUser)){
            incentBadge.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Returns true at the first incentive whose commodity key is BonusRolls, and false for a null
     * or empty list. For example, the prizes [other, BonusRolls] make the loop break on the second
     * prize and return true.
     */
    private boolean hasBonusRollIncentives(SuggestedUser suggestedUser) {
        boolean hasIncentive = false;
        List<Prize> incentives = suggestedUser.getIncentives();
        if(incentives != null && !incentives.isEmpty()){
            for (Prize prize: incentives){
                // With the constant on the left, a prize with a null commodity key compares
                // unequal instead of throwing.
                if(CommodityKey.BonusRolls.equals(prize.getCommodityKey())) {
                    hasIncentive = true;
                    break;
                }
            }
        }
        return hasIncentive;
    }

    private void setSummary(DiceGameSummary summary) {
        if (summary.getPlayer1Id() == Preferences.getInstance().getUserId()) {
            summary.getPlayer2();
        } else {
            summary.getPlayer1();
        }

        String mainText;
        // The title is chosen in priority order. First comes the tournament name, or the generic
        // tournament string when getDto returns null. Then come the local-game label and the
        // sit-and-go tier name. Last is the opponent name as seen from the current user id. A game
        // flagged as both tournament and local therefore shows the tournament title.
        if (summary.isTournament()) {
            TournamentDto dto = Tournaments.getDto(summary.getTournamentId());
            if (dto == null) {
                mainText = Application.getContext().getString(R.string.tournament);
            } else {
                mainText = dto.getName();
            }
        } else if (summary.isLocal()) {
            mainText = Application.getContext().getString(R.string.local_game);
        } else if (summary.isSitAndGoGame()) {
            SitAndGoManager manager = SitAndGoManager.getInstance();
            mainText = manager.getTierName(summary.getSitAndGoTierId());
        } else {
            mainText = summary.getOpponentName(Preferences.getInstance().getUserId());
        }

        String subText;
        int subTextResId;
        // A finished game takes precedence. Otherwise isReallyYourTurn for the current user picks
        // your_turn or their_turn, and Res.capsString then capitalises each word of that string.
        if (summary.isGameOver()) {
            subTextResId = R.string.finished_game;
        } else {
            if (summary.isReallyYourTurn(Preferences.getInstance().getUserId())) {
                subTextResId = R.string.your_turn;
            } else {
                subTextResId = R.string.their_turn;
            }
        }

        subText = Res.capsString(subTextResId, FontViewUtils.CAPS_WORDS);

        if (summary.isGameOver() || !summary.isReallyYourTurn(Preferences.getInstance().getUserId())) {
        }
        if (summary.isGameOver() || summary.isReallyYourTurn(Preferences.getInstance().getUserId())) {
        }
        if (summary.isSitAndGoGame()) {
        }
        imageView.setImageDrawable(new AvatarDrawable.Builder(getContext(), false).withSummary(summary).build());
        subTitle.setTextColor(getResources().getColorStateList(R.color.selector_fragment_gamelist_text_subtitle));

        title.setText(mainText);
        // Follows the same presence rule as setRematch, without the searching check.
        if (!summary.isDms() && !summary.isTournament() && !summary.isSitAndGoGame() && !summary.isLocal()) {
        	if (summary.getOpponentPresence() != null) {
        		summary.getOpponentPresence().addPresenceIndicator(title);
        	}
        }
        subTitle.setText(subText);
    }
}
