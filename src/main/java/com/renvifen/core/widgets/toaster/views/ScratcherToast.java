/*
 * Builds the toast that tells the player how many scratchers they earned. The constructor inflates
 * the scratcher layout and keeps the context and count; setupToast then wires the clicks and fills
 * the texts. The Toaster drives it through getInAnimator and getOutAnimator. The in animation
 * slides the title and subtitle in, then fades in the image, the count and the dismiss button.
 */
package com.renvifen.core.widgets.toaster.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.cydero.fontain.views.FontTextView;
import com.renvifen.core.Res;
import com.renvifen.core.scratchers.Scratchers;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.widgets.toaster.Toast;
import com.renvifen.core.widgets.toaster.Toaster;
import com.renvifen.dice.free.R;

import java.util.concurrent.TimeUnit;

public class ScratcherToast extends Toast {

    public static final long SLIDE_ANIMATION_DURATION = TimeUnit.MILLISECONDS.toMillis(400);
    private View dismissButton;
    private FontTextView scratcherTitle;
    private FontTextView scratcherSubtitle;
    private TextView scratcherCountTextView;
    private final View scratcherImage;
    private int scratcherCount;
    /**
     * Kept so that a tap on the toast can reach the hosting activity.
     */
    private final Context context;

    /**
     * @param context should be a BaseActivity in order to launch scratchers when clicking the toast
     */
    public ScratcherToast(int scratcherCount, Context context) {
        super(inflateView(context));
        this.context = context;
        View root = getView();
        dismissButton = root.findViewById(R.id.dismiss);
        scratcherTitle = (FontTextView) root.findViewById(R.id.toast_scratcher_title);
        scratcherSubtitle = (FontTextView) root.findViewById(R.id.toast_scratcher_subtitle);
        scratcherCountTextView = (TextView) root.findViewById(R.id.toast_scratcher_count);
        scratcherImage = root.findViewById(R.id.toast_scratcher_image);
        this.scratcherCount = scratcherCount;
        setupToast();
    }

    private void setupToast() {

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Tapping anywhere on the toast opens scratchers through the activity's purchasing manager
        // with the "PVP" argument; if the context is not a BaseActivity, the tap does nothing.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity)
                            context;
                    Scratchers.getAndShow(activity, activity.getPurchasingManager(), "PVP", false, null);
                }
            }
        });

        scratcherTitle.setText(Res.getString(R.string.toast_scratcher_earned));
        scratcherSubtitle.setText(Res.getString(R.string.toast_scratcher_claim));
        // String.valueOf renders the count as it is, e.g. 3 becomes "3".
        scratcherCountTextView.setText(String.valueOf(scratcherCount));

    }

    private static View inflateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.toast_scratcher_earned, null);
    }

    @Override
    public Animator getOutAnimator(Toaster toaster) {
        // Slides the whole toast from 0 to minus the container's width, leaving through the left
        // edge.
        return ObjectAnimator.ofFloat(getView(), View.TRANSLATION_X, 0, -toaster.getViewGroup().getWidth());
    }

    @Override
    public Animator getInAnimator(Toaster toaster) {
        // Both text views start one container width to the right and settle at 0.
        ObjectAnimator scratcherTitleSlider = ObjectAnimator.ofFloat(scratcherTitle, View.TRANSLATION_X, toaster.getViewGroup().getWidth(), 0);
        scratcherTitleSlider.setInterpolator(new LinearInterpolator());
        ObjectAnimator scratcherSubTitleSlider = ObjectAnimator.ofFloat(scratcherSubtitle, View.TRANSLATION_X, toaster.getViewGroup().getWidth(), 0);
        scratcherSubTitleSlider.setInterpolator(new LinearInterpolator());
        ObjectAnimator scratcherImageFadeIn = ObjectAnimator.ofFloat(scratcherImage, View.ALPHA, 0f, 1f);
        scratcherImageFadeIn.setInterpolator(new LinearInterpolator());
        ObjectAnimator scratcherCountTextViewFadeIn = ObjectAnimator.ofFloat(scratcherCountTextView, View.ALPHA, 0f, 1f);
        scratcherCountTextViewFadeIn.setInterpolator(new LinearInterpolator());
        // Zeroed up front because the fades only apply their start value once they begin, which is
        // after the slide.
        scratcherCountTextView.setAlpha(0f);
        scratcherImage.setAlpha(0f);
        dismissButton.setAlpha(0f);
        Animator dismissButtonIn = ObjectAnimator.ofFloat(dismissButton, View.ALPHA, 0f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scratcherTitleSlider, scratcherSubTitleSlider);
        // AnimatorSet merges these calls into one graph: the count fade starts after the subtitle
        // slide, and the second playTogether makes the dismiss and image fades start with it. With
        // 400 ms applied to every child, the slides run from 0 to 400 ms and the three fades from
        // 400 to 800 ms.
        set.play(scratcherCountTextViewFadeIn).after(scratcherSubTitleSlider);
        set.playTogether(scratcherCountTextViewFadeIn, dismissButtonIn, scratcherImageFadeIn);
        set.setDuration(SLIDE_ANIMATION_DURATION);
        return set;
    }
}
