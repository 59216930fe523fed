/*
 * Builds the toast for a community event reward. The constructor inflates the shared achievement
 * layout, wires the click handlers and a detach hook, then fills the headline and prize count. The
 * Toaster drives it through getInAnimator and getOutAnimator. The flare rotations live in two
 * fields that cancelRotations stops and clears; after a detach they stay null, and nothing
 * restarts them on reattach.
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
import com.renvifen.core.community.models.CommunityEvent;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.inventory.InlineIconContent;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.lobby.ui.fragments.LobbyFragment;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.core.widgets.toaster.Toast;
import com.renvifen.core.widgets.toaster.Toaster;
import com.renvifen.dice.free.R;

import java.util.concurrent.TimeUnit;

public class EventRewardToast extends Toast {

  /**
   * Plain milliseconds: 400 per in-animation stage and 9000 per flare turn.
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

  public EventRewardToast(final CommunityEvent event, Prize prize, Context context) {
    super(inflateView(context));

    View root = getView();
    flare1 = root.findViewById(R.id.achievement_win_flare);
    flare2 = root.findViewById(R.id.achievement_win_flare_2);
    dismissButton = root.findViewById(R.id.dismiss);
    prizeCount = (TextView) root.findViewById(R.id.achievement_prize_count);
    textView = (TextView) root.findViewById(R.id.achievement_unlocked);

    // Tapping the headline opens the event lobby at page index 1, then reports the navigation
    // through onNavigatedAway.
    textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Context context = getView().getContext();
        context.startActivity(new Intents.Builder("eventLobby.VIEW")
            .add(LobbyFragment.PAGE_INDEX, 1)
            .toIntent());
        onNavigatedAway();
      }
    });

    dismissButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    // Attaching does nothing; detaching cancels and clears the rotations so their infinite repeats
    // stop with the view.
    root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        cancelRotations();
      }
    });

    setEvent(event, prize);
  }

  /**
   * Cancels each live rotation and nulls its field, so a second call does nothing and the next
   * fade start builds a new pair.
   */
  private void cancelRotations() {
    if (rotation1 != null) {
      rotation1.cancel();
      rotation1 = null;
    }
    if (rotation2 != null) {
      rotation2.cancel();
      rotation2 = null;
    }
  }

  private void setEvent(CommunityEvent event, Prize prize) {
    // Looks up the prize commodity's inline-icon content; its size-1 drawable becomes the image
    // span in the headline and its size-2 drawable the icon below the count.
    InlineIconContent awardPrizeContent = new InlineIconContent(Content.getContent(ContentType.InlineIcons, prize.getCommodityKey()));
    // The title is the event name; the subtitle is the you_won_x phrase whose prize placeholder is
    // a single space, drawn as the icon by a ScalingImageSpan.
    TitleSubtitle text = new TitleSubtitle(event.getName(),
                                           Res.phrase(R.string.you_won_x)
                                              .put("prize", Res.spanString(" ", new CharacterStyle[]{new ScalingImageSpan(awardPrizeContent.getDrawable(1, true))}))
                                              .format());
    text.applySpan(new StyleSpan(Typeface.BOLD), null);
    textView.setText(text.getText());
    // Empty-string concatenation turns the quantity into text, e.g. 12 becomes "12".
    prizeCount.setText(prize.getQuantity() + "");
    Drawable levelDrawable = awardPrizeContent.getDrawable(2, true);
    // SRC_IN recolors the icon's opaque pixels to the primary text color while keeping its shape;
    // the icon is then placed in the bottom compound slot.
    levelDrawable.setColorFilter(new PorterDuffColorFilter(Res.getColor(R.color.theme_text_primary), PorterDuff.Mode.SRC_IN));
    prizeCount
        .setCompoundDrawablesWithIntrinsicBounds(null, null, null, levelDrawable);
  }

  private static View inflateView(Context context) {
    return LayoutInflater.from(context).inflate(R.layout.achievement_toast, null);
  }

  @Override
  public Animator getOutAnimator(Toaster toaster) {
    // Moves the whole toast from 0 to minus the toaster container's width, out through the left
    // edge.
    return ObjectAnimator.ofFloat(getView(), View.TRANSLATION_X, 0, -toaster.getViewGroup().getWidth());
  }

  @Override
  public Animator getInAnimator(Toaster toaster) {
    ObjectAnimator contentSlider = ObjectAnimator.ofFloat(textView, View.TRANSLATION_X, toaster.getViewGroup().getWidth(), 0);
    contentSlider.setInterpolator(new LinearInterpolator());
    // These are zeroed first because the fades only apply their start value when set2 begins;
    // otherwise these views would be fully visible during the headline slide.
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
    // set2 begins when the slide ends, and setDuration on the outer set is passed to every child,
    // giving a 400 ms slide then a 400 ms fade, 800 ms overall.
    set.play(set2).after(contentSlider);
    set.setDuration(SLIDE_ANIMATION_DURATION);

    // A new pair of endless rotations replaces the previous pair each time set2 starts. Cancelling
    // the returned set does not stop them; detaching the view does.
    set2.addListener(new EmptyAnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        // Clearing first stops any pair left running by an earlier start before the fields are
        // overwritten.
        cancelRotations();
        // The flares turn in opposite directions, one turn per 9000 ms, with a linear interpolator
        // so each repeat runs at constant speed.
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
