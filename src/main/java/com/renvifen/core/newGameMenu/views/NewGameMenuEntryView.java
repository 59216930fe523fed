/*
 * Renders one new-game menu row from a Type value. onFinishInflate binds the button, title and two
 * subtitle views and builds a cross-fade animation over facebookSubtitles. setModel then fills the
 * icon, title and subtitle and routes row clicks to the registered NewGameMenuEntryOnClick. For
 * the facebook row the subtitle depends on sign-in state: a friend count with the friends
 * permission, rotating incentive texts when not signed in. setRanked can later overwrite the
 * subtitle or subsubtitle with ante or prize text, and both methods need inflation to have run
 * first.
 */
package com.renvifen.core.newGameMenu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cydero.adapper.interfaces.Populatable;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Res;
import com.renvifen.core.invite.contacts.ContactManager;
import com.renvifen.core.newGameMenu.NewGameMenuEntryOnClick;
import com.renvifen.core.newGameMenu.TextListCrossFadeAnimation;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.widgets.ShadowedRelativeLayout;
import com.renvifen.dice.free.R;

public class NewGameMenuEntryView extends ShadowedRelativeLayout implements Populatable<NewGameMenuEntryView.Type> {
    /**
     * String resource ids cycled by the cross-fade animation while the user is not authenticated;
     * setModel shows index 0 first.
     */
    public static final int[] facebookSubtitles = {R.string.fragment_ngm_facebook_desc_incentive1,
                                                  R.string.fragment_ngm_facebook_desc_incentive2,
                                                  R.string.fragment_ngm_facebook_desc_incentive3};
    private ImageButton button;
    private TextView title;
    private TextView subtitle;
    private TextView subsubtitle;
    private TextListCrossFadeAnimation facebookCrossFadeAnimation;
    /**
     * Read only when a click happens, so setting it after setModel still works; while it is null,
     * clicks do nothing.
     */
    private NewGameMenuEntryOnClick onClickInterface;

    public NewGameMenuEntryView(Context context) {
        super(context);
    }

    public NewGameMenuEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewGameMenuEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnClickInterface(NewGameMenuEntryOnClick onClickInterface) {
        this.onClickInterface = onClickInterface;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        button = (ImageButton)findViewById(R.id.button);
        title = (TextView)findViewById(R.id.title);
        subtitle = (TextView)findViewById(R.id.subtitle);
        subsubtitle = (TextView)findViewById(R.id.subsubtitle);
        // Built once per inflation; onDetachedFromWindow uses it without a null check, so
        // inflation must have run.
        facebookCrossFadeAnimation = new TextListCrossFadeAnimation(this, subtitle, false, facebookSubtitles);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Flags the rotation to stop when the view leaves the window; setModel sets the flag back
        // to false before scheduling a new rotation.
        facebookCrossFadeAnimation.setStopRotation(true);
        super.onDetachedFromWindow();
    }

    @Override
    public void setModel(final Type type) {
        button.setImageResource(type.getButtonResId());
        title.setText(type.getTitleResId());
        //show the friend count if they granted the friends permission
        if(type == Type.facebook && FacebookHelper.getInstance().isAuthenticated() && FacebookHelper.getInstance().hasPermission("user_friends")) {
            int noOfContacts = ContactManager.noOfCachedFacebookFriends();
            // Zero cached friends uses a fixed string rather than a plural phrase; for example, 3
            // friends formats the plural resource with quantity 3.
            if (noOfContacts == 0) {
                subtitle.setText(Res.getString(R.string.new_game_subtitle_facebook3));
            } else {
                subtitle.setText(Res.pluralPhrase(R.plurals.fragment_ngm_facebook_connected_desc, noOfContacts).format());
            }
        } else if (type == Type.facebook && !FacebookHelper.getInstance().isAuthenticated()) {
            subtitle.setText(facebookSubtitles[0]);
            facebookCrossFadeAnimation.setStopRotation(false);
            // The first rotation starts 5000 ms after setModel. Each further call to setModel for
            // an unauthenticated facebook row posts another delayed Runnable.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    facebookCrossFadeAnimation.rotate(1);
                }
            }, 5000);
        } else {
            // default
            subtitle.setText(type.getSubtitleResId());
        }
        // Replaces any listener from an earlier setModel, and each click passes the type captured
        // by this call.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onClickInterface != null) {
                    onClickInterface.onClick(type);
                }
            }
        });
    }

    /**
     * Without a free ante, the subtitle shows the ante cost and replaces whatever setModel wrote.
     * With a free ante, only subsubtitle changes, and only when the layout contains that view.
     */
    public void setRanked(SeasonWrapper season) {
        if(!season.getPlayer().hasFreeAnte()) {
            subtitle.setText(Res.phrase(R.string.ante_x_to_start_excl).put("prize",
                    CommoditySequenceBuilder.getSharedInstance().withCommodities(season.getAnteCost()).withDefaultDrawableColor(subtitle.getCurrentTextColor()).build()
            ).format());
        } else if(subsubtitle != null) {
            // The prize is the win rewards of the tier for the player's current rank, joined with
            // " + " and drawn in the text's current color.
            subsubtitle.setText(Res.phrase(R.string.winner_gets_x).put("prize",
                    CommoditySequenceBuilder.getSharedInstance().withCommodities(season.getSeason().getTier(season.getPlayer().getRank()).getWinRewards()).withDefaultDrawableColor(subsubtitle.getCurrentTextColor()).withSeparator(" + ").build()
            ).format());
        }
    }

    /**
     * Each constant carries drawable, title and default subtitle resource ids in that order;
     * ranked and freeRanked share one button drawable.
     */
    public enum Type {
        facebook(R.drawable.button_ngm_facebook_states, R.string.fragment_ngm_facebook, R.string.fragment_ngm_facebook),
        random(R.drawable.button_ngm_find_buddy_states, R.string.fragment_ngm_random, R.string.fragment_ngm_random_desc),
        ranked(R.drawable.button_ngm_ranked_play_states, R.string.fragment_ngm_ranked, R.string.fragment_ngm_ranked_desc),
        freeRanked(R.drawable.button_ngm_ranked_play_states, R.string.fragment_ngm_freeranked, R.string.fragment_ngm_freeranked_desc),
        rematch(R.drawable.button_ngm_rematch_buddy_states, R.string.fragment_ngm_rematch, R.string.fragment_ngm_rematch_desc),
        search(R.drawable.button_ngm_username_search_states, R.string.fragment_ngm_username, R.string.fragment_ngm_username_desc),
        local(R.drawable.button_ngm_local_play_states, R.string.fragment_ngm_local, R.string.fragment_ngm_local_desc);

        private int buttonResId;
        private int titleResId;
        private int subtitleResId;

        Type(int buttonResId, int titleResId, int subtitleResId) {
            this.buttonResId = buttonResId;
            this.titleResId = titleResId;
            this.subtitleResId = subtitleResId;
        }

        public int getButtonResId() {
            return buttonResId;
        }

        public int getTitleResId() {
            return titleResId;
        }

        public int getSubtitleResId() {
            return subtitleResId;
        }
    }
}
