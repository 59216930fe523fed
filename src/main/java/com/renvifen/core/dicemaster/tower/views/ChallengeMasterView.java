/*
 * Card showing one master's challenge in a tower: avatar, name, average score, difficulty bar and
 * prizes, all coloured by the tower's skin. setModel decides whether the master is still locked
 * and, if so, shows placeholder labels and subscribes to the application event bus. When a
 * RequestDmsTierUnlockEvent for this card's tier arrives, the reveal plays once: a star burst, a
 * brightening avatar swapped for the real one, and fading rays. If there is no locked avatar
 * image, the reveal only unlocks the text labels. onFinishInflate must bind the child views before
 * setModel is called.
 */
package com.renvifen.core.dicemaster.tower.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.cydero.adapper.interfaces.Populatable;
import com.cydero.sparticlus.objects.emitters.PointEmitter;
import com.cydero.sparticlus.objects.particles.ParticleFactory;
import com.cydero.sparticlus.objects.particles.ParticleFactoryImpl;
import com.cydero.sparticlus.physics.functions.Interpolator;
import com.cydero.sparticlus.physics.pdf.UniformPdf;
import com.cydero.sparticlus.views.SparticlusSurface;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.avatar.MasterAvatarDrawable;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.Master;
import com.renvifen.core.dicemaster.api.models.MasterChallenge;
import com.renvifen.core.dicemaster.api.models.TowerSkin;
import com.renvifen.core.dicemaster.tower.DifficultyDrawable;
import com.renvifen.core.dicemaster.util.ChallengeTuple;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.util.BrightnessAnimator;
import com.renvifen.core.util.CommodityIconHelper;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.views.LockableTextView;
import com.renvifen.dice.free.R;

import java.util.Map;

public class ChallengeMasterView extends RelativeLayout implements Populatable<ChallengeTuple> {

    private ImageView avatarView;
    private LockableTextView nameView;
    private TextView difficultyText;
    private ImageView difficultyBar;
    private TextView avgScoreText;
    private LockableTextView avgScoreView;
    private TextView prizeView;
    private View divider;
    private View rays;

    /**
     * Kept as fields so that applySkin restyles the same drawables on each call instead of
     * creating new ones.
     */
    private final GradientDrawable detailsBoxBackground = new GradientDrawable();
    private final GradientDrawable vsViewBackground = new GradientDrawable();
    private View dmsDetailsBox;
    private TextView vsView;

    private SparticlusSurface surface;
    /**
     * Time of the particle burst; the particle alpha fades relative to this value.
     */
    private long startTime;

    private Master master;
    private ChallengeTuple challengeTuple;
    private boolean isTextLocked;
    private boolean isAvatarLocked;
    /**
     * Set once the reveal has run, so repeated unlock events do nothing.
     */
    private boolean hasAnimated;

    public ChallengeMasterView(Context context) {
        super(context);
    }

    public ChallengeMasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChallengeMasterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChallengeMasterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        vsView = (TextView) findViewById(R.id.vs_view);
        dmsDetailsBox = findViewById(R.id.dms_details_box);
        avatarView = (ImageView) findViewById(R.id.dms_avatar);
        nameView = (LockableTextView) findViewById(R.id.dms_name);
        difficultyText = (TextView) findViewById(R.id.difficultyText);
        difficultyBar = (ImageView) findViewById(R.id.difficultyBar);
        avgScoreText = (TextView) findViewById(R.id.avgScoreText);
        avgScoreView = (LockableTextView) findViewById(R.id.avgScore);
        prizeView = (TextView) findViewById(R.id.prizes);
        divider = findViewById(R.id.divider);
        rays = findViewById(R.id.rays);

