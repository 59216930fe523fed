/*
 * Builds and animates a toast that announces a vanity item unlocked by an achievement. The
 * constructor inflates the layout and finds the dismiss button, name text and image. It then wires
 * their click handlers and fills the text and image from the achievement's primary reward for the
 * given domain. A Toaster later asks for the in and out animators: the in animator slides the name
 * in from the right, then pops the image and fades in the dismiss button. The out animator slides
 * the whole toast off to the left. The fill step and the in animator use the same fields, so both
 * rely on the constructor having looked the views up first.
 */
package com.renvifen.core.widgets.toaster.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.widgets.toaster.Toast;
import com.renvifen.core.widgets.toaster.Toaster;
import com.renvifen.dice.free.R;

import java.util.concurrent.TimeUnit;

public class VanityItemUnlockedToast extends Toast {
    /**
     * Converting milliseconds to milliseconds leaves the value at 400, the length of each
     * in-animation step.
     */
    public static final long SLIDE_ANIMATION_DURATION = TimeUnit.MILLISECONDS.toMillis(400);
    protected View dismissButton;
    protected TextView vanityItemName;
    protected ImageView vanityItemImage;

    /**
     * The three views must be found before setAchievement runs, since that method writes into
     * vanityItemName and vanityItemImage.
     */
    public VanityItemUnlockedToast(final AchievementWithProgressDto achievement, final VanityDomain vanityDomain, Context context) {
        super(inflateView(context));

        final View view = getView();
        dismissButton = view.findViewById(R.id.dismiss);
        vanityItemName = (TextView) view.findViewById(R.id.custom_item_unlocked);
        vanityItemImage = (ImageView) view.findViewById(R.id.vanity_item_image);

        // Tapping the name or image opens the achievements screen at page index 1 for dice and 0
        // for frames; for any other domain the tap does nothing.
        View.OnClickListener tournamentEnergyInterceptor = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vanityDomain.equals(VanityDomain.VanityDice)) {
                    view.getContext().startActivity(
                            new Intents.Builder("achievements.VIEW").toIntent().putExtra("pageIndex", 1));
                } else if (vanityDomain.equals(VanityDomain.VanityFrames)){
                    view.getContext().startActivity(
                            new Intents.Builder("achievements.VIEW").toIntent().putExtra("pageIndex", 0));
                }
            }
        };
        vanityItemName.setOnClickListener(tournamentEnergyInterceptor);
        vanityItemImage.setOnClickListener(tournamentEnergyInterceptor);
        // Only this button calls dismiss(); taps on the name or image navigate without closing the
        // toast.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setAchievement(achievement, vanityDomain);
    }

    /**
     * Reads the reward's commodity key, looks the item up among the domain's vanity items, then
     * sets the picture and the styled text. If the achievement, its primary reward or the reward's
     * key is null, dismiss() is called and neither view is filled.
     */
    private void setAchievement(AchievementWithProgressDto achievement, VanityDomain vanityDomain){

        CommodityKey commodityKey = null;
        if (achievement != null && achievement.getPrimaryReward() != null){
            commodityKey = achievement.getPrimaryReward().getCommodityKey();
        }

        if (commodityKey == null){
            dismiss();
        }
        else{
            // The item is found by the reward key within the domain's map, and the content record
            // is then fetched by the item's own commodity key.
            final VanityItem vanityItem = VanityItemManager.getInstance().getAllVanityItems(vanityDomain).get(commodityKey);
            final ContentDto contentDto = Content.getContentDto(ContentType.VanityItems, vanityItem.getCommodityKey());
            if (contentDto != null){
                // Picasso loads the large thumbnail into the image view asynchronously; without a
                // content record a domain-specific empty drawable is shown, and any other domain
                // keeps the image as inflated.
                Picasso.with(getView().getContext()).load(contentDto.getThumbnailLargeUrl()).into(vanityItemImage);
            } else {
                if (vanityDomain.equals(VanityDomain.VanityDice)) {
                    vanityItemImage.setImageResource(R.drawable.vanity_dice_empty);
                }
                else if (vanityDomain.equals(VanityDomain.VanityFrames)){
                    vanityItemImage.setImageResource(R.drawable.vanity_frame_empty);
                }
            }

            // Dice text pairs the unlocked heading with the item name and, on a new line, the
            // achievement description; the heading is bold and scaled 1.1, the second part scaled
            // 0.7.
            if (vanityDomain.equals(VanityDomain.VanityDice)) {
                vanityItemName.setText(new TitleSubtitle(Res.getString(R.string.vanity_dice_unlocked),vanityItem.getName() + "\n" + achievement.getDescription())
                        .applySpan(new StyleSpan(Typeface.BOLD), null)
                        .applySpan(new RelativeSizeSpan(1.1f), new RelativeSizeSpan(0.7f))
                        .getText());
            }
            else if (vanityDomain.equals(VanityDomain.VanityFrames)){
                // Frames text nests one TitleSubtitle inside another: the inner one scales the
                // name to 0.7 and the description to 0.5 and colours the description. Its styled
                // text then becomes the second part of the outer one, whose heading is bold and
                // scaled 1.1.
                vanityItemName.setText(new TitleSubtitle(Res.getString(R.string.vanity_frame_unlocked),
                        new TitleSubtitle(vanityItem.getName(), achievement.getDescription())
                                .applySpan(new RelativeSizeSpan(0.7f), new RelativeSizeSpan(0.5f))
                                .applySpan(null, new ForegroundColorSpan(Res.getColor(R.color.vanity_toast_achievement_description)))
                                .getText())
                        .applySpan(new StyleSpan(Typeface.BOLD), null)
                        .applySpan(new RelativeSizeSpan(1.1f), null)
                        .getText());
            }
        }
    }

    /**
     * Static because it runs inside the super(...) call, before the instance exists; inflating
     * with a null parent returns the layout root unattached to any container.
     */
    private static View inflateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.toast_vanity_item, null);
    }

    @Override
    public Animator getOutAnimator(Toaster toaster) {
        // Moves the whole toast left by the width of the toaster's container, so it ends just past
        // the left edge; no duration is set here.
        return ObjectAnimator.ofFloat(getView(), View.TRANSLATION_X, 0, -toaster.getViewGroup().getWidth());
    }

    @Override
    public Animator getInAnimator(Toaster toaster) {
        // Both scale animations start at 0 with an overshoot interpolator, so the image grows
        // slightly past full size before settling at 1.
        ObjectAnimator vanityDiceImageScaleXAnimator = ObjectAnimator.ofFloat(vanityItemImage, View.SCALE_X, 0, 1);
        vanityDiceImageScaleXAnimator.setDuration(SLIDE_ANIMATION_DURATION);
        vanityDiceImageScaleXAnimator.setInterpolator(new OvershootInterpolator());

        ObjectAnimator vanityDiceImageScaleYAnimator = ObjectAnimator.ofFloat(vanityItemImage, View.SCALE_Y, 0, 1);
        vanityDiceImageScaleYAnimator.setDuration(SLIDE_ANIMATION_DURATION);
        vanityDiceImageScaleYAnimator.setInterpolator(new OvershootInterpolator());

        ObjectAnimator dismissFadeIn = ObjectAnimator.ofFloat(dismissButton, View.ALPHA, 0, 1);
        dismissFadeIn.setDuration(SLIDE_ANIMATION_DURATION);

        // The name starts one container width to the right and moves at constant speed to its
        // laid-out position.
        ObjectAnimator vanityDiceNameRightIn = ObjectAnimator.ofFloat(vanityItemName, View.TRANSLATION_X, toaster.getViewGroup().getWidth(), 0);
        vanityDiceNameRightIn.setDuration(SLIDE_ANIMATION_DURATION);
        vanityDiceNameRightIn.setInterpolator(new LinearInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(vanityDiceNameRightIn);

        AnimatorSet moreAnimationsSet = new AnimatorSet();
        moreAnimationsSet.playTogether(vanityDiceImageScaleXAnimator, vanityDiceImageScaleYAnimator, dismissFadeIn);

        // The name slide plays first; the two image scales and the dismiss fade start together
        // only after it ends.
        animatorSet.play(moreAnimationsSet).after(vanityDiceNameRightIn);
        // Setting the set's duration gives each child animation 400 ms, so the in animation lasts
        // about 800 ms: 400 for the slide, then 400 for the parallel group.
        animatorSet.setDuration(SLIDE_ANIMATION_DURATION);
        return animatorSet;
    }

}
