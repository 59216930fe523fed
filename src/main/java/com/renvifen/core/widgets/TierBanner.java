/*
 * Picks the level-badge drawable for a Tier from its theme, the enabled state and the banner size,
 * and tints the current background with a colour filter. The instance method reads the tier and
 * bannerSize fields. The two static variants take the tier and the enabled flag as arguments, so
 * callers can choose a badge without a view. In every variant, a disabled state wins over the
 * theme.
 */
package com.renvifen.core.widgets;

import android.graphics.ColorFilter;

import com.cydero.fontain.views.FontTextView;
import com.renvifen.core.dicemaster.api.models.Tier;
import com.renvifen.dice.free.R;

public class TierBanner extends FontTextView {

    /**
     * Must be non-null whenever the view is enabled, because the theme is read from it; a disabled
     * view returns before touching it.
     */
    private Tier tier;
    /**
     * Any value other than REGULAR, including null, takes the large-badge branch.
     */
    private BannerSize bannerSize;

    /**
     * The result starts as the regular purple badge, so a null theme yields the regular purple
     * badge even when bannerSize is LARGE. For example, an enabled LARGE banner with no theme gets
     * dms_level_badge_purple, not the large variant.
     */
    private int getBannerBackground() {
        int bannerBackground = R.drawable.dms_level_badge_purple;
        if (!isEnabled()) {
            bannerBackground = R.drawable.dms_level_badge_disabled;
        } else if (tier.getTheme() != null) {
            if (bannerSize == BannerSize.REGULAR) {
                // There is no purple case, so purple and any other unlisted theme keep the regular
                // purple default.
                switch (tier.getTheme()) {
                    case green:
                        bannerBackground = R.drawable.dms_level_badge_green;
                        break;
                    case gold:
                        bannerBackground = R.drawable.dms_level_badge_gold;
                        break;
                    case silver:
                        bannerBackground = R.drawable.dms_level_badge_silver;
                        break;
                    case bronze:
                        bannerBackground = R.drawable.dms_level_badge_bronze;
                        break;
                }
            } else {
                // Both purple and the default case map to the large purple badge, so every
                // non-null theme gets a large drawable.
                switch (tier.getTheme()) {
                    case purple:
                        bannerBackground = R.drawable.dms_level_badge_purple_large;
                        break;
                    case green:
                        bannerBackground = R.drawable.dms_level_badge_green_large;
                        break;
                    case gold:
                        bannerBackground = R.drawable.dms_level_badge_gold_large;
                        break;
                    case silver:
                        bannerBackground = R.drawable.dms_level_badge_silver_large;
                        break;
                    case bronze:
                        bannerBackground = R.drawable.dms_level_badge_bronze_large;
                        break;
                    default:
                        bannerBackground = R.drawable.dms_level_badge_purple_large;
                }
            }
        }
        return bannerBackground;
    }

    /**
     * Matches the regular branch of the instance method. For example, an enabled gold tier gives
     * dms_level_badge_gold, and a disabled tier of any theme gives dms_level_badge_disabled
     * without reading the tier, so a null tier is allowed only when isEnabled is false.
     */
    public static int getBannerBackgroundRegular(Tier tier, boolean isEnabled) {
        int bannerBackground = R.drawable.dms_level_badge_purple;
        if (!isEnabled) {
            bannerBackground = R.drawable.dms_level_badge_disabled;
        } else if (tier.getTheme() != null) {
            switch (tier.getTheme()) {
                case green:
                    bannerBackground = R.drawable.dms_level_badge_green;
                    break;
                case gold:
                    bannerBackground = R.drawable.dms_level_badge_gold;
                    break;
                case silver:
                    bannerBackground = R.drawable.dms_level_badge_silver;
                    break;
                case bronze:
                    bannerBackground = R.drawable.dms_level_badge_bronze;
                    break;
            }
        }
        return bannerBackground;
    }

    /**
     * The default here is the large purple badge, so, unlike the instance method, a null theme
     * still yields a large drawable. The disabled drawable is shared with the regular size.
     */
    public static int getBannerBackgroundLarge(Tier tier, boolean isEnabled) {
        int bannerBackground = R.drawable.dms_level_badge_purple_large;
        if (!isEnabled) {
            bannerBackground = R.drawable.dms_level_badge_disabled;
        } else if (tier.getTheme() != null) {
            switch (tier.getTheme()) {
                case green:
                    bannerBackground = R.drawable.dms_level_badge_green_large;
                    break;
                case gold:
                    bannerBackground = R.drawable.dms_level_badge_gold_large;
                    break;
                case silver:
                    bannerBackground = R.drawable.dms_level_badge_silver_large;
                    break;
                case bronze:
                    bannerBackground = R.drawable.dms_level_badge_bronze_large;
                    break;
            }
        }
        return bannerBackground;
    }

    /**
     * Applies the filter to the current background drawable only; with no background it just
     * redraws.
     */
    public void setColorFilter(ColorFilter colorFilter) {
        if (getBackground() != null) {
            getBackground().setColorFilter(colorFilter);
        }
        invalidate();
    }

    protected TierBanner() {
        super(null);
    }

    public enum BannerSize {
        REGULAR, LARGE
    }
}
