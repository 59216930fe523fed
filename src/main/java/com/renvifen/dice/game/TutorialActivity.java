/*
 * Runs a scripted walkthrough of a dice game on mock game screens, then sends the player into a
 * real game or out to the home screen. onCreate inflates two overlay layouts on a worker thread
 * and binds their views into fields. It then attaches them on the UI thread before calling step1.
 * Each stepN method logs its number, usually updates showingScreen, fades the shared popup out,
 * refills and repositions it, and wires the next click target to the following step, so the steps
 * must run in order. The skip buttons, the back key after step15 and the final random-game request
 * are the ways out of the tutorial.
 */
package com.renvifen.dice.game;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Intents;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.newGameMenu.api.v2.V2GameCreateRequest;
import com.renvifen.core.modules.newGameMenu.api.v2.V2GameGetResponse;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.widgets.HaloButton;
import com.renvifen.core.widgets.ScalingTextView;
import com.renvifen.dice.R;
import com.renvifen.dice.analytics.DiceAnalytics;
import com.renvifen.dice.ui.CustomScrollView;

/**
 * Every view field is filled by the worker thread in onCreate before step1 runs; the step methods
 * read them without null checks.
 */
public class TutorialActivity extends BaseActivity {

    private final String TAG = TutorialActivity.class.getCanonicalName();

    /**
     * Height in pixels above the window's visible display frame, measured by findStatusBarHeight;
     * it is zero until that runs, so margins computed from it need the measurement first.
     */
    private int STATUS_BAR_HEIGHT = 0;

    private RelativeLayout topBar;
    private CustomScrollView scoreboard;

    private ImageView ofkind5;

    private TextView pointSlider;
    private RelativeLayout scoreBackground;
    private RelativeLayout tutorialMiddle;
    private RelativeLayout bottomBar;

    private ImageButton rollButton;
    private ImageButton playButton;

    private ImageView arrowDown;
    private ImageView arrowDownSmall;
    private ImageView arrowDownSmall2;
    private ImageView arrowDownSmall3;
    private ImageView arrowUp;
    private ImageView arrowUpSmall;

    private RelativeLayout popup;
    private ImageButton popupButton;
    private TextView popupTitle;
    private TextView popupDescription;
    private ImageView popupBackground;
    private ImageButton goButton;
    private ImageButton popupButtonHigher;

    private ImageView handScroll;
    private LayoutInflater inflater;

    private ImageButton skipTutorial;
    private TextView skipTutorialText;
    private ImageButton skipTutorialTop;

    private TextView rollsLeftText;

    private TextView score5Kind;
    private TextView opponentScoreChance;
    private TextView scoreLargeStraight;

    private RelativeLayout tutorialTopBar;
    private RelativeLayout learnToPlay;
    private LinearLayout letsRoll;

    private TextView player1ScoreText;
    private TextView player2ScoreText;
    private ScalingTextView player1Text;

    private ProgressDialog spinner;

    private RelativeLayout modal;

    /**
     * True only when the launching intent carries the new-user flag; it changes nothing but where
     * the back key leads while the step15 override is armed.
     */
    private boolean newUser = false;

    /**
     * Layout ids of the five die holders; index i here matches dice[i] and dieHolders[i] as filled
     * in onCreate.
     */
    private final int[] diceIds = new int[]{R.id.dice1, R.id.dice2,
    R.id.dice3, R.id.dice4, R.id.dice5};

    // Number of dice held so far during the first straight roll
    private int selectedDie = 0;

    /**
     * Hides the loading spinner whenever the activity leaves the foreground, so it does not stay
     * up over the tutorial on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideSpinner();
    }

    /**
     * The null check covers a destroy that happens while no spinner has been assigned to the
     * field.
     */
    @Override
    public void onDestroy() {
        if (spinner != null) {
            spinner.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Only the base layout is set synchronously; the tutorial overlays are built off the UI thread
     * behind a loading spinner, and step1 runs once they are attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tutorial);

        inflater = LayoutInflater.from(this);
        
        // The spinner stays up until the UI-thread runnable below has attached both layouts and
        // started step1.
        showSpinner("Loading...");

        // The flag defaults to false, so a launch without extras, or without this key, behaves as
        // a returning user.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            newUser = bundle.getBoolean("com.renvifen.dice.newUserTutorial", false);
        }
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker thread a message queue; code that builds a Handler on this
                // thread throws without one.
                Looper.prepare();

                // Both layouts are inflated with no parent, so they stay detached, and off screen,
                // until the UI-thread runnable adds them to their holders.
                final RelativeLayout extras = (RelativeLayout) inflater.inflate(R.layout.tutorial_extras, null);
                final RelativeLayout screens = (RelativeLayout) inflater.inflate(R.layout.tutorial_screens, null);

                arrowDownSmall = (ImageView) extras.findViewById(R.id.arrowDownSmall);
                arrowDownSmall2 = (ImageView) extras.findViewById(R.id.arrowDownSmall2);
                arrowDownSmall3 = (ImageView) extras.findViewById(R.id.arrowDownSmall3);
                arrowDown = (ImageView) extras.findViewById(R.id.arrowDown);
                arrowUpSmall = (ImageView) extras.findViewById(R.id.arrowUpSmall);
                arrowUp = (ImageView) extras.findViewById(R.id.arrowUp);

                // Unlike the lookups in extras and screens, this and the other plain findViewById
                // calls search the activity's own content view set above.
                skipTutorial = (ImageButton) findViewById(R.id.skipTutorial);
                skipTutorial.setOnClickListener(skipListener);

                goButton = (ImageButton) findViewById(R.id.goButton);

                popup = (RelativeLayout) extras.findViewById(R.id.popup);
                popupBackground = (ImageView) extras.findViewById(R.id.popupBackground);
                popupButton = (ImageButton) extras.findViewById(R.id.popupButton);
                popupDescription = (TextView) extras.findViewById(R.id.popupDescription);
                popupButtonHigher = (ImageButton) extras.findViewById(R.id.popupButtonHigher);
                handScroll = (ImageView) extras.findViewById(R.id.handScroll);
                popupTitle = (TextView) extras.findViewById(R.id.popupTitle);
                skipTutorialText = (TextView) findViewById(R.id.skipTutorialText);
                skipTutorialTop = (ImageButton) extras.findViewById(R.id.skipTutorialTop);
                skipTutorialTop.setOnClickListener(skipListener);

