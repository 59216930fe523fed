/*
 * Shows the detail panel for one vanity item and keeps its action button in step with the item's
 * state and with whose profile is being viewed. Subclasses supply the views and the extra
 * achievement widgets, and set the fields, before refreshView is called. refreshView fills the
 * name, thumbnail and achievement block, then picks one button mode: equip, Facebook connect, buy,
 * locked, compliment or hidden. While attached to a window the view listens on the event bus. Any
 * change event for its domain triggers refreshView again, so equip, purchase and content downloads
 * update the panel without being called directly.
 */
package com.renvifen.core.vanity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentManager;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.lobby.ui.views.EntryCostDrawable;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.widgets.CostButton;
import com.renvifen.dice.free.R;

import java.io.File;
import java.util.List;

/**
 * A base class for a view that will show detail information for a vanity items
 * 
 * 
 */
public abstract class VanityItemsDetailView extends LinearLayout {

	protected VanityItem vanityItem;
	protected VanityDomain vanityDomain;
	/**
	 * Id of the profile being shown; each check compares it with the signed-in user's id to choose
	 * owner or visitor behaviour.
	 */
	protected long userId;

	protected TextView vanityItemsName;
	protected TextView vanityItemsAchievementDescription;
	protected TextView vanityItemsAchievementSteps;
	protected ProgressBar vanityItemsAchievementProgress;
	protected CostButton vanityItemsActionButton;
	protected ImageView vanityItemsImage;

	protected View btnNext;
	protected View btnPrevious;

	protected DialogActionListener listener;

	/**
	 * When set, visitors see no button at all instead of the compliment button.
	 */
	protected boolean hideComplimentButton;

	public VanityItemsDetailView(Context context) {
		super(context);

	}

