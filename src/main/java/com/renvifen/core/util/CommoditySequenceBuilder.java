/*
 * Builds a styled CharSequence that lists commodity quantities, each followed by an inline icon
 * image span, with a separator between entries. Callers add commodities, colors, a separator and a
 * number format through chained with* calls, then call build(). getSharedInstance() returns one
 * reused instance and resets it on every fetch. Icons come from downloaded inline-icon content
 * when it is available; otherwise from the static maps, first by commodity key, then by category,
 * and finally a default image.
 */
package com.renvifen.core.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import com.renvifen.core.Res;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.inventory.InlineDisplayableCommodity;
import com.renvifen.core.inventory.InlineIconContent;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.dice.free.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CommoditySequenceBuilder {

	/**
	 * Created lazily and not synchronized. A caller that keeps this instance across another
	 * getSharedInstance() call will find its commodities and colors cleared.
	 */
	private static CommoditySequenceBuilder shared;

	/**
	 * Used when useFlat is true. It matches inlineIconsPrimary except that it has no
	 * UnknownScratcher entry, so that key falls through to the category map here.
	 */
	public static final Map<CommodityKey, Integer> inlineIcons = new HashMapBuilder<CommodityKey, Integer>()
		.with(CommodityKey.BonusRolls, R.drawable.icon_bonus_roll_primary)
		.with(CommodityKey.DiamondDice, R.drawable.icon_diamond_primary)
		.with(CommodityKey.Stars, R.drawable.icon_xp_primary)
		.with(CommodityKey.VanityDice, R.drawable.icon_vanity_dice_primary)
		.with(CommodityKey.UnknownVanityDie, R.drawable.icon_vanity_dice_primary);

	public static final Map<CommodityKey, Integer> inlineIconsPrimary = new HashMapBuilder<CommodityKey, Integer>()
			.with(CommodityKey.BonusRolls, R.drawable.icon_bonus_roll_primary)
			.with(CommodityKey.DiamondDice, R.drawable.icon_diamond_primary)
			.with(CommodityKey.Stars, R.drawable.icon_xp_primary)
			.with(CommodityKey.VanityDice, R.drawable.icon_vanity_dice_primary)
			.with(CommodityKey.UnknownVanityDie, R.drawable.icon_vanity_dice_primary)
			.with(CommodityKey.UnknownScratcher, R.drawable.icon_scratchers_primary);

	/**
	 * Consulted only when the commodity key has no entry in whichever key map was chosen.
	 */
	public static final Map<CommodityCategoryKey, Integer> inlineIconsCategory = new HashMapBuilder<CommodityCategoryKey, Integer>()
			.with(CommodityCategoryKey.BonusRolls, R.drawable.icon_bonus_roll_primary_large)
			.with(CommodityCategoryKey.VanityDice, R.drawable.icon_vanity_dice_primary)
			.with(CommodityCategoryKey.VanityFrames, R.drawable.icon_vanity_frame_inline)
			.with(CommodityCategoryKey.Scratchers, R.drawable.incent_icon_scratchers_blue);

	public static CommoditySequenceBuilder getSharedInstance() {
		if (shared == null) {
			shared = new CommoditySequenceBuilder();
		} else {
			shared.reset();
		}
		return shared;
	}

    private CharSequence separator = " ";
	private NumberFormat formatter = null;

    private final List<InlineDisplayableCommodity> commodities = new ArrayList<InlineDisplayableCommodity>();
	/**
	 * Per-key colors set through the colored withCommodities overload; in build() they take
	 * priority over the default colors.
	 */
	private final Map<CommodityKey, Integer> drawableColors = new ArrayMap<CommodityKey, Integer>();
	private final Map<CommodityKey, Integer> textColors = new ArrayMap<CommodityKey, Integer>();

	/**
	 * In build(), keys missing from this map are rendered flat.
	 */
	private final Map<CommodityKey, Boolean> useFlatMap = new ArrayMap<CommodityKey, Boolean>();

	private Integer defaultTextColor;
	private Integer defaultDrawableColor;

	public CommoditySequenceBuilder withCommodities(InlineDisplayableCommodity... commodities) {
		Collections.addAll(this.commodities, commodities);
		return this;
	}

    /**
     * Colors are stored by commodity key, not per item. A later call with the same key therefore
     * changes the colors of earlier items with that key too. A null color passed here is stored as
     * an entry, so build() uses null (no tint or no color span) rather than the default.
     */
    public CommoditySequenceBuilder withCommodities(Integer textColor, Integer drawableColor, InlineDisplayableCommodity... commodities) {
	    for (int i = 0; i < commodities.length; i++) {
		    InlineDisplayableCommodity commodity = commodities[i];
		    this.commodities.add(commodity);
		    textColors.put(commodity.getCommodityKey(), textColor);
		    drawableColors.put(commodity.getCommodityKey(), drawableColor);
	    }
	    return this;
    }

	public CommoditySequenceBuilder withCommodities(Collection<? extends InlineDisplayableCommodity> commodities) {
		this.commodities.addAll(commodities);
		return this;
	}

	public CommoditySequenceBuilder withSeparator(CharSequence sequence) {
		this.separator = sequence;
		return this;
	}

	public CommoditySequenceBuilder withDefaultTextColor(int textColor) {
		defaultTextColor = textColor;
		return this;
	}

	public CommoditySequenceBuilder withDefaultDrawableColor(int drawableColor) {
		defaultDrawableColor = drawableColor;
		return this;
	}

	public CommoditySequenceBuilder withNumberFormatter(NumberFormat formatter) {
		this.formatter = formatter;
		return this;
	}

	/**
	 * Restores separator, number formatter, commodities, per-key colors and default colors.
	 */
	public void reset() {
		separator = " ";
		formatter = null;
		commodities.clear();
		drawableColors.clear();
		textColors.clear();
		defaultTextColor = null;
		defaultDrawableColor = null;
	}

	/**
	 * Each call creates a fresh SpannableStringBuilder and leaves the builder's state untouched,
	 * so calling it twice gives the same output.
	 */
	public CharSequence build() {
        boolean first = true;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        for (InlineDisplayableCommodity item : commodities) {
            int quantity = item.getQuantity();
	        CommodityKey commodityKey = item.getCommodityKey();
	        CommodityCategoryKey categoryKey = item.getCommodityCategoryKey();

            // The separator goes before every item except the first; three items with ", " read
            // "A, B, C".
            if (!first) {
                stringBuilder.append(separator);
            }
            first = false;

	        boolean useFlat = useFlatMap.containsKey(commodityKey) ? useFlatMap.get(commodityKey) : true;

            Integer textColor = textColors.containsKey(commodityKey) ? textColors.get(commodityKey) : defaultTextColor;
	        Integer drawableColor = drawableColors.containsKey(commodityKey) ? drawableColors.get(commodityKey) : defaultDrawableColor;
	        Drawable drawable = getDrawable(useFlat, item);
	        // mutate() gives this drawable its own state, so the SRC_IN tint does not carry over
	        // to other users of the same resource drawable.
	        if (drawable != null && drawableColor != null) {
		        drawable = drawable.mutate();
		        drawable.setColorFilter(drawableColor, PorterDuff.Mode.SRC_IN);
	        }
	        stringBuilder.append(getInline(quantity, textColor, drawable));
        }
		return stringBuilder;
	}

	public static Drawable getDrawable(boolean useFlat, InlineDisplayableCommodity item) {
		CommodityKey commodityKey = item.getCommodityKey();
		CommodityCategoryKey categoryKey = item.getCommodityCategoryKey();
		return getDrawable(useFlat, commodityKey, categoryKey);
	}

	/**
	 * If the content exists but has not been downloaded, a download is requested and the resource
	 * maps are used for this call. Downloaded content is used only when it yields a non-null
	 * drawable; otherwise the lookup falls back to the commodity map, then the category map, then
	 * vanity_dice_empty.
	 */
	public static Drawable getDrawable(boolean useFlat, CommodityKey commodityKey, CommodityCategoryKey categoryKey) {
		if (Content.hasContent(ContentType.InlineIcons, commodityKey)) {
			if (!Content.isContentDownloaded(ContentType.InlineIcons, commodityKey)) {
				Content.acquire(ContentType.InlineIcons, commodityKey, true, false, null, null);
			}
		}
		Drawable result;

		final Map<CommodityKey, Integer> icons = useFlat ? inlineIcons : inlineIconsPrimary;

		if (Content.isContentDownloaded(ContentType.InlineIcons, commodityKey)) {
			result = new InlineIconContent(Content.getContent(ContentType.InlineIcons, commodityKey)).getDrawable(3, useFlat);
			if (result != null) return result;
		}
		if (icons.containsKey(commodityKey)) {
			result = Res.getDrawable(icons.get(commodityKey));
		} else if (inlineIconsCategory.containsKey(categoryKey)) {
			result = Res.getDrawable(inlineIconsCategory.get(categoryKey));
		} else {
			result = Res.getDrawable(R.drawable.vanity_dice_empty);
		}
		return result;
	}

	/**
	 * The text is the number followed by two spaces. The color span covers only the number, and
	 * the image span replaces the second space, so the first space remains as a gap. For example,
	 * "1,200" from a grouping formatter gives length 7, with the image spanning index 6 to 7.
	 * Without a formatter, String.valueOf is used.
	 */
	private CharSequence getInline(int quantity, Integer textColor, Drawable drawable) {
        final String num;
        if (formatter != null) {
            num = formatter.format(quantity);
        } else {
            num = String.valueOf(quantity);
        }
        SpannableString complete = new SpannableString(num + "  ");
        if (textColor != null) {
            CharacterStyle textColorSpan = new ForegroundColorSpan(textColor);
            complete.setSpan(textColorSpan, 0, num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (drawable != null) {
	        ScalingImageSpan span = new ScalingImageSpan(drawable).withScale(.8f).withBaseline(-.10f);
            complete.setSpan(span, num.length() + 1, complete.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return complete;
    }

	/**
	 * Uses the same layout as getInline for arbitrary text, with no color span.
	 */
	public static CharSequence appendCommodity(String string, Drawable drawable) {
		SpannableString complete = new SpannableString(string + "  ");
		if (drawable != null) {
			ScalingImageSpan span = new ScalingImageSpan(drawable).withScale(.8f).withBaseline(-.10f);
			complete.setSpan(span, string.length() + 1, complete.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return complete;
	}

	/**
	 * Wraps raw values so they go through the same build path as real commodities.
	 */
	public CommoditySequenceBuilder withCommodity(CommodityCategoryKey categoryKey, CommodityKey commodityKey, int qty) {
		commodities.add(new DummyCommodity(qty, commodityKey, categoryKey));
		return this;
	}

	/**
	 * Immutable holder that returns exactly the quantity and keys it was constructed with.
	 */
	private static class DummyCommodity implements InlineDisplayableCommodity {
		private final int quantity;
		private final CommodityKey commodityKey;
		private final CommodityCategoryKey categoryKey;

		public DummyCommodity(int quantity, CommodityKey commodityKey, CommodityCategoryKey categoryKey) {
			this.quantity = quantity;
			this.commodityKey = commodityKey;
			this.categoryKey = categoryKey;
		}

		@Override
		public int getQuantity() {
			return quantity;
		}

		@Override
		public CommodityKey getCommodityKey() {
			return commodityKey;
		}

		@Override
		public CommodityCategoryKey getCommodityCategoryKey() {
			return categoryKey;
		}
	}
}
