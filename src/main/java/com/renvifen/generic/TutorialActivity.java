/*
 * Runs a scripted, step-by-step tutorial of the dice game on top of the game layout, using fixed
 * dice faces and scores set in code. onCreate shows a loading dialog, reads the new-user flag from
 * the intent extras and starts a TutorialLoader on a separate thread. Most step methods record
 * their name in currentStep, clear the click listener that triggered them, and fade out the shared
 * tutorial box with a per-step listener object that receives the end of the fade, while delayed
 * runnables reveal dice, highlights and hints. positionAbove and positionBelow place overlays next
 * to anchor views using window coordinates minus a status-bar inset that is measured once and
 * cached. Back press either closes the final step's overlay or returns to HomeActivity.
 */
package com.renvifen.generic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import com.greystripe.android.sdk.BannerView;
import com.mopub.mobileads.MoPubView;
import com.renvifen.analytics.EventTracker;
import com.renvifen.dice.R;
import com.renvifen.generic.widget.CustomScrollView;
import com.renvifen.generic.widget.HaloButton;
import com.renvifen.generic.widget.ScalingTextView;

public class TutorialActivity extends BaseActivity {
	/**
	 * Caches the top edge of the visible display frame, so a frame starting 50 px down gives
	 * statusBarTop = 50; the flag lets every later caller skip this measurement.
	 */
	private void measureWindowInset()
	{
		Rect r = new Rect();
		
		Window window = getWindow(); // Gets the window containing our container
		View decorView = window.getDecorView(); // Gets its root view
		decorView.getWindowVisibleDisplayFrame(r); // Retrieves a location/size rectangle for visible area of window
		
		statusBarTop = r.top;	
		
		windowInsetsMeasured = true;
	}

	/**
	 * Sets the margins so the view's bottom edge meets the anchor's top, e.g. anchor at window y
	 * 700, view height 120 and inset 50 give topMargin 700 - 120 - 50 = 530. The view's layout
	 * params must be MarginLayoutParams or the cast throws, and both views need measured sizes,
	 * because a zero height would put the view's top at the anchor's top.
	 */
	private void positionAbove(View view, View anchor, boolean fadeIn)
	{
		if ( !windowInsetsMeasured)
		{
			measureWindowInset();
		}

		// Retrieves top-left corner of anchor view
		int screenCoords[] = new int[2];
		anchor.getLocationInWindow(screenCoords); 
		
		// Adjust margins so the view sits just above the anchor
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		layoutParams.topMargin = screenCoords[1] - view.getMeasuredHeight() - statusBarTop; // statusBarTop is the inset - i.e. it is the # of pixels down from top of screen that the application content window starts
		
		if(fadeIn) { // Center the view horizontally over the anchor
			// Example: anchor at x 100 and 200 wide, view 300 wide, gives 100 + 100 - 150 = 50.
			// Without fadeIn the left margin keeps whatever value it already had.
			layoutParams.leftMargin = screenCoords[0] + (anchor.getMeasuredWidth() / 2) - (view.getMeasuredWidth() / 2); 
		}

		// Applies the new layout params and causes the contents to be redrawn.
		view.setLayoutParams(layoutParams);
		view.invalidate();
		
		// Ensures the view is hidden (as alpha=0)
		AlphaAnimation hide = new AlphaAnimation(1, 0); 
		// Zero duration with fill-after holds alpha at 0 once the animation ends, so switching to
		// VISIBLE below causes no flash; without fill-after the view would return to full alpha.
		hide.setDuration(0);
		hide.setFillAfter(true);
		view.startAnimation(hide);
		
		// The view will only be visible to animate it into view
		view.setVisibility(View.VISIBLE);
		
		// With fadeIn false the view is left visible but fully transparent, and the caller has to
		// animate it in later.
		if ( fadeIn ) {
			// Starting this fade replaces the zero-length hide animation on the view; the listener
			// is given this activity and the view.
			AnimationListener fadeAnimationListener = new FadeInAboveListener(this, view);
			Animation anim = AnimationUtils.loadAnimation(this, R.animator.fade_in_fast);
			anim.setAnimationListener(fadeAnimationListener);
			view.startAnimation(anim);
		}
	}

