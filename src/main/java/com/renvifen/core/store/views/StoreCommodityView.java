/*
 * Base for store item views: setModel stores the commodity and passes each of its fields, in a
 * fixed order, to abstract setters that subclasses either render or ignore. The image arrives
 * through a callback from the model. A preview click action is built only after a StoreFragment
 * has been attached with setStoreFragment. The layout field only holds a value through its getter
 * and setter and is not read by this class.
 */
package com.renvifen.core.store.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.cydero.adapper.interfaces.Populatable;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.store.fragments.StoreFragment;
import com.renvifen.core.widgets.ShadowedLinearLayout;

import timber.log.Timber;

public abstract class StoreCommodityView extends ShadowedLinearLayout implements Populatable<StoreCommodity> {
    /**
     * Assigned at the start of setModel, so subclass setters that read it see the new model.
     */
    protected StoreCommodity model;

    /**
     * Stays null until setStoreFragment is called, and while it is null setModel sets no preview
     * action at all.
     */
    private StoreFragment storeFragment;

    protected int layout;

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public StoreCommodityView(Context context) {
        super(context);
    }

    public StoreCommodityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public StoreCommodityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }

    @Override
    public void setModel(StoreCommodity model) {
        // This must come first, because the calls below and subclass setters such as
        // CheckableView.setQuantity read this.model.
        this.model = model;
        setSaleBanner(this.model.isOnSale());
        setTextBanner(this.model.getBannerText() != null, this.model.getBannerText());
        // The discount banner shows only when the increase is positive and
        // StoreHelper.isAnythingOnSale() returns false. For example, an increase of 20 while any
        // sale is running keeps it hidden.
        setDiscountBanner(this.model.getIncrease() > 0 && !StoreHelper.isAnythingOnSale(), this.model.getIncreaseText());
        setQuantity(this.model.getQuantityText());
        setTitle(this.model.getTitle());
        setPrice(model.getPurchaseButtonText());
        // The original quantity and price are passed show=true only when this item is on sale.
        setOriginalQuantity(this.model.getOriginalQuantity(), this.model.isOnSale());
        setOriginalPrice(this.model.getOriginalPriceText(), this.model.isOnSale());
        // The drawable can arrive through the listener after setModel returns, and it then goes to
        // setImage.
        model.getDrawable(new StoreCommodity.CommodityImageListener() {
            @Override
            public void onDrawableLoaded(Drawable drawable) {
                setImage(drawable);
            }
        });
        setPurchaseButtonState(this.model.getPurchaseButtonState());
        try {
            if (storeFragment != null) {
                // getCheckedActivity can throw FragmentException. In that case the catch below
                // logs it and setPreviewButtonAction is skipped for this model.
                OnClickListener storeButtonPressedAction = this.model.getPreviewButtonAction(storeFragment.getCheckedActivity());

                // Assign a default listener for bundles if needed
                if (storeButtonPressedAction == null && this.model.isBundle()) {
                    // A bundle with no action from the model gets one that opens the bundle
                    // dialog. A non-bundle with no action is passed null.
                    storeButtonPressedAction = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This reads the model field at click time, so the dialog shows
                            // whichever model is current when the row is tapped.
                            storeFragment.displayBundleDialog(StoreCommodityView.this.model);
                        }
                    };
                }
                setPreviewButtonAction(storeButtonPressedAction);
            }
        } catch (BaseFragment.FragmentException e) {
            // The failure is only logged, and the rest of the population above has already been
            // applied.
            Timber.e(e, "TEXT");
        }
    }

    public void setStoreFragment(StoreFragment storeFragment) {
        this.storeFragment = storeFragment;
    }

    protected abstract void setPrice(String purchaseButtonText);

    public abstract View getPurchaseButton();

    public enum PurchaseButtonState {
        /**
         * RowView acts on INVISIBLE and DISABLED only, and CheckableView ignores all four values.
         */
        DEFAULT, DISABLED, INVISIBLE, HIGHLIGHTED;
    }

    public abstract void setPurchaseButtonState(PurchaseButtonState purchaseButtonState);

    public abstract void setQuantity(TitleSubtitle quantityText);
    public abstract void setImage(String imageUrl);
    public abstract void setTextBanner(boolean showText, CharSequence bannerText);
    public abstract void setDiscountBanner(boolean showText, CharSequence bannerText);
    public abstract void setSaleBanner(boolean onSale);
    public abstract void setOriginalQuantity(int originalQuantity, boolean show);
    public abstract void setOriginalPrice(String originalPrice, boolean show);
    public abstract void setTitle(TitleSubtitle titleSubtitle);
    public abstract void setPreviewButtonAction(OnClickListener previewButtonAction);
    public abstract void setImage(Drawable drawable);
}
