/*
 * Renders a store item as a row with name text on the left, quantity text on the right, an image
 * and a price button. The nested RowViewProvider picks one of two row layouts for each model and
 * resets recycled rows. setModel handles a sentinel SKU separately by drawing a footer with only
 * styled right text. Any other model has its views made visible again, its price button hidden if
 * the price is not positive, and is then populated by StoreCommodityView.setModel. Title and
 * quantity go through setLeftText and setRightText, which add size and bold spans before setting
 * the text.
 */
package com.renvifen.core.store.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.dice.free.R;

import java.util.Arrays;
import java.util.List;

public class RowView extends StoreCommodityView {
    private static final String TAG = RowView.class.getCanonicalName();
    protected TextView leftText;
    protected TextView rightText;
    protected TextView priceButton;
    protected ImageView imageView;
    protected LinearLayout shiftingButton;

    public RowView(Context context) {
        super(context);
    }

    public RowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftText        = (TextView)    findViewById(R.id.name);
        rightText       = (TextView)    findViewById(R.id.quantity);
        imageView       = (ImageView)   findViewById(R.id.imageView);
        priceButton     = (TextView)    findViewById(R.id.commodityPriceButton);
        shiftingButton  = (LinearLayout) findViewById(R.id.shiftingButton);
    }

    @Override
    public void setModel(StoreCommodity model) {
        // The footer path never calls super.setModel, so the model field and the banner, price and
        // image setters are left untouched for that row.
        if ("FOOTER_COMMODITY_STRING".equals(model.getSku())) {
            setupFakeFooterItem(model);
        } else {
            // Rows are recycled, so a previous footer or free item may have hidden views.
            // resetView runs first so setVariantSpecific can then hide the price button without
            // being undone.
            resetView();
            setVariantSpecific(model);
            super.setModel(model);
        }
    }

    /**
     * React to specific store commodity types
     */
    private void setVariantSpecific(StoreCommodity model) {
        // A price of 0 or less turns the row into a plain list entry with its price button gone.
        // For example, a free item with price 0 shows no button.
        if (model.getPrice() <= 0) {
            asListEntry();
        }
    }

    /**
     * Supplies RowViews for a model-driven list. reset prepares a recycled view, and getLayout
     * picks the layout.
     */
    public static class RowViewProvider extends ModelDrivenPopulatableProvider<StoreCommodity, RowView> {

        @Override
        public RowView reset(RowView populatable) {
            populatable.resetView();
            return populatable;
        }

        @Override
        protected List<Integer> defineLayouts() {
            // These are the two row layouts the provider declares, one of them without an image.
            return Arrays.asList(R.layout.fragment_store_commodity_row, R.layout.fragment_store_commodity_row_no_image);
        }

        @Override
        public int getLayout(StoreCommodity model) {
            // The layout choice for each model is delegated to the application's commodity parser.
            return Application.getInstance().getStoreCommodityParser().getRowLayout(model);
        }
    }

    /**
     * Restores what setupFakeFooterItem, asListEntry and setPurchaseButtonState(INVISIBLE) can
     * hide. Clickability changed by DISABLED is not restored here.
     */
    public void resetView() {
        imageView.setVisibility(View.VISIBLE);
        priceButton.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.VISIBLE);
        // Passing the current typeface with NORMAL keeps the font family but clears the bold or
        // italic style.
        rightText.setTypeface(rightText.getTypeface(), Typeface.NORMAL);
    }

    @Override
    protected void setPrice(String purchaseButtonText) {
        priceButton.setText(purchaseButtonText);
    }

    @Override
    public View getPurchaseButton() {
        return shiftingButton;
    }

    @Override
    public void setPurchaseButtonState(PurchaseButtonState purchaseButtonState) {
        // INVISIBLE hides the button but keeps its space. DISABLED only stops clicks and leaves it
        // visible. DEFAULT and HIGHLIGHTED change nothing.
        switch (purchaseButtonState) {
            case INVISIBLE:
                priceButton.setVisibility(View.INVISIBLE);
                break;
            case DISABLED:
                priceButton.setClickable(false);
                break;
            default:
                break;
        }

    }

    @Override
    public void setPreviewButtonAction(OnClickListener previewButtonAction) {
        // | No-op
    }

    @Override
    public void setOriginalQuantity(int originalQuantity, boolean show) {
        // | No-op
    }

    @Override
    public void setOriginalPrice(String originalPrice, boolean show) {
        // | No-op
    }

    public void asListEntry() {
        priceButton.setVisibility(View.GONE);
    }

    private void setupFakeFooterItem(StoreCommodity model) {
        leftText.setVisibility(View.GONE);
        priceButton.setVisibility(View.GONE);

        imageView.setVisibility(View.GONE);

        // The title's spans are set here and then further size and bold spans are added through
        // setRightText. The grey color is applied with a null second span argument.
        TitleSubtitle titleSubtitle = model.getTitle();
        titleSubtitle.applySpan(new ForegroundColorSpan(Color.rgb(83,83,83)), null);
        titleSubtitle.applySpan(new RelativeSizeSpan(1.4f), null);
        setRightText(titleSubtitle);
    }

    @Override
    public void setSaleBanner(boolean onSale) {
        // | No-op
    }

    @Override
    public void setDiscountBanner(boolean show, CharSequence bannerText) {
        // | No-op
    }

    @Override
    public void setTextBanner(boolean show, CharSequence bannerText) {
        // | No-op
    }

    @Override
    public void setTitle(TitleSubtitle title) {
        setLeftText(title);
    }

    @Override
    public void setQuantity(TitleSubtitle quantityText) {
        setRightText(quantityText);
    }

    private void setCenterText(TitleSubtitle centerText) {

        // For non-bundles, the text is rebuilt through the TitleSubtitle copy constructor with a
        // null String before spans are applied. Bundles use the given object as is.
        if (!model.isBundle()) {
            centerText = new TitleSubtitle(centerText, (String) null);
        }
        centerText.applySpan(new RelativeSizeSpan(1.5f), new RelativeSizeSpan(0.8f));
        centerText.applySpan(new StyleSpan(Typeface.BOLD), null);
        rightText.setText(centerText.getText());
    }

    /**
     *
     * @param subtitle Whether the span is for a subtitle
     * @return Font sizing proportional to standard metrics
     */
    public static RelativeSizeSpan getSizeSpan(boolean subtitle) {
        // Returns 1.2x for title text and 1.0x for subtitle text, relative to the view's base
        // size.
        return new RelativeSizeSpan(subtitle ? 1.0f : 1.2f);
    }

    public void setLeftText(TitleSubtitle leftText) {
        // Left text gets the size spans and then bold on the title argument only. setRightText
        // instead puts bold on the subtitle argument.
        leftText.applySpan(getSizeSpan(false), getSizeSpan(true));
        leftText.applySpan(new StyleSpan(Typeface.BOLD), null);
        this.leftText.setText(leftText.getText());
    }

    public void setRightText(TitleSubtitle rightText) {
        rightText.applySpan(getSizeSpan(false), getSizeSpan(true));
        rightText.applySpan(null, new StyleSpan(Typeface.BOLD));
        this.rightText.setText(rightText.getText());
    }

    /**
     * These CharSequence overloads set the text as given, with no spans added.
     */
    public void setLeftText(CharSequence leftText) {
        this.leftText.setText(leftText);
    }

    public void setRightText(CharSequence rightText) {
        this.rightText.setText(rightText);
    }

    @Override
    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    @Override
    public void setImage(String imageUrl) {
        Picasso.with(getContext()).load(imageUrl).into(imageView);
    }

    /**
     * The protected String override above is the one StoreCommodityView.setModel calls. This
     * overload sets any CharSequence directly.
     */
    public void setPrice(CharSequence value) {
        priceButton.setText(value);
    }

}
