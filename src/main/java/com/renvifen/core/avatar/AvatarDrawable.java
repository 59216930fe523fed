/*
 * Builds one circular avatar picture by stacking up to six layers: a photo cropped to a circle, a
 * vanity frame, a level badge or a ranked badge, and up to two behavior badges. The Builder
 * gathers the source data for a player, game summary, tournament, event or suggested user and then
 * calls the constructor, which starts the Picasso loads. Each Picasso Target callback stores its
 * drawable in a field, lays it out against the current bounds and calls invalidateSelf so the next
 * draw shows it. onBoundsChange lays out every layer already present, and draw paints them back to
 * front, each one gated by its show flag.
 */
package com.renvifen.core.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.lobby.models.Event;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.newGameMenu.api.v3.UserBehavior;
import com.renvifen.core.newGameMenu.views.swipe.EmptyTarget;
import com.renvifen.core.rankedplay.RankedPlayManager;
import com.renvifen.core.rankedplay.models.Rank;
import com.renvifen.core.rankedplay.models.Season;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.sitandgo.api.models.SitAndGoTierModel;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Utils;
import com.renvifen.core.vanity.api.models.EquippedVanityItems;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.dice.free.R;

import java.util.List;

public class AvatarDrawable extends Drawable {

	/**
	 * Pool of placeholder images; getDefaultAvatarForUserId maps a user id onto one entry, so a
	 * given id always gets the same placeholder.
	 */
	public static final int[] DEFAULT_AVATARS = { R.drawable.icon_unknown_user_03,
			R.drawable.icon_unknown_user_04,
			R.drawable.icon_unknown_user_05,
			R.drawable.icon_unknown_user_06 };
	boolean showFrame = true;
	boolean showLevel = true;
	boolean showAvatar = true;
	boolean isLarge = false;
	boolean showRankedLevel = false;
	boolean showLeftBehavior = true;
	boolean showRightBehavior = true;
	/**
	 * Fraction of the smaller side of the bounds that the photo fills, leaving room for the frame
	 * around it. With 100 px bounds the photo is 85 px; setShowFrame sets it to 1 when the frame
	 * is hidden.
	 */
	private float avatarScaleFactor = .85f;

	private Context context;

	/**
	 * Called by Builder.build. A new Drawable has empty bounds, so the setBounds calls here give
	 * zero-size layers until the host sets bounds and onBoundsChange lays everything out again.
	 */
	public AvatarDrawable(Context context, boolean isLarge, Drawable placeholder, String imgUrl, String frameUrl, int level, Rank rankedlevel, List<UserBehavior> behavior){
		this.context = context;
		this.isLarge = isLarge;
		// A bundled default frame is shown at once; setVanityFrame may replace it once the remote
		// frame arrives.
		vanityFrameBitmapDrawable = context.getResources().getDrawable(
				isLarge ? R.drawable.vanity_frame_default_xlarge : R.drawable.vanity_frame_default_large);
		this.setVanityFrameBounds(getBounds());

		this.set(placeholder, imgUrl);
		this.setAvatarBounds(getBounds());

		this.setVanityFrame(frameUrl);
		this.setLevelBadge(level, isLarge);

		this.setRankedLevelBadge(rankedlevel);
		this.setBehaviorBadges(behavior);
	}

	public AvatarDrawable setShowAvatar(boolean showAvatar){
		this.showAvatar = showAvatar;
		invalidateSelf();
		return this;
	}

	public AvatarDrawable setShowFrame(boolean showFrame){
		this.showFrame = showFrame;
		// The scale change takes effect the next time setAvatarBounds runs, from onBoundsChange or
		// from an avatar callback.
		avatarScaleFactor = showFrame ? .85f : 1f;
		invalidateSelf();
		return this;
	}

	public AvatarDrawable setShowLevel(boolean showLevel){
		this.showLevel = showLevel;
		invalidateSelf();
		return this;
	}

	public AvatarDrawable setShowRankedLevel(boolean showRankedLevel){
		this.showRankedLevel = showRankedLevel;
		invalidateSelf();
		return this;
	}

	public Context getContext() {
		return context;
	}


