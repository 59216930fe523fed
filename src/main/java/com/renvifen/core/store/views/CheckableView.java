/*
 * Renders a store item as a selectable row whose checked state is held by an inner check box
 * child, filling text, image and banner children from the model. StoreCommodityView.setModel
 * pushes the model's fields into these setters. Child views are looked up once in onFinishInflate,
 * so every setter relies on inflation having finished. Title, text banner, purchase state and
 * preview action are ignored here, and getPurchaseButton returns null, so callers must cope with a
 * missing button.
 */
package com.renvifen.core.store.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.dice.free.R;

public class CheckableView extends StoreCommodityView implements Checkable {
    /**
     * This is a child view found by id, so the check state lives there and this view only forwards
     * to it.
     */
    Checkable checkable;
    TextView quantity;
    TextView originalQuantity;
    TextView originalPrice;
    ImageView image;
    TextView price;
    private TextView discountBanner;
    private ImageView saleBanner;

    public CheckableView(Context context) {
        super(context);
    }

    public CheckableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every lookup depends on the inflated layout having these ids. If one is missing,
        // findViewById returns null and the setter that uses it throws NullPointerException.
        checkable       = (Checkable)   findViewById(R.id.checkBox);
        quantity        = (TextView)    findViewById(R.id.quantity);
        originalQuantity= (TextView)    findViewById(R.id.originalQuantity);
        originalPrice   = (TextView)    findViewById(R.id.originalPrice);
        image           = (ImageView)   findViewById(R.id.imageView);
        price           = (TextView)    findViewById(R.id.price);
        discountBanner  = (TextView)    findViewById(R.id.discountBanner);
        saleBanner      = (ImageView)   findViewById(R.id.saleBanner);

    }

    @Override
    public void setChecked(boolean checked) {
        // setChecked, isChecked and toggle all delegate to the child, so state and redraw come
        // from the check box itself.
        checkable.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checkable.isChecked();
    }

    @Override
    public void toggle() {
        checkable.toggle();
    }

    @Override
    protected void setPrice(String purchaseButtonText) {
        price.setText(purchaseButtonText);
    }

    @Override
    public void setSaleBanner(boolean onSale) {
        saleBanner.setVisibility(onSale ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDiscountBanner(boolean show, CharSequence bannerText) {
        discountBanner.setText(bannerText);
        discountBanner.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTextBanner(boolean show, CharSequence bannerText) {
        // | No-op
    }

    @Override
    public void setTitle(TitleSubtitle title) {
        // | No-op
    }

    @Override
    public void setQuantity(TitleSubtitle quantityText) {
        // Title is drawn at 1.4x and subtitle at 0.85x, so 10sp text gives 14sp and 8.5sp. Plain
        // bonus rolls and diamond dice use getText(CAROT_BREAK). Bundles and every other commodity
        // use getText(LINE_BREAK).
        if (!model.isBundle() && (CommodityKey.BonusRolls.equals(model.getCommodityKey()) || CommodityKey.DiamondDice.equals(model.getCommodityKey()))) {
            // StoreCommodityView.setModel assigns model before it calls setQuantity, so model is
            // non-null on that path. Calling setQuantity directly before any setModel would throw
            // here.
            quantity.setText(quantityText.applySpan(new RelativeSizeSpan(1.4f), new RelativeSizeSpan(0.85f)).getText(TitleSubtitle.CAROT_BREAK));
        } else {
            quantity.setText(quantityText.applySpan(new RelativeSizeSpan(1.4f), new RelativeSizeSpan(0.85f)).getText(TitleSubtitle.LINE_BREAK));
        }
    }

    @Override
    public void setOriginalQuantity(int originalQuantityInt, boolean show) {
        // Zero counts as no original quantity. For example, an item on sale with 100 shows "100"
        // struck through, while 0 or show=false hides the view.
        if (show && originalQuantityInt != 0) {
            originalQuantity.setText(originalQuantityInt + "");
            // OR-ing the flag keeps the existing paint flags and adds the strike-through on top of
            // them.
            originalQuantity.setPaintFlags(originalQuantity.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalQuantity.setVisibility(View.VISIBLE);
        } else {
            originalQuantity.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOriginalPrice(String originalPriceString, boolean show) {
        // A null original price hides the view even when the item is on sale.
        if (show && originalPriceString != null) {
            originalPrice.setText(originalPriceString);
            originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalPrice.setVisibility(View.VISIBLE);
        } else {
            originalPrice.setVisibility(View.GONE);
        }
    }

    @Override
    public void setImage(String url) {
        // Picasso loads the image in the background and sets it into the image view when it
        // arrives.
        Picasso.with(getContext()).load(url).into(image);
    }

    @Override
    public void setImage(Drawable drawable) {
        image.setImageDrawable(drawable);
    }

    @Override
    public View getPurchaseButton() {
        // There is no separate purchase button in this view, so callers get null.
        return null;
    }

    @Override
    public void setPurchaseButtonState(PurchaseButtonState purchaseButtonState) {
        // | No-op
    }

    @Override
    public void setPreviewButtonAction(OnClickListener previewButtonAction) {
        // | No-op
    }
}
