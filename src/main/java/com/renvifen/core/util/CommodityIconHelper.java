/*
 * Builds spannable text that shows commodity quantities with small inline icons.
 * getCommoditySequence walks a list of commodities, joins them with a separator and takes text and
 * icon colours from optional maps. For each entry it resolves two drawables: downloaded
 * inline-icon content first, then the static resource maps keyed by commodity, then the map keyed
 * by category. getInline picks which drawable to show, optionally tints it, and wraps it in a
 * ScalingImageSpan. The static maps are shared lookup tables, and the resource-id getters fall
 * back to the BonusRolls entry.
 */
package com.renvifen.core.util;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommodityIconHelper {
    /**
     * Sentinel key that is only looked up in iconColorMap, to supply a fallback tint for icons
     * that have no per-commodity colour.
     */
    public static final CommodityKey DEFAULT = new CommodityKey(CommodityIconHelper.class.getName() + ".default");
    public static final Map<CommodityKey, Integer> inlineIcons =
            new HashMapBuilder<CommodityKey, Integer>()
                    .with(CommodityKey.BonusRolls, R.drawable.icon_bonus_roll_flat)
                    .with(CommodityKey.DiamondDice, R.drawable.icon_diamond_dice_flat)
                    .with(CommodityKey.Stars, R.drawable.icon_xp_flat)
                    .with(CommodityKey.VanityDice, R.drawable.icon_vanity_dice_primary);
    public static final Map<CommodityKey, Integer> inlineIconsLarge =
            new HashMapBuilder<CommodityKey, Integer>()
                    .with(CommodityKey.BonusRolls, R.drawable.icon_bonus_roll_flat_large)
                    .with(CommodityKey.DiamondDice, R.drawable.icon_diamond_dice_flat_large)
                    .with(CommodityKey.UnknownScratcher, R.drawable.icon_scratchers_toast);
    public static final Map<CommodityKey, Integer> inlineIconsPrimary =
            new HashMapBuilder<CommodityKey, Integer>()
                    .with(CommodityKey.BonusRolls, R.drawable.icon_bonus_roll_primary)
                    .with(CommodityKey.DiamondDice, R.drawable.icon_diamond_dice_primary)
                    .with(CommodityKey.Stars, R.drawable.icon_xp_primary)
                    .with(CommodityKey.VanityDice, R.drawable.icon_vanity_dice_primary)
                    .with(CommodityKey.UnknownScratcher, R.drawable.icon_scratchers_primary);
    public static final Map<CommodityKey, Integer> inlineIconsPrimaryLarge =
            new HashMapBuilder<CommodityKey, Integer>()
                    .with(CommodityKey.BonusRolls, R.drawable.icon_bonus_roll_primary_large);
    public static final Map<CommodityCategoryKey, Integer> inlineIconsCategory =
            new HashMapBuilder<CommodityCategoryKey, Integer>()
                    .with(CommodityCategoryKey.BonusRolls, R.drawable.icon_bonus_roll_primary_large)
                    .with(CommodityCategoryKey.VanityDice, R.drawable.icon_vanity_dice_primary)
                    .with(CommodityCategoryKey.Scratchers, R.drawable.incent_icon_scratchers_blue)
                    .with(CommodityCategoryKey.VanityFrames, R.drawable.icon_vanity_frame_inline);

    /**
     * Falls back to the BonusRolls icon when the key is missing from the chosen map; for example,
     * Stars with useLarge true returns the large bonus-roll icon because inlineIconsLarge has no
     * Stars entry.
     */
    public static Integer getInlineIconResId(CommodityKey commodityKey, boolean useLarge) {
        return useLarge ? (inlineIconsLarge.containsKey(commodityKey) ? inlineIconsLarge.get(commodityKey) : inlineIconsLarge.get(CommodityKey.BonusRolls))
                        : (inlineIcons.containsKey(commodityKey) ? inlineIcons.get(commodityKey) : inlineIcons.get(CommodityKey.BonusRolls));
    }

    /**
     * With its single BonusRolls entry, the large primary map returns the bonus-roll primary large
     * icon for every key.
     */
    public static Integer getInlineIconPrimaryResId(CommodityKey commodityKey, boolean useLarge) {
        return useLarge ? (inlineIconsPrimaryLarge.containsKey(commodityKey) ? inlineIconsPrimaryLarge.get(commodityKey) : inlineIconsPrimaryLarge.get(CommodityKey.BonusRolls))
                        : (inlineIconsPrimary.containsKey(commodityKey) ? inlineIconsPrimary.get(commodityKey) : inlineIconsPrimary.get(CommodityKey.BonusRolls));
    }

    /**
     * Wraps one commodity in a list with an empty separator and no colour maps, so no text colour
     * or tint is applied and the primary drawable is used whenever one resolves.
     */
    public static CharSequence getCommoditySequence(InlineDisplayableCommodity commodity) {
        List<InlineDisplayableCommodity> commodities = new ArrayList<InlineDisplayableCommodity>();
        commodities.add(commodity);
        return getCommoditySequence("", commodities, null, null);
    }

    public static CharSequence getCommoditySequence(CharSequence joinCharSequence, List<? extends InlineDisplayableCommodity> entries, Map<CommodityKey, Integer> colorMap, Map<CommodityKey, Integer> iconColorMap) {
        return getCommoditySequence(joinCharSequence, entries, colorMap, iconColorMap, false);
    }

    /**
     * The separator goes before every written entry except the first, and firstResult only changes
     * when an entry is written. Skipped XP entries therefore leave no stray separator: [Stars,
     * BonusRolls x3] with excludeXP gives "3" plus an icon.
     */
    public static CharSequence getCommoditySequence(CharSequence joinCharSequence, List<? extends InlineDisplayableCommodity> entries, Map<CommodityKey, Integer> colorMap, Map<CommodityKey, Integer> iconColorMap, boolean excludeXP) {
        int color, iconColor, iconColorDefault;
        SpannableStringBuilder result = new SpannableStringBuilder();
        boolean firstResult = true;
        for (InlineDisplayableCommodity i : entries) {
            if (excludeXP && i.getCommodityKey().equals(CommodityKey.Stars)) {
                continue;
            }
            int quantity = i.getQuantity();
            CommodityKey commodityKey = i.getCommodityKey();
            i.getCommodityCategoryKey();
            if (!firstResult) {
                result.append(joinCharSequence);
            }
            firstResult = false;
            // Zero means "no colour" here and in getInline, so a colour value of 0 can never be
            // applied.
            color = (null != colorMap && colorMap.containsKey(commodityKey)) ? colorMap.get(commodityKey) : 0;
            iconColor = (null != iconColorMap && iconColorMap.containsKey(commodityKey)) ? iconColorMap.get(commodityKey) : 0;
            iconColorDefault = (null != iconColorMap && iconColorMap.containsKey(DEFAULT)) ? iconColorMap.get(DEFAULT) : 0;
            Drawable drawable = getDrawable(i);
            Drawable drawablePrimary = getPrimaryDrawable(i);
            result.append(getInline(quantity, color, drawable, drawablePrimary, iconColor, iconColorDefault));
        }
        return result;
    }

    /**
     * Resource drawables are mutate()d so that the colour filter added later by getInlineColored
     * does not spread to other users of the same resource drawable.
     */
    private static Drawable getDrawable(InlineDisplayableCommodity i) {
        CommodityKey commodityKey = i.getCommodityKey();
        return Content.hasContent(ContentType.InlineIcons, commodityKey) && Content.isContentDownloaded(ContentType.InlineIcons, commodityKey) ? new InlineIconContent(Content.getContent(ContentType.InlineIcons, commodityKey)).getDrawable(3, true) : inlineIcons.containsKey(commodityKey) ? Res.getDrawable(
                inlineIcons.get(commodityKey)).mutate()
                : inlineIconsCategory.containsKey(i.getCommodityCategoryKey()) ? Res.getDrawable(inlineIconsCategory.get(i.getCommodityCategoryKey())).mutate() : null;
    }

    /**
     * Primary drawables are not mutated; getInline never tints them, since a drawablePrimary is
     * only wrapped as-is.
     */
    private static Drawable getPrimaryDrawable(InlineDisplayableCommodity i) {
        CommodityKey commodityKey = i.getCommodityKey();
        return Content.hasContent(ContentType.InlineIcons, commodityKey) && Content.isContentDownloaded(ContentType.InlineIcons, commodityKey) ? new InlineIconContent(Content.getContent(ContentType.InlineIcons, commodityKey)).getDrawable(3, false) : inlineIconsPrimary.containsKey(commodityKey) ? Res.getDrawable(inlineIconsPrimary
                .get(commodityKey)) : inlineIconsCategory.containsKey(i.getCommodityCategoryKey()) ? Res.getDrawable(inlineIconsCategory.get(i.getCommodityCategoryKey())) : null;
    }

    /**
     * A quantity of 1 or less shows only the icon, while quantity 5 gives "5" followed by the
     * icon. Drawable choice: tint the normal drawable with iconColor when both exist; otherwise
     * use the primary drawable untinted; otherwise use the normal drawable, tinted with
     * iconColorDefault if that is set. If neither drawable resolves, only the number remains.
     */
    private static CharSequence getInline(int quantity, int color, Drawable drawable, Drawable primaryDrawable, int iconColor, int iconColorDefault) {
        CharSequence result = null;
        SpannableStringBuilder string = new SpannableStringBuilder();
        if (quantity > 1) {
            string.append(String.valueOf(quantity));
        }
        if (0 != iconColor && null != drawable) {
            result = getInlineColored(drawable, iconColor);
        } else if (null != primaryDrawable) {
            result = getInline(primaryDrawable);
        } else if (null != drawable) {
            if (0 != iconColorDefault) {
                result = getInlineColored(drawable, iconColorDefault);
            } else {
                result = getInline(drawable);
            }
        }
        if (null != result) {
            string.append(result);
        }
        // The colour span covers the whole entry, including the icon placeholder, not just the
        // digits.
        if (0 != color) {
            string.setSpan(new ForegroundColorSpan(color), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return string;
    }

    private static CharSequence getInlineColored(Drawable d, int rgb) {
        // SRC_IN keeps the drawable's alpha shape but replaces its colours with rgb; this changes
        // the passed drawable itself.
        d.setColorFilter(new PorterDuffColorFilter(rgb, PorterDuff.Mode.SRC_IN));
        return getInline(d);
    }

    private static CharSequence getInline(Drawable d) {
        // The image span covers only the second space, so the first space leaves a gap between the
        // number and the icon.
        SpannableString string = new SpannableString("  ");
        string.setSpan(new ScalingImageSpan(d), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

}