	public VanityItemsDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VanityItemsDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VanityItemsDetailView(Context context, AttributeSet attrs, int defStyle, int defStyleErs) {
		super(context, attrs, defStyle, defStyleErs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registering here and unregistering on detach pairs the two calls, so a view removed from
		// the screen no longer gets refresh events.
		Application.getEventBus().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Application.getEventBus().unregister(this);
	}

	public void onEventMainThread(VanityItemManager.VanityItemsChangeEvent vanityItemChangeEvent) {
		// Only the domain is checked, not the user, so a change to any user's items in this domain
		// redraws the panel.
		if (vanityItemChangeEvent.getVanityDomain() == vanityDomain) {
			refreshView();
		}
	}

	public void refreshView() {
		// With no item set yet the whole refresh is skipped, leaving the views as they were.
		if (vanityItem != null) {
			vanityItemsName.setText(vanityItem.getName());

			AchievementWithProgressDto achievement = vanityItem.getRelatedAchievement();

			if (achievement != null) {
				setAndShowAchievementDetails(achievement);
			} else {
				hideAchievementDetails();
			}

			ContentDto contentDto = Content.getContentDto(ContentType.VanityItems, vanityItem.getCommodityKey());
			if (contentDto != null) {
				Picasso.with(getContext()).load(contentDto.getThumbnailLargeUrl()).into(vanityItemsImage);
			}

			// Only the first store commodity for the key is used as the unlock price; a null or
			// empty list leaves the item without a buy option.
			List<StoreCommodity> storeCommodities = StoreHelper.getCommoditiesForKey(vanityItem.getCommodityKey());
			StoreCommodity storeCommodity = null;
			if (storeCommodities != null && storeCommodities.size() > 0) {
				storeCommodity = storeCommodities.get(0);
			}

			if (Preferences.getInstance().getUserId() == userId) {
				vanityItemsActionButton.setVisibility(VISIBLE);

				// The button is reset to a neutral state first because refreshView runs again on
				// every change event; without this a drawable, click listener or disabled state
				// from an earlier mode would carry over.
				vanityItemsActionButton.setActivated(false);
				vanityItemsActionButton.setEnabled(true);
				vanityItemsActionButton.setOnClickListener(null);
				vanityItemsActionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				// The branches are tried in priority order: equipped, then unlocked, then social,
				// then purchasable, and only then locked. An item that is both unlocked and for
				// sale therefore shows the equip action.
				if (VanityItemManager.getInstance().isItemEquipped(vanityItem, vanityDomain)) {
					vanityItemsActionButton.setText(R.string.equipped);
					vanityItemsActionButton.setActivated(true);
					vanityItemsActionButton.setCompoundDrawablesWithIntrinsicBounds(Res.getDrawable(R.drawable.button_active), null, null, null);
				} else if (VanityItemManager.getInstance().isItemUnlocked(vanityItem)) {
					vanityItemsActionButton.setText(R.string.equip_these_dice);
					vanityItemsActionButton.setOnClickListener(getEquipListener(vanityDomain, getContext(), vanityItem));
				} else if (VanityItemManager.getInstance().isSocialItem(vanityItem, vanityDomain)) {
					vanityItemsActionButton.setText(R.string.facebook_connect);
					vanityItemsActionButton.setCompoundDrawablesWithIntrinsicBounds(Res.getDrawable(R.drawable.icon_fb_small), null, null, null);
					vanityItemsActionButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							FacebookConnectHelper.connect((BaseActivity) getContext(), new FacebookConnectHelper.OnConnectListener() {

								@Override
								public void onConnect() {
									Application.getEventBus().post(new VanityItemsDetailDialog.DismissVanityItemDetailDialogEvent());
									VanityItemManager vanityItemManager = VanityItemManager.getInstance();
									// After a successful connect the dialog is closed and all
									// items are fetched again, so a social unlock arrives through
									// the usual change event.
									vanityItemManager.fetchAllVanityItems();
								}

								@Override
								public void onCancel() {
								}
							}, Enums.FbConnectContext.FB_CUSTOM_DICE_PROMPT);

						}
					});
				} else if (storeCommodity != null) {
					// The price is cast to int for display, so a fractional price shows truncated.
					vanityItemsActionButton.setCost(R.string.vanity_item_detail_view_unlock, storeCommodity.getDenominationCommodityKey(), (int) storeCommodity.getPrice(), false);
					vanityItemsActionButton.setOnClickListener(getPurchaseListener(storeCommodity));
				}
				else {
					// The locked button is disabled and, after the reset above, has no click
					// listener.
					vanityItemsActionButton.setText(R.string.locked);
					vanityItemsActionButton.setEnabled(false);
				}
			}
			else {
				// In the visitor path the button's visibility is not reset to VISIBLE, so once
				// hidden it stays hidden for this view.
				if (hideComplimentButton) {
					vanityItemsActionButton.setVisibility(GONE);
				} else {
					vanityItemsActionButton.setText(R.string.compliment);
					vanityItemsActionButton.setOnClickListener(getComplimentListener(vanityDomain, getContext(), vanityItem, userId));
				}
			}
		}
	}

	public void hideAchievementDetails() {
		hideExtraAchievementDetails();
		vanityItemsAchievementDescription.setVisibility(GONE);
		vanityItemsAchievementSteps.setVisibility(GONE);
		vanityItemsAchievementProgress.setVisibility(GONE);
	}

	public void setAndShowAchievementDetails(AchievementWithProgressDto achievement) {
		// Subclass widgets are shown first, then the shared description; the step count and bar
		// are shown only when every condition below holds.
		showExtraAchievementDetails(achievement);
		vanityItemsAchievementDescription.setVisibility(VISIBLE);
		vanityItemsAchievementDescription.setText(achievement.getDescription());

		boolean showProgress = false;
		// Progress appears only to the owner, only while the item is still locked, and only for
		// achievements that are not tracked per game on the client and that allow showing
		// progress.
		if (Preferences.getInstance().getUserId() == userId
				&& !VanityItemManager.getInstance().isItemUnlocked(vanityItem)
				&& achievement.getTrackingMethod() != Enums.AchievementTrackingMethod.ClientTracksPerGame
				&& achievement.isShowProgress()) {
			showProgress = true;
		}
		if (showProgress) {
			vanityItemsAchievementSteps.setVisibility(VISIBLE);
			vanityItemsAchievementProgress.setVisibility(VISIBLE);

			vanityItemsAchievementSteps.setText(Res.phrase(R.string.par_x_slash_x_par)
					.put("first", achievement.getMetricProgress())
					.put("second", achievement.getMetricQuantity())
					.format());

			// Example: progress 3 of quantity 4 gives 0.75, and the bar gets 75. A quantity of 0
			// with progress above 0 gives Infinity, which the check below caps at 100.
			float progressPercentage = (float) achievement.getMetricProgress() / (float) achievement.getMetricQuantity();
			// Clamp to full; a NaN ratio also counts as full
			if (!(progressPercentage <= 1.0f)) {
				progressPercentage = 1.0f;
			}
			// The bar is set on a 0 to 100 scale, and the cast to int truncates, so 0.999 shows as
			// 99.
			vanityItemsAchievementProgress.setProgress((int) (progressPercentage * 100));
		} else {
			vanityItemsAchievementSteps.setVisibility(GONE);
			vanityItemsAchievementProgress.setVisibility(GONE);
		}
	}

	abstract public void hideExtraAchievementDetails();

	abstract public void showExtraAchievementDetails(AchievementWithProgressDto achievement);

	private View.OnClickListener getPurchaseListener(final StoreCommodity storeCommodity) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: price 500 with 320 on hand gives shortBy 180, and that amount is drawn
				// as a cost icon in the error dialog. If the user has enough, a spend confirmation
				// is shown instead.
				int available = InventoryManager.getQuantity(storeCommodity.getDenominationCommodityKey());
				if (available < storeCommodity.getPrice()) {
					int shortBy = (int) (storeCommodity.getPrice() - available);
					new PopupDialogBuilder(getContext())
					.withMessageLine1(Res.phrase(R.string.you_need_an_additional_x)
							.put("prize", Res.spanString(" ",
									new CharacterStyle[]{new ScalingImageSpan(new EntryCostDrawable(storeCommodity.getDenominationCommodityKey(), Res.getColor(R.color.theme_text_primary)).withCost(shortBy).withTextSize(Utils.pixelsFromDp(12.0f)).bold(true))}))
									.format())
									.withMessageLine2(Res.phrase(R.string.dialog_tournament_insufficient_currency_play)
											.put("commodity_type", Res.spanString(" ", new CharacterStyle[]{new ScalingImageSpan(CommoditySequenceBuilder.getDrawable(true, storeCommodity.getDenominationCommodityKey(), null))}))
											.format())
											.errorDialog()
											.withTopLeftIcon(R.drawable.img_lady_rollerby)
											.show();
				} else {
					final Bundle args = new Bundle();
					// The store commodity travels to the confirm fragment in its arguments under
					// this key.
					args.putSerializable("DO_OVER_STATUS_KEY", storeCommodity);
					final VanitySpendConfirmFragment df = new VanitySpendConfirmFragment();
					df.setOnConfirmButtonListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getContext() instanceof Activity) {
								// The purchase only starts when the context is an Activity, but
								// the dialog is dismissed either way.
								GenericPurchasingManager.getDefaultPurchasingManagerForCommodity(storeCommodity).purchase((Activity)getContext(), storeCommodity);
							}
							df.dismiss();
						}
					});
					// The confirm dialog is shown only from a BaseActivity, and the helper it uses
					// skips showing it when one with the same tag is already open.
					if (getContext() instanceof BaseActivity) {
						BaseFragment.showDialogFragmentIfNotShowing(((BaseActivity) getContext())
								.getSupportFragmentManager(), df, VanitySpendConfirmFragment.TAG, args);
					}
				}
			}
		};
	}

	/**
	 * The context must be an Activity, because content acquisition casts it without checking.
	 */
	protected static View.OnClickListener getEquipListener(final VanityDomain vanityDomain, final Context context, final VanityItem vanityItem) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The classic die and the default frame are not equipped directly. Choosing either
				// one unequips the current item in the domain instead.
				if (!vanityItem.equals(VanityItem.CLASSIC_DIE) && !vanityItem.equals(VanityItem.DEFAULT_FRAME)) {
					VanityItemManager.getInstance().equipItem(vanityDomain, vanityItem, new VanityItemManager.VanityItemActionCallback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onFailure() {
						}
					});
					// The item's content is fetched alongside the equip request, with empty
					// callbacks on both. Only the arrival of content posts a change event, and
					// that event is what redraws the listening views.
					Content.acquire(ContentType.VanityItems, vanityItem.getCommodityKey(), true, true, ((Activity) context), new ContentManager.ContentListener() {
						@Override
						public void onFailure(ContentManager.Reason reason) {
						}

						@Override
						public void onDownloading() {
						}

						@Override
						public void onReceived(File directory) {
							Application.getEventBus().post(new VanityItemManager.VanityItemsChangeEvent(vanityDomain));
						}
					});
				} else {
					VanityItemManager.getInstance().unequipItem(vanityDomain, new VanityItemManager.VanityItemActionCallback() {
						@Override
						public void onSuccess() {

						}

						@Override
						public void onFailure() {
						}
					});
				}
			}
		};
	}

	public static View.OnClickListener getComplimentListener(final VanityDomain vanityDomain, final Context context, final VanityItem vanityItem, final long userId) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button only records the compliment; the viewed user's id says who receives
				// it.
				VanityItemManager.getInstance().compliment(context, vanityDomain, vanityItem, userId);
			}
		};
	}

	public void setActionListener(DialogActionListener listener) {
		this.listener = listener;
	}

	public void hidePreviousArrow() {
		// INVISIBLE rather than GONE keeps the arrow's space, so the layout does not shift.
		btnPrevious.setVisibility(View.INVISIBLE);
	}

	public void hideNextArrow() {
		btnNext.setVisibility(View.INVISIBLE);
	}


}
