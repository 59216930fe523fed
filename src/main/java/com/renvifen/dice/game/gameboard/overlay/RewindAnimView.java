/*
 * Plays a timed full-screen sequence over the game board: a darkened backdrop, a banner sliding
 * up, five dice tumbling across, particle bursts, both header scores counting down to zero and the
 * scored cells being cleared. The constructor builds a particle surface, the banner and the dice,
 * registers four emitters and repositions them after every layout. onStart records startTime and
 * posts each step to a Handler at a fixed delay. The particle alpha interpolators read the same
 * startTime, so their fades line up with that schedule. Backdrop colours pass through two animated
 * setters into a shared background drawable masked by the header.
 */
package com.renvifen.dice.game.gameboard.overlay;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.cydero.sparticlus.objects.emitters.LineEmitter;
import com.cydero.sparticlus.objects.emitters.PathEmitter;
import com.cydero.sparticlus.objects.emitters.PointEmitter;
import com.cydero.sparticlus.objects.particles.ParticleFactory;
import com.cydero.sparticlus.objects.particles.ParticleFactoryImpl;
import com.cydero.sparticlus.physics.fields.GravitationalWell;
import com.cydero.sparticlus.physics.functions.Interpolator;
import com.cydero.sparticlus.physics.pdf.ConstantPdf;
import com.cydero.sparticlus.physics.pdf.UniformPdf;
import com.cydero.sparticlus.views.SparticlusSurface;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.mask.ViewPositionUtils;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.gameboard.enums.RowElement;
import com.renvifen.dice.game.gameboard.scoreboard.DoubleScoreRowView;

public class RewindAnimView extends RelativeLayout {

    /**
     * Five die images, indexes 0–4 showing faces 1–5, kept GONE and parked at (-1000, -1000) until
     * animateDice runs.
     */
    private final View[] dice;
    private final GameBoard gameBoard;
    protected LineEmitter bubbleEmitter;
    /**
     * Shared background whose two layers start transparent; the colour setters below update its
     * body colour, header colour and header mask, then reinstall it as the background.
     */
    CompositeDrawable compositeDrawable = new CompositeDrawable(new ColorDrawable(0),new ColorDrawable(0));
    protected PointEmitter opponentScoreEmitter;
    protected PathEmitter bannerEmitter;
    protected PointEmitter playerScoreEmitter;
    private final TextView opponentScoreView;
    private final TextView playerScoreView;
    private final SparticlusSurface surface;
    private final View freshStart;
    /**
     * Wall-clock time of onStart; the three alpha interpolators measure elapsed time from it, so
     * it must be set before the emitters start.
     */
    protected long startTime;

