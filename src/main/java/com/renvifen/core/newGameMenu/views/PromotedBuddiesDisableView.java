/*
 * Layout holding an OK button and a settings button, with setters that attach caller-supplied
 * click listeners. The buttons are bound in onFinishInflate, so the setters must be called only
 * after inflation. What each button does is left to the caller.
 */
package com.renvifen.core.newGameMenu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cydero.fontain.views.FontButton;
import com.renvifen.dice.free.R;

public class PromotedBuddiesDisableView extends LinearLayout {
    private Button buttonOk;
    private Button buttonSettings;

    public PromotedBuddiesDisableView(Context context) {
        super(context);
    }

    public PromotedBuddiesDisableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PromotedBuddiesDisableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Cast to FontButton but stored as Button, since only setOnClickListener is used.
        buttonOk = (FontButton)findViewById(R.id.buttonOk);
        buttonSettings = (FontButton)findViewById(R.id.buttonSettings);
    }

    public void setButtonOkOnClickListener(View.OnClickListener l) {
        buttonOk.setOnClickListener(l);
    }

    public void setButtonSettingsOnClickListener(View.OnClickListener l) {
        buttonSettings.setOnClickListener(l);
    }
}