	/**
	 * Every setter skips a layer that is still null. Layers that arrive later lay themselves out
	 * in their own Target callback.
	 */
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		setAvatarBounds(bounds);
		setVanityFrameBounds(bounds);
		setLevelBadgeBounds(bounds);
		setRankedLevelBadgeBounds(bounds);
		setLeftBehaviorBounds(bounds);
		setRightBehaviorBounds(bounds);
	}

	private void setAvatarBounds(Rect bounds){
		if(avatarBitmapDrawable != null){
			// Despite its name, radius is the side of a square centred in the bounds. For bounds
			// 200x100: side = 100 * 0.85 = 85, left = (200-85)/2 = 57, top = 7, right = 142,
			// bottom = 92.
			int radius = (int) (Math.min(bounds.width(), bounds.height()) * avatarScaleFactor);
			avatarBitmapDrawable.setBounds((bounds.width() - radius) / 2 + bounds.left,
					(bounds.height() - radius) / 2 + bounds.top,
					(bounds.width() + radius) / 2 + bounds.left,
					(bounds.height() + radius) / 2 + bounds.top);
		}
	}

	private void setVanityFrameBounds(Rect bounds){
		if(vanityFrameBitmapDrawable != null){
			// The frame uses the full smaller side with no scaling, so it encloses the scaled
			// photo.
			int radius = Math.min(bounds.width(), bounds.height());
			vanityFrameBitmapDrawable.setBounds((bounds.width() - radius) / 2 + bounds.left,
					(bounds.height() - radius) / 2 + bounds.top,
					(bounds.width() + radius) / 2 + bounds.left,
					(bounds.height() + radius) / 2 + bounds.top);
		}
	}

	private void setLevelBadgeBounds(Rect bounds){
		if(levelBadgeDrawable != null){
			int diameter = Math.min(bounds.width(), bounds.height());
			// A badge keeps its intrinsic size unless its height is more than 35% of the diameter.
			// Then it shrinks to 35% and keeps its aspect ratio. Example: diameter 100 and a 50x40
			// badge give threshold 0.4, so height 35 and width (int)(35 * 1.25) = 43.
			float ratioThreshold = (float)levelBadgeDrawable.getIntrinsicHeight()/diameter;
			float ratio = (float)levelBadgeDrawable.getIntrinsicWidth()/(float)levelBadgeDrawable.getIntrinsicHeight();
			int dWidth = levelBadgeDrawable.getIntrinsicWidth();
			int dHeight = levelBadgeDrawable.getIntrinsicHeight();
			if(ratioThreshold > 0.35f) {
				dHeight = (int) (0.35f * diameter);
				dWidth = (int) (dHeight * ratio);
			}

			// Right and bottom edges of the centred square, so the badge sits in its bottom-right
			// corner.
			int right = (bounds.width() + diameter) / 2 + bounds.left;
			int bottom = (bounds.height() + diameter) / 2 + bounds.top;
			levelBadgeDrawable.setBounds(right - dWidth
					, bottom - dHeight
					, right
					, bottom);
		}
	}

	private void setRankedLevelBadgeBounds(Rect bounds){
		if(rankedLevelBadgeDrawable != null){
			int diameter = Math.min(bounds.width(), bounds.height());
			// Same sizing rule and corner as the level badge. Builder.withRankedLevelBadge sets
			// level to -1, which hides the level badge so the two do not overlap.
			float ratioThreshold = (float)rankedLevelBadgeDrawable.getIntrinsicHeight()/diameter;
			float ratio = (float)rankedLevelBadgeDrawable.getIntrinsicWidth()/(float)rankedLevelBadgeDrawable.getIntrinsicHeight();
			int dWidth = rankedLevelBadgeDrawable.getIntrinsicWidth();
			int dHeight = rankedLevelBadgeDrawable.getIntrinsicHeight();
			if(ratioThreshold > 0.35f) {
				dHeight = (int) (0.35f * diameter);
				dWidth = (int) (dHeight * ratio);
			}

			int right = (bounds.width() + diameter) / 2 + bounds.left;
			int bottom = (bounds.height() + diameter) / 2 + bounds.top;
			rankedLevelBadgeDrawable.setBounds(right - dWidth
					, bottom - dHeight
					, right
					, bottom);
		}
	}

	private void setLeftBehaviorBounds(Rect bounds){
		if(leftBehaviorBitmapDrawable != null){
			int diameter = Math.min(bounds.width(), bounds.height());
			float ratio = (float)leftBehaviorBitmapDrawable.getIntrinsicWidth()/(float)leftBehaviorBitmapDrawable.getIntrinsicHeight();
			// Behavior badges are always scaled to 40% of the diameter, whatever their intrinsic
			// size, with width taken from the aspect ratio.
			int dHeight = (int) (0.4f * diameter);
			int dWidth = (int) (dHeight * ratio);
			// Anchored at the bottom-left corner of the centred square and moved outward by
			// Utils.pixelsFromDp(4).
			int left = ((bounds.width() - diameter) / 2 + bounds.left) - Utils.pixelsFromDp(4);
			int bottom = (bounds.height() + diameter) / 2 + bounds.top;
			leftBehaviorBitmapDrawable.setBounds(left
					, bottom - dHeight
					, left + dWidth
					, bottom);
		}
	}

	private void setRightBehaviorBounds(Rect bounds){
		if(rightBehaviorBitmapDrawable != null){
			int diameter = Math.min(bounds.width(), bounds.height());
			float ratio = (float)rightBehaviorBitmapDrawable.getIntrinsicWidth()/(float)rightBehaviorBitmapDrawable.getIntrinsicHeight();
			int dHeight = (int) (0.4f * diameter);
			int dWidth = (int) (dHeight * ratio);
			// Mirrors the left badge: anchored at the bottom-right corner and moved outward by the
			// same offset.
			int right = ((bounds.width() + diameter) / 2 + bounds.left) + Utils.pixelsFromDp(4);
			int bottom = (bounds.height() + diameter) / 2 + bounds.top;
			rightBehaviorBitmapDrawable.setBounds(right  - dWidth
					, bottom - dHeight
					, right
					, bottom);
		}
	}

	/**
	 * The order sets the stacking: the photo first, the frame over it, then the badges on top.
	 */
	@Override
	public void draw(Canvas canvas) {
		drawAvatar(canvas);
		drawVanityFrame(canvas);
		drawLevelBadge(canvas);
		drawRankedLevelBadge(canvas);
		drawBehaviorBadgeLeft(canvas);
		drawBehaviorBadgeRight(canvas);
	}

	private void drawAvatar(Canvas canvas){
		if(showAvatar && avatarBitmapDrawable != null) avatarBitmapDrawable.draw(canvas);
	}

	private void drawVanityFrame(Canvas canvas){
		if(showFrame && vanityFrameBitmapDrawable != null) vanityFrameBitmapDrawable.draw(canvas);
	}

	private void drawLevelBadge(Canvas canvas){
		if(showLevel && levelBadgeDrawable != null) levelBadgeDrawable.draw(canvas);
	}

	private void drawRankedLevelBadge(Canvas canvas){
		if(showRankedLevel && rankedLevelBadgeDrawable != null) rankedLevelBadgeDrawable.draw(canvas);
	}

	private void drawBehaviorBadgeLeft(Canvas canvas){
		if(showLeftBehavior && leftBehaviorBitmapDrawable != null) leftBehaviorBitmapDrawable.draw(canvas);
	}

	private void drawBehaviorBadgeRight(Canvas canvas){
		if(showRightBehavior && rightBehaviorBitmapDrawable != null) rightBehaviorBitmapDrawable.draw(canvas);
	}

	@Override
	public void setAlpha(int alpha) { }

	@Override
	public void setColorFilter(ColorFilter cf) { }

	@Override
	public int getOpacity() {
		return 0;
	}

	/**
	 * Cancelling first stops a slower earlier request from later overwriting the newer image
	 * through the shared avatarTarget. A null placeholder is simply not passed to Picasso.
	 */
	public void set(final Drawable placeholder, String uri){

		Picasso.with(context).cancelRequest(avatarTarget);

		RequestCreator requestCreator = Picasso.with(context).load(uri);
		if(placeholder != null)
			requestCreator.placeholder(placeholder);

		requestCreator.transform(CIRCLE_TRANSFORMATION).into(avatarTarget);
	}

	/**
	 * Gives the premium selector only when the tournament is found and is PREMIUM; a missing
	 * tournament falls back to the regular selector.
	 */
	public static int getDefaultAvatarForTournament(String tournamentId){
		TournamentDto tournament = Tournaments.getDto(tournamentId);
		return tournament==null||tournament.getType() != Enums.TournamentType.PREMIUM ? R.drawable.selector_avatar_tournament_regular : R.drawable.selector_avatar_tournament_premium;
	}

	public static int getDefaultAvatarForUserId(long userId){
		int count = DEFAULT_AVATARS.length;
		// The cast binds before %, so the id is cut to an int first. Java's % keeps the dividend's
		// sign, so -5 % 4 = -1, and adding count turns it into index 3. A user id of 7 also gives
		// 3.
		int num = (int) userId%count;
		if(num<0) num += count;
		return DEFAULT_AVATARS[num];
	}

	/**
	 * Collects the constructor arguments; a later with-call overwrites what an earlier one set.
	 * build also applies the showFrame choice.
	 */
	public static class Builder {
		boolean isLarge = false;
		String avatarImageUri;
		Drawable placeholder;
		String frameUri;
		/**
		 * 0 means no level badge (setLevelBadge hides any level <= 0); withRankedLevelBadge uses
		 * -1.
		 */
		int level = 0;
		Rank rankedLevel = null;
		List<UserBehavior> behaviorList;

		Context context;
		private boolean showFrame = true;


		public Builder(Context context, boolean isLarge){
			this.isLarge = isLarge;
			this.context = context;
		}

		public Builder withPlayerId(long userId){
			withPlaceholder(AvatarDrawable.getDefaultAvatarForUserId(userId));
			return this;
		}

		public Builder withAvatarImageUri(String avatarImageUri){
			this.avatarImageUri = avatarImageUri;
			return this;
		}

		/**
		 * Sets the photo, id-based placeholder and level, and the frame only when the player has
		 * equipped items.
		 */
		public Builder withPlayer(DicePlayer player){
			withAvatarImageUri(isLarge ? player.getPictureUrlLarge() : player.getPictureUrlLarge());
			withPlayerId(player.getUserId());
			level = player.getLevel();

			EquippedVanityItems equipped = player.getEquippedVanityItems();

			if(equipped!=null) {
				withVanityFrame(equipped.getItems().get(VanityDomain.VanityFrames));
			}

			return this;
		}

		/**
		 * Tournament and sit-and-go summaries use an icon only when the URL is non-empty, plus a
		 * type-specific placeholder and no frame. Other summaries show the opponent, with the
		 * ranked badge in place of the level for ranked games.
		 */
		public Builder withSummary(DiceGameSummary summary) {
			if(summary.isTournament()){
				TournamentDto dto = Tournaments.getDto(summary.getTournamentId());
				if(dto!=null) {
					String avatarUrl = dto.getIconUrl();
					if (avatarUrl != null && !avatarUrl.isEmpty()) withAvatarImageUri(avatarUrl);
				}
				withPlaceholder(AvatarDrawable.getDefaultAvatarForTournament(summary.getTournamentId()));
				showFrame(false);
			}else if(summary.isSitAndGoGame()) {
				int tierId = summary.getSitAndGoTierId();
				SitAndGoTierModel tierModel = SitAndGoManager.getInstance().getModelForTierId(tierId);
				if(tierModel != null){
					String avatarUrl = tierModel.getTierMetadata().getTierIconUrl();
					if (avatarUrl != null && !avatarUrl.isEmpty()) withAvatarImageUri(avatarUrl);
				}
				this.withPlaceholder(Res.getDrawable(R.drawable.selector_fast_play_icon));
				showFrame(false);
			} else {
				withPlayer(summary.getOpponent());
				if(summary.isRanked()) {
					withRankedLevelBadge(summary.getOpponent().getRankedPlayRank());
				}
			}
			return this;
		}

		/**
		 * Event icons show no level badge and no frame.
		 */
		public Builder withEvent(Event event){
			withAvatarImageUri(event.getIconUrl());
			withoutLevelBadge();
			showFrame(false);
			return this;
		}

		/**
		 * Tournament suggestions reuse withTournament. Other suggestions pick the picture size
		 * from isLarge and add behavior badges, an id-based placeholder and the level.
		 */
		public Builder withSuggestedUser(SuggestedUser suggestedUser) {
			if(suggestedUser.getType() == SuggestedUser.SuggestedUserType.Tournament) {
				withTournament(suggestedUser.getTournamentId());
			} else {
				withAvatarImageUri(isLarge ? suggestedUser.getPictureExtraLarge() : suggestedUser.getPictureMedium());
				withBehaviorsList(suggestedUser.getBehaviors());
				withPlayerId(suggestedUser.getId());
				withLevelBadge(suggestedUser.getLevel());
			}
			return this;
		}

		private Builder showFrame(boolean showFrame) {
			this.showFrame = showFrame;
			return this;
		}

		/**
		 * frameUri changes only when content for the key is found; otherwise any earlier value
		 * stays.
		 */
		public Builder withVanityFrame(CommodityKey vanityFrameKey){
			ContentDto dto = Content.getContentDto(ContentType.VanityItems, vanityFrameKey);
			if(dto != null) {
				frameUri = dto.getThumbnailLargeUrl();
			}
			return this;
		}

		public Builder withLevelBadge(int level){
			this.level = level;
			return this;
		}

		public Builder withoutLevelBadge(){
			this.level = 0;
			return this;
		}

		/**
		 * Setting level to -1 makes setLevelBadge hide the regular badge, so only the ranked badge
		 * fills that corner.
		 */
		public Builder withRankedLevelBadge(Rank rankedLevel){
			this.level = -1;
			this.rankedLevel = rankedLevel;
			return this;
		}

		public Builder withBehaviorsList(List<UserBehavior> behavior){
			this.behaviorList = behavior;
			return this;
		}

		public Builder withPlaceholder(Drawable placeholder){
			this.placeholder = placeholder;
			return this;
		}

		/**
		 * Resolves the resource id through Res and stores the result like any other placeholder.
		 */
		public Builder withPlaceholder(int placeholderId){
			withPlaceholder(Res.getDrawable(placeholderId));
			return this;
		}

		public AvatarDrawable build(){
			AvatarDrawable avatarDrawable = new AvatarDrawable(context, isLarge, placeholder, avatarImageUri, frameUri, level, rankedLevel, behaviorList);
			return avatarDrawable.setShowFrame(showFrame);
		}


		public Builder withVanityItem(VanityItem vanityItem) {
			if(vanityItem != null){
				withVanityFrame(vanityItem.getCommodityKey());
			}
			return this;
		}

		public Builder withTournament(String tournamentId) {

			TournamentDto dto = Tournaments.getDto(tournamentId);
			if(dto!=null) {
				String avatarUrl = dto.getIconUrl();
				if (avatarUrl != null && !avatarUrl.isEmpty()) withAvatarImageUri(avatarUrl);
			}
			withPlaceholder(AvatarDrawable.getDefaultAvatarForTournament(tournamentId));
			showFrame(false);
			return this;
		}
	}

	/**
	 * Crops the centre square of the source and paints it through a clamped BitmapShader as an
	 * anti-aliased circle. Example: a 300x200 source gives size 200, x = 50, y = 0.
	 */
	private static Transformation CIRCLE_TRANSFORMATION = new Transformation() {
		// Each transform call uses its own Canvas and Paint, as calls can run on several threads
		// at once.

		@Override
		public Bitmap transform(Bitmap source) {
			int size = Math.min(source.getWidth(), source.getHeight());

			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;

			Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
			// Falls back to ARGB_8888 when the source reports no config.
			Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			// Bitmap.createBitmap can return the source itself when the region covers the whole
			// bitmap, so the source is recycled only when it is a separate bitmap.
			if (squaredBitmap != source)
				source.recycle();

			BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			paint.setAntiAlias(true);

			float r = size / 2f;
			canvas.drawCircle(r, r, r, paint);

			// The cropped copy is no longer needed once drawn; the shader has already painted it
			// into the result bitmap.
			squaredBitmap.recycle();
			return bitmap;
		}

		@Override
		public String key() {
			// Picasso adds this key to its cache key, so circled results are cached apart from
			// plain loads of the same URL.
			return "avatar_circled";
		}
	};

	private Drawable avatarBitmapDrawable;
	/**
	 * onPrepareLoad shows the placeholder while loading, and onBitmapLoaded swaps in the circled
	 * image. Both lay the image out against the current bounds, since the load can finish after
	 * the bounds were set.
	 */
	private final Target avatarTarget = new EmptyTarget(){
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			avatarBitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
			if(getBounds() != null) setAvatarBounds(getBounds());
			invalidateSelf();
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			avatarBitmapDrawable = placeHolderDrawable;
			if(getBounds() != null) setAvatarBounds(getBounds());
			invalidateSelf();
		}
	};

	private Drawable vanityFrameBitmapDrawable;
	/**
	 * Only a successful load replaces the frame, so the bundled default stays while loading and if
	 * the load fails.
	 */
	private final Target vanityFrameTarget = new EmptyTarget(){
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			vanityFrameBitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
			if(getBounds() != null) setVanityFrameBounds(getBounds());
			invalidateSelf();
		}
	};

	/**
	 * Cancels any earlier frame request so that only the newest URL can reach vanityFrameTarget.
	 */
	public void setVanityFrame(String uri){
		Picasso.with(context).cancelRequest(vanityFrameTarget);
		Picasso.with(context).load(uri).into(vanityFrameTarget);
	}

	private LevelBadgeDrawable levelBadgeDrawable;
	/**
	 * A level <= 0 only hides the badge; a drawable created earlier is kept but not drawn.
	 */
	public void setLevelBadge(int level, boolean isLarge){
        if(level <= 0) {
            setShowLevel(false);
        } else {
           this.levelBadgeDrawable = new LevelBadgeDrawable(context, level, isLarge);
           setShowLevel(true);
        }
	}

	private Drawable rankedLevelBadgeDrawable;
	/**
	 * Converts the rank into a tier and level through the active season and uses them to pick an
	 * icon resource. Without an active season the badge is hidden. The icon is not laid out here,
	 * so it waits for the next onBoundsChange.
	 */
	public void setRankedLevelBadge(Rank rankedLevel){
		if(rankedLevel == null) {
			setShowRankedLevel(false);
		} else {
			SeasonWrapper seasonWrapper = RankedPlayManager.getInstance().getActiveSeason();
			if(seasonWrapper != null){
				Season season = seasonWrapper.getSeason();
				int[] rankTierAndLevel = season.getTierAndLevel(rankedLevel);
				this.rankedLevelBadgeDrawable = Res.getDrawable(Season.getIconResId(rankTierAndLevel[0],rankTierAndLevel[1]));
				setShowRankedLevel(true);
			} else {
				setShowRankedLevel(false);
			}
		}
	}

	private Drawable leftBehaviorBitmapDrawable;
	/**
	 * Holds the image of the first behavior; it is sized in its callback because loads finish at
	 * arbitrary times.
	 */
	private final Target behaviorBadgeLeftTarget = new EmptyTarget(){
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			leftBehaviorBitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
			if(getBounds() != null) setLeftBehaviorBounds(getBounds());
			invalidateSelf();
		}
	};

	private Drawable rightBehaviorBitmapDrawable;
	/**
	 * Holds the image of the second behavior, handled the same way as the left one.
	 */
	private final Target behaviorBadgeRightTarget = new EmptyTarget(){
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			rightBehaviorBitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
			if(getBounds() != null) setRightBehaviorBounds(getBounds());
			invalidateSelf();
		}
	};


	/**
	 * The first behavior goes to the left badge and the second to the right; any further entries
	 * are ignored. A null or empty list starts no loads and cancels nothing.
	 */
	public void setBehaviorBadges(List<UserBehavior> behaviorList){
		if(behaviorList != null && !behaviorList.isEmpty()){
			Picasso.with(context).cancelRequest(behaviorBadgeLeftTarget);
			Picasso.with(context).load(behaviorList.get(0).getMainMenuImage()).into(behaviorBadgeLeftTarget);
			if(behaviorList.size()>=2){
				Picasso.with(context).cancelRequest(behaviorBadgeRightTarget);
				Picasso.with(context).load(behaviorList.get(1).getMainMenuImage()).into(behaviorBadgeRightTarget);
			}
		}
	}
}
