/*
 * Builds an in-game toast announcing a community event prize. The constructor inflates the
 * achievement layout, wires the click handlers and an attach-state listener, then fills the
 * headline and prize count from the event and prize. The Toaster drives it through getInAnimator
 * and getOutAnimator. The in animation creates two endless flare rotations and keeps them in
 * shared fields; the attach listener cancels them on detach and restarts them on reattach, and
 * both fields stay null until the fade stage first starts.
 */
package com.renvifen.core.widgets.toaster.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.community.fragments.CommunityEventFragment;
import com.renvifen.core.community.models.CommunityEvent;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.inventory.InlineIconContent;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.core.widgets.toaster.Toast;
import com.renvifen.core.widgets.toaster.Toaster;
import com.renvifen.dice.free.R;

import java.util.concurrent.TimeUnit;

public class EventCurrencyEarnedToast extends Toast {

  /**
   * Both evaluate to plain milliseconds: 400 for each stage of the in animation, and 9000 for one
   * full flare turn.
   */
  public static final long SLIDE_ANIMATION_DURATION = TimeUnit.MILLISECONDS.toMillis(400);
  public static final long ROTATION_DURATION = TimeUnit.SECONDS.toMillis(9);
  protected TextView textView;
  protected View     flare1;
  protected View     flare2;
  protected TextView prizeCount;
  private View dismissButton;
  private ObjectAnimator rotation1;
  private ObjectAnimator rotation2;

  public EventCurrencyEarnedToast(final CommunityEvent event, Prize prize, Context context) {
    super(inflateView(context));

    View root = getView();
    flare1 = root.findViewById(R.id.achievement_win_flare);
    flare2 = root.findViewById(R.id.achievement_win_flare_2);
    dismissButton = root.findViewById(R.id.dismiss);
    prizeCount = (TextView) root.findViewById(R.id.achievement_prize_count);
    textView = (TextView) root.findViewById(R.id.achievement_unlocked);

    // Tapping the headline opens the community event screen for this event's key, then reports the
    // navigation through onNavigatedAway.
    textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Context context = getView().getContext();
        context.startActivity(new Intents.Builder("communityEvent.VIEW").toIntent().putExtra(CommunityEventFragment.KEY, event.getKey()));
        onNavigatedAway();
      }
    });

    dismissButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        // After a detach, cancel() leaves each rotation not started, so a reattach restarts it
        // from 0 degrees; the null checks cover an attach that comes before the fade stage has
        // created the rotations.
        if (rotation1 != null && !rotation1.isStarted()) {
          rotation1.start();
        }
        if (rotation2 != null && !rotation2.isStarted()) {
          rotation2.start();
        }
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        if (rotation1 != null) {
          rotation1.cancel();
        }
        if (rotation2 != null) {
          rotation2.cancel();
        }
      }
    });

    setEvent(event, prize);
  }

  private void setEvent(CommunityEvent event, Prize prize) {
    // Looks up the inline-icon content for the prize's commodity; its size-1 drawable goes into
    // the headline and its size-2 drawable goes under the count.
    InlineIconContent prizeContent = new InlineIconContent(Content.getContent(ContentType.InlineIcons, prize.getCommodityKey()));
    Drawable prizeDrawable = prizeContent.getDrawable(2, true);
    Drawable rewardDrawable = prizeContent.getDrawable(1, true);
    // Without both icons the toast dismisses itself and returns before any view is filled.
    if (prizeDrawable == null || rewardDrawable == null) {
      dismiss();
      return;
    }
    // The event name is the title; the subtitle is the you_won_x phrase with its prize placeholder
    // replaced by a single space, which a ScalingImageSpan draws as the size-1 icon.
    TitleSubtitle text = new TitleSubtitle(event.getName(),
                                           Res.phrase(R.string.you_won_x)
                                              .put("prize", Res.spanString(" ", new CharacterStyle[]{new ScalingImageSpan(rewardDrawable)}))
                                              .format());

    text.applySpan(new StyleSpan(Typeface.BOLD), null);
    textView.setText(text.getText());
    // Concatenating with an empty string turns the quantity into text, e.g. 5 becomes "5".
    prizeCount.setText(prize.getQuantity() + "");
    // SRC_IN keeps the icon's shape and alpha but paints it in the primary text color; the
    // drawable then goes into the bottom compound slot, below the count.
    prizeDrawable.setColorFilter(new PorterDuffColorFilter(Res.getColor(R.color.theme_text_primary), PorterDuff.Mode.SRC_IN));
    prizeCount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, prizeDrawable);
  }

  private static View inflateView(Context context) {
    return LayoutInflater.from(context).inflate(R.layout.achievement_toast, null);
  }

  @Override
  public Animator getOutAnimator(Toaster toaster) {
    // Slides the whole toast from 0 to minus the toaster container's width, so it leaves through
    // the left edge.
    return ObjectAnimator.ofFloat(getView(), View.TRANSLATION_X, 0, -toaster.getViewGroup().getWidth());
  }

  @Override
  public Animator getInAnimator(Toaster toaster) {
    // The headline enters from one container width to the right and settles at 0.
    ObjectAnimator contentSlider = ObjectAnimator.ofFloat(textView, View.TRANSLATION_X, toaster.getViewGroup().getWidth(), 0);
    contentSlider.setInterpolator(new LinearInterpolator());
    // Zero alpha is set up front because the fade animators only apply their 0 start value once
    // set2 begins; without it these views would show at full opacity while the headline slides.
    flare1.setAlpha(0f);
    flare2.setAlpha(0f);
    prizeCount.setAlpha(0f);
    dismissButton.setAlpha(0f);
    Animator flare1In = ObjectAnimator.ofFloat(flare1, View.ALPHA, 0f, 1f);
    Animator flare2In = ObjectAnimator.ofFloat(flare2, View.ALPHA, 0f, 1f);
    Animator prizeCountIn = ObjectAnimator.ofFloat(prizeCount, View.ALPHA, 0f, 1f);
    Animator dismissButtonIn = ObjectAnimator.ofFloat(dismissButton, View.ALPHA, 0f, 1f);
    AnimatorSet set = new AnimatorSet();
    set.play(contentSlider);
    AnimatorSet set2 = new AnimatorSet();
    set2.playTogether(flare1In, flare2In, prizeCountIn, dismissButtonIn);
    // set2 starts when the slide ends, and setDuration on the outer set reaches every child, so a
    // 400 ms slide is followed by a 400 ms group fade, 800 ms in total.
    set.play(set2).after(contentSlider);
    set.setDuration(SLIDE_ANIMATION_DURATION);

    // The rotations are not part of the returned set. Cancelling or ending it does not stop them,
    // and they loop until the toast view is detached from the window.
    set2.addListener(new EmptyAnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        // The two flares turn in opposite directions, one full turn every 9000 ms, with a linear
        // interpolator so each repeat runs at constant speed.
        rotation1 = ObjectAnimator.ofFloat(flare1, View.ROTATION, 0f, 360f);
        rotation1.setDuration(ROTATION_DURATION);
        rotation1.setRepeatCount(ValueAnimator.INFINITE);
        rotation1.setInterpolator(new LinearInterpolator());
        rotation1.start();
        rotation2 = ObjectAnimator.ofFloat(flare2, View.ROTATION, 0f, -360f);
        rotation2.setDuration(ROTATION_DURATION);
        rotation2.setRepeatCount(ValueAnimator.INFINITE);
        rotation2.setInterpolator(new LinearInterpolator());
        rotation2.start();
      }
    });

    return set;
  }
}