                // The mock board reuses game-screen views; the more, help and chat controls are
                // hidden and never wired by the walkthrough.
                screens.findViewById(R.id.moreButton).setVisibility(View.GONE);
                screens.findViewById(R.id.helpButton).setVisibility(View.GONE);

                tutorialTopBar = (RelativeLayout) findViewById(R.id.tutorialTopBar);

                tutorialMiddle = (RelativeLayout) findViewById(R.id.tutorialMiddle);
                bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
                learnToPlay = (RelativeLayout) findViewById(R.id.learnToPlay);
                letsRoll = (LinearLayout) findViewById(R.id.letsRoll);

                ofkind5 = (ImageView) findViewById(R.id.ofkind5);

                scoreLargeStraight = (TextView) screens.findViewById(R.id.scoreLargeStraight);
                opponentScoreChance = (TextView) screens.findViewById(R.id.opponentScoreChance);
                pointSlider = (TextView) extras.findViewById(R.id.pointSlider);
                rollButton = (ImageButton) screens.findViewById(R.id.rollButton);
                player1Text = (ScalingTextView) screens.findViewById(R.id.player1Text);
                topBar = (RelativeLayout) screens.findViewById(R.id.topBar);
                score5Kind = (TextView) screens.findViewById(R.id.score5Kind);
                playButton = (ImageButton) screens.findViewById(R.id.playButton);
                scoreboard = (CustomScrollView) screens.findViewById(R.id.results);
                scoreBackground = (RelativeLayout) screens.findViewById(R.id.topBar);
                rollsLeftText = (TextView) screens.findViewById(R.id.rollsLeftText);

                HaloButton chatButton = (HaloButton) screens.findViewById(R.id.chatButton);
                chatButton.setVisibility(View.GONE);

                // Fills dice and dieHolders in diceIds order; each holder's child 1 is later shown
                // as the hold marker, so the holder layout must keep that child order as well.
                for (int i = 0; i < diceIds.length; i++) {
                    final int die = diceIds[i];
                    RelativeLayout dieContainer = (RelativeLayout) screens.findViewById(die);
                    dieHolders[i] = dieContainer;
                    // The die button is the third child of its holder
                    dice[i] = (ImageButton) dieContainer.getChildAt(2);
                }

                player1ScoreText = (TextView) screens.findViewById(R.id.player1ScoreText);
                player2ScoreText = (TextView) screens.findViewById(R.id.player2ScoreText);

                Preferences preferences = Preferences.getInstance();

                ScalingTextView buddyName = (ScalingTextView) screens.findViewById(R.id.player2Text);
                buddyName.setText("Buddy");

                player1Text.setText(preferences.getName());

                modal = (RelativeLayout) extras.findViewById(R.id.modal);

                // Adding views must happen on the UI thread, and step1 is called only after both
                // layouts are in their holders, because every step shows, hides and measures these
                // attached views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout extras_holder = (RelativeLayout) findViewById(R.id.extrasHolder);
                        extras_holder.addView(extras);

                        RelativeLayout screens_holder = (RelativeLayout) findViewById(R.id.screensHolder);
                        screens_holder.addView(screens);

