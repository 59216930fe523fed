/*
 * Abstract vertical LinearLayout that inflates the season awards layout into itself from every
 * constructor. Once inflation from XML finishes, it binds the title, prize list and
 * all-tournaments button, then hands over to the subclass's setupView.
 */
package com.renvifen.core.achievements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.fontain.views.FontTextView;
import com.renvifen.dice.free.R;

public abstract class SeasonAwardsView extends LinearLayout {

    protected TextView btnAllTournaments;
    protected ViewGroup prizeList;
    protected FontTextView seasonTitle;

    public SeasonAwardsView(Context context) {
        super(context);
        init();
    }

    public SeasonAwardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeasonAwardsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SeasonAwardsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        this.setOrientation(VERTICAL);
        // Passing this as root attaches the layout's children directly to this view.
        View.inflate(getContext(), R.layout.season_awards_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        seasonTitle = (FontTextView) findViewById(R.id.season_title);
        prizeList = (ViewGroup)findViewById(R.id.unclaimed_tournament_prizes);
        // The field is typed TextView but the cast requires the view in the layout to be a
        // FontTextView.
        btnAllTournaments = (FontTextView) findViewById(R.id.btn_all_tournaments);

        setupView();
    }

    protected abstract void setupView();
}