	/**
	 * Mirrors positionAbove but puts the view's top at the anchor's bottom, e.g. anchor at y 300,
	 * 80 tall, inset 50 gives topMargin 300 + 80 - 50 = 330.
	 */
	final void positionBelow(View view, View anchor, boolean fadeIn)
	{
		if (! windowInsetsMeasured)
		{
			measureWindowInset();
		}

		int screenCoords[] = new int[2];
		anchor.getLocationInWindow(screenCoords); // same as above
		
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		layoutParams.topMargin = screenCoords[1] + anchor.getMeasuredHeight() - statusBarTop; // places the view just below the anchor
		
		if(fadeIn) {
			layoutParams.leftMargin = screenCoords[0] + (anchor.getMeasuredWidth() / 2) - (view.getMeasuredWidth() / 2);
				
		}
		view.setLayoutParams(layoutParams);
		
		// Make sure the view is completely hidden
		AlphaAnimation hideAnimation = new AlphaAnimation(1, 0);
		hideAnimation.setDuration(0);
		hideAnimation.setFillAfter(true);
		view.startAnimation(hideAnimation);
		view.setVisibility(View.VISIBLE);
		
		if (fadeIn)
		{
			AnimationListener ali = new FadeInBelowListener(this, view); 
			Animation anim = AnimationUtils.loadAnimation(this, R.animator.fade_in_fast);
			anim.setAnimationListener(ali);
			view.startAnimation(anim);
		}
	}
	
	/**
	 * The margin is applied exactly as passed, with no inset subtracted, unlike the anchor-based
	 * positioning methods.
	 */
	private void setTopMargin(View view, int topMargin)
	{
		if (! windowInsetsMeasured)
		{
			measureWindowInset();
		}
		
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		layoutParams.topMargin = topMargin;
			
		view.setLayoutParams(layoutParams);
		view.setVisibility(View.VISIBLE);
		view.invalidate();
	}

	/**
	 * Same as setTopMargin but for the bottom margin; showIntroStep uses it to lift the intro
	 * image 150 px.
	 */
	private void setBottomMargin(View view, int bottomMargin)
	{
		if (! windowInsetsMeasured)
		{
			measureWindowInset();
		}
		
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		layoutParams.bottomMargin = bottomMargin;
		
		view.setLayoutParams(layoutParams);
		view.setVisibility(View.VISIBLE);
		view.invalidate();
	}


	/**
	 * All three arguments are resource IDs. Making the box VISIBLE does not clear a fill-after
	 * alpha-0 animation, so a box hidden that way stays transparent until something animates it
	 * in.
	 */
	private void showTutorialText(int title, int body, int imageDrawable)
	{
		if (! windowInsetsMeasured)
		{
			measureWindowInset();
		}
		
		titleText.setText(title);
		bodyText.setText(body);
		tutorialImage.setImageResource(imageDrawable);
		
		tutorialBox.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the body to an empty string so only the title and image show, for short hints.
	 */
	private void showTutorialHint(int title, int imageDrawable)
	{
		if (! windowInsetsMeasured)
		{
			measureWindowInset();
		}
		
		titleText.setText(title);
		bodyText.setText("");
		tutorialImage.setImageResource(imageDrawable);
		
		tutorialBox.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Closes the dialog whenever the activity leaves the foreground; the helper checks for
		// null first.
		dismissLoadingDialog();
	}
	
	@Override
	public void onDestroy()
	{
		// Releases the dialog and the banner view before handing off to super.onDestroy.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (bannerAd != null) {
			bannerAd.destroy();
		}
		super.onDestroy();
	}

	// Variables 
	private final String logTag =  TutorialActivity.class.getCanonicalName();

	// Create a RelativeLayout to hold all the dice components:
	RelativeLayout[] diceLayouts = new RelativeLayout[5];

	// Define the buttons for each die
	ImageButton[] diceButtons = new ImageButton[5];

