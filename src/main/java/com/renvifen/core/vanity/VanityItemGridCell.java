/*
 * Shows one vanity item as a grid thumbnail that can carry a corner "new" badge and a bottom "time
 * limited" strip, and shows its equipped state as a background that depends on the domain. Callers
 * hand it an item through setItemAndUserId, which sets the badge flags, the checked state and the
 * click listener, then starts an asynchronous thumbnail load. The badge drawables are built in
 * onFinishInflate, placed in onMeasure and painted over the image in onDraw, so inflation must
 * come before measuring. The cell can be rebound to another item while a load is pending, so the
 * load callback checks again which item it now holds.
 */
package com.renvifen.core.vanity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

import com.cydero.fontain.utils.FontViewUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Res;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.vanity.vanityframes.ui.VanityFrameActiveIndicatorDrawable;
import com.renvifen.core.widgets.BottomTabDrawable;
import com.renvifen.core.widgets.CornerTabDrawable;
import com.renvifen.dice.free.R;

public class VanityItemGridCell extends ImageView implements Checkable {
    /**
     * The item and domain last bound; the image load callback reads vanityItem to detect a rebind,
     * and setChecked reads vanityDomain to pick the equipped background.
     */
    private VanityItem vanityItem;
    private VanityDomain vanityDomain;

    /**
     * Badge flags read by onDraw; they are only set for the signed-in user's own items, and a tap
     * clears newItem.
     */
    private boolean newItem;
    private Drawable newDrawable;

    private boolean equipped;

    private boolean limitedTime;
    private Drawable limitedTimeDrawable;

    public VanityItemGridCell(Context context) {
        super(context);
    }

