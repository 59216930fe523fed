package com.renvifen.dice.game.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.renvifen.core.Intents;
import com.renvifen.core.widgets.WinMoment;
import com.renvifen.dice.R;

/**
 * Displays the win moment that is launched the first time the user gets
 * a five-of-a-kind.  See {@link MultipleFiveOfAKind} for win moment
 * that pops up for second+ five of a kind wins.
 * 
 * @see MultipleFiveOfAKind
 */
public class FirstFiveOfAKind extends WinMoment {

	ImageButton helpButton;
	ImageButton keepPlayingButton;
	
	private Animation slideUp;
	private Animation fadeOut;
	private Animation fadeIn;
	
    public FirstFiveOfAKind(Context context, ViewGroup viewgroup) {
		super(context, viewgroup, R.layout.bonus_mfok_first);
		// The animations are loaded once per instance. Each display or click replaces their
		// listeners.
		slideUp = AnimationUtils.loadAnimation(context, R.animator.slide_up);
		fadeOut = AnimationUtils.loadAnimation(context, R.animator.fade_out);
		fadeIn = AnimationUtils.loadAnimation(context, R.animator.fade_in_fast_to_dark);
		setOnShowSound(R.raw.first_five);
	}
    
    @Override
    protected void onDisplay() {
    	// Since we want the background to prevent any touch events, we use a
    	// special view for it that consumes all touches.
    	final View background = moment.findViewById(R.id.win_moment_background);
    	background.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so views below the moment receive none.
				return true;
			}
		});
    	
    	// We hide it on start so we can see the animation
    	// when it runs
    	background.setVisibility(View.INVISIBLE);
    	
    	// This animation makes the background appear
    	fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				background.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
    	
    	// ...then we start the fadein after this one slides into place
    	slideUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The order is: the panel slides in, then the background fades in to dim the
				// screen.
				background.startAnimation(fadeIn);
			}
		});
    	moment.startAnimation(slideUp);
    }
    
    @Override
    protected RelativeLayout.LayoutParams getLayoutParams() {
	    // Set the layout to match parent width
	    android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
	                                                                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // The panel is pinned to the top of the parent.
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

	    return params;
    }

	@Override
	protected void onViewCreated() {
		// These ids are shared with the layout used by MultipleFiveOfAKind.
		helpButton = (ImageButton) moment.findViewById(R.id.button_mfok_help);
        keepPlayingButton = (ImageButton) moment.findViewById(R.id.button_mfok_keep_playing);
        
        helpButton.setOnClickListener(helpListener);
        keepPlayingButton.setOnClickListener(keepPlayingListener);
	}
	
	private View.OnClickListener helpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intents.Builder helpIntent = new Intents.Builder("help.VIEW");
    		// The help screen opens at the five-of-a-kind bonus section.
    		helpIntent.add("help.section", "5ofakindbonus");
    		v.getContext().startActivity(helpIntent.toIntent());
		}
	};
	
	private View.OnClickListener keepPlayingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// dismiss waits for the fade to finish. A second click sets the listener again and
			// restarts the fade.
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					dismiss();
				}
			});
			moment.startAnimation(fadeOut);
		}
	};
}