    public RewindAnimView(Context context, GameBoard gameBoard){
        super(context);
        this.gameBoard = gameBoard;
        this.playerScoreView = gameBoard.getHeader().getPlayerScoreView();
        this.opponentScoreView = gameBoard.getHeader().getOpponentScoreView();
        // Added first so it draws beneath the banner and dice, because RelativeLayout draws
        // children in the order they are added; live particles are capped at 50.
        surface = new SparticlusSurface(context).setMaximumParticleCount(50);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        freshStart = addBanner(context);
        dice = addDice(context);

        //set up emitters
        ParticleFactory scoreParticleFactory = new ParticleFactoryImpl(getResources().getDrawable(R.drawable.rewind_particle_star)).withAlphaInterpolator(new Interpolator() {
            @Override
            public float interpolate(float input) {
                // Ignores its input; alpha is full until 4400 ms after startTime, then falls
                // linearly to zero at 4600 ms, e.g. at 4500 ms -(4500-4600)/200 = 0.5. Score
                // particles are emitted from 3700 to 4500 ms.
                return Math.min(1f, Math.max(0f, -(System.currentTimeMillis() - startTime - 4600f)/200f));
            }
        });
        ParticleFactory bannerParticleFactory = new ParticleFactoryImpl(getResources().getDrawable(R.drawable.rewind_particle_star)).withAlphaInterpolator(new Interpolator() {
            @Override
            public float interpolate(float input) {
                // Ignores its input and fades over the 600 ms ending 2500 ms after start, e.g. at
                // 2200 ms -(2200-2500)/600 = 0.5. Banner particles are emitted from 1200 to 2600
                // ms, so the late ones are born invisible.
                return Math.min(1f, Math.max(0f, -(System.currentTimeMillis() - startTime - 2500f)/600f));
            }
        });
        ParticleFactory bubbleParticleFactory = new ParticleFactoryImpl(getResources().getDrawable(R.drawable.rewind_particle_glow_dot)).withAlphaInterpolator(new Interpolator() {
            @Override
            public float interpolate(float input) {
                float time = (System.currentTimeMillis() - startTime);
                // Split at 3417 ms: before it the dots fade in from 2366 to 2566 ms (0.5 at 2466);
                // after it they fade out from 4033 ms (alpha 1) to 4233 ms (alpha 0). Bubbles are
                // emitted from 0 ms, so early ones stay invisible.
                if (time < 3417f) {
                    return Math.min(1f, Math.max(0f, (time - 2366f)/200f));
                } else {
                    return Math.min(1f, Math.max(0f, -(time - 4233f)/200f));
                }
            }
        });

        // Bursts at any angle from 0 to 2π with speed 600–1000 from the centre of the score view;
        // both score emitters share one factory and therefore one fade.
        playerScoreEmitter = new PointEmitter(scoreParticleFactory).atViewCenter(surface, playerScoreView).withSpeedPdf(new UniformPdf(600f, 1000f)).withAnglePdf(new UniformPdf(0,(float)(Math.PI*2f)));
        opponentScoreEmitter = new PointEmitter(scoreParticleFactory).atViewCenter(surface, opponentScoreView).withSpeedPdf(new UniformPdf(600f, 1000f)).withAnglePdf(new UniformPdf(0,(float)(Math.PI*2f)));

        //bubbles
        bubbleEmitter = new LineEmitter(bubbleParticleFactory).betweenPoints(new PointF(0f,0f), new PointF(0f,0f)).withAnglePdf(new ConstantPdf((float) Math.PI/2f)).withSpeedPdf(new UniformPdf(500f, 700f)).inFields(new GravitationalWell(500, (float) Math.PI/2f));

        //banner emitter
        bannerEmitter = new PathEmitter(bannerParticleFactory).withPath(new Path()).withAnglePdf(new UniformPdf((float)(Math.PI*.4375),(float)(Math.PI*.5625))).withSpeedPdf(new UniformPdf(600f, 1000f));

        // Each emitter is registered once here; onStart only starts and pauses them.
        surface.addEmitter(playerScoreEmitter);
        surface.addEmitter(opponentScoreEmitter);
        surface.addEmitter(bubbleEmitter);
        surface.addEmitter(bannerEmitter);

        // Views have no size at construction, so the zero-length bubble line, empty banner path
        // and score positions are filled in here after each layout of the surface.
        surface.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                float height = surface.getHeight();
                float width = surface.getWidth();
                playerScoreEmitter.atViewCenter(surface, playerScoreView);
                opponentScoreEmitter.atViewCenter(surface, opponentScoreView);
                // Bubble line spans the full width at 80% of the surface height.
                bubbleEmitter.betweenPoints(new PointF(0f,height * .8f), new PointF(width,height * .8f));
                Path path = new Path();
                // Banner path is a rounded rectangle 100 dp from the top and 20 dp tall with 10 dp
                // corners; normally 200 dp wide and centred, on large tablets spanning from 100 dp
                // to 300 dp right of centre.
                if(Config.isLargeTablet())
                    path.addRoundRect(new RectF(width/2f + Utils.pixelsFromDp(100f), Utils.pixelsFromDp(100f), width/2f + Utils.pixelsFromDp(300f), Utils.pixelsFromDp(100f) + Utils.pixelsFromDp(20f)), Utils.pixelsFromDp(10f), Utils.pixelsFromDp(10f), Path.Direction.CW);
                else
                    path.addRoundRect(new RectF(width/2f - Utils.pixelsFromDp(100f), Utils.pixelsFromDp(100f), width/2f + Utils.pixelsFromDp(100f), Utils.pixelsFromDp(100f) + Utils.pixelsFromDp(20f)), Utils.pixelsFromDp(10f), Utils.pixelsFromDp(10f), Path.Direction.CW);
                bannerEmitter.withPath(path);
            }
        });
    }

    /**
     * Dice are added in index order, so later dice draw above earlier ones.
     */
    private View[] addDice(Context context) {
        View[] dice = new View[5];
        for(int i = 0; i < 5; i++){
            dice[i] = createDiceImageView(context, i);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(dice[i], params);
            dice[i].setTranslationX(-1000);
            dice[i].setTranslationY(-1000);
            dice[i].setVisibility(GONE);
        }
        return dice;
    }

    /**
     * Index 0–3 maps to face images 1–4; index 4, and any other value, falls to the default face 5
     * image.
     */
    private View createDiceImageView(Context context, int number) {
        ImageView img = new ImageView(context);
        switch (number + 1){
            case 1:
                img.setImageResource(R.drawable.dms_rewind_dice_1);
                break;
            case 2:
                img.setImageResource(R.drawable.dms_rewind_dice_2);
                break;
            case 3:
                img.setImageResource(R.drawable.dms_rewind_dice_3);
                break;
            case 4:
                img.setImageResource(R.drawable.dms_rewind_dice_4);
                break;
            default:
                img.setImageResource(R.drawable.dms_rewind_dice_5);
                break;
        }
        return img;
    }

    /**
     * Places the banner 100 dp below the top edge, centred horizontally except on large tablets,
     * where it sits 550 dp from the left; the returned view is stored as freshStart.
     */
    protected ImageView addBanner(Context context) {
        ImageView banner = new ImageView(context);
        banner.setImageResource(R.drawable.fresh_start_banner);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if(Config.isLargeTablet()) {
            params.setMargins(Utils.pixelsFromDp(550), Utils.pixelsFromDp(100), 0, 0);
        } else {
            params.addRule(CENTER_HORIZONTAL);
            params.setMargins(0, Utils.pixelsFromDp(100), 0, 0);
        }
        addView(banner, params);

        return banner;
    }

    /**
     * Times in ms after startTime: backdrop in at 0, banner particles 1200–2600, dice from 2000,
     * header fade and score countdowns at 3700 and 3900, bubbles stop at 4000, score particles
     * stop at 4500, body fade and cell clearing at 5000, listener at 8000. Runnables are posted
     * out of order, but the Handler runs them by due time.
     */
    public void onStart(final OnCompleteListener listener){
        startTime = System.currentTimeMillis();

        fadeBackgroundIn();
        // Bubbles start now but stay transparent until 2366 ms because of their alpha
        // interpolator.
        bubbleEmitter.emit(20, -1);
        animateBanner();

        // A Handler built without a Looper binds to the calling thread's Looper, so onStart must
        // run on a looper thread, and the view changes it posts run on that same thread.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bannerEmitter.emit(50, -1);
            }
        }, 1200);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateDice();
            }
        }, 2000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bannerEmitter.pauseEmitting();
            }
        }, 2600);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeHeaderBackgroundOut();
                playerScoreEmitter.emit(50, -1);
                opponentScoreEmitter.emit(50, -1);
                animatePlayerScoreToZero();
            }
        }, 3700);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateOpponentScoreToZero();
            }
        }, 3900);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playerScoreEmitter.pauseEmitting();
                opponentScoreEmitter.pauseEmitting();
            }
        }, 4500);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bubbleEmitter.pauseEmitting();
            }
        }, 4000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeBackgroundOut();
                animateCells();
            }
        }, 5000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null listener simply skips the callback.
                if(listener != null)
                    listener.onComplete();
            }
        }, 8000);

    }

    /**
     * Counts the device player's score down to 0 over one second.
     */
    public void animatePlayerScoreToZero(){
        ValueAnimator anim = ValueAnimator.ofInt(gameBoard.getGame().getDevicePlayer().getScore(), 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // Integer division floors non-negative values to a multiple of five, so the text
                // steps 137, 135, 130 … instead of through every integer.
                value = 5*(value/5);
                playerScoreView.setText("" + value);
            }
        });
        anim.setDuration(1000);
        anim.start();
    }

    /**
     * Same countdown for the opponent, which onStart starts 200 ms after the player's.
     */
    public void animateOpponentScoreToZero(){
        ValueAnimator anim = ValueAnimator.ofInt(gameBoard.getGame().getOpponentPlayer().getScore(), 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                value = 5*(value/5);
                opponentScoreView.setText("" + value);
            }
        });
        anim.setDuration(1000);
        anim.start();
    }

    /**
     * Three independent animators share freshStart: a 600 dp slide up with overshoot over 1200 ms,
     * alpha 0 to 1 in 200 ms, and a 400 ms fade out after a 3600 ms delay, so the banner is
     * transparent by about 4000 ms after start.
     */
    protected void animateBanner() {
        //slide in from below
        final ObjectAnimator animator = ObjectAnimator.ofFloat(freshStart, View.TRANSLATION_Y, Utils.pixelsFromDp(600), 0);
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(1200);
        animator.start();
        //fade in
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(freshStart, View.ALPHA, 0, 1);
        fadeIn.setDuration(200);
        fadeIn.start();

        //fade out
        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(freshStart, View.ALPHA, 1, 0);
        fadeOut.setDuration(400);
        fadeOut.setStartDelay(3600);
        fadeOut.start();
    }

    /**
     * Runs 2000 ms into the sequence. Keyframe times are in ms, scaled by 0.75 in the helpers; X
     * and Y are in dp and rotation in degrees. Later dice start later: dice[2] at 266 → 199 ms,
     * and dice[4]'s last key, 1933 → 1449 ms, ends near 3450 ms overall.
     */
    protected void animateDice() {
        // The dice stay VISIBLE afterwards and are hidden only by being moved off-screen when
        // their Y path ends.
        for(View die : dice)die.setVisibility(VISIBLE);
        //dice 1
        {
            animateDieX(dice[0], new int[]{0, 333, 666, 1000, 1333}, new float[]{390f, 305f, 225f, 137.5f, -53f});
            animateDieY(dice[0], new int[]{0, 333, 666, 1000, 1333}, new float[]{291.5f, 349.5f, 275f, 336f, 232f});
            animateDieRotate(dice[0], new int[]{0, 333, 666, 1000, 1333}, new int[]{0, -90, -180, -270, -360});
        }
        //dice2
        {
            animateDieX(dice[1], new int[]{66, 400, 733, 1066, 1400}, new float[]{461.5f, 335.5f, 262.5f, 109f, -59.5f});
            animateDieY(dice[1], new int[]{66, 400, 733, 1066, 1400}, new float[]{298.5f, 389f, 308.5f, 382.5f, 291f});
            animateDieRotate(dice[1], new int[]{66, 400, 733, 1066, 1400}, new int[]{0, -180, -360, -540, -720});
        }
        //dice3
        {
            animateDieX(dice[2], new int[]{266, 600, 933, 1266, 1600}, new float[]{499.5f, 309.5f, 237f, 155.5f, -33.5f});
            animateDieY(dice[2], new int[]{266, 600, 933, 1266, 1600}, new float[]{331.5f, 367f, 320f, 368f, 287f});
            animateDieRotate(dice[2], new int[]{266, 600, 933, 1266, 1600}, new int[]{0, -180, -360, -540, -720});
        }
        //dice4
        {
            animateDieX(dice[3], new int[]{600, 933, 1266, 1600}, new float[]{355f, 253.5f, 126.5f, -46.5f});
            animateDieY(dice[3], new int[]{600, 933, 1266, 1600}, new float[]{323f, 369f, 315.5f, 382f});
            animateDieRotate(dice[3], new int[]{600, 933, 1266, 1600}, new int[]{0, -120, -240, -360});
        }
        //dice5
        {
            animateDieX(dice[4], new int[]{600, 933, 1266, 1600, 1933}, new float[]{404.5f, 260.5f, 164.5f, 44f, -51.5f});
            animateDieY(dice[4], new int[]{600, 933, 1266, 1600, 1933}, new float[]{375f, 403f, 345.5f, 403f, 329f});
            animateDieRotate(dice[4], new int[]{600, 933, 1266, 1600, 1933}, new int[]{0, -112, -225, -337, -450});
        }
    }

    /**
     * Runs at 5000 ms, while the body backdrop fades out.
     */
    private void animateCells() {
        animatePlayerCells();
        animateOpponentCells();
    }

    /**
     * When player 1 is this device's user, the opponent is PLAYER2; otherwise it is PLAYER1.
     */
    private void animateOpponentCells() {
        DiceGame.GamePlayers opponentGamePlayer;
        if (gameBoard.getGame().getPlayer1Id() == Preferences.getInstance().getUserId()) {
            opponentGamePlayer = DiceGame.GamePlayers.PLAYER2;
        } else {
            opponentGamePlayer = DiceGame.GamePlayers.PLAYER1;
        }

        for (DiceGame.ScoreTypes type : DiceGame.ScoreTypes.values()){
            //if the opponent has scored in the cell
            if (gameBoard.getGame().getByScoreType(opponentGamePlayer, type.getId()) >= 0) {
                // Only cells whose value is 0 or more are touched; each fades out over 600 ms
                // after a 200 ms delay, is then emptied, and its alpha is reset to 1 so later text
                // is visible.
                final TextView view = (TextView) gameBoard.getScoreBoard().getView(type, RowElement.OPPONENT_SCORE);
                ObjectAnimator anim = ObjectAnimator.ofFloat(view,View.ALPHA, 1, 0);
                anim.addListener(new EmptyAnimatorListener(){

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setText("");
                        view.setAlpha(1);
                    }
                });
                anim.setDuration(600);
                anim.setStartDelay(200);
                anim.start();
            }
        }
    }


    /**
     * Mirrors animateOpponentCells for the device user's column, but clears the whole row and then
     * pops the emptied cell back in.
     */
    private void animatePlayerCells() {
        DiceGame.GamePlayers playerGamePlayer;
        if(gameBoard.getGame().getPlayer1Id() == Preferences.getInstance().getUserId()){
            playerGamePlayer = DiceGame.GamePlayers.PLAYER1;
        }
        else{
            playerGamePlayer = DiceGame.GamePlayers.PLAYER2;
        }
        // Incremented before use, so it is the 0-based index of this cell among scored cells only,
        // and it drives the stagger delay.
        int count = -1;
        for(DiceGame.ScoreTypes type : DiceGame.ScoreTypes.values()){
            if (gameBoard.getGame().getByScoreType(playerGamePlayer, type.getId()) >= 0) {
                //fade the cell out, clear the row, then pop the cell back in
                count++;
                final TextView view = (TextView) gameBoard.getScoreBoard().getView(type, RowElement.USER_SCORE);
                final DoubleScoreRowView rowView = (DoubleScoreRowView) gameBoard.getScoreBoard().getView(type, RowElement.WHOLE_ROW);

                ObjectAnimator anim = ObjectAnimator.ofFloat(view,View.ALPHA, 1, 0);
                anim.addListener(new EmptyAnimatorListener(){

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Fires when the 600 ms fade ends, which is no later than the earliest
                        // pop-in delay of 600 ms.
                        rowView.clear();
                    }
                });
                anim.setDuration(600);
                anim.start();


                ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, .5f, 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, .5f, 1f);
                AnimatorSet animSet = new AnimatorSet();
                animSet.setDuration(600);
                animSet.playTogether(scaleX, scaleY);
                animSet.setInterpolator(new OvershootInterpolator(.2f));
                // Extra delay cycles with count % 3 as 0, 800 and 400 ms, plus 600: count 0 → 600,
                // 1 → 1400, 2 → 1000, 3 → 600. The 600 minimum equals the fade-out length, so
                // scaling and fade-in start after the row is cleared.
                int delay = ((count % 3) != 0 ? (((count % 3) == 1) ? 2 : 1) : 0) *400 + 600;
                animSet.setStartDelay(delay);
                animSet.start();

                // Uses the same delay as the scale set, so the cell reappears while it grows from
                // half size, over 500 ms against the scale's 600 ms.
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
                fadeIn.setDuration(500);
                fadeIn.setStartDelay(delay);
                fadeIn.start();
            }
        }
    }


    /**
     * Each pair of consecutive keyframes becomes its own animator, started now with a start delay.
     * Times are scaled by 0.75 and truncated, so 333 to 666 gives delay 249 and duration 250. Here
     * y holds degrees and is not scaled.
     */
    private void animateDieRotate(View view, int[] x, int[] y){
        for (int i = 0; i < x.length - 1; i++){
            int startX = (int)(x[i] * .75f);
            int endX = (int)(x[i+1] * .75f);
            int startY = y[i];
            int endY = y[i + 1];
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.ROTATION, startY, endY);
            anim.setStartDelay(startX);
            anim.setDuration(endX - startX);
            anim.start();
        }
    }

    /**
     * Same segmenting as animateDieRotate, for translationY; dp values are converted to pixels,
     * then multiplied by 1.5. Even segments accelerate and odd ones decelerate, alternating along
     * the path.
     */
    private void animateDieY(final View view, int[] x, float[] y){
        for (int i = 0; i < x.length - 1; i++){
            int startX = (int)(x[i] * .75f);
            int endX = (int)(x[i+1] * .75f);
            int startY = (int)(Utils.pixelsFromDp(y[i])*1.5);
            int endY = (int)(Utils.pixelsFromDp(y[i+1])*1.5);
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, startY, endY);
            anim.setStartDelay(startX);
            anim.setDuration(endX - startX);
            anim.setInterpolator(i%2 == 0 ? new AccelerateInterpolator(3f) : new DecelerateInterpolator(3f));
            // Only the final segment's end parks the die at (-1000, -1000), the off-screen spot
            // used at construction.
            if(i == x.length - 2){
                anim.addListener(new EmptyAnimatorListener(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setTranslationY(-1000);
                        view.setTranslationX(-1000);
                    }
                });
            }
            anim.start();
        }
    }

    /**
     * Same keyframe scaling as animateDieY but with the default interpolator; on large tablets 320
     * dp is added before scaling, so 390 becomes (390 + 320) × 1.5 = 1065 dp in pixels.
     */
    private void animateDieX(View view, int[] x, float[] y){
        for (int i = 0; i < x.length - 1; i++){
            int startX = (int)(x[i] * .75f);
            int endX = (int)(x[i+1] * .75f);
            int startY;
            int endY;
            if(Config.isLargeTablet()){
                startY = (int)(Utils.pixelsFromDp(y[i] + 320) * 1.5);
                endY = (int)(Utils.pixelsFromDp(y[i + 1] + 320) * 1.5);
            } else {
                startY = (int) (Utils.pixelsFromDp(y[i]) * 1.5);
                endY = (int) (Utils.pixelsFromDp(y[i + 1]) * 1.5);
            }
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, startY, endY);
            anim.setStartDelay(startX);
            anim.setDuration(endX - startX);
            anim.start();
        }
    }


    /**
     * Returns true for every event, so touches that reach this overlay are consumed and not passed
     * up to its parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * ofObject with a property name calls the matching public setter, setBodyBackgroundColor or
     * setHeaderBackgroundColor, on each frame; ArgbEvaluator blends from transparent to
     * half-opaque black over the default 300 ms.
     */
    protected void fadeBackgroundIn() {
        ObjectAnimator body = ObjectAnimator.ofObject(this, "bodyBackgroundColor", new ArgbEvaluator(), 0x00000000, 0x88000000);
        body.start();
        ObjectAnimator header = ObjectAnimator.ofObject(this, "headerBackgroundColor", new ArgbEvaluator(), 0x00000000, 0x88000000);
        header.start();
    }

    /**
     * The header clears at 3700 ms, before the body, so the score countdown shows undimmed.
     */
    protected void fadeHeaderBackgroundOut(){
        ObjectAnimator header = ObjectAnimator.ofObject(this, "headerBackgroundColor", new ArgbEvaluator(), 0x88000000, 0x00000000);
        header.start();
    }

    protected void fadeBackgroundOut(){
        ObjectAnimator body = ObjectAnimator.ofObject(this, "bodyBackgroundColor", new ArgbEvaluator(), 0x88000000, 0x00000000);
        body.start();
    }

    /**
     * Called on each animation frame; it recomputes the mask from the header's position relative
     * to this view, then reinstalls the drawable so the new colour is drawn.
     */
    public void setBodyBackgroundColor(int color){
        compositeDrawable.setMask(ViewPositionUtils.getViewPositionInSibling((View)gameBoard.getHeader(), this));
        compositeDrawable.setBodyColor(color);
        setBackgroundDrawable(compositeDrawable);
    }

    public void setHeaderBackgroundColor(int color){
        compositeDrawable.setMask(ViewPositionUtils.getViewPositionInSibling((View)gameBoard.getHeader(), this));
        compositeDrawable.setHeaderColor(color);
        setBackgroundDrawable(compositeDrawable);
    }

    /**
     * Receives a single callback 8000 ms after onStart.
     */
    public interface OnCompleteListener{
        public void onComplete();
    }


}
