/*
 * Abstract base for a season summary panel with a header, three stat slots (image, type and
 * quantity), two dividers and a pair of buttons. Every constructor calls init, which inflates the
 * layout, binds views, sets up the buttons from subclass hooks, binds the stat slots and finally
 * calls setContent. These hooks run inside the superclass constructor, so subclass implementations
 * run before the subclass's own fields are initialised.
 */
package com.renvifen.core.lobby.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.dice.free.R;

public abstract class SeasonSummaryView extends LinearLayout {
    protected RelativeLayout mainContainer;
    private LinearLayout summaryContainer;
    private LinearLayout buttonContainer;
    private TextView leftButton;
    private TextView rightButton;
    protected LinearLayout headerView;

    protected LinearLayout seasonSummaryContainer;


    protected ImageView stat1Image;
    protected TextView stat1Type;
    protected TextView stat1Qty;

    protected ImageView stat2Image;
    protected TextView stat2Type;
    protected TextView stat2Qty;

    protected ImageView stat3Image;
    protected TextView stat3Type;
    protected TextView stat3Qty;


    protected View divider1;
    protected View divider2;


    public SeasonSummaryView(Context context) {
        super(context);
        init();
    }

    public SeasonSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
   }

    public SeasonSummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
   }

    protected void init() {
        inflate(getContext(), R.layout.season_summary, this);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mainContainer = (RelativeLayout) findViewById(R.id.main_container);
        seasonSummaryContainer = (LinearLayout) findViewById(R.id.season_summary_container);
        summaryContainer = (LinearLayout) findViewById(R.id.summary_container);
        buttonContainer = (LinearLayout) findViewById(R.id.button_container);
        headerView = (LinearLayout) findViewById(R.id.summary_header);
        leftButton = (TextView) buttonContainer.findViewById(R.id.leftButton);
        rightButton = (TextView) buttonContainer.findViewById(R.id.rightButton);
        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);


        // Order matters: setContent runs last so that the stat fields and containers it may fill
        // are already bound.
        initButtons();
        initSummaryContainer();
        setContent();
    }

    /**
     * Overridable string resource id for the header, defaulting to the summary title.
     */
    protected int getHeaderText(){
        return R.string.my_summary;
    }

    protected abstract void setContent();

    /**
     * Labels come from the resource id hooks. A button whose listener hook returns null is
     * disabled rather than wired, so it stays in the layout but does nothing.
     */
    protected void initButtons () {
        leftButton.setText(getLeftButtonText());
        rightButton.setText(getRightButtonText());

        final OnClickListener leftButtonClickListener = getLeftButtonClickListener();

        if(leftButtonClickListener != null){
            leftButton.setOnClickListener(leftButtonClickListener);
        } else{
            leftButton.setEnabled(false);
        }

        final OnClickListener rightButtonClickListener = getRightButtonClickListener();

        if(rightButtonClickListener != null){
            rightButton.setOnClickListener(rightButtonClickListener);
        } else{
            rightButton.setEnabled(false);
        }
    }

    private void initSummaryContainer() {
        // The three stat slots share the same child ids, so each child lookup is scoped to its own
        // slot view. Searching the whole container would only find the first slot's children.
        View stat1 = summaryContainer.findViewById(R.id.summary_stat1);
        View stat2 = summaryContainer.findViewById(R.id.summary_stat2);
        View stat3 = summaryContainer.findViewById(R.id.summary_stat3);


        stat1Image = (ImageView) stat1.findViewById(R.id.summary_stat_image);
        stat2Image = (ImageView) stat2.findViewById(R.id.summary_stat_image);
        stat3Image = (ImageView) stat3.findViewById(R.id.summary_stat_image);

        stat1Qty = (TextView)stat1.findViewById(R.id.summary_stat_subtitleQuantity);
        stat2Qty = (TextView)stat2.findViewById(R.id.summary_stat_subtitleQuantity);
        stat3Qty = (TextView)stat3.findViewById(R.id.summary_stat_subtitleQuantity);

        stat1Type = (TextView)stat1.findViewById(R.id.summary_stat_subtitleType);
        stat2Type = (TextView)stat2.findViewById(R.id.summary_stat_subtitleType);
        stat3Type = (TextView)stat3.findViewById(R.id.summary_stat_subtitleType);
    }

    /**
     * Subclass hooks called from initButtons during construction. Returning null disables the
     * matching button.
     */
    protected abstract OnClickListener getLeftButtonClickListener();

    protected abstract OnClickListener getRightButtonClickListener();

    /**
     * Default label resource ids; override them to relabel the buttons.
     */
    protected int getLeftButtonText(){
        return R.string.leaderboards;
    }

    protected int getRightButtonText(){
        return R.string.claim_prizes;
    }

    /**
     * Exposes the right button so callers can change its state after construction.
     */
    public TextView getRightButton(){
        return rightButton;
    }
}