                        step1();
                        hideSpinner();
                    }
                });

                // The start event is logged from the worker thread, possibly before the runnable
                // above has run.
                log(Analytics.MIXPANEL_tutorial_start);
            }
        }).start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Guards the one-time status bar measurement; each positioning helper and both showPopup
     * variants check it first.
     */
    private boolean isDetectionDone = false;

    /**
     * Reads the top of the window's visible display frame into STATUS_BAR_HEIGHT. The value from
     * the first call is kept and never refreshed.
     */
    private void findStatusBarHeight() {

        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        STATUS_BAR_HEIGHT = rectangle.top;

        isDetectionDone = true;

    }

    /**
     * Places arrow so its bottom edge meets the top of target, optionally centred on it, then
     * shows it. With center set it fades in and then plays the bounce; without it the view is left
     * at alpha zero, and the caller must start its own fade, as the popup placements do with
     * fadeIn.
     */
    private void positionAbove(final View arrow, final View target, final boolean center) {

        if (!isDetectionDone) {
            findStatusBarHeight();
        }

        int[] targetCoords = new int[2];
        target.getLocationInWindow(targetCoords);

        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
        // Window y minus the arrow's height puts it just above the target, and the status bar
        // height is subtracted to move window coordinates into the margin's frame. Example: target
        // y 900, arrow height 60 and status bar 50 give a top margin of 790.
        p.topMargin = targetCoords[1] - arrow.getMeasuredHeight() - STATUS_BAR_HEIGHT;

        if (center) {
            // Centres on the target: target x 100, width 200 and arrow width 40 give 100 + 100 -
            // 20 = 180. Measured sizes are read, so both views must already be laid out, which is
            // why callers post or delay these calls.
            p.leftMargin = targetCoords[0] + target.getMeasuredWidth() / 2 - arrow.getMeasuredWidth() / 2;
        }

        arrow.setLayoutParams(p);
        arrow.invalidate();

        // A zero-length fade kept after it ends hides the view at once as it becomes VISIBLE, so
        // it does not appear at full opacity in its new place before any fade-in starts.
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(0);
        fadeOut.setFillAfter(true);
        arrow.startAnimation(fadeOut);

        arrow.setVisibility(View.VISIBLE);

        // Only centred placements animate here; the listener chains the bounce to start when the
        // fast fade-in ends.
        if (center) {

            AnimationListener alistener = new AnimationListener() {

                public void onAnimationStart(Animation animation) {}

                public void onAnimationEnd(Animation animation) {
                    Animation animation2 = AnimationUtils.loadAnimation(TutorialActivity.this, R.animator.bounce);
                    arrow.startAnimation(animation2);
                }

                public void onAnimationRepeat(Animation animation) {}
            };

            Animation animation = AnimationUtils.loadAnimation(this, R.animator.fade_in_fast);
            animation.setAnimationListener(alistener);
            arrow.startAnimation(animation);
        }
    }

    /**
     * Mirror of positionAbove: the view's top edge goes to the target's bottom edge, and the
     * bounce after the fade-in is the downward variant.
     */
    private void positionBelow(final View view, final View target, final boolean center) {
        if (!isDetectionDone) {
            findStatusBarHeight();
        }

        int[] targetCoords = new int[2];
        target.getLocationInWindow(targetCoords);

        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Example: target y 200, height 120 and status bar 50 give a top margin of 200 + 120 - 50
        // = 270.
        p.topMargin = targetCoords[1] + target.getMeasuredHeight() - STATUS_BAR_HEIGHT;

        if (center) {
            p.leftMargin = targetCoords[0] + target.getMeasuredWidth() / 2 - view.getMeasuredWidth() / 2;
        }

        view.setLayoutParams(p);

        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(0);
        fadeOut.setFillAfter(true);
        view.startAnimation(fadeOut);

        view.setVisibility(View.VISIBLE);

        if (center) {

            AnimationListener alistener = new AnimationListener() {

                public void onAnimationStart(Animation animation) {}
                public void onAnimationEnd(Animation animation) {
                    Animation animation2 = AnimationUtils.loadAnimation(TutorialActivity.this, R.animator.bounce_down);
                    view.startAnimation(animation2);
                }
                public void onAnimationRepeat(Animation animation) {}
            };

            Animation animation = AnimationUtils.loadAnimation(this, R.animator.fade_in_fast);
            animation.setAnimationListener(alistener);

            view.startAnimation(animation);
        }
    }

    /**
     * Sets an absolute top margin in pixels and makes the view VISIBLE without animating it. The
     * detection call means STATUS_BAR_HEIGHT is ready for callers, as in step5, which passes that
     * value here.
     */
    private void positionFromTop(View view, int marginPixels) {

        if (!isDetectionDone) {
            findStatusBarHeight();
        }

        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        p.topMargin = marginPixels;
        view.setLayoutParams(p);
        view.setVisibility(View.VISIBLE);
        view.invalidate();
    }


    /**
     * Bottom-margin counterpart of positionFromTop; step1 uses it to place the five-of-a-kind
     * image 150 pixels up.
     */
    private void positionFromBottom(View view, int marginPixels) {

        if (!isDetectionDone) {
            findStatusBarHeight();
        }

        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        p.bottomMargin = marginPixels;
        view.setLayoutParams(p);
        view.setVisibility(View.VISIBLE);
        view.invalidate();
    }

    /**
     * The two popup backgrounds that the steps and the skip popup choose between.
     */
    private int SMALL = R.drawable.tutorial_box_small;
    private int LARGE = R.drawable.tutorial_18;

    /**
     * Fills the shared popup's title, description and background and makes it VISIBLE. It neither
     * positions nor animates it, so callers follow with a position helper and fadeIn; a fill-after
     * fade-out still applied keeps it hidden until fadeIn replaces that animation.
     */
    private void showPopup(int title, int description, int background) {
        if (!isDetectionDone) {
            findStatusBarHeight();
        }

        popupTitle.setText(title);
        popupDescription.setText(description);
        popupBackground.setImageResource(background);
        popup.setVisibility(View.VISIBLE);
    }

    /**
     * Title-only variant; the description is cleared so text from the previous step does not
     * remain under the new title.
     */
    private void showPopup(int title, int background) {
        if (!isDetectionDone) {
            findStatusBarHeight();
        }
        popupTitle.setText(title);
        popupDescription.setText("");
        popupBackground.setImageResource(background);
        popup.setVisibility(View.VISIBLE);
    }

    /**
     * Set only by step15 and cleared by its popup button or by the first back press it intercepts,
     * so each arming diverts the back key once at most.
     */
    private boolean overrideBackButton = false;

    /**
     * While armed, back ends the mock game instead of leaving: new users go on to the home-screen
     * part in step16, others get the skip popup. Otherwise the default back handling runs.
     */
    @Override
    public void onBackPressed() {

        if (overrideBackButton) {

            if (newUser) {
                step16();
            } else {
                skipPopup();
            }

            overrideBackButton = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shared by the lower and top skip buttons; it logs the screen label as "at", then shows the
     * skip popup.
     */
    private View.OnClickListener skipListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            log(DiceAnalytics.HELP_tutorial_skip,
                    new Params().put("at", showingScreen));

            skipPopup();
        }
    };

    /**
     * Label of the current step. It is sent with the skip event and decides whether skipPopup
     * fades the popup out first. It starts as "lets Roll", and steps 1 and 2 leave it unchanged.
     */
    private String showingScreen = "lets Roll";

    /**
     * Replaces the current tutorial view with a confirmation popup whose button exits to the home
     * screen. All arrows are hidden at once, a modal takes touches, and the popup is rebuilt in
     * the listener's onAnimationEnd.
     */
    private void skipPopup() {

        boolean animate = true;

        fadeOutQuick(arrowUp);
        fadeOutQuick(arrowUpSmall);
        fadeOutQuick(arrowDown);
        fadeOutQuick(arrowDownSmall);
        fadeOutQuick(arrowDownSmall2);
        fadeOutQuick(arrowDownSmall3);

        // On "lets Roll" the popup is still at the alpha zero left by step1, so a fade-out would
        // show nothing. For these two labels the rebuild runs without waiting.
        if (showingScreen.equals("5 kind") || showingScreen.equals("lets Roll")) {
            animate = false;
        }

        popupButtonHigher.setVisibility(View.INVISIBLE);

        // Returning true consumes every touch that reaches the modal, so those taps do not get
        // through to the tutorial views while the skip popup is up.
        modal.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        AnimationListener alistener = new AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

                fadeIn(modal, null);
                popupButton.setVisibility(View.VISIBLE);

                showPopup(R.string.skip_tutorial,
                        R.string.empty_string,
                        LARGE);

                // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the skip title is set to 20
                // density-independent pixels.
                popupTitle.setTextSize(1, 20);

                // Placed below the top score bar with center false, so it stays at alpha zero
                // until the fadeIn that follows.
                positionBelow(popup, scoreBackground, false);
                fadeIn(popup, null);

                popupButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        // Starts the home screen and finishes this activity, so back from home
                        // does not return into the tutorial.
                        Intents.Builder homeIntent = new Intents.Builder("home.VIEW");
                        startActivity(homeIntent.toIntent());
                        finish();

                        overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
                    }
                });
            }
        };

        // With animation, the rebuild waits for the popup fade-out to end; otherwise
        // onAnimationEnd is called directly with null, which the listener never reads.
        if (animate) {
            fadeOut(popup, alistener);
        } else {
            alistener.onAnimationEnd(null);
        }
    }

    /**
     * Plays the fade-in resource with fill-after so the view keeps its final alpha. The listener
     * may be null, and the steps use it to chain their next action to the end of the fade.
     */
    private void fadeIn(View view, AnimationListener alistener) {

        Animation anim = AnimationUtils.loadAnimation(this, R.animator.fade_in);
        anim.setAnimationListener(alistener);
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    private void fadeOut(View view, AnimationListener alistener) {

        Animation anim = AnimationUtils.loadAnimation(this, R.animator.fade_out);
        anim.setAnimationListener(alistener);
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    /**
     * Hides a view immediately with a zero-length alpha animation kept after it ends; its
     * visibility and layout stay as they were.
     */
    private void fadeOutQuick(View view) {
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(0);
        fade.setFillAfter(true);
        view.startAnimation(fade);
    }

    /**
     * First screen: hides the roll and play buttons and the dice, parks the five-of-a-kind image
     * and the popup at alpha zero for later fades to reveal, and waits for the go button.
     */
    private void step1() {

        log(Analytics.MIXPANEL_tutorial_step, new Params().put("step", 1));

        rollButton.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);

        for (RelativeLayout dieHolder: dieHolders) {
            dieHolder.setVisibility(View.INVISIBLE);
        }

        // 150 pixels from the bottom; the image stays hidden until step3 fades it in.
        positionFromBottom(ofkind5, 150);

        AlphaAnimation fadeOutAlpha = new AlphaAnimation(1f, 0f);

        fadeOutAlpha.setFillAfter(true);
        fadeOutAlpha.setDuration(0);
        ofkind5.startAnimation(fadeOutAlpha);

        // The popup is made VISIBLE but held at alpha zero, the state from which later steps fade
        // it in.
        popup.setVisibility(View.VISIBLE);
        AlphaAnimation fadeOutAlpha2 = new AlphaAnimation(1f, 0f);

        fadeOutAlpha2.setFillAfter(true);
        fadeOutAlpha2.setDuration(0);
        popup.startAnimation(fadeOutAlpha2);

        goButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                step2();
            }
        });
    }

    /**
     * Moves from the intro to the board: the lower skip button gives way to the top one, and the
     * die holders appear empty because each die button is hidden. Then the roll button is shown.
     */
    private void step2() {

        log(Analytics.MIXPANEL_tutorial_step, new Params().put("step", 2));

        skipTutorial.setVisibility(View.INVISIBLE);
        skipTutorialText.setVisibility(View.INVISIBLE);

        goButton.setVisibility(View.INVISIBLE);
        learnToPlay.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);

        skipTutorialTop.setVisibility(View.VISIBLE);

        for (ImageButton die: dice) {
            die.setVisibility(View.INVISIBLE);
        }

        for (RelativeLayout die: dieHolders) {
            die.setVisibility(View.VISIBLE);
        }

        letsRoll.setVisibility(View.VISIBLE);
        rollButton.setVisibility(View.VISIBLE);

        // Wait for layout so the roll button has its final position
        arrowDown.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The arrow is centred over the roll button and the click listener is set only
                // now, so a tap before the arrow appears does nothing.
                positionAbove(arrowDown, rollButton, true);

                rollButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        step3();
                    }
                });
            }
        }, 500);
    }

    /**
     * Scripted first roll: every die animates and lands on the same face, the five-of-a-kind
     * banner fades in, and two seconds later the popup explains it.
     */
    private void step3() {

        log(Analytics.MIXPANEL_tutorial_step, new Params().put("step", 3));

        showingScreen = "5 kind";

        log(DiceAnalytics.HELP_tut_splash);

        // The roll button is detached and disabled so this roll cannot repeat; step9 enables it
        // again.
        rollButton.setOnClickListener(null);
        rollButton.setEnabled(false);

        fadeOut(arrowDown, null);

        letsRoll.setVisibility(View.INVISIBLE);

        for (final ImageButton die: dice) {

            die.setImageResource(R.drawable.transparent);
            die.setVisibility(View.VISIBLE);

            Animation anim = AnimationUtils.loadAnimation(this, R.animator.dice_roll);
            die.setVisibility(View.VISIBLE);
            die.startAnimation(anim);

            // The face is set 100 ms after the roll animation starts, so each die begins the
            // animation blank.
            die.postDelayed(new Runnable() {
                @Override
                public void run() {
                    die.setImageResource(R.drawable.dice4);
                }
            }, 100);
        }

        // Starts 1100 ms after the roll and lasts 500 ms, so the banner is fully shown at 1600 ms,
        // before the popup's fade starts at 2000 ms.
        AlphaAnimation fade5ofKind = new AlphaAnimation(0f, 1f);
        fade5ofKind.setDuration(500);
        fade5ofKind.setStartOffset(1100);
        fade5ofKind.setFillAfter(true);

        ofkind5.setVisibility(View.VISIBLE);
        ofkind5.startAnimation(fade5ofKind);

        // Positioned before its new text is set, so the placement uses the popup's measured height
        // as it stands now.
        positionAbove(popup, bottomBar, false);

        showPopup(R.string.step_3_title, SMALL);

        popup.postDelayed(new Runnable() {

            @Override
            public void run() {

                fadeIn(popup, new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The higher popup button only advances once the fade-in has ended,
                        // although it is made VISIBLE right away below.
                        popupButtonHigher.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View view) {
                                step4();
                            }
                        });
                    }
                });
            }
        }, 2000);

        popupButtonHigher.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the user to scroll the scoreboard; the intro panels are hidden, and the first touch on
     * the scoreboard leads to step5.
     */
    private void step4() {

        log(Analytics.MIXPANEL_tutorial_step, new Params().put("step", 4));

        showingScreen = "scroll";

        tutorialMiddle.setVisibility(View.INVISIBLE);
        tutorialTopBar.setVisibility(View.INVISIBLE);

        popupButtonHigher.setOnClickListener(null);

        fadeOut(ofkind5, null);
        fadeOut(popup, new AnimationListener() {

            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {

                popupButtonHigher.setVisibility(View.INVISIBLE);

                showPopup(R.string.step_4_title, R.string.step_4_description, LARGE);
                positionBelow(popup, player1Text, false);

                fadeIn(popup, new AnimationListener() {

                    public void onAnimationStart(Animation animation) {}
                    public void onAnimationRepeat(Animation animation) {}

                    public void onAnimationEnd(Animation animation) {
                        handScroll.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        // The listener returns true for every touch, so the scoreboard never handles the gesture
        // itself; only the first touch schedules step5, 500 ms later.
        scoreboard.setOnTouchListener(new View.OnTouchListener() {

            private boolean step5Posted = false;

            public boolean onTouch(View v, MotionEvent event) {
                // One gesture delivers many touch events; this flag keeps step5 from being posted
                // more than once.
                if (step5Posted) {
                    return true;
                }
                step5Posted = true;
                scoreboard.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        step5();
                    }
                }, 500);
                return true;
            }
        });
    }

    /**
     * Brings the five-of-a-kind row into view, locks scrolling, and points at the row so that
     * tapping it leads to step6.
     */
    private void step5() {

        log(Analytics.MIXPANEL_tutorial_step, new Params().put("step", 5));

        showingScreen = "select 5 kind";

        fadeOut(handScroll, null);

        // Removing the touch listener stops the scoreboard from swallowing touches, and
        // setIsScrollable(false) below then locks scrolling instead.
        scoreboard.setEnabled(false);
        scoreboard.setOnTouchListener(null);

        fadeOut(popup, new AnimationListener() {

            public void onAnimationStart(Animation animation) {}

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {

                showPopup(R.string.step_5_title, R.string.step_5_description, LARGE);

                positionFromTop(popup, STATUS_BAR_HEIGHT);
                fadeIn(popup, null);
            }
        });

        // finalPlace is the row's y plus twice its height minus the bottom bar's y, corrected by
        // diff2. Example: row y 1500, height 80, bar y 1400 and diff2 -20 give 1500 + 160 - 1400 -
        // 20 = 240.
        int[] score5KindCoords = new int[2];
        score5Kind.getLocationInWindow(score5KindCoords);
        int diff = score5Kind.getHeight();

        int[] pos = new int[2];
        bottomBar.getLocationInWindow(pos);

        int finalPlace = score5KindCoords[1] + diff * 2 - pos[1];

        int[] pos1 = new int[2];
        scoreboard.getLocationInWindow(pos1);

        int[] pos2 = new int[2];
        scoreboard.getChildAt(0).getLocationInWindow(pos2);

        // diff2 is the content's top minus the scroll view's top; it falls as the content scrolls
        // up.
        int diff2 = pos2[1] - pos1[1];

        finalPlace += diff2;

        // Scroll only if the 5-of-a-kind row is hidden behind the bottom bar
        if (score5KindCoords[1] + diff >= pos[1]) {
            scoreboard.smoothScrollTo(0, finalPlace);
        }

        scoreboard.setIsScrollable(false);

        // The arrow is placed 200 ms later because positionAbove reads the row's on-screen
        // location, which the smooth scroll is still changing.
        score5Kind.postDelayed(new Runnable() {

            @Override
            public void run() {

                positionAbove(arrowDownSmall, score5Kind, true);

                score5Kind.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        step6();
                    }
                });
            }
        }, 200);
    }

    /**
     * Marks the five-of-a-kind score as chosen with a tinted preview value and shows the play
     * button. After the popup swap, it points the arrow at play, whose click leads to step7.
     */
    private void step6() {

        log(Analytics.MIXPANEL_tutorial_step, new Params().put("step", 6));

        showingScreen = "play 5 kind";

        score5Kind.setOnClickListener(null);

        fadeOut(arrowDownSmall, null);
        fadeOut(popup, new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {

                popup.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        showPopup(R.string.step_6_title, R.string.step_6_description, SMALL);

                        // The popup is placed above arrowDown where step2 left it, before the next
                        // line moves the arrow to the play button, so this order decides the
                        // popup's position.
                        positionAbove(popup, arrowDown, false);
                        fadeIn(popup, null);
                        positionAbove(arrowDown, playButton, true);

                        playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                log(DiceAnalytics.HELP_tut_play5);

                                step7();
                            }
                        });
                    }
                }, 100);
            }
        });

        // The preview 50 stays in the row; step7 copies it to the player's total and turns the
        // text white.
        score5Kind.setText("50");
        score5Kind.setTextColor(Color.parseColor("#55AABB"));

        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Commits the scored 50 to the player's total and restores the row colour. After a one-second
     * pause it shows a popup whose button leads to step8.
     */
    private void step7() {

        log(Analytics.MIXPANEL_tutorial_step, new Params().put("step", 7));

        playButton.setOnClickListener(null);

        playButton.setEnabled(false);

        fadeOut(arrowDown, null);

        player1ScoreText.setText("50");
        score5Kind.setTextColor(Color.WHITE);

        fadeOut(popup, new AnimationListener() {

            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {

                popup.postDelayed(new Runnable() {
                    public void run() {

                        showPopup(R.string.step_7_title, R.string.step_7_description, LARGE);

                        // arrowUp is never moved by this class, so the popup sits below its
                        // position from the extras layout.
                        positionBelow(popup, arrowUp, false);
                        popupButton.setVisibility(View.VISIBLE);

                        fadeIn(popup, new AnimationListener() {

                            public void onAnimationStart(Animation animation) {}
                            public void onAnimationEnd(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) {}
                        });

                        popupButton.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View view) {
                                step8();
                            }
                        });
                    }
                }, 1000);
            }
        });
    }

    /**
     * Explains the opponent's turn; the popup button is shown at once, but it leads to step9 only
     * after the new popup has faded in.
     */
    private void step8() {

        log(Analytics.MIXPANEL_tutorial_step, new Params().put("step", 8));

        showingScreen = "buddy turn";

        popupButton.setOnClickListener(null);
        fadeOut(popup, new AnimationListener() {

            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {

                popup.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        showPopup(R.string.step_8_title, R.string.step_8_description, LARGE);

                        fadeIn(popup, new AnimationListener() {

                            public void onAnimationStart(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) {}

                            public void onAnimationEnd(Animation animation) {

                                popupButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        step9();
                                    }
                                });
                            }
                        });
                    }
                }, 1000);
            }
        });

        popupButton.setVisibility(View.VISIBLE);
    }

    /**
     * Plays the opponent's scripted turn: 23 points appear with a score slider, and the dice are
     * cleared. Three seconds later the popup prompts a new roll that leads to step10.
     */
    public void step9() {

        log(Analytics.MIXPANEL_tutorial_step, new Params().put("step", 9));

        showingScreen = "your turn";

        AnimationListener listener = new AnimationListener() {

            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {}
        };

        // The listener does nothing; the 3000 ms delay below, not the end of the fade, brings up
        // the next popup.
        fadeOut(popup, listener);

        // The roll prompt replaces the popup after 3 s, and the roll button, disabled since step3,
        // is enabled and wired to step10. The slider is faded out at the same time.
        popup.postDelayed(new Runnable() {

            public void run() {

                popupButton.setVisibility(View.INVISIBLE);
                showPopup(R.string.step_9_title, R.string.step_9_description, SMALL);

                AnimationListener alistener = new AnimationListener() {

                    public void onAnimationRepeat(Animation animation) {}
                    public void onAnimationStart(Animation animation) {}

                    public void onAnimationEnd(Animation animation) {
                        positionAbove(arrowDown, rollButton, true);
                    }
                };

                fadeIn(popup, alistener);

                rollButton.setEnabled(true);

                rollButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        step10();
                    }
                });

                fadeOut(pointSlider, null);
            }
        }, 3000);

        // Both the opponent's chance score and the opponent's total show the scripted 23.
        opponentScoreChance.setText("23");
        player2ScoreText.setText("23");

        final AlphaAnimation fade_slider = new AlphaAnimation(1f, 0f);
        fade_slider.setDuration(0);
        fade_slider.setFillAfter(false);

        // positionBelow with center false leaves the slider at alpha zero under the top bar; the
        // fast fade-in 500 ms later reveals it.
        pointSlider.setVisibility(View.VISIBLE);
        positionBelow(pointSlider, topBar, false);

        pointSlider.postDelayed(new Runnable() {

            public void run() {

                Animation animation = AnimationUtils.loadAnimation(TutorialActivity.this, R.animator.fade_in_fast);
                animation.setFillAfter(true);

                pointSlider.startAnimation(animation);
            }
        }, 500);

        // Hidden so that the board is empty before the player's roll; step10 makes each die
        // visible again.
        for (ImageButton d: dice) {
            d.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Scripted first roll of the straight lesson: the dice land on 1, 2, 3, 6 and 1, the user must
     * hold the first three, and step11 starts once all three are held.
     */
    private void step10() {

        log(Analytics.MIXPANEL_tutorial_step, new Params().put("step", 10));

        showingScreen = "1st straight roll";

        fadeOut(arrowDown, null);

        rollButton.setOnClickListener(null);
        rollButton.setEnabled(false);

        AnimationListener alistener = new AnimationListener() {

            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}

            public void onAnimationEnd(Animation animation) {

                popup.postDelayed(new Runnable() {

                    public void run() {

                        showPopup(R.string.step_10_title, R.string.step_10_description, LARGE);

                        positionAbove(popup, arrowDownSmall, false);

                        AnimationListener alistener = new AnimationListener() {

                            public void onAnimationRepeat(Animation animation) {}
                            public void onAnimationStart(Animation animation) {}

                            public void onAnimationEnd(Animation animation) {

                                positionAbove(arrowDownSmall, dieHolders[0], true);
                                positionAbove(arrowDownSmall2, dieHolders[1], true);
                                positionAbove(arrowDownSmall3, dieHolders[2], true);
                            }
                        };

                        fadeIn(popup, alistener);
                    }
                }, 1000);
            }
        };

        fadeOut(popup, alistener);

        // Face drawables by die index; the first three show 1, 2 and 3, the dice the user is asked
        // to hold.
        final int[] color_map = new int[]{
                R.drawable.dice1, R.drawable.dice2, R.drawable.dice3,
                R.drawable.dice6, R.drawable.dice1
        };

        for (int i = 0; i < dice.length; i++) {

            final ImageButton die = dice[i];
            final int id = i;

            Animation animation = AnimationUtils.loadAnimation(this, R.animator.dice_roll);

            die.setImageResource(R.drawable.transparent);
            die.setVisibility(View.VISIBLE);
            die.startAnimation(animation);

            // Each die gets its face 100 ms into its roll; id is a per-iteration copy, so each
            // runnable reads its own index.
            die.postDelayed(new Runnable() {
                public void run() {
                    die.setImageResource(color_map[id]);
                }
            }, 100);
        }

        rollsLeftText.setText("1");

        final ImageView[] smallArrows = new ImageView[]{arrowDownSmall,
        arrowDownSmall2, arrowDownSmall3};

        // Hold listeners go on the first three dice only after 500 ms, so taps during the roll do
        // nothing.
        dice[0].postDelayed(new Runnable() {

            public void run() {

                for (int i = 0; i < 3; i++) {

                    final int location = i;

                    dice[i].setOnClickListener(new View.OnClickListener() {

                        public void onClick(View view) {

                            // The counter is shared by the three listeners. Each listener removes
                            // itself after its tap, so the count reaches 3 only when each of the
                            // first three dice has been tapped once.
                            selectedDie++;
                            fadeOut(smallArrows[location], null);
                            // The second child of the die holder marks the die as held
                            ViewGroup parent = (ViewGroup) view.getParent();
                            View holdMarker = (View) parent.getChildAt(1);
                            holdMarker.setVisibility(View.VISIBLE);

                            view.setOnClickListener(null);

                            if (selectedDie == 3) {
                                step11();
                            }
                        }
                    });
                }
            }
        }, 500);
    }

    /**
     * Prompts a second roll: the roll button is enabled at once, but its step12 listener is
     * attached only after the popup swap, and the arrow appears after 600 ms.
     */
    private void step11() {

        log(Analytics.MIXPANEL_tutorial_step, new Params().put("step", 11));

        showingScreen = "roll again";

        log(DiceAnalytics.HELP_tut_holddice);

        rollButton.setOnClickListener(null);

        fadeOut(popup, new AnimationListener() {

            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {

                showPopup(R.string.step_11_title, R.string.step_11_description, LARGE);
                fadeIn(popup, null);

                rollButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        step12();
                    }
                });
            }
        });

        arrowDown.postDelayed(new Runnable() {

            public void run() {
                positionAbove(arrowDown, rollButton, true);
            }
        }, 600);

        rollButton.setEnabled(true);
    }

    /**
     * Second roll: only the fourth and fifth dice animate while the held three stay. The fifth
     * lands on 4, the fourth keeps its 6, and the user is pointed at the fifth die to hold it.
     */
    private void step12() {

        log(Analytics.MIXPANEL_tutorial_step, new Params().put("step", 12));

        showingScreen = "almost straight";

        fadeOut(arrowDown, null);

        rollButton.setOnClickListener(null);
        rollButton.setEnabled(false);

        fadeOut(popup, new AnimationListener() {

            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {

                popup.postDelayed(new Runnable() {

                    public void run() {

                        showPopup(R.string.step_12_title, R.string.step_12_description, SMALL);

                        positionAbove(popup, arrowDownSmall, false);

                        fadeIn(popup, null);

                        positionAbove(arrowDownSmall, dice[4], true);

                        dice[4].setOnClickListener(new View.OnClickListener() {

                            public void onClick(View view) {

                                // Shows the hold marker on the fifth die and removes the listener,
                                // so a second tap cannot call step12_5 again.
                                ViewGroup parent = (ViewGroup) view.getParent();
                                parent.getChildAt(1).setVisibility(View.VISIBLE);
                                view.setOnClickListener(null);

                                step12_5();
                            }
                        });
                    }
                }, 1000);
            }
        });

        rollsLeftText.setText("2");

        dice[4].setImageResource(R.drawable.dice4);

        for (int i = 3; i < 5; i++) {

            ImageButton die = dice[i];

            Animation animation = AnimationUtils.loadAnimation(this, R.animator.dice_roll);
            die.setVisibility(View.VISIBLE);
            die.startAnimation(animation);
        }
    }

    /**
     * Prompts the third roll; the analytics step value here is the string "12_5", not a number.
     */
    private void step12_5() {

        log(Analytics.MIXPANEL_tutorial_step, new Params().put("step", "12_5"));

        showingScreen = "third roll";

        fadeOut(popup, new AnimationListener() {

            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {

                showPopup(R.string.step_12_5_title,
                        R.string.step_12_5_description,
                        SMALL);

                fadeIn(popup, null);
                rollButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        step13();
                    }
                });
            }
        });

        rollButton.setEnabled(true);

        fadeOut(arrowDownSmall, null);

        arrowDown.postDelayed(new Runnable() {
            public void run() {
                positionAbove(arrowDown, rollButton, true);
            }
        }, 600);
    }

    /**
     * Third roll: only the fourth die re-rolls and lands on 5, which with the held 1, 2, 3 and 4
     * makes a straight. The user is then pointed at the large straight row, whose click leads to
     * step14.
     */
    private void step13() {

        log(Analytics.MIXPANEL_tutorial_step, new Params().put("step", 13));

        showingScreen = "select straight";

        fadeOut(arrowDown, null);

        AnimationListener alistener = new AnimationListener() {

            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {

                popup.postDelayed(new Runnable() {
                    public void run() {

                        showPopup(R.string.step_13_title, R.string.step_13_description, SMALL);

                        positionBelow(popup, player1ScoreText, false);
                        fadeIn(popup, null);

                        positionAbove(arrowDownSmall, scoreLargeStraight, true);

                        scoreLargeStraight.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View view) {
                                step14();
                            }
                        });
                    }
                }, 1000);
            }
        };

        fadeOut(popup, alistener);

        rollButton.setEnabled(false);

        // The face is set before the animation starts, unlike the earlier rolls where it was
        // swapped in after 100 ms.
        ImageButton die = dice[3];
        die.setImageResource(R.drawable.dice5);

        Animation animation = AnimationUtils.loadAnimation(this, R.animator.dice_roll);
        die.setVisibility(View.VISIBLE);
        die.startAnimation(animation);
    }

    /**
     * Shows 40 as a tinted preview in the large straight row, enables the play button and points
     * at it; its click leads to step15.
     */
    private void step14() {

        log(Analytics.MIXPANEL_tutorial_step, new Params().put("step", 14));

        showingScreen = "play straight";

        scoreLargeStraight.setOnClickListener(null);

        fadeOut(arrowDownSmall, null);

        // Clears all three small arrows at once so none of them stays visible on the final play
        // prompt.
        fadeOutQuick(arrowDownSmall);
        fadeOutQuick(arrowDownSmall2);
        fadeOutQuick(arrowDownSmall3);

        AnimationListener alistener = new AnimationListener() {

            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {

                popup.postDelayed(new Runnable() {

                    public void run() {

                        // Enabled again for the first time since step7 disabled it.
                        playButton.setEnabled(true);
                        showPopup(R.string.step_14_title, R.string.step_14_description, SMALL);

                        positionAbove(popup, arrowDown, false);
                        fadeIn(popup, null);

                        positionAbove(arrowDown, playButton, true);

                        playButton.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View view) {
                                step15();
                            }
                        });
                    }
                }, 1000);
            }
        };

        fadeOut(popup, alistener);

        scoreLargeStraight.setText("40");
        scoreLargeStraight.setTextColor(Color.parseColor("#55AABB"));
    }

    /**
     * Commits the straight and arms the back key override. Once the summary popup has faded in, it
     * shows the total of 90, the earlier 50 plus 40, and wires a button to step16.
     */
    private void step15() {

        log(Analytics.MIXPANEL_tutorial_step, new Params().put("step", 15));

        showingScreen = "finish gameplay";

        overrideBackButton = true;

        log(DiceAnalytics.HELP_tut_playstraight);

        fadeOut(arrowDown, null);

        playButton.setOnClickListener(null);
        playButton.setEnabled(false);

        AnimationListener alistener = new AnimationListener() {

            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {

                popupButton.setVisibility(View.VISIBLE);
                showPopup(R.string.step_15_title, R.string.step_15_description, LARGE);

                AnimationListener alistener = new AnimationListener() {

                    public void onAnimationStart(Animation animation) {}
                    public void onAnimationRepeat(Animation animation) {}

                    public void onAnimationEnd(Animation animation) {

                        player1ScoreText.setText("90");
                        popupButton.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View view) {
                                // Disarmed here so that, once the user moves on, back goes to the
                                // default handling.
                                overrideBackButton = false;
                                step16();
                            }
                        });
                    }
                };

                fadeIn(popup, alistener);
            }
        };

        fadeOut(popup, alistener);

        scoreLargeStraight.setTextColor(Color.WHITE);
    }

    /**
     * Mock home screen, shown by step16 and hidden again by step17.
     */
    private RelativeLayout homeContainer;

    /**
     * Shows a mock home screen and points at the new game button; that button and the plus button
     * both lead to step17. It is reached from step15's popup button, or from the back key for new
     * users.
     */
    private void step16() {

        log(Analytics.MIXPANEL_tutorial_step, new Params().put("step", 16));

        log(DiceAnalytics.HELP_tut_clickmenu);

        skipTutorialTop.setVisibility(View.INVISIBLE);
        popupButton.setVisibility(View.INVISIBLE);

        AnimationListener alistener = new AnimationListener() {

            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}

            public void onAnimationEnd(Animation animation) {

                showPopup(R.string.step_16_title, R.string.step_16_description, SMALL);
                positionBelow(popup, arrowUpSmall, false);
                fadeIn(popup, null);
            }
        };

        fadeOut(popup, alistener);
        homeContainer = (RelativeLayout) findViewById(R.id.homeContainer);
        homeContainer.setVisibility(View.VISIBLE);

        final ImageButton newGameButton = (ImageButton) findViewById(R.id.newGameButton);

        ImageButton plusButton = (ImageButton) findViewById(R.id.plusButton);

        // Posted so the button has been laid out before positionBelow reads its measured size and
        // location.
        newGameButton.post(new Runnable() {

            public void run() {
                positionBelow(arrowUpSmall, newGameButton, true);
            }
        });

        View.OnClickListener alistener2 = new View.OnClickListener() {

            public void onClick(View view) {
                step17();
            }
        };

        newGameButton.setOnClickListener(alistener2);
        plusButton.setOnClickListener(alistener2);
    }

    private LinearLayout menuContainer;

    /**
     * Logs the tutorial as finished and shows the new game menu with the arrow on the random game
     * button. Only that button leads on from here; the friend-invite, rematch and username buttons
     * open their own screens without finishing this activity.
     */
    private void step17() {

        log(Analytics.MIXPANEL_tutorial_step, new Params().put("step", 17));

        homeContainer.setVisibility(View.INVISIBLE);
        fadeOut(arrowUpSmall, null);

        log(DiceAnalytics.HELP_tutorial_newgame);
        log(Analytics.HELP_tutorial_finish);

        AnimationListener alistener = new AnimationListener() {

            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}

            public void onAnimationEnd(Animation animation) {

                showPopup(R.string.step_17_title, R.string.step_17_description, LARGE);
                positionBelow(popup, arrowUpSmall, false);
                fadeIn(popup, null);
            }
        };

        fadeOut(popup, alistener);
        // The menu is found by its include id and kept, so its buttons can be looked up inside it
        // below.
        menuContainer = (LinearLayout) findViewById(R.id.menuInclude);
        menuContainer.setVisibility(View.VISIBLE);
        final View randomButton = findViewById(R.id.randomButton);
        randomButton.invalidate();

        // Posted for the same reason as in step16: the button needs a finished layout before the
        // arrow is placed under it.
        randomButton.post(new Runnable() {

            public void run() {
                positionBelow(arrowUpSmall, randomButton, true);
            }
        });

        randomButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // The button is disabled before the request, so repeated taps on it cannot send a
                // second game request.
                view.setEnabled(false);

                // A random-opponent game with the tutorial flags set; its response arrives in
                // randomGameResponseHandler.
                V2GameCreateRequest gameRequest = V2GameCreateRequest.randomGame();

                gameRequest.setFembotLove(true);
                gameRequest.setTutorialGame(true);

                APIAsyncClient.run(gameRequest.toAPIRequest(), randomGameResponseHandler);
                showSpinner("Loading...");

                log(DiceAnalytics.HELP_tutorial_randomgame);
            }
        });

        menuContainer.findViewById(R.id.facebookButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                log(DiceAnalytics.NEW_fb_sms);

                Intents.Builder inviteFriends = new Intents.Builder("invite.VIEW");
                startActivity(inviteFriends.toIntent());
                overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            }
        });

        menuContainer.findViewById(R.id.rematchButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intents.Builder rematch = new Intents.Builder("rematch.VIEW");
                startActivity(rematch.toIntent());
                overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            }
        });

        menuContainer.findViewById(R.id.usernameButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intents.Builder findUsername = new Intents.Builder("searchUser.VIEW");
                startActivity(findUsername.toIntent());
                overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            }
        });

        menuContainer.findViewById(R.id.localPlay).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
            }
        });
    }

    /**
     * On success, hides the spinner and opens the created game's board by its id. It then finishes
     * the tutorial, so back from the board does not return here.
     */
    private TypedAsyncHttpResponseHandler<V2GameGetResponse>
    randomGameResponseHandler = new TypedAsyncHttpResponseHandler<V2GameGetResponse>(
            new TypeToken<APIResponse<V2GameGetResponse>>() {} ) {

        @Override
        public void onSuccess( APIResponse<V2GameGetResponse> content ) {
            hideSpinner();

            Intents.Builder gameBoard = new Intents.Builder("game.VIEW");
            gameBoard.add("game.id", content.getData().getGame().getGameId());

            startActivity(gameBoard.toIntent());
            finish();
        }
    };

    /**
     * dice[i] is the die button inside dieHolders[i]. Both arrays are created with the object,
     * before onCreate, so the worker thread only fills their slots in diceIds order.
     */
    private ImageButton[] dice = new ImageButton[5];
    private RelativeLayout[] dieHolders = new RelativeLayout[5];
}
