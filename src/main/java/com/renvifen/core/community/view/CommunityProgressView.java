/*
 * Draws a progress bar with a sliding window of three reward marks. Each mark shows an icon, an
 * indicator tick, a currency threshold label and a bubble that crossfades between a money amount
 * and a reward list on a repeating 6000 ms task. A Provider supplies marks by threshold.
 * setCurrencyProgress picks the window and maps the amount onto the bar. animateTo fills the bar
 * toward a target, popping each mark's icon as it is reached; when the middle mark is passed and a
 * later mark exists, it slides the window left by one and repeats. setConfig and setProvider must
 * come before setCurrencyProgress, since marks read the config when built.
 */
package com.renvifen.core.community.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.util.RepeatingTask;
import com.renvifen.core.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CommunityProgressView extends AbstractProgressView {
  /**
   * Bubble size for the money and reward drawables; the half values centre a bubble on its mark's
   * x.
   */
  private final static int MONEY_WIDTH = Utils.pixelsFromDp(100f);
  private final static int MONEY_WIDTH_HALF = MONEY_WIDTH / 2;
  private final static int MONEY_HEIGHT = Utils.pixelsFromDp(83f);
  private final static int MONEY_HEIGHT_HALF = MONEY_HEIGHT / 2;
  /**
   * Half the mark icon's height at scale 1, so the icon is 2 * ICON_HALF_HEIGHT tall unscaled.
   */
  private final static int ICON_HALF_HEIGHT = Utils.pixelsFromDp(18f);

  public final static int TEXT_ICON_SPACE = Utils.pixelsFromDp(1f);
  private Config config;
  Provider provider;
  /**
   * Which side of every bubble is up; crossfade flips it, and new Benchmarks read it so they join
   * in the current phase.
   */
  private boolean moneyShowing = true;

  /**
   * Marks from left to right. computeProgress reads indices 0 to 2, so it needs at least three
   * entries; during a window slide it briefly holds four.
   */
  final List<Benchmark> benchmarks = new ArrayList<Benchmark>();

  public CommunityProgressView(Context context) {
    super(context);
    // Three slots, matching len 3 in computeProgress and the division by 3 in getMarginalProgress.
    setCount(3);
  }

  public CommunityProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setCount(3);
  }

  public CommunityProgressView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setCount(3);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public CommunityProgressView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    setCount(3);
  }

  public void setConfig(Config config) {
    // Kept for Benchmark construction; building a mark before this call fails with a
    // NullPointerException on config.
    this.config = config;
    super.setConfig(config.progressConfig);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Paired with cancel in onDetachedFromWindow, so the crossfade only ticks while the view is
    // attached.
    crossfade.start(6000);
  }

  @Override
  protected void onDetachedFromWindow() {
    crossfade.cancel();
    super.onDetachedFromWindow();
  }

  private final RepeatingTask crossfade = new RepeatingTask(new Handler(), 6000) {
    @Override
    protected void execute(int repeatCount) {
      // Flipped before switchBubbles, whose listener reads moneyShowing to choose which side fades
      // in.
      moneyShowing = !moneyShowing;
      for (Benchmark b : benchmarks) {
        b.switchBubbles();
      }
    }
  };

  public void setProvider(Provider provider) {
    this.provider = provider;
  }

  public void setCurrencyProgress(int currency) {
    benchmarks.clear();
    // A non-null tuple counts as reached: it becomes the first, enabled mark, and only two later
    // marks are fetched.
    Provider.Tuple curr = provider.getBefore(currency);
    if (curr != null) {
      benchmarks.add(new Benchmark(curr.money, curr.rewards, curr.currency).setEnabled(true));
    }
    int limit = curr != null ? 2 : 3;

    for (int i = 0; i < limit; i++) {
      // Each call asks for the mark after the one fetched last, starting from 0 when no earlier
      // mark was found.
      curr = provider.getAfter(curr != null ? curr.currency : 0);
      if (curr == null) {
        // no later marks left: fill the remaining slots with earlier ones at the front
        for (int j = 0; j < limit - i; j++) {
          // Prepends the mark before the current first, limit - i times; e.g. limit 2 failing at i
          // 1 adds one, giving 1 + 1 + 1 = 3 marks. The provider must return a mark for each of
          // these slots.
          Provider.Tuple first = provider.getBefore(benchmarks.get(0).currency - 1);
          benchmarks.add(0, new Benchmark(first.money, first.rewards, first.currency).setEnabled(true));
        }
        break;
      }
      // Marks beyond the current amount start disabled.
      benchmarks.add(new Benchmark(curr.money, curr.rewards, curr.currency));
    }
    layoutBenchmarks();

    // Progress is scaled so the mark centres sit at 1/6, 1/2 and 5/6 of the bar.
    setProgress(computeProgress(currency));
    invalidate();
  }

  private void layoutBenchmarks() {
    for (int i = 0; i < benchmarks.size(); i++) {
      Benchmark benchmark = benchmarks.get(i);
      benchmark.setX(getXCenterOfMark(i));
    }
  }

  /**
   * Walks the three marks while the amount reaches them, adding full segments, then adds the
   * partial segment toward the first unreached mark. E.g. marks 100, 200, 400 and amount 150: 1/6
   * for the first mark plus (50/100)/3 = 1/6, giving 1/3.
   */
  private float computeProgress(int currency) {
    float progress;
    final int len = 3;
    final float marklen = 1.0f / len / 2f;
    int mark = 0;
    float endLen = 0;
    for (int i = 0; i < len; i++) {
      Benchmark bm = benchmarks.get(i);
      if (currency >= bm.currency) {
        // The first mark adds 1/6 (bar start to its centre); later marks add 2/6 (centre to
        // centre).
        endLen += i == 0 ? marklen : 2 * marklen;
        mark = i;
        if (mark == len - 1) {
          // Reaching the third mark fills the bar to 1 rather than stopping at its 5/6 centre.
          endLen = 1;
        }
      } else {
        if (i == 0) {
          // Before the first mark, progress is proportional from zero: 50 against a first mark of
          // 100 gives 50/100 * 1/6 = 1/12.
          endLen += ((float) currency) / bm.currency * marklen;
        } else {
          endLen += getMarginalProgress(currency, benchmarks.get(i - 1).currency, bm.currency);
        }
        break;
      }
    }
    progress = endLen;
    return progress;
  }

  private float getMarginalProgress(int v, int min, int max) {
    // Fraction of the way between two marks, scaled to the 1/3 gap between centres: v 150, min
    // 100, max 200 gives 0.5 / 3 = 1/6.
    return (((float) v - min) / (max - min)) / 3;
  }

  public void animateTo(final int currencyStop) {
    // Reaching the middle mark is what starts a window shift, provided a later mark exists.
    int next = benchmarks.get(1).currency;
    boolean popNext = currencyStop >= next;
    // Looked up before any animation runs, from the last mark in the current window.
    final Provider.Tuple nextTrophy = provider.getAfter(benchmarks.get(benchmarks.size() - 1).currency);
    // Stops at 0.5, the middle mark's centre, so the slide starts from there; otherwise runs
    // straight to the target.
    ValueAnimator first = animateProgressWithPops(popNext && nextTrophy != null ? 0.5f : computeProgress(currencyStop));
    if (popNext) {
      first.addListener(new EmptyAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
          if (nextTrophy != null) {
            Animator moveOn = animateToNext(nextTrophy.money, nextTrophy.rewards, nextTrophy.currency);
            moveOn.addListener(new EmptyAnimatorListener() {
              @Override
              public void onAnimationEnd(Animator animation) {
                // Re-checks against the new middle mark, so several marks can be passed in one
                // call, one slide each.
                CommunityProgressView.this.animateTo(currencyStop);
              }
            });
            moveOn.start();
          } else {
            animateProgressWithPops(computeProgress(currencyStop)).start();
          }
        }
      });
    }
    first.start();
  }

  private ValueAnimator animateProgressWithPops(float toValue) {
    // Syncs enabled flags with the current progress first, so marks already passed do not pop when
    // the animation starts.
    for (int i = 0; i < benchmarks.size(); i++) {
      Benchmark benchmark = benchmarks.get(i);
      boolean enabled = getProgress() >= computeProgress(benchmark.currency);
      benchmark.setEnabled(enabled);
    }
    ValueAnimator animator = animateProgress(toValue);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Float progress = (Float) animation.getAnimatedValue();
        for (int i = 0; i < benchmarks.size(); i++) {
          Benchmark benchmark = benchmarks.get(i);
          // Mark i's threshold is its centre (2i + 1) / 6, i.e. 1/6, 1/2, 5/6; a pop plays only on
          // the change from disabled to enabled.
          boolean enabled = progress >= 1f / 3 / 2 * (i * 2 + 1);
          if (enabled && !benchmark.enabled) {
            ValueAnimator popAnimator = getPopAnimator(benchmark);
            popAnimator.start();
          }
          benchmark.setEnabled(enabled);
        }
        invalidate();
      }
    });
    animator.setDuration(1500);
    return animator;
  }

  private ValueAnimator getPopAnimator(final Benchmark benchmark) {
    // Grows the icon to 125% and back, with the default duration.
    ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.25f, 1f);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        benchmark.setIconScale((Float) animation.getAnimatedValue());
        invalidate();
      }
    });
    return animator;
  }

  private Animator animateToNext(int money, List<Prize> rewards, int currency) {
    // The incoming mark starts at the right edge with a hidden icon and a collapsed bubble.
    final Benchmark benchmark = new Benchmark(money, rewards, currency)
        .setX(getWidth())
        .setIconAlpha(0)
        .setMoneyScale(0);
    Animator shrinkFirst;
    Animator slide;
    Animator expandLast;
    shrinkFirst = getMoneyScaleAnimator(1, 0, benchmarks.get(0));
    // Added only while the slide is built, so getSlideOverAnimator sees four marks and treats
    // index 3 as incoming; removed again so it is not drawn before the slide begins.
    benchmarks.add(benchmark);
    slide = getSlideAnimator(benchmarks);
    benchmarks.remove(benchmarks.size() - 1);
    expandLast = getMoneyScaleAnimator(0, 1, benchmark);
    slide.addListener(new EmptyAnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        // The new mark joins the list as the slide starts; at the end the first mark, now faded
        // out at x 0, is dropped, leaving three.
        benchmarks.add(benchmark);
        invalidate();
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        benchmarks.remove(0);
        invalidate();
      }
    });
    AnimatorSet as = new AnimatorSet();
    // Shrinks the oldest bubble, slides all marks, then grows the new bubble.
    as.playSequentially(shrinkFirst, slide, expandLast);
    return as;
  }

  private AnimatorSet getSlideAnimator(List<Benchmark> benchmarks) {
    List<Animator> slideOver = new ArrayList<Animator>();
    for (int i = 0; i < benchmarks.size(); i++) {
      Benchmark benchmark = benchmarks.get(i);
      Animator a = getSlideOverAnimator(i, benchmark);
      slideOver.add(a);
    }
    // While sliding, progress returns to 1/6, since the middle mark the bar stopped at becomes the
    // first mark.
    Animator progressAnimator = animateProgress(1f / 6);
    slideOver.add(progressAnimator);

    AnimatorSet set = new AnimatorSet();
    set.playTogether(slideOver);
    return set;
  }

  public Animator getMoneyScaleAnimator(float start, float end, final Benchmark b) {
    ValueAnimator a = ValueAnimator.ofFloat(start, end);
    a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        b.setMoneyScale((Float) animation.getAnimatedValue());
        invalidate();
      }
    });
    // Only growth overshoots; shrinking uses the default interpolator.
    if (end > start)
      a.setInterpolator(new OvershootInterpolator());

    return a;
  }

  private Animator getSlideOverAnimator(int i, final Benchmark b) {
    int start = b.x;
    // Each mark moves to the centre of the slot to its left; the first heads to x 0.
    int end = (i == 0) ? 0 : getXCenterOfMark(i - 1);
    Animator animator = ValueAnimator.ofInt(start, end);
    ((ValueAnimator) animator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        b.setX((Integer) animation.getAnimatedValue());
        invalidate();
      }
    });
    // The size is read while the incoming mark is still in the list, so the last index is the new
    // mark. It fades in from 0 to 255 while the first fades out, with icon, label and indicator
    // together.
    if (i == benchmarks.size() - 1 || i == 0) {
      AnimatorSet parallel = new AnimatorSet();
      int startAlpha = (i == 0) ? 255 : 0;
      int endAlpha = (i == 0) ? 0 : 255;
      ValueAnimator alphaAnimator = ValueAnimator.ofInt(startAlpha, endAlpha);
      alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          Integer val = (Integer) animation.getAnimatedValue();
          b.setIconAlpha(val);
          b.setCurrencyAlpha(val);
          b.indicatorPaint.setAlpha(val);
          invalidate();
        }
      });
      parallel.playTogether(animator, alphaAnimator);
      animator = parallel;
    }
    return animator;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Recomputes x and bounds after the superclass handles the new size, since both depend on the
    // width and barBounds.
    layoutBenchmarks();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Marks draw after the superclass, over the bar.
    super.onDraw(canvas);

    for (Benchmark b : benchmarks) {
      b.onDraw(canvas);
    }
  }

  @Override
  protected int getBarY(int height) {
    // Places the bar three bar thicknesses above the bottom, leaving room for the currency label
    // drawn two thicknesses below the bar centre.
    return height - BAR_THICKNESS * 3;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int minw = getSuggestedMinimumWidth();
    // Height fits the bubble, the full icon height, six bar thicknesses and the padding.
    int minh = Math.max(getSuggestedMinimumHeight(),
            MONEY_HEIGHT
                    + ICON_HALF_HEIGHT * 2
                    + BAR_THICKNESS * 6
                    + getPaddingTop()
                    + getPaddingBottom());
    int w = getDefaultSize(minw, widthMeasureSpec);
    int h = resolveSize(minh, heightMeasureSpec);
    setMeasuredDimension(w, h);
  }

  /**
   * Looks up marks by currency threshold in both directions; callers here treat null as no mark on
   * that side.
   */
  public interface Provider {
    Tuple getBefore(int currency);

    Tuple getAfter(int currency);

    /**
     * One mark: the money shown in its bubble, the currency that reaches it and the rewards shown
     * on the bubble's other side.
     */
    static class Tuple {
      final int money;
      final int currency;
      final List<Prize> rewards;


      public Tuple(int money, int currency, List<Prize> rewards) {
        this.money = money;
        this.currency = currency;
        this.rewards = rewards;
      }
    }
  }

  /**
   * One mark's drawing state. The view's animators drive its x, scales and alphas, and each bounds
   * calculation reads barBounds.
   */
  private class Benchmark {
    private final int money;
    private final int currency;
    final Drawable iconEnabled;
    final Drawable iconDisabled;
    private final float whRatio;
    private final Drawable currencyDrawable;
    final TextPaint textPaint;
    final Paint indicatorPaint;
    private final String currencyText;
    private final Rect iconBounds;
    private final PorterDuffColorFilter enabledTextCf;
    private final PorterDuffColorFilter disabledTextCf;
    final Drawable moneyDrawable;
    final Drawable rewardDrawable;
    int x;
    boolean enabled;
    float iconScale = 1;
    float moneyScale = 1;
    private int iconAlpha = 255;

    private Benchmark(int money, List<Prize> rewards, int currency) {
      this.money = money;
      this.currency = currency;
      textPaint = new TextPaint();
      textPaint.setColor(config.disabledTextColor);
      textPaint.setAntiAlias(true);
      textPaint.setTextAlign(Paint.Align.CENTER);
      textPaint.setTextSize(Utils.pixelsFromDp(13.3f));
      indicatorPaint = new Paint();
      indicatorPaint.setStyle(Paint.Style.FILL);
      indicatorPaint.setColor(config.progressConfig.disabledColor);
      indicatorPaint.setAntiAlias(true);

      // Shared with every other mark rather than copied, so onDraw sets alpha and bounds right
      // before each draw.
      iconEnabled = config.communityEnabledDrawable;
      iconDisabled = config.communityDisabledDrawable;
      // Height over width of the disabled icon; setIconBounds uses it for both icons.
      whRatio = (float) iconDisabled.getIntrinsicHeight() / iconDisabled.getIntrinsicWidth();

      // A mutated copy, so this mark's bounds do not change the config's drawable.
      currencyDrawable = config.currencyDrawable.getConstantState().newDrawable().mutate();
      enabledTextCf = new PorterDuffColorFilter(config.progressConfig.enabledColor, PorterDuff.Mode.SRC_IN);
      disabledTextCf = new PorterDuffColorFilter(config.disabledTextColor, PorterDuff.Mode.SRC_IN);

      moneyDrawable = new MoneyDrawable(MONEY_WIDTH, MONEY_HEIGHT, money, config.moneyDrawableConfig);

      rewardDrawable = new RewardDrawable(MONEY_WIDTH, MONEY_HEIGHT, rewards, config.rewardDrawableConfig);

      // Both bubbles always exist and alpha picks the visible one; marks with money 0 or less show
      // only rewards.
      moneyDrawable.setAlpha(moneyShowing&&money>0 ? 255 : 0);
      rewardDrawable.setAlpha(!moneyShowing||money<=0 ? 255 : 0);

      // Formatted once, with the view's shared decimalFormat.
      currencyText = Utils.formatLargeNumber(currency, decimalFormat);
      iconBounds = new Rect();
    }

    /**
     * After the tick's flip, the side now chosen by moneyShowing fades in from 0 to 255 while the
     * other fades out. Marks without money never switch.
     */
    void switchBubbles() {
      if (money > 0) {
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            int fade = (Integer) animation.getAnimatedValue();
            int appear = 255 - (Integer) animation.getAnimatedValue();
            moneyDrawable.setAlpha(moneyShowing ? fade : appear);
            rewardDrawable.setAlpha(moneyShowing ? appear : fade);
            invalidate();
          }
        });
        animator.start();
      }
    }

    void onDraw(Canvas canvas) {
      Drawable iconDrawable;
      if (enabled) {
        iconDrawable = iconEnabled;
      } else {
        iconDrawable = iconDisabled;
      }
      // Set on every draw because the icon drawables are shared between marks.
      iconDrawable.setAlpha(iconAlpha);
      iconDrawable.setBounds(iconBounds);

      int iconCenterY = (int) barBounds.centerY();
      // Indicator tick: GAP_WIDTH wide and centred on x, one bar thickness tall, a gap above the
      // bar's half-thickness edge.
      canvas.drawRect(x - GAP_WIDTH_HALF,
              iconCenterY - BAR_THICKNESS_HALF - BAR_THICKNESS - GAP_WIDTH,
              x + GAP_WIDTH_HALF,
              iconCenterY - BAR_THICKNESS_HALF - GAP_WIDTH,
              indicatorPaint);

      moneyDrawable.draw(canvas);
      rewardDrawable.draw(canvas);

      int currencyBaseline = iconCenterY + BAR_THICKNESS * 2;
      // The currency icon is 80% of the text line height, with its width from its intrinsic aspect
      // ratio.
      int iconHeight = (int) (.8f * (textPaint.descent() - textPaint.ascent()));

      int iconWidth = (int) (iconHeight * ((float) currencyDrawable.getIntrinsicWidth() / currencyDrawable.getIntrinsicHeight()));

      // Text is shifted left by half the icon so text and icon together centre on x: x 100, icon
      // 20, text 40 wide puts text at 70 to 110 and the icon from 110 plus TEXT_ICON_SPACE.
      canvas.drawText("" + currencyText, x - iconWidth / 2, currencyBaseline, textPaint);
      int currencyX = (int) (x - iconWidth / 2 + textPaint.measureText(currencyText) / 2) + TEXT_ICON_SPACE;
      currencyDrawable.setBounds(currencyX,
              (int) (currencyBaseline + textPaint.ascent() * .8f),
              currencyX + iconWidth,
              (int) (currencyBaseline + textPaint.descent() * .8f));
      currencyDrawable.draw(canvas);

      // Drawn last, over the bubble and the label.
      iconDrawable.draw(canvas);
    }

    public Benchmark setX(int x) {
      this.x = x;
      // Both bound sets are centred on x, so moving a mark moves its icon and bubble.
      setIconBounds(x, iconScale);
      setMoneyBounds(x, moneyScale);
      return this;
    }

    public Benchmark setIconScale(float scale) {
      iconScale = scale;
      setIconBounds(x, scale);
      return this;
    }

    public Benchmark setMoneyScale(float scale) {
      moneyScale = scale;
      setMoneyBounds(x, scale);
      return this;
    }

    /**
     * Changes colours only; onDraw picks the enabled or disabled icon.
     */
    public Benchmark setEnabled(boolean enabled) {
      this.enabled = enabled;
      textPaint.setColor(enabled ? config.progressConfig.enabledColor : config.disabledTextColor);
      indicatorPaint.setColor(enabled ? config.progressConfig.enabledColor : config.progressConfig.disabledColor);
      return this;
    }

    private void setIconBounds(int x, float scale) {
      // The icon centre sits two bar thicknesses plus half the unscaled icon height above the bar
      // centre; scale resizes it around that point.
      int iconCenterY = (int) (barBounds.centerY() - BAR_THICKNESS * 2 - ICON_HALF_HEIGHT);
      int iconHeightHalf = (int) (ICON_HALF_HEIGHT * scale);
      // Width comes from the height divided by whRatio.
      int iconWidthHalf = (int) (iconHeightHalf / whRatio);
      iconBounds.set(x - iconWidthHalf, iconCenterY - iconHeightHalf, x + iconWidthHalf, iconCenterY + iconHeightHalf);
    }

    private void setMoneyBounds(int x, float scale) {
      // This is the bubble's bottom edge; scaling keeps it fixed, so the bubble grows upward and
      // outward from x.
      int iconCenterY = (int) (barBounds.centerY() - BAR_THICKNESS * 3 - ICON_HALF_HEIGHT * 2);

      int moneyHeight = (int) (MONEY_HEIGHT * scale);
      int moneyWidthHalf = (int) (MONEY_WIDTH_HALF * scale);
      rewardDrawable.setBounds(x - moneyWidthHalf, iconCenterY - moneyHeight, x + moneyWidthHalf, iconCenterY);
      moneyDrawable.setBounds(x - moneyWidthHalf, iconCenterY - moneyHeight, x + moneyWidthHalf, iconCenterY);
    }

    public Benchmark setIconAlpha(int alpha) {
      this.iconAlpha = alpha;
      return this;
    }

    public Benchmark setCurrencyAlpha(int alpha) {
      textPaint.setAlpha(alpha);
      return this;
    }
  }

  /**
   * Everything the marks need to draw; setConfig passes progressConfig on to the superclass.
   */
  public static class Config {
    final AbstractProgressView.Config progressConfig;
    final MoneyDrawable.Config moneyDrawableConfig;
    final RewardDrawable.Config rewardDrawableConfig;
    final int disabledTextColor;
    final Drawable communityDisabledDrawable;
    final Drawable communityEnabledDrawable;
    final Drawable currencyDrawable;

    public Config(AbstractProgressView.Config progressConfig, MoneyDrawable.Config moneyDrawableConfig, RewardDrawable.Config rewardDrawableConfig, int disabledTextColor, Drawable communityDisabledDrawable, Drawable communityEnabledDrawable, Drawable currencyDrawable) {
      this.progressConfig = progressConfig;
      this.moneyDrawableConfig = moneyDrawableConfig;
      this.rewardDrawableConfig = rewardDrawableConfig;
      this.disabledTextColor = disabledTextColor;
      this.communityDisabledDrawable = communityDisabledDrawable;
      this.communityEnabledDrawable = communityEnabledDrawable;
      this.currencyDrawable = currencyDrawable;
    }
  }

  /**
   * One formatter for all currency labels, used when each Benchmark is built.
   */
  final DecimalFormat decimalFormat = new DecimalFormat("#.##");
}
