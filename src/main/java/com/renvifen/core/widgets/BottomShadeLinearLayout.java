/*
 * Draws a gradient shade along the bottom 25 dp of a LinearLayout, beneath its children, and can
 * take a bitmap background as a Picasso Target. Each constructor loads the shade drawable and
 * clears the will-not-draw flag. Each frame, dispatchDraw paints the shade first and then the
 * children over it. hideShade turns the shade off and applySkin recolours it, and both trigger a
 * redraw. Of the Picasso callbacks, only a loaded bitmap changes anything: it becomes the
 * background.
 */
package com.renvifen.core.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.dicemaster.api.models.TowerSkin;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

public class BottomShadeLinearLayout extends LinearLayout implements Target {

    /**
     * Starts true, and once hideShade clears it nothing in this class sets it back.
     */
    private boolean showShade = true;
    /**
     * The resource must inflate to a GradientDrawable or the cast in each constructor throws
     * ClassCastException; applySkin may recolour this object or replace it.
     */
    GradientDrawable drawable;

    public BottomShadeLinearLayout(Context context) {
        super(context);
        drawable = (GradientDrawable) Res.getDrawable(R.drawable.tower_cell_bottom_shade);
        setWillNotDraw(false);
    }

    public BottomShadeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawable = (GradientDrawable) Res.getDrawable(R.drawable.tower_cell_bottom_shade);
        setWillNotDraw(false);
    }

    public BottomShadeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawable = (GradientDrawable) Res.getDrawable(R.drawable.tower_cell_bottom_shade);
        setWillNotDraw(false);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BottomShadeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        drawable = (GradientDrawable) Res.getDrawable(R.drawable.tower_cell_bottom_shade);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (showShade) {
            // Bounds come from the canvas size, not the view's measured size. For example, with a
            // 200 px tall canvas and Utils.pixelsFromDp(25) returning 50, the shade covers y 150
            // to 200 across the full width.
            drawable.setBounds(0, canvas.getHeight() - Utils.pixelsFromDp(25), canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        // Children are drawn after the shade, so they sit on top of it.
        super.dispatchDraw(canvas);
    }

    public void hideShade() {
        showShade = false;
        // Forces a redraw so the next dispatchDraw skips the shade.
        invalidate();
    }

    /**
     * The gradient fades from alpha 0 to 204 (204/255 = 80% opaque) in the skin's prize background
     * colour. Before API 16 setColors is unavailable, so a new BOTTOM_TOP drawable (the inflated
     * shade's angle 90) replaces the inflated one.
     */
    public void applySkin(TowerSkin skin) {
        int startColor = ColorUtils.setAlphaComponent(skin.getPrizesBackgroundColor(), 0);
        int middleColor = ColorUtils.setAlphaComponent(skin.getPrizesBackgroundColor(), 204);
        // Middle equals end, so the alpha rises to 204 over the first half of the gradient and
        // stays flat over the second half.
        int endColor = ColorUtils.setAlphaComponent(skin.getPrizesBackgroundColor(), 204);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            drawable.setColors(new int[] {startColor, middleColor, endColor});
        } else {
            drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{startColor, middleColor, endColor});
        }
        // Redraws so dispatchDraw paints with the new colours.
        invalidate();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // setBackground exists from API 16; older devices use setBackgroundDrawable, which does
        // the same job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
             setBackground(new BitmapDrawable(Application.getRes(), bitmap));
        else
            setBackgroundDrawable(new BitmapDrawable(Application.getRes(), bitmap));
    }

    /**
     * A failed load leaves whatever background is already set.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    /**
     * No placeholder is shown while a load is pending.
     */
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