	// Define all the ImageViews
	ImageView tutorialHighlight;
	ImageView homeHighlight;
	ImageView menuHighlight;
	ImageView diceImageOne;
	ImageView diceImageTwo;
	ImageView diceImageThree;
	ImageView tutorialArrow;
	ImageView introImage;
	ImageView tutorialImage;

	// Define the TextViews
	TextView rollCount;
	TextView yourScore;
	TextView opponentScore;
	TextView scoreValue;
	TextView fiveKindScore;
	ScalingTextView fiftyScoreButton;
	TextView straightScore;
	TextView titleText;
	TextView helpLabel;
	TextView bodyText;
	TextView turnLabel;

	// Define the RelativeLayouts used
	RelativeLayout rootLayout;
	RelativeLayout touchOverlay;
	RelativeLayout tutorialBox;
	RelativeLayout scrollHintLayout;
	RelativeLayout scoreBoxTop;
	RelativeLayout scoreBoxBottom;
	RelativeLayout rollHintLayout;
	RelativeLayout holdHintLayout;
	RelativeLayout selectHintLayout;

	// Define the ScrollView
	CustomScrollView diceScroll;

	// Define the dice tray
	LinearLayout diceTray;

	// Define all the buttons for UI controls
	HaloButton haloButton;
	ImageButton rollButton;
	ImageButton scoreButton;
	ImageButton plusButton;
	ImageButton newGameButton;
	ImageButton menuButton;
	ImageButton buddyTurnButton;
	ImageButton finishButton;
	
	BannerView sponsorBanner;
	MoPubView bannerAd;
	
	private ProgressDialog loadingDialog;
	private RelativeLayout homeContainer;
	private RelativeLayout menuContainer;
	
	LayoutInflater inflater;
	
	// Top inset of the visible window frame
	private boolean windowInsetsMeasured = false;
	/**
	 * Pixel offset of the visible frame's top; it stays 0 until measureWindowInset runs.
	 */
	int statusBarTop = 0;
	
	// Set when the tutorial was opened for a new user
	boolean newUserTutorial = false;

	/**
	 * Resource IDs of the five dice views, the same count as the dice arrays.
	 */
	final int[] diceIds = 
		{
			R.id.dice1, R.id.dice2, R.id.dice3, R.id.dice4, R.id.dice5,
		};	 

	int unusedCounter = 0;
	/**
	 * Image passed to showTutorialHint in startFiveOfKindStep for the short hint box.
	 */
	int smallBoxDrawable = R.drawable.tutorial_box_small;
	int tutorialDrawable = R.drawable.tutorial_18;
	
	/**
	 * While the final step is pending, back press closes the tutorial overlay (or opens the home
	 * menu for a new user) and clears the flag, so the next press takes the normal route.
	 * Otherwise the activity finishes through super and HomeActivity is started, with
	 * overridePendingTransition setting the slide for that switch.
	 */
	@Override
	public void onBackPressed() {
		if (finalStepPending) {
			if (newUserTutorial) showHomeMenu();
			else hideTutorialOverlay();
			finalStepPending = false;
		} else {
			super.onBackPressed();
			startActivity(new Intent(this, HomeActivity.class));
			overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
		}
	}

