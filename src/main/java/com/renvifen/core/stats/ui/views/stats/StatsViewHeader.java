/*
 * Builds the header of a player's stats screen. After inflation it finds its child views and wires
 * clicks: the avatar opens achievements page 0, the dice image opens page 1, and the leaderboard
 * button posts a ScrollToLeaderboardEvent on the event bus. setDetails fills in the name, avatar
 * and featured dice, either for the local user or for a player record from storage, and the score
 * and traits when stats are given. The traits sit in a ViewPager, shown as the single row of a
 * ListView. A Handler advances the pager every five seconds; the pending step is rescheduled on
 * page selection and on attach, and removed on detach.
 */
package com.renvifen.core.stats.ui.views.stats;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.adapper.adapters.SingleViewAdapter;
import com.cydero.fontain.utils.FontViewUtils;
import com.cydero.fontain.views.FontTextView;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.newGameMenu.api.v3.UserBehavior;
import com.renvifen.core.stats.api.models.StatsExtended;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.widgets.PagerCountDrawable;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class StatsViewHeader extends LinearLayout {
    private ImageView avatarImageView;
    private FontTextView playerName;
    private FontTextView averageScore;
    private View vanityDiceTapToChangeText;
    private ImageView vanityDiceimage;
    private ListView listView;
    private FontTextView noTraitsMessage;
    private List<UserBehavior> traitsList = new ArrayList<>();
    private ViewPager traitsPager;
    private PagerAdapter pagerAdapter;
    private PagerCountDrawable drawable;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so
     * myRunnable runs on that thread.
     */
    final Handler myHandler = new Handler();
    private Button leaderboardsButton;

    public StatsViewHeader(Context context) {
        super(context);
    }

    public StatsViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatsViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        initialize();
    }

    private void initialize() {
        // In the layout editor preview nothing is looked up or wired, so every view field stays
        // null.
        if (!isInEditMode()) {
            avatarImageView = (ImageView) findViewById(R.id.avatar);
            avatarImageView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(
                                    new Intents.Builder("achievements.VIEW")
                                            .add("pageIndex", 0).toIntent());
                        }
                    });
            playerName = (FontTextView) findViewById(R.id.player_name);
            averageScore = (FontTextView) findViewById(R.id.average_score);
            vanityDiceimage = (ImageView) findViewById(R.id.featured_dice_image);
            vanityDiceimage.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(
                                    new Intents.Builder("achievements.VIEW")
                                            .add("pageIndex", 1).toIntent());

                        }
                    });
            vanityDiceTapToChangeText = findViewById(R.id.featured_dice);
            listView = (ListView) findViewById(R.id.traitsBanner);
            noTraitsMessage = (FontTextView) findViewById(R.id.noTraitsMessage);
            leaderboardsButton = (Button) findViewById(R.id.btn_leaderboards);
            leaderboardsButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The header does not scroll itself; whatever subscribes to this event
                            // on the bus does the scrolling.
                            Application.getEventBus().post(new ScrollToLeaderboardEvent());
                        }
                    });
        }
    }

   /**
    * Inflates a new traits container on each call, with a pager and page-count indicator backed by
    * traitsList, and starts auto-rotation. populateTraitsList calls it whenever a non-empty traits
    * list arrives.
    */
   private View createTraitsView() {
       View view = View.inflate(getContext(), R.layout.stats_view_trait_container, null);
       traitsPager = (ViewPager) view.findViewById(R.id.pager);
       traitsPager.setPageMargin(Utils.pixelsFromDp(10));
       pagerAdapter = createTraitsPagerAdapter();
       traitsPager.setAdapter(pagerAdapter);

       ImageView pagerCount = (ImageView) view.findViewById(R.id.pagerCount);
       // The indicator starts at ordinal 0 and its total is the current page count, so three
       // traits give three marks with the first one active.
       drawable = new PagerCountDrawable(0, pagerAdapter.getCount()).setWidthAndSpace(Utils.pixelsFromDp(10), Utils.pixelsFromDp(6));
       pagerCount.setImageDrawable(drawable);
       traitsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
           @Override
           public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
           }

           @Override
           public void onPageSelected(int position) {
               // This runs both for user swipes and for automatic advances. It moves the
               // indicator, then drops the pending advance and posts a new one, so the five-second
               // wait restarts from every page change.
               drawable.setOrdinal(position);
               myHandler.removeCallbacks(myRunnable);
               rotate();
           }

           @Override
           public void onPageScrollStateChanged(int state) {
           }
       });

       rotate();

       return view;
   }

    // Advances the traits pager to the next page, wrapping back to the first one.
    final Runnable myRunnable = new Runnable() {
        public void run() {
            // Wraps past the last page; for example, with 3 traits and the current item at 2,
            // newPosition becomes 3, which is >= 3, so it resets to 0.
            int newPosition = traitsPager.getCurrentItem() + 1;
            if (newPosition >= pagerAdapter.getCount()) {
                newPosition = 0;
            }
            traitsPager.setCurrentItem(newPosition, true);
            rotate();
        }
    };

    private void rotate() {
        // Five seconds, as 5 * 1000 milliseconds.
        myHandler.postDelayed(myRunnable, 5 * 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // traitsPager stays null until traits have been shown. On reattach, any pending advance is
        // removed before a new one is posted, so only one is queued.
        if (traitsPager != null) {
            myHandler.removeCallbacks(myRunnable);
            rotate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the queued runnable would keep paging and re-posting itself while the view
        // is off screen.
        myHandler.removeCallbacks(myRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Copies into the field's list rather than keeping the caller's list, because the pager
     * adapter reads this.traitsList directly. A non-empty list shows a fresh traits view as the
     * list's only row; an empty list hides the list and shows the no-traits message.
     */
    private void populateTraitsList(List<UserBehavior> traitsList) {
        this.traitsList.clear();
        this.traitsList.addAll(traitsList);
        if(!this.traitsList.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new SingleViewAdapter(createTraitsView()));
            noTraitsMessage.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            noTraitsMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter has no copy of its own: its count and pages come live from traitsList.
     */
    private PagerAdapter createTraitsPagerAdapter() {
        return new PagerAdapter() {


            @Override
            public int getCount() {
                return traitsList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Each page's key object is its own view, so a view matches only the object
                // instantiateItem returned for it.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                UserBehavior current = traitsList.get(position);
                View traitItem = LayoutInflater.from(container.getContext()).inflate(R.layout.stats_view_trait, container, false);

                TextView title = (TextView) traitItem.findViewById(com.cydero.fontain.R.id.title);
                TextView description = (TextView) traitItem.findViewById(R.id.description);
                ImageView traitImage = (ImageView) traitItem.findViewById(R.id.traitImage);

                Picasso.with(container.getContext()).load(current.getNewGameImage()).into(traitImage);
                title.setText(current.getDisplayName());
                description.setText(current.getDescription());
                // The inflated page is added to the container and returned as its key, which
                // destroyItem later removes.
                container.addView(traitItem, 0);
                return traitItem;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object view) {
                container.removeView((View) view);
            }

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                // Keeps the indicator's total in step with the page count. It relies on drawable,
                // which createTraitsView assigns right after creating this adapter.
                drawable.setTotal(getCount());
            }
        };
    }

    /**
     * Passes no stats, so the score text and traits keep whatever they last showed.
     */
    public void setUserId(long userId) {
        setDetails(userId, null);
    }

    public void setDetails(long userId, StatsExtended stats) {
        // Level and frame come from the achievement and vanity managers for the local user, or
        // from the stored player record otherwise. With neither, both stay null.
        boolean isSelf = userId == Preferences.getInstance().getUserId();
        DicePlayer dp = Application.getStorage().get(userId, DicePlayer.class);
        Integer level = null;
        VanityItem frame = null;

        if (isSelf) {
            level = AchievementManager.getInstance().getLevel();
            frame = VanityItemManager.getInstance().getEquippedVanityItemForCurrentPlayer(VanityDomain.VanityFrames);
        } else if (dp != null) {
            level = dp.getLevel();
            frame = VanityItemManager.getInstance().getEquippedVanityItemForDicePlayer(dp, VanityDomain.VanityFrames);
        }

        // Cancels any dice image load still in flight, so an earlier request for another player
        // cannot land over this one.
        Picasso.with(getContext()).cancelRequest(vanityDiceimage);

        // A stored player record wins even for the local user, and then the tap-to-change hint is
        // hidden. The local user with no record falls back to the device user, with the hint
        // shown. If neither branch applies, the name, avatar and dice are left unchanged.
        if (dp != null) {
            playerName.setText(dp.getName());
            VanityItem diceItem = VanityItemManager.getInstance().getEquippedVanityItemForDicePlayer(dp, VanityDomain.VanityDice);
            CommodityKey diceCommodityKey = diceItem.getCommodityKey();
            // The dice thumbnail loads only when content is known for the equipped item's key;
            // otherwise the image view keeps what it already showed.
            if (Content.hasContent(ContentType.VanityItems, diceCommodityKey)) {
                Picasso.with(getContext()).load(Content.getContentDto(ContentType.VanityItems, diceCommodityKey).getThumbnailLargeUrl()).into(vanityDiceimage);
            }
            avatarImageView.setImageDrawable(new AvatarDrawable.Builder(getContext(), true).withAvatarImageUri(dp.getPictureUrlMedium()).withPlayerId(userId).withLevelBadge(level).withVanityItem(frame).build());
            vanityDiceTapToChangeText.setVisibility(INVISIBLE);
        } else if (isSelf) {
            vanityDiceTapToChangeText.setVisibility(VISIBLE);
            User user = Preferences.getInstance().getDeviceUser();
            playerName.setText(user.getName());
            VanityItem diceItem = VanityItemManager.getInstance().getEquippedVanityItemForCurrentPlayer(VanityDomain.VanityDice);
            CommodityKey diceCommodityKey = diceItem.getCommodityKey();
            if (Content.hasContent(ContentType.VanityItems, diceCommodityKey)) {
                Picasso.with(getContext()).load(Content.getContentDto(ContentType.VanityItems, diceCommodityKey).getThumbnailLargeUrl()).into(vanityDiceimage);
            }
            avatarImageView.setImageDrawable(new AvatarDrawable.Builder(getContext(), true).withAvatarImageUri(Preferences.getInstance().getLargeUrl()).withPlayerId(userId).withLevelBadge(level).withVanityItem(frame).build());
        }

        // setUserId passes no stats; the score and traits are only shown when stats are given
        if (stats != null) {
            // Builds the text from the x_colon_x phrase: the caps-lower average score label goes
            // in "first" and the average score value in "second".
            averageScore.setText(Res
                    .phrase(R.string.x_colon_x)
                    .put("first", Res.capsString(R.string.fragment_ngm_avg_score, FontViewUtils.CAPS_LOWER))
                    .put("second", stats.getStats().getAverageScore() ).format());

            populateTraitsList(stats.getBehaviors());
        }
    }

    /**
     * An empty marker event; subscribers react to its type alone.
     */
    public static class ScrollToLeaderboardEvent {

    }
}
