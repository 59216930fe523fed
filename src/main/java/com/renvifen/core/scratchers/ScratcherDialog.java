/*
 * A full-screen dialog fragment where the player scratches cards, relying on a delegate for the
 * scratcher count. Each onResume wires the views, registers on the application event bus and
 * either loads a card or shows the out-of-scratchers state. When the scratcher view reports a card
 * consumed, the dialog shows the result text and a bottom button. Depending on the count, that
 * button loads the next card or opens the purchase dialog. Loading a card waits for the result
 * text and the button to animate out before choosing an inventory item. Stopping the fragment
 * dismisses it, and the dismissal is passed to each added listener.
 */
package com.renvifen.core.scratchers;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.helpshift.Helpshift;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.help.HShift;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.inventory.interfaces.InventoryChangeEvent;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.scratchers.interfaces.ScratcherDialogDelegate;
import com.renvifen.core.scratchers.views.ScratcherImpl;
import com.renvifen.core.scratchers.views.ScratcherParticleSurfaceView;
import com.renvifen.core.util.Media;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScratcherDialog extends DialogFragment implements ScratcherImpl.OnConsumedListener {

    public static final String TAG = ScratcherDialog.class.getName() + "-tag";
    /**
     * Banner gradient colours, passed to the shader in the order GRAD_1, GRAD_2, GRAD_3, GRAD_4.
     */
    public static final int COLOR_GRAD_2 = Color.parseColor("#fffeba");
    public static final int COLOR_GRAD_1 = Color.parseColor("#fff500");
    public static final int COLOR_GRAD_3 = Color.parseColor("#ffec05");
    public static final int COLOR_GRAD_4 = Color.parseColor("#ff7d00");

    private GenericPurchasingManager cyderoPurchasingManager;
    private GenericPurchasingManager externalPurchasingManager;
    private ScratcherDialogDelegate delegate;
    private TextView scratcherCount;
    private ViewGroup winMomentGroup;
    private ViewGroup bottomButton;
    private TextView bottomButtonTextView;
    private TextView winMomentText1;
    private TextView winMomentText2;
    private TextView winMomentText3;
    private View scratcherHelpButton;
    private ScratcherParticleSurfaceView particleSurfaceView;
    private ScratcherImpl scratcher;
    /**
     * True until the first card is picked; that first pick prefers a stocked, non-empty scratcher
     * over a random one.
     */
    private boolean first = true;

    /**
     * Set on the bottom button when the count is zero; it opens the scratcher purchase dialog with
     * the external purchasing manager.
     */
    private View.OnClickListener getMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            ScratcherController.showScratcherPurchaseDialog(activity, externalPurchasingManager);
        }
    };

    /**
     * Set on the bottom button while the count is above zero.
     */
    private View.OnClickListener playAgainListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadNextScratcher();
        }
    };

    private View.OnClickListener helpListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onHelp();
        }
    };
    /**
     * Called in order of addition, after the fragment's own onDismiss.
     */
    private final List<DialogInterface.OnDismissListener> onDismissListeners = new ArrayList<DialogInterface.OnDismissListener>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied.
        return inflater.inflate(R.layout.dialog_scratcher, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a delegate no count can be read, so the dialog closes itself before touching any
        // view; state loss is allowed because this runs during resume.
        if (delegate == null)
            dismissAllowingStateLoss();
        else {

            // Banner
            TextView bannerText = (TextView) getView().findViewById(R.id.scratcher_banner_quantity);
            // The banner fills the phrase's max slot from the mutable max-prize setting.
            CharSequence text = Res.phrase(R.string.dialog_scratcher_win_up_to_x_bonus_rolls_excl).put("max", Settings.getMutableString(R.string.ab_scratcher_maxprize)).format();
            bannerText.setText(text);

            // A vertical gradient one text size tall: the top half is flat COLOR_GRAD_1, blending
            // through GRAD_2 at 0.6 and GRAD_3 at 0.7 to GRAD_4 at the bottom, which CLAMP extends
            // below.
            Shader textShader = new LinearGradient(0, 0, 0, bannerText.getTextSize(),
                    new int[]{COLOR_GRAD_1, COLOR_GRAD_2, COLOR_GRAD_3, COLOR_GRAD_4},
                    new float[]{0.5f, 0.6f, 0.7f, 1},
                    Shader.TileMode.CLAMP);
            bannerText.getPaint().setShader(textShader);

            // Scratcher
            scratcher = (ScratcherImpl) getView().findViewById(R.id.scratcher);
            scratcher.setOnConsumedListener(this);
            scratcher.setActivity(getActivity());
            bottomButton = (ViewGroup) getView().findViewById(R.id.bottomButtonGroup);
            bottomButtonTextView = (TextView) bottomButton.findViewById(R.id.text);
            scratcherCount = (TextView) getView().findViewById(R.id.scratcherCount);

            // Win text
            winMomentGroup = (ViewGroup) getView().findViewById(R.id.winMomentGroup);
            winMomentText1 = (TextView) winMomentGroup.findViewById(R.id.text1);
            winMomentText2 = (TextView) winMomentGroup.findViewById(R.id.text2);
            winMomentText3 = (TextView) winMomentGroup.findViewById(R.id.text3);

            // Help button and particles
            scratcherHelpButton = getView().findViewById(R.id.scratchersHelp);
            particleSurfaceView = (ScratcherParticleSurfaceView) getView().findViewById(R.id.particles);

            scratcherHelpButton.setOnClickListener(helpListener);

            // Registration lets onEventMainThread refresh the count on inventory changes; onPause
            // undoes it.
            Application.getEventBus().register(this);

            // Load the first scratcher, or show that there are none left
            int count = delegate.getScratcherCount();
            // With no scratchers, no card is loaded: the count turns the button into get-more and
            // the result area shows the out-of-scratchers text.
            if (count > 0)
                loadNextScratcher();
            else {
                setScratcherCount(count);
                animateButtonIn(null);
                winMomentGroup.setVisibility(View.VISIBLE);
                winMomentText1.setText(R.string.dialog_scratcher_oh_no);
                winMomentText2.setText(R.string.dialog_scratcher_out_of_scratchers);
                winMomentText3.setText(R.string.dialog_scratcher_get_more);
            }

            Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.SCRATCHERS));
        }
    }

    @Override
    public void onPause() {
        Application.getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        for (DialogInterface.OnDismissListener dismissListener : onDismissListeners)
            dismissListener.onDismiss(dialog);
    }

    @Override
    public void onStop() {
        // Leaving the foreground closes the dialog, allowing state loss because onStop can follow
        // state saving.
        dismissAllowingStateLoss();
        super.onStop();
    }

    /**
     * Called by the scratcher view when a card is finished, with the credited items, or null or
     * empty for a loss. The count and text update first; the result text slides in only after the
     * button animation ends, and sound and particles play only for a win.
     */
    @Override
    public void onConsumed(final List<StoreCommodity> creditedItems) {

        bottomButton.setVisibility(View.VISIBLE);
        setScratcherCount(delegate.getScratcherCount());
        setWinLoseText(creditedItems);

        animateButtonIn(new Animation.AnimationListener() {

            @Override public void onAnimationStart(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
                animateWinMomentIn(null);
                if (creditedItems != null && creditedItems.size() > 0) {
                    Media.play(R.raw.sfx_scratcher_reward, 100);
                    particleSurfaceView.play();
                }
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Refreshes the count, then chains steps: result text out, then button out, then the inventory
     * pick. Each out-animation calls its listener directly when its view is already hidden, so the
     * chain always reaches the pick.
     */
    private void loadNextScratcher() {

        setScratcherCount(delegate.getScratcherCount());

        animateWinMomentOut(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                animateButtonOut(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        List<InventoryLineItem> items = InventoryManager.getLineItemsForCategory(CommodityCategoryKey.Scratchers);
                        InventoryLineItem scratcher = null;
                        // The first pick takes the first line item, in inventory order, that has
                        // stock and is not the empty-scratcher key.
                        if (first)
                        {
                            scratcher = FP.find(new Predicate<InventoryLineItem>() {
                                            @Override
                                            public boolean apply(InventoryLineItem inventoryLineItem) {
                                                return !CommodityKey.EmptyScratcher.equals(inventoryLineItem.getCommodityKey()) && inventoryLineItem.getQuantity() > 0;
                                            }
                                        },
                                            items);
                        }

                        // Otherwise the list is shuffled in place and the last stocked item in
                        // shuffled order wins, which may be the empty scratcher. Example: shuffled
                        // [X:0, Y:2, Z:1] gives Z.
                        if (scratcher == null) {
                            Collections.shuffle(items);
                            for (InventoryLineItem item : items) {
                                if (item.getQuantity() > 0)
                                    scratcher = item;
                            }
                        }

                        // Cleared even when nothing was found, so later loads always take the
                        // random path; with no stocked item, the current card is left unchanged.
                        first = false;
                        if (scratcher != null)
                            ScratcherDialog.this.scratcher.setScratcher(scratcher);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void animateWinMomentIn(Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(Application.getContext(), R.anim.push_bottom_in);
        animation.setAnimationListener(listener);
        winMomentGroup.startAnimation(animation);
        winMomentGroup.setVisibility(View.VISIBLE);
    }

    /**
     * The listener is called directly when the group is not visible, so callers must pass a
     * non-null one. With fill-after off, the end frame is not kept, and the group is marked
     * invisible right after the animation starts.
     */
    private void animateWinMomentOut(Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(Application.getContext(), R.anim.push_bottom_out);
        animation.setFillEnabled(true);
        animation.setFillAfter(false);
        animation.setAnimationListener(listener);
        if (winMomentGroup.getVisibility() == View.VISIBLE)
            winMomentGroup.startAnimation(animation);
        else
            listener.onAnimationEnd(animation);
        winMomentGroup.setVisibility(View.INVISIBLE);
    }

    /**
     * The listener may be null here, since it is only attached to the animation.
     */
    private void animateButtonIn(Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(Application.getContext(), R.anim.push_bottom_in);
        animation.setAnimationListener(listener);
        bottomButton.startAnimation(animation);
        bottomButton.setVisibility(View.VISIBLE);
    }

    private void animateButtonOut(Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(Application.getContext(), R.anim.push_bottom_out);
        animation.setFillEnabled(true);
        animation.setFillAfter(false);
        animation.setAnimationListener(listener);
        if (bottomButton.getVisibility() == View.VISIBLE)
            bottomButton.startAnimation(animation);
        else
            listener.onAnimationEnd(animation);
        bottomButton.setVisibility(View.INVISIBLE);
    }

    private void setWinLoseText(List<StoreCommodity> creditedItems)
    {
        // Only the first credited item is described: its quantity text loses its existing spans,
        // then is enlarged 1.5 times, bolded and coloured before filling the prize slot, joined
        // with CAROT_BREAK.
        if (creditedItems != null && creditedItems.size() > 0) {
            winMomentText1.setText(R.string.congratulations_excl);
            StoreCommodity creditedItem = creditedItems.get(0);
            TitleSubtitle titleSubtitle = creditedItem.getQuantityText().clearSpans(true,true);
            titleSubtitle.applySpan(new RelativeSizeSpan(1.5f), null);
            titleSubtitle.applySpan(new StyleSpan(Typeface.BOLD), null);
            titleSubtitle.applySpan(new ForegroundColorSpan(Color.parseColor("#FFE632")), null);
            winMomentText2.setText(Res.phrase(R.string.dialog_scratcher_win_moment_win)
                    .put("prize", titleSubtitle.getText(TitleSubtitle.CAROT_BREAK))
                    .format());
        } else {
            winMomentText1.setText(R.string.try_again_excl);
            winMomentText2.setText(R.string.dialog_scratcher_win_moment_sorry);
        }
    }

    private void setScratcherCount(int count)
    {
        // The same button switches between play-again and get-more at count zero, so calling this
        // on every inventory change keeps its action in step with the count.
        scratcherCount.setText("" + count);
        if (count > 0) {
            bottomButton.setBackgroundResource(R.drawable.scratcher_button_tickets_play_again_states);
            bottomButton.setOnClickListener(playAgainListener);
            bottomButtonTextView.setText(R.string.play_again_excl);
        } else {
            bottomButton.setBackgroundResource(R.drawable.scratcher_button_tickets_get_more_states);
            bottomButton.setOnClickListener(getMoreListener);
            bottomButtonTextView.setText(R.string.get_more);
        }
    }

    private void onHelp() {
        Helpshift.showSingleFAQ(getActivity(), HShift.QUESTION_SCRATCHERS, HShift.getConfig());
    }

    /**
     * Called through the event bus only between onResume and onPause, and re-reads the count from
     * the delegate.
     */
    public void onEventMainThread(InventoryChangeEvent event) {
        setScratcherCount(delegate.getScratcherCount());
    }

    /**
     * The setters return this so they can be chained before the dialog is shown.
     */
    public ScratcherDialog setCyderoPurchasingManager(GenericPurchasingManager cyderoPurchasingManager) {
        this.cyderoPurchasingManager = cyderoPurchasingManager;
        return this;
    }

    public ScratcherDialog setExternalPurchasingManager(GenericPurchasingManager externalPurchasingManager) {
        this.externalPurchasingManager = externalPurchasingManager;
        return this;
    }

    public ScratcherDialog setDelegate(ScratcherDialogDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    /**
     * The list allows duplicates, so adding the same listener twice calls it twice on dismissal.
     */
    public ScratcherDialog addOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        onDismissListeners.add(onDismissListener);
        return this;
    }

}
