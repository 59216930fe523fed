/*
 * Draws a master's avatar through AvatarDrawable with its frame hidden, adding an oval gradient
 * disc behind it and, optionally, a tier banner over its bottom edge. The constructor picks the
 * avatar path from the master's large and locked variants and builds the disc from the master's
 * colors. onBoundsChange lays out the disc and banner within the bounds, and draw paints the disc,
 * the avatar, then the banner. The nested Builder gathers options and can swap the banner for one
 * of the other size.
 */
package com.renvifen.core.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.renvifen.core.dicemaster.api.models.Master;
import com.renvifen.core.dicemaster.api.models.Tier;
import com.renvifen.core.util.Utils;

public class MasterAvatarDrawable extends AvatarDrawable {
    /**
     * Banner height as a fraction of the shorter bound side.
     */
    private static float TIER_BANNER_VERTICAL_SCALE_FACTOR = 0.30f;
    private GradientDrawable gradientDrawable;
    private MasterTierBannerDrawable tierBannerDrawable;
    private boolean showBackground = true;
    private boolean showTierBanner = false;

    public MasterAvatarDrawable(
            Context context,
            boolean largeMaster,
            Master master,
            Tier tier,
            int masterLevel,
            boolean lockedMaster,
            String frameUrl
    ) {
        super(context, largeMaster, null, getUrl(master, largeMaster, lockedMaster), frameUrl, 0, null, null);
        setShowFrame(false);


        // The first two colors form the top-to-bottom gradient and the third the 1 dp outline, so
        // the array needs at least three entries.
        final int[] colors = master.getBackgroundGradientColors();
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {colors[0], colors[1]}) {
            // Keeps the disc a centered square inset on each edge by 8.86% of the shorter side;
            // 200x100 bounds at the origin give dimen 100, padding 8.86 and offset 50, so 58,8 to
            // 141,91 after the int casts. The offset uses integer division, so an odd size
            // difference drops half a pixel.
            @Override
            public void setBounds(int left, int top, int right, int bottom) {
                final int width = right - left;
                final int height = bottom - top;
                final int dimen = Math.min(width, height);
                final float edgePadding = 0.0886f * (float)dimen;
                final boolean isLandscape = width > height;
                if (isLandscape) {
                    final float offset = (width - dimen) / 2;
                    super.setBounds((int)(offset + left + edgePadding), (int)(top + edgePadding), (int)(right - offset - edgePadding), (int)(bottom - edgePadding));
                } else {
                    final float offset = (height - dimen) / 2;
                    super.setBounds((int)(left + edgePadding), (int)(offset + top + edgePadding), (int)(right - edgePadding), (int)(bottom - offset - edgePadding));
                }
            }
        };
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setStroke(Utils.pixelsFromDp(1), colors[2]);
        if (tier != null) {
            tierBannerDrawable = new MasterTierBannerDrawable(getContext(), tier, masterLevel, largeMaster, !lockedMaster);
        }
    }

    /**
     * When large, this picks between the large locked path and the large path; otherwise it picks
     * between the regular locked path and the regular path.
     */
    private static String getUrl(Master master, boolean largeMaster, boolean lockedMaster) {
        return largeMaster
                ? lockedMaster ? master.getLockedAvatarPathLarge() : master.getAvatarPathLarge()
                :(lockedMaster ? master.getLockedAvatarPath() : master.getAvatarPath());
    }


    public MasterAvatarDrawable showBackground(boolean showBackground) {
        this.showBackground = showBackground;
        invalidateSelf();
        return this;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (gradientDrawable != null) {
            gradientDrawable.setBounds(bounds);
        }
        if (tierBannerDrawable != null) {
            // The banner is as wide as the shorter side and 30% of that tall, centered
            // horizontally and resting on the bottom edge; 200x100 bounds at the origin give a
            // 100x30 banner from 50,70 to 150,100.
            int width = Math.min(bounds.width(), bounds.height());
            int height = (int)(width * TIER_BANNER_VERTICAL_SCALE_FACTOR);
            int left = (bounds.width() - width) / 2 + bounds.left;
            int top = bounds.bottom;
            tierBannerDrawable.setBounds(left, top - height, left + width, top);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The disc goes first, then the avatar, and the banner last so that it overlays both.
        if (showBackground && gradientDrawable != null) {
            gradientDrawable.draw(canvas);
        }
        super.draw(canvas);
        if (showTierBanner && tierBannerDrawable != null) {
            tierBannerDrawable.draw(canvas);
        }
    }


    public static class Builder {
        Context context;
        Master master = null;
        boolean lockedMaster = false;
        boolean largeMaster = false;
        Tier tier = null;
        /**
         * Stays -1 unless withTier is called; the value ends up in the banner text.
         */
        int masterLevel = -1;
        boolean isTierEnabled = false;
        boolean largeTierBanner = false;

        public Builder(Context context) {
            this.context = context;
        }

        public MasterAvatarDrawable.Builder withMaster(Master master) {
            this.master = master;
            return this;
        }

        public MasterAvatarDrawable.Builder withMaster(Master master, boolean lockedMaster, boolean largeMaster) {
            this.master = master;
            this.lockedMaster = lockedMaster;
            this.largeMaster = largeMaster;
            return this;
        }

        public MasterAvatarDrawable.Builder largeTierBanner() {
            this.largeTierBanner = true;
            return this;
        }

        public MasterAvatarDrawable.Builder withTier(Tier tier, int masterLevel) {
            this.tier = tier;
            this.masterLevel = masterLevel;
            return this;
        }

        public MasterAvatarDrawable.Builder isEnabled(boolean isTierEnabled) {
            // Tiers stay disabled regardless of the argument
            this.isTierEnabled = false;
            return this;
        }

        public MasterAvatarDrawable build() {
            MasterAvatarDrawable drawable = new MasterAvatarDrawable(context, largeMaster, master, tier, masterLevel, lockedMaster, null);
            // The constructor already made a banner sized by largeMaster; when largeTierBanner
            // differs, the banner is replaced so its size follows largeTierBanner instead, for
            // example a large banner on a regular avatar.
            if (tier != null && largeTierBanner != largeMaster) {
                drawable.tierBannerDrawable = new MasterTierBannerDrawable(drawable.getContext(), tier, masterLevel, largeTierBanner, !lockedMaster);
            }
            return drawable;
        }
    }
}
