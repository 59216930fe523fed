/*
 * Dims the game screen with a shade that leaves chosen gameboard views cut out, and places a
 * centred message box, a scroll-finger image, bouncing arrows and text boxes over their target
 * views. shadeView adds or removes target views on the Mask the Shade draws. Arrows and text boxes
 * are created lazily and kept in maps keyed by their target view, so the scroll and global-layout
 * listeners can move each one when its target moves. Showing and hiding go through ensureVisible
 * and ensureHidden, which fade alpha over 400 ms and keep a running fade-out under the view's
 * R.id.animator tag so a later show can cancel it. setGameboard must be called before any method
 * that reads the gameboard, or the null field throws a NullPointerException.
 */
package com.renvifen.dice.game.gameboard.overlay;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.cydero.adapper.utils.SparseArrayUtils;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.mask.Mask;
import com.renvifen.core.util.mask.ViewPositionUtils;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.gameboard.enums.FooterButton;
import com.renvifen.dice.game.gameboard.enums.RowElement;
import com.renvifen.dice.game.tutorial.Shade;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Being a RelativeLayout, children without alignment rules are placed by their left and top
 * margins, which is how every anchored element below is positioned.
 */
public class GameboardOverlayImpl extends RelativeLayout implements GameboardOverlay {
    /**
     * Source of the footer, the score board and the reference view for text-box positions.
     */
    private GameBoard gameboard;

    /**
     * Full-size child added before all others, so it draws beneath the text, finger and arrows.
     */
    private Shade shade;

    private OverlayTextView mainText;

    /**
     * Centred image that starts GONE; only hideScrollFinger changes it here.
     */
    private ImageView scrollFinger;

    // <view, <isArrowUp, ImageView>>
    Map<View, Pair<Boolean /* isArrowUp */, ImageView>> arrows = new HashMap<>();

    /**
     * Each target view's left and right down-arrows, placed over its quarter and three-quarter
     * points.
     */
    Map<View, Pair<ImageView, ImageView>> pairArrows = new HashMap<>();

    /**
     * One bounce animator per arrow, so pointing at a target again cancels the old bounce instead
     * of running two infinite animators on the same translationY.
     */
    Map<ImageView, ValueAnimator> arrowAnimators = new HashMap<>();

    /**
     * Text boxes keyed by the view they point at; both tree listeners reposition every entry.
     */
    Map<View, OverlayTextView> textBoxes = new HashMap<>();

    /**
     * Highlight flag per FooterButton ordinal; the footer as a whole is shaded while any flag is
     * true.
     */
    SparseBooleanArray footerButtonShades = new SparseBooleanArray();

    /**
     * Views handed to shadeView with highlight true are added here; the shade is given this same
     * mask.
     */
    private Mask mask;

