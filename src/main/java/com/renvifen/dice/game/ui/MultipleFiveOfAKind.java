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
 * Displays the win moment that is launched the second+ time the user gets
 * a five-of-a-kind.  See {@link FirstFiveOfAKind} for win moment
 * that pops up for first time five of a kind wins.
 * 
 * @see FirstFiveOfAKind
 */
public class MultipleFiveOfAKind extends WinMoment {

	ImageButton helpButton;
	ImageButton keepPlayingButton;
	
	private Animation slideUp;
	private Animation fadeOut;
	private Animation fadeIn;
	
    public MultipleFiveOfAKind(Context context, ViewGroup viewgroup) {
		// Same flow as FirstFiveOfAKind, but with its own layout and sound.
		super(context, viewgroup, R.layout.bonus_mfok_bonus);
		slideUp = AnimationUtils.loadAnimation(context, R.animator.slide_up);
		fadeOut = AnimationUtils.loadAnimation(context, R.animator.fade_out);
		fadeIn = AnimationUtils.loadAnimation(context, R.animator.fade_in_fast_to_dark);
		setOnShowSound(R.raw.multiple_five);
	}
    
    @Override
    protected void onDisplay() {
    	// Since we want the background to prevent any touch events, we use a
    	// special view for it that consumes all touches.
    	final View background = moment.findViewById(R.id.win_moment_background);
    	// Consuming every touch keeps taps from reaching views under the moment.
    	background.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
				// The dimming starts only after the slide ends, never at the same time.
				background.startAnimation(fadeIn);
			}
		});
    	moment.startAnimation(slideUp);
    }
    
    @Override
    protected RelativeLayout.LayoutParams getLayoutParams() {
	    // Center the layout horizontally at the top of the parent
	    android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
	                                                                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
	    
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);	    

	    return params;
    }
    
	@Override
	protected void onViewCreated() {
		// These ids must exist in both five-of-a-kind layouts.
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
			// The moment is removed only when the fade-out ends. Repeated clicks restart the fade
			// and replace the listener.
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
