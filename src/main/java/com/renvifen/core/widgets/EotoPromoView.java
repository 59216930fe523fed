/*
 * Promo panel inflated from the fragment_eoto_promo layout through getView. Once inflation
 * finishes it binds its children, routes done-button clicks to a replaceable listener and fills
 * the divider with a left-to-right three-color gradient. The setters and getters act on those
 * bound children, so they need onFinishInflate to have run; before that the fields are null.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.dice.free.R;

public class EotoPromoView extends RelativeLayout {

    protected TextView title;
    private ImageView divider;
    protected LinearLayout contentHolder;
    protected TextView conciseText;
    protected View leftArrow;
    protected View rightArrow;
    protected ImageView indicator;
    protected Button doneButton;
    /**
     * Kept apart from the button, so it can be stored before or after inflation.
     */
    protected View.OnClickListener doneButtonListener;

    public EotoPromoView(Context context) {
        super(context);
    }

    public EotoPromoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EotoPromoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.title);
        divider = (ImageView) findViewById(com.renvifen.dice.free.R.id.divider_gradient);
        contentHolder = (LinearLayout) findViewById(com.renvifen.dice.free.R.id.content_holder);
        conciseText = (TextView) findViewById(com.renvifen.dice.free.R.id.concise_info);
        // The arrow, indicator and done-button ids come from the get...ResId methods, which
        // subclasses can override to bind a layout with other ids.
        leftArrow = findViewById(getLeftArrowResId());
        rightArrow = findViewById(getRightArrowResId());
        indicator = (ImageView) findViewById(getIndicatorResId());
        doneButton = (Button) findViewById(getDoneButtonResId());
        // The wrapper reads doneButtonListener on every click, so the listener may be set or
        // replaced at any time; clicks with none set are ignored.
        doneButton.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doneButtonListener != null) {
                    doneButtonListener.onClick(v);
                }
            }
        });

        // Start, center and end colors, spread evenly from left to right.
        int[] gradientColors = new int[]{
                getResources().getColor(com.renvifen.dice.free.R.color.fragment_eoto_promo_divider_start),
                getResources().getColor(com.renvifen.dice.free.R.color.fragment_eoto_promo_divider_center),
                getResources().getColor(com.renvifen.dice.free.R.color.fragment_eoto_promo_divider_end)
        };

        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                gradientColors
        );

        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setDither(true);
        gd.setLevel(1000);

        divider.setImageDrawable(gd);
    }

    public void setTitle( int resId ) {
        title.setText(resId);
    }

    public void setTitle( String t ){
        title.setText(t);
    }

    public void setConciseText( int res ) {
        conciseText.setText(res);
    }

    public void setConciseText( CharSequence time ) {
        conciseText.setText(time);
    }

    /**
     * Returns the same layout that getView inflates; getView names the resource directly instead
     * of calling this.
     */
    public int getLayoutResId() {
        return com.renvifen.dice.free.R.layout.fragment_eoto_promo;
    }

    public int getLeftArrowResId() {
        return com.renvifen.dice.free.R.id.leftArrow;
    }

    public int getRightArrowResId() {
        return com.renvifen.dice.free.R.id.rightArrow;
    }

    public int getIndicatorResId() {
        return com.renvifen.dice.free.R.id.indicator;
    }

    public int getDoneButtonResId() {
        return com.renvifen.dice.free.R.id.doneButton;
    }

    public ImageView getIndicator() {
        return indicator;
    }

    /**
     * The added view fills the holder in both directions.
     */
    public void addHolderView( View v ) {
        contentHolder.addView(v, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    public void setDoneButtonListener( OnClickListener doneButtonListener ){
        this.doneButtonListener = doneButtonListener;
    }

    public TextView getConciseText() {
        return conciseText;
    }

    public void setDoneButtonText(int res){
        doneButton.setText(res);
    }

    public void setDoneButtonText(CharSequence text){
        doneButton.setText(text);
    }

    /**
     * Inflated with attachToRoot false: the parent only supplies layout params, and the caller
     * must add the returned view itself.
     */
    public static EotoPromoView getView(ViewGroup parent){
        return (EotoPromoView)LayoutInflater.from(parent.getContext()).inflate(com.renvifen.dice.free.R.layout.fragment_eoto_promo, parent, false);
    }

}