    public GameboardOverlayImpl(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        // Lets children draw outside their own bounds, such as an arrow shifted 15 pixels by its
        // bounce.
        setClipChildren(false);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        shade = new Shade(context);
        shade.setVisibility(GONE);
        mask = new Mask();
        shade.setMask(mask);
        addView(shade);

        // Inflated without a parent, so the cast below relies on addView having assigned this
        // layout's default RelativeLayout.LayoutParams.
        mainText = (OverlayTextView) LayoutInflater.from(context).inflate(R.layout.fragment_tutorial_text_middle, null);
        addView(mainText);
        RelativeLayout.LayoutParams params = (LayoutParams) mainText.getLayoutParams();
        params.addRule(CENTER_IN_PARENT, TRUE);
        mainText.setLayoutParams(params);
        mainText.setVisibility(GONE);
        // Bobs the message box 0 to 15 pixels and back, 900 ms each way, forever; it is started
        // once here and keeps running while the box is GONE.
        ValueAnimator va = ObjectAnimator.ofFloat(mainText, "translationY", 0, 15);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.setRepeatMode(ValueAnimator.REVERSE);
        va.setRepeatCount(ValueAnimator.INFINITE);
        va.setDuration(900);
        va.start();

        scrollFinger = new ImageView(getContext());
        scrollFinger.setImageResource(R.drawable.fragment_tutorial_scroll_finger);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(scrollFinger, params);
        scrollFinger.setVisibility(GONE);

        // On any scroll in the tree, moves every text box, every single arrow (up or down), and
        // both arrows of each pair to their targets' new positions, then redraws the shade so the
        // mask follows the scrolled views.
        getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                for (Map.Entry<View, OverlayTextView> entry : textBoxes.entrySet()) {
                    positionTextBox(entry.getKey(), entry.getValue());
                }

                for (Map.Entry<View, Pair<Boolean, ImageView>> entry : arrows.entrySet()) {
                    if (entry.getValue().first) {
                        positionArrowUp(entry.getKey(), entry.getValue().second);
                    } else {
                        positionArrow(entry.getKey(), entry.getValue().second);
                    }
                }

                for (Map.Entry<View, Pair<ImageView, ImageView>> entry : pairArrows.entrySet()) {
                    positionArrowLeft(entry.getKey(), entry.getValue().first);
                    positionArrowRight(entry.getKey(), entry.getValue().second);
                }

                shade.invalidate();

            }
        });

        // After each layout pass, anchored elements are moved to their targets' positions and the
        // shade redrawn; up arrows are placed only when pointed or scrolled.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                for (Map.Entry<View, OverlayTextView> entry : textBoxes.entrySet()) {
                    positionTextBox(entry.getKey(), entry.getValue());
                }

                // Only down-pointing arrows are repositioned on layout
                for (Map.Entry<View, Pair<Boolean, ImageView>> entry : arrows.entrySet()) {
                    if (!entry.getValue().first)
                        positionArrow(entry.getKey(), entry.getValue().second);
                }

                for (Map.Entry<View, Pair<ImageView, ImageView>> entry : pairArrows.entrySet()) {
                    positionArrowLeft(entry.getKey(), entry.getValue().first);
                    positionArrowRight(entry.getKey(), entry.getValue().second);
                }
                shade.invalidate();
            }
        });

    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public GameboardOverlayImpl setGameboard(final GameBoard gameboard) {
        this.gameboard = gameboard;
        return this;
    }

    @Override
    public void shadeView(final FooterButton button, final boolean highlight) {
        // Example: buttons A and B set true, then A set false, keeps the footer shaded because B
        // is still true; clearing B too removes the footer from the mask.
        footerButtonShades.put(button.ordinal(), highlight);
        boolean overallHighlight = false;
        for (Pair<Integer, Boolean> p : SparseArrayUtils.iterable(footerButtonShades)) {
            if (p.second) {
                overallHighlight = true;
            }
        }
        shadeView((View) gameboard.getFooter(), overallHighlight);
    }

    @Override
    public void shadeView(final DiceGame.ScoreTypes row, final RowElement element, boolean highlight, int gravity) {
        final View view = gameboard.getScoreBoard().getView(row, element);
        shadeView(view, highlight);
        if (highlight) {
            gameboard.getScoreBoard().scrollTo(row, gravity);
        }
    }

    /**
     * Same as above without any scrolling.
     */
    public void shadeView(final DiceGame.ScoreTypes row, final RowElement element, final boolean highlight) {
        final View view = gameboard.getScoreBoard().getView(row, element);
        shadeView(view, highlight);
    }

    @Override
    public void shadeView(boolean highlightScoreBoardUpperSection, boolean highlightScoreBoardLowerSection) {
        shadeView(highlightScoreBoardUpperSection, highlightScoreBoardLowerSection, null);
    }

    @Override
    public void shadeView(boolean highlightScoreBoardUpperSection, boolean highlightScoreBoardLowerSection, Animator.AnimatorListener onSmoothScrollComplete) {
        if (highlightScoreBoardUpperSection) {
            shadeView(gameboard.getScoreBoard().getScoreBoardUpperSectionHeaderView(), true);
            shadeView(gameboard.getScoreBoard().getScoreBoardUpperSectionSummaryView(), true);
            shadeView(DiceGame.ScoreTypes.ONES, RowElement.WHOLE_ROW, true);
            shadeView(DiceGame.ScoreTypes.TWOS, RowElement.WHOLE_ROW, true);
            shadeView(DiceGame.ScoreTypes.THREES, RowElement.WHOLE_ROW, true);
            shadeView(DiceGame.ScoreTypes.FOURS, RowElement.WHOLE_ROW, true);
            shadeView(DiceGame.ScoreTypes.FIVES, RowElement.WHOLE_ROW, true);
            shadeView(DiceGame.ScoreTypes.SIXES, RowElement.WHOLE_ROW, true);
            gameboard.getScoreBoard().scrollTo(DiceGame.ScoreTypes.ONES, Gravity.BOTTOM, onSmoothScrollComplete);
        }
        if (highlightScoreBoardLowerSection) {
            shadeView(gameboard.getScoreBoard().getScoreBoardLowerSectionHeaderView(), true);
            shadeView(gameboard.getScoreBoard().getScoreBoardLowerSectionSummaryView(), true);
            shadeView(DiceGame.ScoreTypes.LARGE_STRAIGHT, RowElement.WHOLE_ROW, true);
            shadeView(DiceGame.ScoreTypes.SMALL_STRAIGHT, RowElement.WHOLE_ROW, true);
            shadeView(DiceGame.ScoreTypes.FULL_HOUSE, RowElement.WHOLE_ROW, true);
            shadeView(DiceGame.ScoreTypes.KIND4, RowElement.WHOLE_ROW, true);
            shadeView(DiceGame.ScoreTypes.KIND3, RowElement.WHOLE_ROW, true);
            shadeView(DiceGame.ScoreTypes.KIND5, RowElement.WHOLE_ROW, true);
            shadeView(DiceGame.ScoreTypes.CHANCE, RowElement.WHOLE_ROW, true);
            gameboard.getScoreBoard().scrollTo(DiceGame.ScoreTypes.KIND5, Gravity.BOTTOM, onSmoothScrollComplete);
        }
    }

    @Override
    public void pointArrowUpAt(final FooterButton button, final boolean isPoint) {
        final View view = gameboard.getFooter().getButton(button);
        pointArrowUpAt(view, isPoint);
    }

    @Override
    public void pointPairArrowsAt(final FooterButton button, final boolean pointUp) {
        final View view = gameboard.getFooter().getButton(button);
        if (pointUp) {
            pointPairArrowsAt(view);
        } else {
            hidePairArrows(view);
        }
    }

    /**
     * Fades the box in if it is hidden or fading out, then replaces its text and button listener;
     * an image set by an earlier call is not cleared here.
     */
    public void showMainText(CharSequence text, View.OnClickListener clickListener) {
        ensureVisible(mainText);
        mainText.setText(text);
        mainText.setButtonOnClickListener(clickListener);
    }

    @Override
    public void showMainText(CharSequence text, int resourceId, View.OnClickListener clickListener) {
        showMainText(text, clickListener);
        mainText.setImageResId(resourceId);
    }

    @Override
    public void showMainText(CharSequence text, String imageUrl, View.OnClickListener clickListener) {
        showMainText(text, clickListener);
        mainText.setImageUrl(imageUrl);
    }


    /**
     * Acts when the view is not VISIBLE or still has a fade-out under its tag. A running fade-out
     * is cancelled and the fade-in then starts from whatever alpha the view has after the cancel,
     * not from 0. Fade-ins are never tagged, so a view already VISIBLE and fading in is left
     * alone.
     */
    private void ensureVisible(View view) {
        boolean currentlyAnimating = false;

        Animator currentAnimator = (Animator) view.getTag(R.id.animator);
        if ((currentAnimator != null || view.getVisibility() != View.VISIBLE)) {
            view.setVisibility(View.VISIBLE);
            if (currentAnimator != null) {
                Timber.d("Animator cancelled: %s", view.toString());
                currentAnimator.cancel();
                currentlyAnimating = true;
            }
            fadeIn(view, currentlyAnimating);
        }
    }

    /**
     * Only VISIBLE views fade; a view still fading out is VISIBLE, so a second call starts another
     * fade-out and its animator replaces the tag.
     */
    private void ensureHidden(View view) {
        if (view.getVisibility() == VISIBLE) {
            fadeOut(view);
        }
    }

    @Override
    public void hideMainText() {
        ensureHidden(mainText);
    }


    /**
     * Routes to pointing or hiding the single up-arrow for the view.
     */
    private void pointArrowUpAt(final View view, final boolean isPoint) {
        if (isPoint) {
            pointArrowUpAt(view);
        } else {
            hideArrow(view);
        }
    }

    @Override
    public void shadeView(final View view, final boolean highlight) {
        if (highlight) {
            ensureVisible(shade);
            mask.addMaskView(view);
            shade.invalidate();
        } else {
            mask.removeMaskView(view);
            shade.invalidate();
        }
    }

    /**
     * Without an ongoing fade the alpha runs 0 to 1 over 400 ms. No listener or tag is attached.
     */
    private void fadeIn(final View view, boolean currentlyAnimating) {
        view.setVisibility(View.VISIBLE);
        float fadeFromValue = 0f;
        if (currentlyAnimating) {
            fadeFromValue = view.getAlpha();
        }
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", fadeFromValue, 1);
        fadeIn.setDuration(400);
        fadeIn.start();
    }

    /**
     * Masks are cleared as the 400 ms fade starts, not when it ends.
     */
    @Override public void hideShade() {
        ensureHidden(shade);
        mask.clearMasks();
    }

    /**
     * On normal end the view goes GONE and its alpha is reset to 1, so a later plain
     * setVisibility(VISIBLE) shows it fully. On cancel only the tag is cleared, leaving visibility
     * and alpha to the caller. The tag is set before start so ensureVisible can find it.
     */
    private void fadeOut(final View view) {
        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0);
        fadeOut.setDuration(400);
        fadeOut.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTag(R.id.animator, null);
                view.setVisibility(View.GONE);
                view.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setTag(R.id.animator, null);
            }
        });
        view.setTag(R.id.animator, fadeOut);
        fadeOut.start();
    }

    @Override
    public void clearTextBoxes() {
        for (Map.Entry<View, OverlayTextView> entry : textBoxes.entrySet()) {
            ensureHidden(entry.getValue());
        }
    }

    @Override
    public void clearArrows() {
        for (Map.Entry<View, Pair<Boolean, ImageView>> entry : arrows.entrySet()) {
            ensureHidden(entry.getValue().second);
        }
    }

    @Override
    public void clearAllArrows() {
        for (Map.Entry<View, Pair<Boolean, ImageView>> entry : arrows.entrySet()) {
            ensureHidden(entry.getValue().second);
        }

        for (Map.Entry<View, Pair<ImageView, ImageView>> entry : pairArrows.entrySet()) {
            ensureHidden(entry.getValue().first);
            ensureHidden(entry.getValue().second);
        }

    }

    @Override
    public void shadeScreen() {
        ensureVisible(shade);
        mask.clearMasks();
        shade.invalidate();
    }

    /**
     * The copy constructor keeps only size and margins, so any earlier rules on the message box
     * are dropped before CENTER_IN_PARENT is added again.
     */
    @Override public void hideScrollFinger() {
        ensureHidden(scrollFinger);
        RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) mainText.getLayoutParams());
        newParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainText.setLayoutParams(newParams);
    }


    /**
     * Reuses the target's arrow if one exists; otherwise creates img_arrow, registers it as an up
     * arrow and fades it in from 0. The following ensureVisible then does nothing for a new arrow,
     * which is VISIBLE and untagged. The arrow's top edge is placed at the target's bottom and its
     * bounce restarted.
     */
    private void pointArrowUpAt(final View view) {
        ImageView arrow = null;
        if(arrows.get(view) != null) {
            arrow = arrows.get(view).second;
        }
        if (arrow == null) {
            arrow = new ImageView(getContext());
            arrow.setImageResource(R.drawable.img_arrow);
            addView(arrow);
            arrows.put(view, Pair.create(true, arrow));
            fadeIn(arrow,false);
        }

        ensureVisible(arrow);

        positionArrowUp(view, arrow);

        ValueAnimator previous = arrowAnimators.get(arrow);
        if (previous != null) {
            previous.cancel();
        }
        final ValueAnimator va = ObjectAnimator.ofFloat(arrow, "translationY", 0, 15);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.setRepeatMode(ValueAnimator.REVERSE);
        va.setRepeatCount(ValueAnimator.INFINITE);
        va.setDuration(900);
        va.start();
        arrowAnimators.put(arrow, va);
    }

    /**
     * The local named arrows hides the field of the same name and holds this target's pair. New
     * pairs are faded in from 0, then each arrow is placed and its bounce restarted.
     */
    private void pointPairArrowsAt(View view) {
        Pair<ImageView, ImageView> arrows = pairArrows.get(view);
        if (arrows == null) {
            ImageView arrow1 = new ImageView(getContext());
            ImageView arrow2 = new ImageView(getContext());
            arrow1.setImageResource(R.drawable.img_arrow_down);
            arrow2.setImageResource(R.drawable.img_arrow_down);
            addView(arrow1);
            addView(arrow2);
            arrows = Pair.create(arrow1, arrow2);
            pairArrows.put(view, arrows);
            fadeIn(arrow1, false);
            fadeIn(arrow2, false);
        }

        positionAndAnimateArrow(view, arrows.first, true);
        positionAndAnimateArrow(view, arrows.second, false);
    }

    /**
     * Same 0 to 15 pixel, 900 ms reverse bounce as the single arrow, replacing any earlier one for
     * this arrow.
     */
    private void positionAndAnimateArrow(View view, ImageView arrow, boolean isLeft) {
        ensureVisible(arrow);

        if (isLeft) {
            positionArrowLeft(view, arrow);
        } else {
            positionArrowRight(view, arrow);
        }

        ValueAnimator previous = arrowAnimators.get(arrow);
        if (previous != null) {
            previous.cancel();
        }
        final ValueAnimator va = ObjectAnimator.ofFloat(arrow, "translationY", 0, 15);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.setRepeatMode(ValueAnimator.REVERSE);
        va.setRepeatCount(ValueAnimator.INFINITE);
        va.setDuration(900);
        va.start();
        arrowAnimators.put(arrow, va);
    }

    /**
     * Does nothing when the view never had a single arrow.
     */
    private void hideArrow(View view) {
        ImageView arrow = null;
        if (arrows.get(view) != null) {
            arrow = arrows.get(view).second;
        }

        if (arrow != null) {
            ensureHidden(arrow);
        }
    }

    /**
     * Does nothing when the view never had a pair of arrows.
     */
    private void hidePairArrows(View view) {
        Pair<ImageView, ImageView> arrows = pairArrows.get(view);
        if (arrows != null) {
            ensureHidden(arrows.first);
            ensureHidden(arrows.second);
        }
    }

    /**
     * Places the box above the target with its pointer over the target's centre. Copying the
     * params through MarginLayoutParams drops the rule set by an earlier call, so a box that moves
     * from left to right alignment does not keep ALIGN_PARENT_LEFT.
     */
    private void positionTextBox(View view, OverlayTextView textBox) {
        Rect position = ViewPositionUtils.getViewPositionInSibling(view, this, gameboard);
        LayoutParams params = (LayoutParams) textBox.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else {
            params = new LayoutParams((ViewGroup.MarginLayoutParams) params);
        }
        int leftMargin = 0;
        int rightMargin = 0;
        int bottomMargin = 0;

        Rect bounds = null;
        switch (getAlignment(view, this)) {
            // The box may span from the target's left edge to the overlay's right edge and from
            // the top down to the target. Example: target left 100, width 80, pointer offset 50
            // gives leftMargin 140 - 50 = 90; a negative result is clamped to 0.
            case left:
                params.addRule(ALIGN_PARENT_LEFT);
                bounds = new Rect(position.left, 0, getWidth(), position.top);
                textBox.setBackgroundResource(R.drawable.fragment_tutorial_textbox_left);
                textBox.measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.AT_MOST));
                leftMargin = Math.max((position.left + position.width() / 2) - getPointerOffset(textBox), 0);
                break;
            // Example: overlay width 1080, target right 1000, width 80, pointer offset 50 gives
            // rightMargin 80 + 40 - 50 = 70, measured from the overlay's right edge.
            case right:
                params.addRule(ALIGN_PARENT_RIGHT);
                bounds = new Rect(0, 0, position.right, position.top);
                textBox.setBackgroundResource(R.drawable.fragment_tutorial_textbox_right);
                textBox.measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.AT_MOST));
                rightMargin = Math.max((getWidth() - position.right) + position.width() / 2 - getPointerOffset(textBox), 0);
                break;
            case center:
                params.addRule(CENTER_HORIZONTAL);
                bounds = new Rect(0, 0, getWidth(), position.top);
                textBox.setBackgroundResource(R.drawable.fragment_tutorial_textbox_center);
                textBox.measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.AT_MOST));
                break;
        }

        // Despite its name this value is passed as the top margin, so the box's bottom edge lands
        // on the target's top. Example: target top 500, measured height 120 gives 380. The AT_MOST
        // height of position.top keeps it from going negative when the box honours the spec.
        bottomMargin = position.top - textBox.getMeasuredHeight();
        params.setMargins(leftMargin, bottomMargin, rightMargin, 0);
        params.width = textBox.getMeasuredWidth();
        params.height = textBox.getMeasuredHeight();

        textBox.setLayoutParams(params);
    }

    /**
     * Distance from the box's aligned edge to the point placed over the target's centre: half the
     * background's intrinsic width plus a sixth of the stretch beyond it. Example: intrinsic 100,
     * measured 400 gives 50 + 300 / 6 = 100. It needs the background set and the box measured
     * first, which positionTextBox does.
     */
    private int getPointerOffset(OverlayTextView textBox) {
        int edgeToPointer = textBox.getBackground().getIntrinsicWidth() / 2;
        int addedStretch = (textBox.getMeasuredWidth() - textBox.getBackground().getIntrinsicWidth()) / 6;
        return edgeToPointer + addedStretch;
    }

    /**
     * Centres the arrow on the target and puts its bottom edge at the target's top. Example:
     * target left 200, width 100, top 700 with a 40 by 60 drawable gives margins 230 and 640.
     */
    private void positionArrow(View view, ImageView arrow) {
        Rect position = ViewPositionUtils.getViewPositionInSibling(view, this);
        LayoutParams params = (LayoutParams) arrow.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        params.setMargins(position.left + position.width() / 2 - (arrow.getDrawable().getIntrinsicWidth() / 2), position.top - arrow.getDrawable().getIntrinsicHeight(), 0, 0);
        arrow.setLayoutParams(params);
    }

    /**
     * Centres the arrow on the target and puts its top edge at the target's bottom.
     */
    private void positionArrowUp(View view, ImageView arrow) {
        Rect position = ViewPositionUtils.getViewPositionInSibling(view, this);
        LayoutParams params = (LayoutParams) arrow.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        params.setMargins(position.left + position.width() / 2 - (arrow.getDrawable().getIntrinsicWidth() / 2), position.bottom, 0, 0);
        arrow.setLayoutParams(params);
    }

    /**
     * Centres the arrow over the target's quarter point and lifts it 10 dp above the target's top.
     * Example: left 0, width 200, drawable width 40 gives a left margin of 50 - 20 = 30.
     */
    private void positionArrowLeft(View view, ImageView arrow) {
        Rect position = ViewPositionUtils.getViewPositionInSibling(view, this);
        LayoutParams params = (LayoutParams) arrow.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        params.setMargins(position.left + position.width() / 4 - (arrow.getDrawable().getIntrinsicWidth() / 2), position.top - arrow.getDrawable().getIntrinsicHeight() - Utils.pixelsFromDp(10), 0, 0);
        arrow.setLayoutParams(params);
    }

    /**
     * Same as the left arrow at the three-quarter point; the width is multiplied by 3 before
     * dividing, so integer division loses less.
     */
    private void positionArrowRight(View view, ImageView arrow) {
        Rect position = ViewPositionUtils.getViewPositionInSibling(view, this);
        LayoutParams params = (LayoutParams) arrow.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        params.setMargins(position.left + 3 * position.width() / 4 - (arrow.getDrawable().getIntrinsicWidth() / 2), position.top - arrow.getDrawable().getIntrinsicHeight() - Utils.pixelsFromDp(10), 0, 0);
        arrow.setLayoutParams(params);
    }


    /**
     * Splits the overlay into bands by the target's centre: under 40 percent of the width is left,
     * over 60 percent is right, otherwise centre. Example with width 1000: centre 350 is left, 650
     * is right, 500 is centre.
     */
    private Alignment getAlignment(View view, GameboardOverlayImpl board) {
        Rect position = ViewPositionUtils.getViewPositionInSibling(view, board);
        int centerX = position.left + view.getWidth() / 2;
        if (centerX < 0.4f * board.getWidth()) {
            return Alignment.left;
        } else if (centerX > 0.6f * board.getWidth()) {
            return Alignment.right;
        }

        return Alignment.center;
    }

    /**
     * Which side a text box is aligned to, and so which background it uses.
     */
    private enum Alignment {
        left,
        center,
        right
    }


}