        // Only the corner radius is fixed here; the stroke and fill colours come from applySkin.
        vsViewBackground.setCornerRadius(Utils.pixelsFromDp(15));
    }

    @Override
    public void setModel(ChallengeTuple tuple) {
        this.challengeTuple = tuple;
        MasterChallenge challenge = tuple.challenge;
        master = challenge.getMaster();
        // Text is locked only when all three hold: the tier comes after the first (index above 0),
        // its unlock moment has not yet been shown, and the player's highest defeated position
        // does not yet unlock it.
        isTextLocked = tuple.towerDto.getIndex(tuple.tier) > 0 &&
                !DiceMasterManager.getInstance().hasShownUnlockMoment(tuple.towerDto, tuple.tier) &&
                !tuple.towerDto.hasUnlockedTier(tuple.tier, tuple.status.getHighestDefeatedTowerPosition());
        // The avatar counts as locked only when the text is locked and a non-empty locked avatar
        // path exists. Otherwise, only the text is hidden.
        isAvatarLocked = isTextLocked && (master.getLockedAvatarPath() != null && !master.getLockedAvatarPath().isEmpty());

        // The view subscribes while locked so the unlock event can reach it. It unsubscribes when
        // it is rebound to an unlocked master.
        if (isTextLocked && !Application.getEventBus().isRegistered(this)) {
            Application.getEventBus().register(this);
        } else if (!isTextLocked && Application.getEventBus().isRegistered(this)) {
            Application.getEventBus().unregister(this);
        }

        // With a valid skin the avatar's own background is hidden. The two builder calls differ
        // only in that flag.
        if (tuple.towerDto.getSkin() != null && tuple.towerDto.getSkin().isValid()) {
            avatarView.setImageDrawable(new MasterAvatarDrawable.Builder(getContext())
                    .withTier(tuple.tier, tuple.tier.getMasterLevel(tuple.challenge))
                    .largeTierBanner()
                    .withMaster(master, isAvatarLocked, false)
                    .build().showBackground(false)
            );
        } else {
            avatarView.setImageDrawable(new MasterAvatarDrawable.Builder(getContext())
                    .withTier(tuple.tier, tuple.tier.getMasterLevel(tuple.challenge))
                    .largeTierBanner()
                    .withMaster(master, isAvatarLocked, false)
                    .build().showBackground(true)
            );
        }

        int minScore = challenge.getMinScore();
        int maxScore = challenge.getMaxScore();
        // Integer midpoint, truncated: a minimum of 120 and a maximum of 181 give 150.
        int avgScore = (minScore + maxScore) / 2;
        // Each label holds a real text and a locked text. The locked name falls back to a generic
        // string when the master has none.
        nameView.setLabels(master.getName(), (master.getLockedName() != null ? master.getLockedName() : Res.getString(R.string.fragment_dms_locked_master_name)));
        avgScoreView.setLabels(String.valueOf(avgScore), Res.getString(R.string.fragment_dms_locked_master_score));

        if (isTextLocked) {
            nameView.lock();
            avgScoreView.lock();
        }

        // The filled fraction is (0.24 × average − 20) / 100. An average of 150 gives (36 − 20) /
        // 100 = 0.16, and an average of 500 gives 1.0, the full width.
        DifficultyDrawable difficultyDrawable = new DifficultyDrawable(((0.24f * avgScore) - 20) / 100f);
        difficultyDrawable.applySkin(tuple.towerDto.getSkin());
        difficultyBar.setImageDrawable(difficultyDrawable);

        if (tuple.towerDto.getSkin() != null && tuple.towerDto.getSkin().isValid()) {
            // The map is static and shared. It is refilled whenever the current skin's colour
            // differs from the stored one.
            if (prizeIconColorFilterMap.isEmpty() || !Integer.valueOf(tuple.towerDto.getSkin().getSecondaryTextColor()).equals(prizeIconColorFilterMap.get(CommodityIconHelper.DEFAULT))) {
                // All three keys get the skin's secondary text colour, so default, bonus roll and
                // diamond dice icons share one colour.
                prizeIconColorFilterMap.put(CommodityIconHelper.DEFAULT, tuple.towerDto.getSkin().getSecondaryTextColor());
                prizeIconColorFilterMap.put(CommodityKey.BonusRolls, tuple.towerDto.getSkin().getSecondaryTextColor());
                prizeIconColorFilterMap.put(CommodityKey.DiamondDice, tuple.towerDto.getSkin().getSecondaryTextColor());
            }

            prizeView.setText(CommodityIconHelper.getCommoditySequence(" + ", challenge.getRewards(), null, prizeIconColorFilterMap));
        } else {
            prizeView.setText(CommodityIconHelper.getCommoditySequence(" + ", challenge.getRewards(), null, null));
        }

        applySkin(tuple.towerDto.getSkin());
    }

    /**
     * Restyles the card from a valid skin: the details box gets a 1 px border, the vs badge a 1 dp
     * border, and the labels take the skin's primary, secondary and score colours. Without a valid
     * skin, only the details box background is reset to the default drawable, and text colours are
     * left as they were.
     */
    public void applySkin(TowerSkin skin) {
        if (skin != null && skin.isValid()) {
            detailsBoxBackground.setStroke(1, skin.getSecondaryTextColor());
            detailsBoxBackground.setColor(skin.getDifficultyContainerBackgroundColor());
            dmsDetailsBox.setBackgroundDrawable(detailsBoxBackground);

            vsViewBackground.setStroke(Utils.pixelsFromDp(1), skin.getSecondaryTextColor());
            vsViewBackground.setColor(skin.getVsButtonBackgroundColor());
            vsView.setBackgroundDrawable(vsViewBackground);

            vsView.setTextColor(skin.getSecondaryTextColor());
            nameView.setTextColor(skin.getPrimaryTextColor());
            difficultyText.setTextColor(skin.getSecondaryTextColor());
            avgScoreText.setTextColor(skin.getSecondaryTextColor());
            avgScoreView.setTextColor(skin.getAvgScoreTextColor());
            prizeView.setTextColor(skin.getPrimaryTextColor());
            divider.setBackgroundColor(skin.getPrimaryTextColor());
        } else {
            dmsDetailsBox.setBackgroundResource(R.drawable.fragment_dms_background_box);
        }
    }

    /**
     * Keyed by commodity and valued by colour integer; an ArrayMap keeps this small set of three
     * entries compact.
     */
    private static final Map<CommodityKey, Integer> prizeIconColorFilterMap = new ArrayMap<>();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window drops the subscription, so a detached card no longer receives unlock
        // events.
        if (Application.getEventBus().isRegistered(this)) {
            Application.getEventBus().unregister(this);
        }
    }

    //Starts the unlock animation once when this master's tier is reported as unlocked.
    public void onEventMainThread(RequestDmsTierUnlockEvent event) {
        // The index check ties the event to this card's tier. The reveal is posted to the view's
        // message queue rather than run during event delivery.
        if (!hasAnimated) {
            if (isTextLocked && challengeTuple.towerDto.getIndex(challengeTuple.tier) == event.tierIndex) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        startUnlockAnimation();
                    }
                });
            }
        }
    }

    private void startUnlockAnimation() {
        // With a locked avatar the full reveal runs, and the name and score unlock later, when the
        // avatar pop starts. With only the text locked, the labels unlock at once.
        if (!hasAnimated && isAvatarLocked) {
            hasAnimated = true;
            surface = (SparticlusSurface) findViewById(R.id.surface);
            // The maximum particle age of 2000 matches the point at which the alpha interpolator
            // reaches zero.
            surface.setMaximumParticleCount(5000);
            surface.setMaximumParticleAge(2000);

            PointEmitter emitter = createEmitter(createParticleFactory());
            surface.addEmitter(emitter);
            startTime = System.currentTimeMillis();
            // One burst of 100 stars from the avatar centre. startTime is set just before it, so
            // the fade is measured from the burst.
            emitter.burst(100);
            animateAvatarBrightness();
            animateRaysFade();
        } else if (!hasAnimated && isTextLocked) {
            hasAnimated = true;
            nameView.unlock();
            avgScoreView.unlock();
        }
    }

    private void animateRaysFade() {
        if (rays != null) {
            // Rays wait 1000 ms after the reveal starts and become visible as their animation
            // begins. Their alpha then rises to full and falls back to zero over 1400 ms.
            rays.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animator raysFadeAnimator = ObjectAnimator.ofFloat(rays, View.ALPHA, 0F, 1F, 0F);
                    raysFadeAnimator.addListener(new EmptyAnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            rays.setVisibility(View.VISIBLE);
                        }
                    });
                    raysFadeAnimator.setDuration(1400);
                    raysFadeAnimator.start();
                }
            }, 1000);
        }
    }

    private PointEmitter createEmitter(ParticleFactory particleFactory) {
        PointEmitter emitter = new PointEmitter(particleFactory);
        // Speeds are drawn uniformly between 50 and 100 and angles over the full circle, so the
        // stars spread outward from the avatar in all directions.
        emitter.atViewCenter(surface, findViewById(R.id.dms_avatar))
                .withSpeedPdf(new UniformPdf(50, 100))
                .withAnglePdf(new UniformPdf(0, (float) (2 * Math.PI)));
        return emitter;
    }

    private ParticleFactoryImpl createParticleFactory() {
        return new ParticleFactoryImpl(Res.getDrawable(R.drawable.dms_reveal_star))
                .withAlphaInterpolator(new Interpolator() {
                    @Override
                    public float interpolate(float v) {
                        // Ignores the interpolation input and uses wall time since the burst.
                        // Alpha stays at 1 for the first 1000 ms, then falls linearly, for example
                        // to 0.5 at 1500 ms and 0 at 2000 ms.
                        float dt = System.currentTimeMillis() - startTime;
                        return Math.min(1f, Math.min(1f, (2000 - dt) / 1000));
                    }
                });
    }

    private void animateAvatarBrightness() {
        BrightnessAnimator brightnessAnimator = new BrightnessAnimator(avatarView);
        brightnessAnimator.start(1000, new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (avatarView != null) {
                    avatarView.clearColorFilter();
                    // Once the brightening ends, the tint is removed and the real avatar image is
                    // loaded over the locked one; then the pop animation plays.
                    Picasso.with(getContext()).load(master.getAvatarPath()).into(avatarView);
                    animateAvatar();
                }
            }
        }, 0f, 1f);
    }

    private void animateAvatar() {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(avatarView, View.ALPHA, 1, 0);
        fadeOut.setDuration(250);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(avatarView, View.ALPHA, 0, 1);
        fadeIn.setDuration(50);
        // Each scale goes from 1 up to 1.5 and back to 1 within a single animator.
        ObjectAnimator animateX = ObjectAnimator.ofFloat(avatarView, View.SCALE_X, 1, 1.500f, 1);
        ObjectAnimator animateY = ObjectAnimator.ofFloat(avatarView, View.SCALE_Y, 1, 1.500f, 1);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(fadeOut, fadeIn);
        set.playTogether(fadeIn, animateX, animateY);
        set.start();
        // The labels unlock as soon as the set starts, not when it ends.
        nameView.unlock();
        avgScoreView.unlock();
    }

    public static class RequestDmsTierUnlockEvent {
        /**
         * Index of the tier being unlocked. onEventMainThread compares it with this card's tier
         * index.
         */
        private int tierIndex;

        public RequestDmsTierUnlockEvent(int tierIndex) {
            this.tierIndex = tierIndex;
        }
    }
}