	/**
	 * Zero-length fades hide the highlights and small dice at once. When the box is not faded,
	 * listener.onAnimationEnd(null) is called directly so the same completion code runs without
	 * waiting, which means the listener must accept a null animation.
	 */
	final void hideTutorialOverlay() {
		hideInstantly(menuHighlight);
		hideInstantly(homeHighlight);
		hideInstantly(tutorialHighlight);
		hideInstantly(diceImageOne);
		hideInstantly(diceImageTwo);
		hideInstantly(diceImageThree);

		// The tutorial box only needs fading once past the first steps
		boolean fadeBox = !currentStep.equals("5 kind") && !currentStep.equals("lets Roll");
		finishButton.setVisibility(View.INVISIBLE);
		// A new touch listener is attached to the overlay on every call.
		touchOverlay.setOnTouchListener(new OverlayTouchListener(this));
		AnimationListener listener = new HideOverlayListener(this);
		if (fadeBox) fadeOut(tutorialBox, listener);
		else listener.onAnimationEnd(null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		inflater = LayoutInflater.from(this);
		showLoadingDialog();
		
        Bundle extras = getIntent().getExtras();
        // When the extras bundle or the key is missing, newUserTutorial keeps its default of
        // false.
        if (extras != null) newUserTutorial = extras.getBoolean("com.renvifen.dice.newUserTutorial", false);		
        
        // The loader runs on its own thread started here; onCreate returns without waiting for it.
        Thread t = new Thread(new TutorialLoader(this)); 
        t.start();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	final void showLoadingDialog() {
		// Indeterminate and cancelable; cancelling the dialog calls LoadingCancelListener, which
		// is given this activity.
		loadingDialog = ProgressDialog.show(this, "", "Loading...", true, true, new LoadingCancelListener(this));
		loadingDialog.show();
	}
	
	final void dismissLoadingDialog() {
		if (loadingDialog != null) {
			// The dialog is hidden and then dismissed.
			loadingDialog.hide();
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Fill-after keeps the final alpha of the resource animation after it ends; a null listener is
	 * accepted.
	 */
	private void fadeIn(View v, AnimationListener listener) {
		Animation animation = AnimationUtils.loadAnimation(this, R.animator.fade_in);
		animation.setAnimationListener(listener);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	/**
	 * Fill-after keeps the view transparent, but its visibility is not changed, so it stays
	 * VISIBLE in the layout.
	 */
	private void fadeOut(View v, AnimationListener listener) {
		Animation animation = AnimationUtils.loadAnimation(this, R.animator.fade_out);
		animation.setAnimationListener(listener);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	/**
	 * A zero-duration, fill-after fade to alpha 0 that replaces any animation already running on
	 * the view.
	 */
	private void hideInstantly(View v) {
		Animation hideAnimation = new AlphaAnimation(1, 0);
		hideAnimation.setDuration(0);
		hideAnimation.setFillAfter(true);
		v.startAnimation(hideAnimation);
	}

	/**
	 * Hides the game controls and dice, then leaves the intro image and tutorial box visible but
	 * at alpha 0, ready to be faded in by later steps. Tapping the new-game button starts the flow
	 * through IntroClickListener.
	 */
	final void showIntroStep() {
		rollButton.setVisibility(View.INVISIBLE);
		scoreButton.setVisibility(View.INVISIBLE);
		
		// Hide dice
		for(RelativeLayout d : diceLayouts) {
			d.setVisibility(View.INVISIBLE);
		}
		
		// Show intro image
		this.setBottomMargin(introImage, 150);
		// setBottomMargin has just made introImage VISIBLE; this zero-length animation keeps it
		// transparent.
		AlphaAnimation hideAnimation = new  AlphaAnimation(1,0);
		hideAnimation.setFillAfter(true);
		hideAnimation.setDuration(0);
		introImage.startAnimation(hideAnimation);
	
		
		// Show first message
		tutorialBox.setVisibility(View.VISIBLE);
		
		hideAnimation = new AlphaAnimation(1, 0);
		hideAnimation.setFillAfter(true);
		hideAnimation.setDuration(0);
		tutorialBox.startAnimation(hideAnimation);

		// Enable clicking
		newGameButton.setOnClickListener(new IntroClickListener(this));
	}

	/**
	 * Swaps the splash controls for the game board: the dice layouts show with their buttons still
	 * hidden, and after 500 ms SecondStepRunnable runs on the UI thread through the highlight
	 * view.
	 */
	final void showSecondStep() {
		// Hide menu button
		menuButton.setVisibility(View.INVISIBLE);
		helpLabel.setVisibility(View.INVISIBLE);
		
		// Hide splash elements
		newGameButton.setVisibility(View.INVISIBLE);        

		// Hide the hint layouts
		holdHintLayout.setVisibility(View.INVISIBLE);
		rollHintLayout.setVisibility(View.INVISIBLE);
		plusButton.setVisibility(View.VISIBLE);
		
		// Show dice
		for(ImageButton b : diceButtons) {
			b.setVisibility(View.INVISIBLE);
		}
		for (RelativeLayout r : diceLayouts) {
			r.setVisibility(View.VISIBLE);
		}

		// Show dice tray and roll button
		diceTray.setVisibility(View.VISIBLE);
		rollButton.setVisibility(View.VISIBLE);
		
		tutorialHighlight.postDelayed(new SecondStepRunnable(this), 500);

	}
	
    /*
     *  #######################
     *   Five Of A Kind Steps 
     * #######################
    */

    final void startFiveOfKindStep() {
    	// This name is one of the two for which hideTutorialOverlay skips fading the box.
    	currentStep = "5 kind";
    	EventTracker.trackEvent("HELP_tut_splash");
		
		// Stop roll button
		rollButton.setOnClickListener(null);
		// The roll button loses its listener and is disabled, so a second tap cannot start this
		// roll again.
		rollButton.setEnabled(false);
		
		// Hide highlight and dice tray
		fadeOut(tutorialHighlight, null);
    	diceTray.setVisibility(View.INVISIBLE);

		// Roll the dice
    	for(ImageButton b : diceButtons) {
    		b.setImageResource(R.drawable.transparent);
    		b.setVisibility(View.VISIBLE);
    		Animation anim = AnimationUtils.loadAnimation(this, R.animator.dice_roll);
    		b.setVisibility(View.VISIBLE);
    		b.startAnimation(anim);
    		// Each die gets its own FiveKindDieRunnable, run 100 ms after its roll animation
    		// starts.
    		b.postDelayed(new FiveKindDieRunnable(this, b), 100);
    	}
        
		// Fade in intro image
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(500);
		// The intro image waits 1100 ms, then fades from 0 to 1 over 500 ms, so it is fully shown
		// at 1600 ms.
		anim.setStartOffset(1100);
		anim.setFillAfter(true);
		introImage.setVisibility(View.VISIBLE);
		introImage.startAnimation(anim);
        
		// With fadeIn false the box is placed above the roll hint but left transparent; the hint
		// text is set now so it is ready before FiveKindHintRunnable runs at 2000 ms.
		positionAbove(tutorialBox, rollHintLayout, false);
	
		showTutorialHint(R.string.step_3_title, smallBoxDrawable);
		
		tutorialBox.postDelayed(new FiveKindHintRunnable(this), 2000);
        
		// Enable tap
		finishButton.setVisibility(View.VISIBLE);

    }
    
    /**
     * Removing the finish button's listener stops repeated taps from re-entering this step; the
     * scroll view gets its touch listener only after the hints are hidden.
     */
    final void scrollStep() {
    	currentStep = "scroll";
    	selectHintLayout.setVisibility(View.INVISIBLE);
    	scrollHintLayout.setVisibility(View.INVISIBLE);
    	finishButton.setOnClickListener(null);
    	fadeOut(introImage, null);
    	fadeOut(tutorialBox, new ScrollStepListener(this));
    	diceScroll.setOnTouchListener(new ScrollTouchListener(this));
    }

    /**
     * Turns off the scroll view's own touch handling and scrolls the five-of-a-kind row toward the
     * roll hint before SelectFiveKindRunnable runs 200 ms later.
     */
    final void selectFiveOfKindStep() {
    	currentStep = "select 5 kind";
    	fadeOut(tutorialArrow, null);
		diceScroll.setEnabled(false);
		diceScroll.setOnTouchListener(null);
		AnimationListener listener = new SelectFiveKindListener(this);
    	fadeOut(tutorialBox, listener);
        
    	// Spot where you want to go
		int[] scoreLoc = new int[2];
		fiveKindScore.getLocationInWindow(scoreLoc);
		int bottom = scoreLoc[1] + fiveKindScore.getHeight();

		// Top of the roll hint layout
		int[] hintLoc = new int[2];
		rollHintLayout.getLocationInWindow(hintLoc);
		int dragTarget = hintLoc[1];
        
		// How far the scroll view needs to move
		int delta = scoreLoc[1] + 2 * fiveKindScore.getHeight() - dragTarget;

		int[] screenLoc = new int[2];
		int[] childLoc = new int[2];
		diceScroll.getLocationInWindow(screenLoc);
		diceScroll.getChildAt(0).getLocationInWindow(childLoc);
		// The offset between the scroll view and its first child is added; with both at y 150 it
		// adds 0, so delta stays 220.
		delta += (childLoc[1] - screenLoc[1]);

		// Only scroll if the score row reaches the hint
		if(bottom >= dragTarget) {
			diceScroll.smoothScrollTo(0, delta);
		}
		
		diceScroll.setScrollingEnabled(false);
		fiveKindScore.postDelayed(new SelectFiveKindRunnable(this), 200);
    }    

    final void playFiveOfKindStep() {
    	currentStep = "play 5 kind";
        // Clearing the score's listener means later taps on it do nothing here.
        fiveKindScore.setOnClickListener(null);
        fadeOut(diceImageOne, null);

    	fadeOut(tutorialBox, new PlayFiveKindListener(this));

    	// Play the 5 of a Kind 
        fiveKindScore.setText("50");
        fiveKindScore.setTextColor(Color.parseColor("#55AABB"));
    	
		// Show the score button
		scoreButton.setVisibility(View.VISIBLE);

    }
      
    /**
     * currentStep is not changed here, so it keeps the value "play 5 kind" until buddyTurnStep.
     */
    final void finishFiveOfKindStep() {
    	// Disable score button, fade out highlights
		scoreButton.setOnClickListener(null);
		scoreButton.setEnabled(false);
		fadeOut(tutorialHighlight, null);
    
		// Score turn 
    	scoreValue.setText("50");
    	fiveKindScore.setTextColor(Color.WHITE);
    	fadeOut(tutorialBox, new FinishFiveKindListener(this));
    }
  
    /**
     * The button's listener is removed before the button is shown.
     */
    final void buddyTurnStep() {
    	currentStep = "buddy turn";
    	buddyTurnButton.setOnClickListener(null);
    	fadeOut(tutorialBox, new BuddyTurnListener(this));
    	buddyTurnButton.setVisibility(View.VISIBLE);
    }
    
    /*
	 *  #######################
	 *      Your Turn Steps 
	 * #######################
     */
    public void yourTurnStep() {
    	// The box fade and YourTurnRunnable, posted at 3000 ms, run independently of the
    	// turn-label timing below.
    	currentStep = "your turn";
    	fadeOut(tutorialBox, new YourTurnListener(this));
    	tutorialBox.postDelayed(new YourTurnRunnable(this), 3000);

    	// Update the score boxes
    	yourScore.setText("23");
    	opponentScore.setText("23");
    
    	// Show your turn
    	AlphaAnimation hideAnimation = new AlphaAnimation(1, 0);
    	hideAnimation.setDuration(0);
    	hideAnimation.setFillAfter(false);
    	turnLabel.setVisibility(View.VISIBLE);
    	// Placed below the bottom score box and left transparent, since fadeIn is false, until
    	// TurnLabelRunnable runs at 500 ms.
    	positionBelow(turnLabel, scoreBoxBottom, false);

    	turnLabel.postDelayed(new TurnLabelRunnable(this), 500);

    	// Hide the dice
    	for (ImageButton b : diceButtons) {
    		b.setVisibility(View.INVISIBLE);
    	}
    }

    final void firstStraightRollStep() {
    	currentStep = "1st straight roll";
    	fadeOut(tutorialHighlight, null);
    	rollButton.setOnClickListener(null);
    	rollButton.setEnabled(false);

    	fadeOut(tutorialBox, new FirstStraightRollListener(this));

    	// Values shown for the roll
    	int[] dieList = new int[] {
    			R.drawable.dice1,
    			R.drawable.dice2,
    			R.drawable.dice3,
    			R.drawable.dice6, 
    			R.drawable.dice1
    	};

    	for (int i=0; i<diceButtons.length; i++) {
    		final ImageButton d = diceButtons[i];
    		Animation anim = AnimationUtils.loadAnimation(this, R.animator.dice_roll);
    		d.setImageResource(R.drawable.transparent);
    		d.setVisibility(View.VISIBLE);
    		d.startAnimation(anim);
    		// j copies the loop index so each StraightDieRunnable receives its own die position.
    		final int j = i;
    		d.postDelayed(new StraightDieRunnable(this,d,dieList,j), 100);
    	}

    	rollCount.setText("1");
    	final ImageView[] smallDice = {diceImageOne, diceImageTwo, diceImageThree}; 
    	// The three small dice images are handed over together and revealed 500 ms later.
    	diceButtons[0].postDelayed(new SmallDiceRunnable(this,smallDice), 500);
    }

    /**
     * The roll button is re-enabled with no listener attached; RollAgainRunnable runs through the
     * highlight view after 600 ms.
     */
    final void rollAgainStep() {
    	currentStep = "roll again";
    	EventTracker.trackEvent("HELP_tut_holddice");
    	rollButton.setOnClickListener(null);
    	fadeOut(tutorialBox, new RollAgainListener(this));
    	tutorialHighlight.postDelayed(new RollAgainRunnable(this), 600);
    	rollButton.setEnabled(true);
    }

    final void almostStraightStep() {
    	currentStep = "almost straight";
    	fadeOut(tutorialHighlight,null);
    	rollButton.setOnClickListener(null);
    	rollButton.setEnabled(false);
    	fadeOut(tutorialBox,new AlmostStraightListener(this));
    	rollCount.setText("2");
    	// The fifth die is given a four while only the dice at indices 3 and 4 replay the roll
    	// animation; the fourth die keeps its earlier face for now.
    	diceButtons[4].setImageResource(R.drawable.dice4);
    
    	// Roll the last two dice
    	for(int i =3; i < 5; i++) {
    		ImageButton b = diceButtons[i];
    		Animation anim = AnimationUtils.loadAnimation(this, R.animator.dice_roll);
    		b.setVisibility(View.VISIBLE);
    		b.startAnimation(anim);
    	}

    }

    /**
     * Re-enables rolling and hides the first small die before ThirdRollRunnable runs after 600 ms.
     */
    final void thirdRollStep() {
    	currentStep = "third roll";
    	fadeOut(tutorialBox,new ThirdRollListener(this));
    	rollButton.setEnabled(true);
    	fadeOut(diceImageOne,null);
    	tutorialHighlight.postDelayed(new ThirdRollRunnable(this), 600);
    }

    final void selectStraightStep() {
    	currentStep = "select straight";
    	fadeOut(tutorialHighlight, null);
    	fadeOut(tutorialBox, new SelectStraightListener(this));

    	// Stop roll button, update the fourth die to a good straight number
    	rollButton.setEnabled(false);
    	ImageButton b = diceButtons[3];
    	b.setImageResource(R.drawable.dice5);
    	Animation anim = AnimationUtils.loadAnimation(this, R.animator.dice_roll);
    	b.setVisibility(View.VISIBLE);
    	b.startAnimation(anim);
    }

    final void playStraightStep() {
    	currentStep = "play straight";

    	straightScore.setOnClickListener(null);
    	fadeOut(diceImageOne, null);

    	// All three small dice are hidden at once, replacing the fade just started on the first
    	// one.
    	hideInstantly(diceImageOne);
    	hideInstantly(diceImageTwo);
    	hideInstantly(diceImageThree);

    	fadeOut(tutorialBox, new PlayStraightListener(this));

    	// Play the Straight
    	straightScore.setText("40");
    	straightScore.setTextColor(Color.parseColor("#55AABB"));


    }

    final void finishGameplayStep() {
    	currentStep = "finish gameplay";
    	// Arms the back-press branch that closes the tutorial instead of leaving the activity.
    	finalStepPending = true;
    	EventTracker.trackEvent("HELP_tut_playstraight");
    	fadeOut(tutorialHighlight,null);
    	scoreButton.setOnClickListener(null);
    	scoreButton.setEnabled(false);
    	fadeOut(tutorialBox,new FinishGameplayListener(this));
    	straightScore.setTextColor(Color.WHITE);        
    }

    /**
     * Set only by finishGameplayStep and cleared by onBackPressed.
     */
    boolean finalStepPending = false;
    
    final void showHomeMenu() {
    	EventTracker.trackEvent("HELP_tut_clickmenu");
    	// 4 is the value of View.INVISIBLE.
    	plusButton.setVisibility(4);
    	buddyTurnButton.setVisibility(4);

    	fadeOut(tutorialBox, new HomeMenuListener(this));
    	
    	homeContainer = (RelativeLayout) findViewById(R.id.homeContainer);
    	homeContainer.setVisibility(View.VISIBLE);
    	
		// turn the ads in this layout off
		MoPubView ad = (MoPubView) homeContainer.findViewById(R.id.bannerView);
		ad.setVisibility(View.INVISIBLE);
		ad.destroy();
		((com.greystripe.android.sdk.BannerView) homeContainer.findViewById(R.id.gsBanner)).setVisibility(4);
    	
    	// These locals shadow the fields of the same names, so the fields keep pointing at the
    	// tutorial's own buttons.
    	ImageButton newGameButton = (ImageButton) findViewById(R.id.newGameButton);
    	ImageButton plusButton = (ImageButton) findViewById(R.id.plusButton);
    
    	CustomScrollView scroller = (CustomScrollView) homeContainer.findViewById(R.id.homeScroll);
    	// Locks the home screen's scroll view while the tutorial drives it.
    	scroller.setScrollingEnabled(false);

    	newGameButton.post(new NewGameButtonRunnable(this, newGameButton));
    	
    	// One listener instance handles both the new-game and plus buttons.
    	HomeMenuClickListener listener = new HomeMenuClickListener(this);
    	newGameButton.setOnClickListener(listener);        
    	plusButton.setOnClickListener(listener);

    }

    final void showNewGameMenu() {
		// The home layout is hidden at once while the highlight and box fade out.
		homeContainer.setVisibility(View.INVISIBLE);
		fadeOut(homeHighlight, null);
		EventTracker.trackEvent("HELP_tutorial_newgame");
		
		AnimationListener listener = new NewGameMenuListener(this);
		fadeOut(tutorialBox, listener);
		
		menuContainer = (RelativeLayout) findViewById(R.id.menuInclude);
		menuContainer.setVisibility(View.VISIBLE);
	
		ImageButton randomButton = (ImageButton) findViewById(R.id.randomButton);
		
		randomButton.invalidate();
		// invalidate requests a redraw, and the runnable is queued to run after the button's
		// pending layout pass.
		randomButton.post(new RandomButtonRunnable(this, randomButton));
		randomButton.setOnClickListener(new RandomClickListener(this));
		
		ImageButton buddiesButton = (ImageButton) menuContainer.findViewById(R.id.facebookButton);
		buddiesButton.setOnClickListener(new FacebookClickListener(this));
		
		// The variable is reused here, so from this line on it refers to the rematch button, not
		// the random one.
		randomButton = (ImageButton) menuContainer.findViewById(R.id.rematchButton);
		randomButton.setOnClickListener(new RematchClickListener(this));
		
		ImageButton userNameButton = (ImageButton) menuContainer.findViewById(R.id.usernameButton);
		userNameButton.setOnClickListener(new UsernameClickListener(this));
		
		ImageButton offlineButton = (ImageButton) menuContainer.findViewById(R.id.localPlay);
		offlineButton.setOnClickListener(new LocalPlayClickListener(this));
    }

	/**
	 * The starting value is the other name that makes hideTutorialOverlay skip the box fade; names
	 * are compared with equals.
	 */
	String currentStep = "lets Roll";
	/**
	 * Created while the instance's fields are initialised, before onCreate runs, and bound to this
	 * activity.
	 */
	View.OnClickListener stepClickListener = new StepClickListener(this);
	
	/**
	 * Response handler bound to this activity, created along with the instance.
	 */
	com.loopj.android.a.f serverCallback = new ServerResponseHandler(this);
}
