/*
 * Abstract stats row that shows two opposing bars, each with a text label, plus a title and a
 * date. Subclasses must assign the bar and text fields in initialize(). Every setter here uses
 * those fields directly, so calling one before they are assigned throws a NullPointerException.
 */
package com.renvifen.core.stats.ui.views.pvpstats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.stats.widgets.Bar;

/**
 * View class for displaying the different bars in PVP Stats
 */
abstract public class PVPStatsBarsItem extends LinearLayout  {

    protected Bar leftBar;
    protected Bar rightBar;

    protected TextView leftLabel;
    protected TextView rightLabel;
    protected TextView statTitle;
    protected TextView statDate;

    public PVPStatsBarsItem(Context c){
        super(c);
    }

    public PVPStatsBarsItem(Context c, AttributeSet attrs){
        super(c, attrs);
    }

    public PVPStatsBarsItem(Context c, AttributeSet attrs, int defStyle){
        super(c, attrs, defStyle);
    }

  

    /**
     * Contract: assign all six view fields declared above.
     */
    protected abstract  void initialize();

    public void setLeftText(String left){
        leftLabel.setText(left);
    }

    public void setRightText(String right){
        rightLabel.setText(right);
    }


    public void setLeftValue(int lValue){
        leftBar.setValue(lValue);
    }

    public void setRightValue(int rValue){
        rightBar.setValue(rValue);
    }

    /**
     * Both bars share one maximum, so their values are drawn on the same scale.
     */
    public void setMaximumValue(int value){
        leftBar.setMax(value);
        rightBar.setMax(value);
    }

    public void setTitle(String title){
        // Each call makes the view visible, even for an empty string, so a title the subclass hid
        // reappears once it is set.
        statTitle.setVisibility(View.VISIBLE);
        statTitle.setText(title);
    }


    public void setDate(String date) {
        statDate.setVisibility(View.VISIBLE);
        statDate.setText(date);
    }
}
