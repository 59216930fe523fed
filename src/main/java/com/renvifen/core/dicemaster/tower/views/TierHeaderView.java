/*
 * Shows a tower tier's header: a large image between two chevrons, an optional prize line and skin
 * colors, plus a one-shot glow effect. onFinishInflate caches the child views and setModel fills
 * them from a Tier. The glow starts either through a direct animateGlow call or through a
 * RequestAnimateTierGlowEvent received on the application event bus while the view is attached.
 * The glow combines a particle burst, a brightness pulse on the header image and a fade of the
 * rays view, and hasAnimated lets it run only once per view instance.
 */
package com.renvifen.core.dicemaster.tower.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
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
import com.renvifen.core.dicemaster.api.models.Tier;
import com.renvifen.core.dicemaster.api.models.TowerSkin;
import com.renvifen.core.util.BrightnessAnimator;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.dice.free.R;

public class TierHeaderView extends RelativeLayout implements Populatable<Tier> {
    private Tier tier;
    private ImageView imageView;
    private ChevronImageView leftChevron;
    private ChevronImageView rightChevron;
    private TextView prizeView;
    /**
     * Set by animateGlow before it starts anything, so later calls and later matching events do
     * nothing for this instance.
     */
    private boolean hasAnimated;
    private View rays;
    private View underline;
    /**
     * Looked up on the first glow rather than in onFinishInflate, so it stays null until then.
     */
    private SparticlusSurface surface;
    /**
     * Wall-clock time of the particle burst; the alpha interpolator measures each particle's fade
     * from this moment.
     */
    private long startTime;

    public TierHeaderView(Context context) {
        super(context);
    }