    public VanityItemGridCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VanityItemGridCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VanityItemGridCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds both badges with a 22dp radius, passing zero for two of the strip's four radii. They
     * must exist before onMeasure, which sets their bounds without a null check.
     */
    @Override protected void onFinishInflate() {
        final int radius = Utils.pixelsFromDp(22);

        newDrawable = new CornerTabDrawable()
            .withText(Res.capsString(R.string.new_str, FontViewUtils.CAPS_CHARACTERS))
            .withRadius(radius)
        ;

        limitedTimeDrawable = new BottomTabDrawable()
            .withText(Res.capsString(R.string.time_limited, FontViewUtils.CAPS_CHARACTERS))
            .withRadius(0, 0, radius, radius)
        ;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null); // software layer below API 16
        }

        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are the width's, so the height is measured against the available width; then
        // 5dp is added below.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec); // keep a square aspect ratio, kick-off standard measuring

        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + Utils.pixelsFromDp(5)); // grow vertically by 5dp

        final int outerMargins = Utils.pixelsFromDp(6);
        final int edgeOffset = Utils.pixelsFromDp(5);

        final int paddingTop = getPaddingTop();
        final int paddingLeft = getPaddingLeft();

        // The "new" badge keeps its intrinsic size, 6dp in from the left padding and 5dp down from
        // the top padding.
        newDrawable.setBounds(paddingLeft + outerMargins,
                paddingTop + edgeOffset,
                paddingLeft + newDrawable.getIntrinsicWidth() + outerMargins,
                paddingTop + newDrawable.getIntrinsicHeight() + edgeOffset);

        // The limited-time strip is 12dp tall, ends 5dp above the bottom padding and spans the
        // width minus 6dp on each side; at density 2 with no padding and a 120px measured height
        // it covers y 86 to 110.
        limitedTimeDrawable.setBounds(paddingLeft + outerMargins,
                getMeasuredHeight() - getPaddingBottom() - edgeOffset - Utils.pixelsFromDp(12),
                getMeasuredWidth() - getPaddingRight() - outerMargins,
                getMeasuredHeight() - getPaddingBottom() - edgeOffset);
    }

    public void setItemAndUserId(final VanityItem vanityItem, final VanityDomain vanityDomain, final long userId, final VanityItemsCellClickListener onClickListener) {
        this.vanityItem = vanityItem;
        this.vanityDomain = vanityDomain;
        // A null item leaves an empty slot: disabled so taps don't fire a listener set for an
        // earlier item, unchecked and without badges.
        if (vanityItem == null) {
            setChecked(false);
            setEnabled(false);
            newItem = false;
            limitedTime = false;
            setImageResource(VanityItemManager.getInstance().getVanityItemEmptySlotResId(vanityDomain));
            invalidate();
        } else {
            // Badges and the equipped state show only when userId is the signed-in user, so
            // another user's collection never shows them; a limited-time item that is already
            // unlocked gets no strip.
            newItem = Preferences.getInstance().getUserId() == userId &&
                    VanityItemManager.getInstance().isItemNew(vanityItem);
            limitedTime = Preferences.getInstance().getUserId() == userId &&
                    VanityItemManager.getInstance().isItemLimitedTime(vanityItem) && !VanityItemManager.getInstance().isItemUnlocked(vanityItem);
            setEnabled(true);
            // Called after vanityDomain is assigned, because the checked branch of setChecked
            // dereferences it.
            setChecked(Preferences.getInstance().getUserId() == userId &&
                    VanityItemManager.getInstance().isItemEquipped(vanityItem, vanityDomain));

            final ContentDto contentDto = Content.getContentDto(ContentType.VanityItems, vanityItem.getCommodityKey());
            if (contentDto != null) {
                Picasso.with(getContext()).
                    load(contentDto.getThumbnailLargeUrl()).
                    into(this, new Callback() {
                        @Override public void onSuccess() {
                            // If the cell now holds no item or a different commodity key, the
                            // thumbnail just loaded is replaced by the empty slot and the badges
                            // are cleared.
                            if (VanityItemGridCell.this.vanityItem == null || !contentDto.getItem().equals(VanityItemGridCell.this.vanityItem.getCommodityKey().toString())) {
                                setImageResource(VanityItemManager.getInstance().getVanityItemEmptySlotResId(vanityDomain));
                                newItem = false;
                                limitedTime = false;
                            }
                            invalidate();
                        }

                        @Override public void onError() {}
                    });
            } else {
                // No content record for the key: show the empty slot but keep the badges and click
                // handling.
                setImageResource(VanityItemManager.getInstance().getVanityItemEmptySlotResId(vanityDomain));
            }

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The listener receives the item and domain captured at bind time, and the new
                    // badge is cleared on this cell only.
                    onClickListener.onClick(vanityItem, vanityDomain);
                    newItem = false;
                    invalidate();
                }
            });
            invalidate();
        }
    }

    @Override
    public void setChecked(final boolean checked) {
        // Checked frames get an indicator drawable labelled with the active text and checked dice
        // a fixed resource; other domains keep their current background. A checked call needs a
        // non-null vanityDomain.
        equipped = checked;
        if (checked) {
            if(vanityDomain.equals(VanityDomain.VanityFrames)) {
                final VanityFrameActiveIndicatorDrawable drawable = new VanityFrameActiveIndicatorDrawable(getContext())
                        .withTopText(Res.capsString(R.string.active, FontViewUtils.CAPS_LOWER));
                setBackgroundDrawable(drawable);
            } else if (vanityDomain.equals(VanityDomain.VanityDice)) {
                setBackgroundResource(R.drawable.vanity_dice_active_indicator);
            }
        } else {
            // Unchecking passes resource 0 to the helper that keeps the view's padding.
            Utils.setBackgroundMaintainPadding(this, 0);
        }
    }

    @Override
    public boolean isChecked() {
        return equipped;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Badges are painted after the image so they sit on top of it.
        super.onDraw(canvas);

        if (newItem) newDrawable.draw(canvas);
        if (limitedTime) limitedTimeDrawable.draw(canvas);
    }
}
