/*
 * Header of the stats page: an avatar, a player name, an average score, a featured vanity die and
 * a pager of behavior traits. Either setDetailsForThisPlayer, using the signed-in user's
 * preferences and equipped items, or setDetailsForOtherPlayer, using a stored DicePlayer, fills
 * it. Both end by copying the traits into traitsList, which backs a pager adapter rebuilt on each
 * fill. While attached, a runnable posted every five seconds advances the pager, and a page change
 * restarts that delay.
 */
package com.renvifen.core.stats.ui.views.stats;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.newGameMenu.api.v3.UserBehavior;
import com.renvifen.core.stats.api.models.StatsExtended;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.VanityItemsDetailView;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.widgets.PagerCountDrawable;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class StatsHeaderView extends LinearLayout {
	private ImageView avatarImageView;
	private FontTextView playerName;
	private FontTextView averageScore;
	private ImageView vanityDiceimage;
	private TextView vanityDiceTapToChangeText;

	private ListView listView;

	private FontTextView noTraitsMessage;
	private ViewPager traitsPager;
	private PagerCountDrawable drawable;
	/**
	 * Shared with the pager adapter, which reads its size and items directly, so its contents must
	 * be replaced before a new adapter is set.
	 */
	private List<UserBehavior> traitsList = new ArrayList<UserBehavior>();
	private PagerAdapter pagerAdapter;
	/**
	 * Null before the first attach and after a detach; rotate() posts nothing while it is null.
	 */
	Runnable traitsRotatorRunnable;

	public StatsHeaderView(final Context context) {
		super(context);
	}

	public StatsHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StatsHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Each run advances one page and wraps to 0 after the last one. With 3 traits it goes 0,
		// 1, 2, 0. It is recreated on every attach and posted again if a traits pager exists.
		traitsRotatorRunnable = new Runnable() {
			@Override
			public void run() {
				int nextIndex = traitsPager.getCurrentItem() + 1;
				// With an empty list getCount() is 0, so the index falls back to 0.
				if(nextIndex >= pagerAdapter.getCount()) {
					nextIndex = 0;
				}
				traitsPager.setCurrentItem(nextIndex, true);
				rotate();
			}
		};
		// The pager exists only after traits have been populated; this branch restarts rotation
		// when it was built before this attach, for example before a detach and re-attach.
		if(traitsPager != null) {
			rotate();
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		initialize();
	}

	private void initialize() {
		if(!this.isInEditMode()) {
			avatarImageView = (ImageView) findViewById(R.id.avatar);
			// Avatar tap opens achievements on page 0 and the featured die on page 1;
			// setDetailsForOtherPlayer replaces both listeners with compliment listeners.
			avatarImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getContext().startActivity(new Intents.Builder("achievements.VIEW").add("pageIndex", 0).toIntent());
				}
			});
			playerName = (FontTextView) findViewById(R.id.player_name);
			averageScore = (FontTextView) findViewById(R.id.average_score);
			vanityDiceimage = (ImageView) findViewById(R.id.featured_dice_image);
			vanityDiceimage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getContext().startActivity(new Intents.Builder("achievements.VIEW").add("pageIndex", 1).toIntent());
				}
			});
			vanityDiceTapToChangeText = (TextView) findViewById(R.id.featured_dice);
			listView = (ListView) findViewById(R.id.traitsBanner);
			noTraitsMessage = (FontTextView) findViewById(R.id.noTraitsMessage);
		}
	}


	/**
	 * Called on each non-empty populate; every call inflates a new container and replaces the
	 * traitsPager, pagerAdapter and drawable fields, so the runnable reads the newest pager.
	 */
	private View createTraitsView() {
		View view = View.inflate(getContext(), R.layout.stats_view_trait_container, null);
		traitsPager = (ViewPager) view.findViewById(R.id.pager);
		traitsPager.setPageMargin(Utils.pixelsFromDp(10));

		pagerAdapter = createTraitsPagerAdapter();

		traitsPager.setAdapter(pagerAdapter);

		ImageView pagerCount = (ImageView) view.findViewById(R.id.pagerCount);

		// The indicator starts at ordinal 0 with a total equal to the trait count; with 4 traits
		// it is built as (0, 4).
		drawable = new PagerCountDrawable(0, pagerAdapter.getCount())
				.setWidthAndSpace(Utils.pixelsFromDp(10), Utils.pixelsFromDp(6));
		pagerCount.setImageDrawable(drawable);

		// Setup rotating, autoscrolling pager
		traitsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			// Any page change, by swipe or by the runnable, moves the indicator and drops the
			// queued rotation before posting a new one, so the selected page gets a full five
			// seconds.
			@Override
			public void onPageSelected(int position) {
				drawable.setOrdinal(position);
				removeCallbacks(traitsRotatorRunnable);
				rotate();
			}
		});
		// Starts the timer for the new pager; nothing is posted before the first attach or after a
		// detach, because the runnable is null then.
		rotate();

		return view;
	}

	private void rotate() {
		if(traitsRotatorRunnable != null) {
			// 5 * SECOND_IN_MILLIS gives 5000 ms between page advances.
			postDelayed(traitsRotatorRunnable, 5 * DateUtils.SECOND_IN_MILLIS);
		}
	}

	private PagerAdapter createTraitsPagerAdapter() {
		return new PagerAdapter() {
			@Override
			public int getCount() {
				return traitsList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				UserBehavior trait = traitsList.get(position);
				View view = LayoutInflater.from(container.getContext()).inflate(R.layout.stats_view_trait, container, false);
				TextView title = (TextView) view.findViewById(R.id.title);
				TextView description = (TextView) view.findViewById(R.id.description);
				ImageView traitImage = (ImageView) view.findViewById(R.id.traitImage);
				Picasso.with(container.getContext()).load(trait.getNewGameImage()).into(traitImage);
				title.setText(trait.getDisplayName());
				description.setText(trait.getDescription());

				// Each page view is added at index 0 and returned as its own key, which
				// isViewFromObject checks by identity.
				container.addView(view, 0);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				drawable.setTotal(getCount());
			}
		};

	}

	/**
	 * Copies the given traits into the shared list. A non-empty list shows the list view, with one
	 * new traits pager as its only row, and hides the no-traits message. An empty list hides the
	 * list view and shows the message instead.
	 */
	private void populateTraitsList(List<UserBehavior> traits) {
		traitsList.clear();
		traitsList.addAll(traits);
		if (!traitsList.isEmpty()) {
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new SingleViewAdapter(createTraitsView()));
			noTraitsMessage.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			noTraitsMessage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes the id, level, name, avatar url and equipped frame and die from the signed-in user's
	 * preferences and managers; from statsExtended only the average score and behaviors are used.
	 */
	public void setDetailsForThisPlayer(StatsExtended statsExtended) {
		long playerId = Preferences.getInstance().getUserId();
		Integer level = AchievementManager.getInstance().getLevel();
		VanityItem frame = VanityItemManager.getInstance().getEquippedVanityItemForCurrentPlayer(VanityDomain.VanityFrames);
		// Cancels any pending image load into the die view so an earlier request cannot overwrite
		// the image for this fill.
		Picasso.with(getContext()).cancelRequest(vanityDiceimage);
		vanityDiceTapToChangeText.setText(R.string.stats_tap_to_change);
		User user = Preferences.getInstance().getDeviceUser();
		playerName.setText(user.getName());
		VanityItem dice = VanityItemManager.getInstance().getEquippedVanityItemForCurrentPlayer(VanityDomain.VanityDice);
		// The die thumbnail loads only when content for the die's commodity key is available;
		// otherwise the view keeps what it showed before.
		if(Content.hasContent(ContentType.VanityItems, dice.getCommodityKey())) {
			Picasso.with(getContext()).load(Content.getContentDto(ContentType.VanityItems, dice.getCommodityKey()).getThumbnailLargeUrl()).into(vanityDiceimage);
		}

		avatarImageView.setImageDrawable(new AvatarDrawable.Builder(getContext(), true)
				.withAvatarImageUri(Preferences.getInstance().getLargeUrl())
				.withPlayerId(playerId)
				.withLevelBadge(level)
				.withVanityItem(frame).build());
		// Fills a two-part phrase: the lower-cased average-score label as first and the stats'
		// average score as second.
		averageScore.setText(Res.phrase(R.string.x_colon_x)
				.put("first", Res.capsString(R.string.fragment_ngm_avg_score, FontViewUtils.CAPS_LOWER))
				.put("second", statsExtended.getStats().getAverageScore())
				.format());

		populateTraitsList(statsExtended.getBehaviors());
	}

	/**
	 * Looks the player up in local storage by id; when nothing is stored, only the compliment text
	 * changes and the rest of the header keeps its earlier content.
	 */
	public void setDetailsForOtherPlayer(long userId, StatsExtended statsExtended) {
		vanityDiceTapToChangeText.setText(R.string.compliment);
		DicePlayer dicePlayer = Application.getStorage().get(userId, DicePlayer.class);
		if(dicePlayer != null) {
			setDetailsForOtherPlayer(dicePlayer, statsExtended);
		}
	}

	public void setDetailsForOtherPlayer(DicePlayer player, StatsExtended statsExtended) {
		Integer level = player.getLevel();
		Picasso.with(getContext()).cancelRequest(vanityDiceimage);
		vanityDiceTapToChangeText.setText(Res.capsString(R.string.compliment, FontViewUtils.CAPS_WORDS));
		playerName.setText(player.getName());

		if(player.getPresence() != null) {
			player.getPresence().addPresenceIndicator(playerName);
		}
		//Vanity Dice
		VanityItem dice = VanityItemManager.getInstance().getEquippedVanityItemForDicePlayer(player, VanityDomain.VanityDice);
		if(Content.hasContent(ContentType.VanityItems, dice.getCommodityKey())) {
			Picasso.with(getContext()).load(Content.getContentDto(ContentType.VanityItems, dice.getCommodityKey()).getThumbnailLargeUrl()).into(vanityDiceimage);
		}
		// Tapping the die or the avatar frame now opens a compliment for that item and player
		// instead of the achievements screen.
		vanityDiceimage.setOnClickListener(VanityItemsDetailView.getComplimentListener(VanityDomain.VanityDice, getContext(), dice, player.getUserId()));

		VanityItem frame = VanityItemManager.getInstance().getEquippedVanityItemForDicePlayer(player, VanityDomain.VanityFrames);
		avatarImageView.setImageDrawable(new AvatarDrawable.Builder(getContext(), true)
				.withAvatarImageUri(player.getPictureUrlMedium())
				.withPlayerId(player.getUserId())
				.withLevelBadge(level).withVanityItem(frame)
				.build());
		avatarImageView.setOnClickListener(VanityItemsDetailView.getComplimentListener(VanityDomain.VanityFrames, getContext(), frame, player.getUserId()));
		averageScore.setText(Res.phrase(R.string.x_colon_x)
				.put("first", Res.capsString(R.string.fragment_ngm_avg_score, FontViewUtils.CAPS_LOWER))
				.put("second", statsExtended.getStats().getAverageScore())
				.format());
		populateTraitsList(statsExtended.getBehaviors());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Nulling the runnable makes rotate() stop posting. A callback already queued is removed
		// first.
		removeCallbacks(traitsRotatorRunnable);
		traitsRotatorRunnable = null;
	}

	public static class ScrollToLeaderboardEvent {}
}