    public TierHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TierHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Caches the children once inflation completes; setModel, applySkin and the animations use
        // these without null checks, except rays, which the fade step checks.
        imageView = (ImageView) findViewById(R.id.imageView);
        prizeView = (TextView) findViewById(R.id.tierPrizes);
        rays = findViewById(R.id.rays);
        leftChevron = (ChevronImageView) findViewById(R.id.left_chevron);
        rightChevron = (ChevronImageView) findViewById(R.id.right_chevron);
        underline = findViewById(R.id.imageUnderline);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered checks keep registration paired with attachment, so the view receives
        // tier glow events only while it is in a window and is not registered twice.
        if (!Application.getEventBus().isRegistered(this)) {
            Application.getEventBus().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Application.getEventBus().isRegistered(this)) {
            Application.getEventBus().unregister(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TierHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setModel(Tier model) {
        // The stored tier is read later by the glow event handler for the name match and by
        // applySkin for the prize text color, so setModel must run before either.
        this.tier = model;
        Picasso.with(getContext()).load(model.getHeaderPathLarge()).into(imageView);
        // A missing or invalid skin falls back to the bundled chevron drawable on both sides;
        // otherwise both sides load the skin's chevron image.
        if (model.getTowerSkin() == null || !model.getTowerSkin().isValid()) {
            Picasso.with(getContext()).load(R.drawable.dms_hub_chevron).into(leftChevron);
            Picasso.with(getContext()).load(R.drawable.dms_hub_chevron).into(rightChevron);

        } else {
            Picasso.with(getContext()).load(model.getTowerSkin().getSectionHeaderChevronImage()).into(leftChevron);
            Picasso.with(getContext()).load(model.getTowerSkin().getSectionHeaderChevronImage()).into(rightChevron);

        }

        // Hidden first so that a reused view does not keep the previous tier's prize line when the
        // new tier has no rewards.
        prizeView.setVisibility(View.GONE);

        // With at least one reward, the text becomes the localized prize label, a space, then the
        // rewards joined by " + ".
        if (model.getRewards() != null && model.getRewards().size() > 0) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(Res.getString(R.string.dms_tier_prize)).append(" ");


            CommoditySequenceBuilder builder = CommoditySequenceBuilder.getSharedInstance()
                    .withCommodities(model.getRewards())
                    .withSeparator(" + ");
            sb.append(builder.build());
            prizeView.setText(sb);
            prizeView.setVisibility(View.VISIBLE);
        }

        applySkin(model.getTowerSkin());

    }

    public void animateGlow() {
        if (!hasAnimated) {
            hasAnimated = true;
            surface = (SparticlusSurface) findViewById(R.id.tier_header_particles);
            surface.setMaximumParticleCount(5000);
            surface.setMaximumParticleAge(2000);
            ParticleFactory particleFactory = createParticleFactory();
            PointEmitter emitter = createEmitter(particleFactory);
            surface.addEmitter(emitter);
            // Recorded just before the burst, so the interpolator's elapsed time starts at zero
            // for these particles.
            startTime = System.currentTimeMillis();
            // Emits 100 particles at once from the image center; no continuous emission is set up
            // here.
            emitter.burst(100);
            animateAvatarBrightness();
            animateRaysFade();
        }
    }

    private void animateAvatarBrightness() {
        BrightnessAnimator glowAnimation = new BrightnessAnimator(imageView);
        // Pulses the header image's brightness from 0 to 1 and back to 0 over 2000 ms, the same
        // span as the maximum particle age.
        glowAnimation.start(2000, null, 0.0f, 1.0f, 0.0f);
    }


    private void animateRaysFade() {
        if (rays != null) {
            // Alpha goes from 0 to 1 and back to 0 over 1400 ms; visibility is switched on only
            // when the animation starts, so a rays view hidden in the layout appears once the fade
            // is running.
            Animator rayAnim = ObjectAnimator.ofFloat(rays, View.ALPHA, 0.0f, 1.0f, 0.0f);
            rayAnim.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    rays.setVisibility(View.VISIBLE);
                }
            });
            rayAnim.setDuration(1400);
            rayAnim.start();
        }
    }

    private PointEmitter createEmitter(ParticleFactory particleFactory) {
        PointEmitter emitter = new PointEmitter(particleFactory);
        // Centers the emitter on the image view within the surface and gives each particle a speed
        // drawn uniformly from 50 to 100 and a direction from 0 to 2π radians, so particles spread
        // in every direction.
        emitter.atViewCenter(surface, imageView).withSpeedPdf(new UniformPdf(50, 100)).withAnglePdf(new UniformPdf(0, (float) (Math.PI * 2)));
        return emitter;
    }

    private ParticleFactoryImpl createParticleFactory() {
        return new ParticleFactoryImpl(Res.getDrawable(R.drawable.dms_reveal_star)).withAlphaInterpolator(new Interpolator() {
            @Override
            public float interpolate(float fraction) {
                // Ignores the given fraction and uses real time since the burst instead: alpha
                // stays 1 for the first 1000 ms, then falls linearly, e.g. dt 1500 gives (2000 −
                // 1500) / 1000 = 0.5, and reaches 0 at 2000 ms, the maximum particle age.
                float dt = System.currentTimeMillis() - startTime;
                return Math.min(1.0f, Math.min(1.0f, (2000.f - dt) / 1000.f));
            }
        });
    }

    public void onEventMainThread(TierHeaderView.RequestAnimateTierGlowEvent requestAnimateTierGlowEvent) {
        // Only the header whose tier name equals the event's tier name reacts, and events without
        // a tier are ignored; this.tier must already be set, or the comparison throws.
        if (requestAnimateTierGlowEvent.tier != null
                && requestAnimateTierGlowEvent.tier.getName().equals(this.tier.getName())) {
            // Posted to the view's message queue, so animateGlow runs in a later pass of the UI
            // thread instead of inside event delivery.
            post(new Runnable() {
                @Override
                public void run() {
                    animateGlow();
                }
            });
        }

    }

    public void applySkin(TowerSkin skin) {
        // A null or invalid skin changes nothing. The underline color comes from the passed skin,
        // while the prize text color is read from the stored tier's skin.
        if (skin != null && skin.isValid()) {
            underline.setBackgroundColor(skin.getSecondaryTextColor());
            prizeView.setTextColor(tier.getTowerSkin().getPrimaryTextColor());
        }

    }

    public static class RequestAnimateTierGlowEvent {
        /**
         * Null when the event is built with the no-argument constructor, in which case no header
         * responds.
         */
        private Tier tier;

        public RequestAnimateTierGlowEvent() {
        }

        public RequestAnimateTierGlowEvent(Tier tier) {
            this.tier = tier;
        }
    }
}
