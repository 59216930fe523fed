/*
 * Shows one page of the post-purchase confirmation dialog, and its arguments pick one of three
 * layouts. A vanity die takes precedence over a vanity frame, and with neither the page shows only
 * a logo and the purchased currency. After binding views in onRootCreated, it reads the arguments,
 * sets the arrows, main button and indicator from its position and the page count, then fills the
 * chosen layout. The die layout completes asynchronously once its content arrives. The owning
 * pager must be attached with withTargetFragment before the view is created, since the click
 * listeners are bound only then.
 */
package com.renvifen.core.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.fontain.views.FontButton;
import com.renvifen.core.Res;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentManager;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.vanity.vanitydice.VanityDiceContent;
import com.renvifen.core.widgets.PagerCountDrawable;
import com.renvifen.core.widgets.ViewPagerDialogFragment;
import com.renvifen.dice.free.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class PurchaseConfirmFragment extends BaseFragment {

    protected TextView titleText;
    protected TextView messageText;
    protected TextView bottomPurchaseText;
    protected TextView unlockedNumberText;
    protected GridLayout diceContainer;

    protected ImageView onPurchaseLogoImage;
    protected ImageView onPurchaseAvatarImage;
    protected ImageView onPurchaseMysteryImage;

    protected View leftArrow;
    protected View rightArrow;
    protected ImageView indicator;
    protected FontButton mainButton;

    /**
     * Bonus rolls, diamond dice and scratchers bought in the same purchase; when the list is
     * non-empty, they are rendered as one '+'-separated line in unlockedNumberText.
     */
    protected ArrayList<StoreCommodity> currency;
    protected CommodityKey vanityFrameKey;
    protected CommodityKey vanityDieKey;

    /**
     * Zero-based page index and total page count; the defaults of 0 and 1 describe a lone page
     * with no arrows and no indicator.
     */
    protected int position = 0;
    protected int tabCount = 1;
    /** The pager dialog holding this page (its parent, so not a target fragment of another manager). */
    private ViewPagerDialogFragment pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container does not apply the layout params declared
        // on the root element.
        return inflater.inflate(R.layout.fragment_store_on_purchase_dialog, null);
    }

    @Override
    public void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);

        diceContainer = (GridLayout) root.findViewById(R.id.dice_container);

        titleText = (TextView) root.findViewById(R.id.on_purchase_title);
        messageText = (TextView) root.findViewById(R.id.on_purchase_unlock_message);
        unlockedNumberText = (TextView) root.findViewById(R.id.on_purchase_currency_added_value);
        bottomPurchaseText = (TextView) root.findViewById(R.id.on_purchase_bottom_text);

        onPurchaseLogoImage = (ImageView) root.findViewById(R.id.on_purchase_logo_image);
        onPurchaseAvatarImage = (ImageView) root.findViewById(R.id.on_purchase_avatar_image);
        onPurchaseMysteryImage = (ImageView) root.findViewById(R.id.on_purchase_mystery_image);

        leftArrow = root.findViewById(R.id.on_purchase_leftArrow);
        rightArrow = root.findViewById(R.id.on_purchase_rightArrow);
        indicator = (ImageView) root.findViewById(R.id.on_purchase_indicator);
        mainButton = (FontButton) root.findViewById(R.id.on_purchase_button);


        // Each argument is optional, and a missing key keeps the field default; a page without
        // tabCount or tabPosition is therefore treated as the only page.
        Bundle args = getArguments();
        if (args != null && args.containsKey("vanityDie")) {
            this.vanityDieKey = args.getParcelable("vanityDie");
        }
        if (args != null && args.containsKey("vanityFrame")) {
            this.vanityFrameKey = args.getParcelable("vanityFrame");
        }

        if (args != null && args.containsKey("currency")) {
            this.currency = args.getParcelableArrayList("currency");
        }

        if (args != null && args.containsKey("tabCount")) {
            this.tabCount = args.getInt("tabCount");
        }

        if (args != null && args.containsKey("tabPosition")) {
            this.position = args.getInt("tabPosition");
        }

        // Runs before the layout setup and uses the position and count just read; pager must
        // already be set here, or the arrows get no click handlers.
        setOrdinal(position, tabCount);

        // When both keys are present, the die key wins, so a single page never shows both items.
        if (vanityDieKey != null) {
            setupForVanityDie();
        } else if (vanityFrameKey != null) {
            setupForVanityFrame();
        } else {
            setupForCurrencyOnly();
        }

        // Applies to all three layouts; with a null or empty list, the text keeps whatever the
        // layout file defined.
        if (this.currency != null && !this.currency.isEmpty()) {
            unlockedNumberText.setText(CommoditySequenceBuilder
                    .getSharedInstance()
                    .withCommodities(currency)
                    .withDefaultDrawableColor(Res.getColor(R.color.theme_text_primary_dark))
                    .withSeparator("+")
                    .build());
        }
    }

    /**
     * Only this layout hides the bottom text; the vanity layouts leave it as the layout file
     * defines it.
     */
    private void setupForCurrencyOnly() {
        diceContainer.setVisibility(View.GONE);
        onPurchaseAvatarImage.setVisibility(View.GONE);
        onPurchaseMysteryImage.setVisibility(View.GONE);
        onPurchaseLogoImage.setVisibility(View.VISIBLE);
        onPurchaseLogoImage.setImageResource(R.drawable.logo_purchase_confirmation);
        bottomPurchaseText.setVisibility(View.GONE);
        messageText.setText(getResources().getString(R.string.enjoy_your_purchase_excl));
    }

    private void setupForVanityFrame() {
        onPurchaseLogoImage.setVisibility(View.GONE);
        diceContainer.setVisibility(View.GONE);
        onPurchaseMysteryImage.setVisibility(View.GONE);
        onPurchaseAvatarImage.setVisibility(View.VISIBLE);
        messageText.setText(getResources().getString(R.string.vanity_frames_purchase_unlocked_text));

        // The frame is previewed on the current user's own avatar, using their large image, id and
        // level badge from Preferences. If the frame key is absent from the map, vanityItem is
        // null and is passed to the builder as it is.
        Map<CommodityKey, VanityItem> allVanityItems = VanityItemManager.getInstance().getAllVanityItems(VanityDomain.VanityFrames);
        VanityItem vanityItem = allVanityItems.get(vanityFrameKey);
        onPurchaseAvatarImage.setImageDrawable(
                new AvatarDrawable.Builder(onPurchaseAvatarImage.getContext(), true)
                        .withAvatarImageUri(Preferences.getInstance().getLargeUrl())
                        .withPlayerId(Preferences.getInstance().getUserId())
                        .withVanityItem(vanityItem)
                        .withLevelBadge(Preferences.getInstance().getDeviceUser().getLevel())
                        .build());
    }

    /**
     * Starts with a mystery placeholder and a fetching message, then asks Content to acquire the
     * die; the real faces and the named message replace the placeholder only in onReceived.
     */
    private void setupForVanityDie() {
        onPurchaseLogoImage.setVisibility(View.GONE);
        onPurchaseAvatarImage.setVisibility(View.GONE);
        onPurchaseMysteryImage.setVisibility(View.VISIBLE);
        onPurchaseMysteryImage.setImageResource(R.drawable.icon_mystery_dice_loading);
        messageText.setText(getResources().getString(R.string.vanity_dice_purchase_unlocked_text_fetching));
        diceContainer.setVisibility(View.GONE);
        Content.acquire(ContentType.VanityItems, vanityDieKey, false, false, null, new ContentManager.ContentListener() {

            @Override
            public void onFailure(ContentManager.Reason reason) {
                // The work is posted to the fragment's view so it runs on the UI thread; the check
                // skips it when the fragment has no view or is not added.
                if (getView() != null && isAdded()) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            SafeToast.showShort(R.string.error_connection_unavailable);
                            BaseFragment.hideSpinner();
                            // After a short connection-error toast, the spinner is hidden and the
                            // page is closed through back navigation.
                            onBackPressed();

                        }
                    });
                }
            }

            @Override
            public void onDownloading() {
                if (getView() != null && isAdded()) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            showSpinner();
                        }
                    });
                }
            }

            @Override
            public void onReceived(File file) {
                if (getView() != null && isAdded()) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            onPurchaseMysteryImage.setVisibility(View.GONE);
                            diceContainer.setVisibility(View.VISIBLE);
                            // Builds the die from the content acquired for vanityDieKey and fills
                            // six grid cells, with child i getting face i+1 (so 0 gets 1 and 5
                            // gets 6); the grid needs at least six ImageView children.
                            VanityDiceContent vanityDie = new VanityDiceContent(Content.getContent(ContentType.VanityItems, vanityDieKey));
                            for (int i = 0; i < 6; i++) {
                                ImageView imageView = (ImageView) diceContainer.getChildAt(i);
                                imageView.setImageDrawable(vanityDie.getDrawable(i+1, false));
                            }

                            Map<CommodityKey, VanityItem> allVanityItems = VanityItemManager.getInstance().getAllVanityItems(VanityDomain.VanityDice);
                            VanityItem vanityItem = allVanityItems.get(vanityDieKey);
                            // The item name comes from the VanityDice map, looked up with the same
                            // key that was used to acquire the content.
                            messageText.setText(getResources()
                                    .getString(R.string.vanity_dice_purchase_unlocked_text,
                                            vanityItem.getName()));
                        }
                    });
                }
            }
        });

    }


    /**
     * Example: with max 2, ordinal 0 hides the left arrow, shows the right one and makes the main
     * button a light 'next'. Ordinal 1 hides the right arrow and makes the button a dark 'thanks'
     * that dismisses the pager. With max 1, both arrows are hidden and the button is 'thanks'.
     */
    protected void setOrdinal(final int ordinal, int max) {
        int vis = View.VISIBLE;
        int visible = ordinal == 0 ? View.GONE : View.VISIBLE;
        leftArrow.setVisibility(visible);
        vis = ordinal == (max - 1) ? View.GONE : View.VISIBLE;
        rightArrow.setVisibility(vis);

        // Captured once for the listeners below; if pager is null, the arrows get no listener and
        // clicking the main button does nothing.
        final ViewPagerDialogFragment fragment = pager;
        if (fragment != null) {

            leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onPrevious();
                }
            });


            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onNext();

                }
            });

        }

        if (ordinal == max - 1) {
            mainButton.setBackgroundResource(R.drawable.selector_widget_button_primary_dark_background);
            mainButton.setText(getResources().getString(R.string.purchase_button_thanks_title));
            mainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment != null) {
                        fragment.dismiss();
                    }
                }
            });
        } else {
            mainButton.setBackgroundResource(R.drawable.selector_widget_button_primary_light_background);
            mainButton.setText(getResources().getString(R.string.purchase_button_next_title));
            mainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment != null) {
                        fragment.onNext();
                    }
                }
            });
        }
        // The count drawable is created only when there is more than one page; for a single page,
        // the indicator is hidden and its drawable cleared.
        indicator.setVisibility((max <= 1) ? View.GONE : View.VISIBLE);
        indicator.setImageDrawable((max > 1) ? new PagerCountDrawable(ordinal, max) : null);
    }

    /**
     * Returns this so it can be chained after the constructor, as the pager does; call it before
     * the fragment's view is created.
     */
    public PurchaseConfirmFragment withTargetFragment(ViewPagerDialogFragment fragment) {
        this.pager = fragment;
        return this;
    }

}
