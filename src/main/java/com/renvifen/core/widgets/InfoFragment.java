/*
 * Base fragment for paged info screens: it inflates a layout, finds the title, three icons, body
 * text, arrows, page indicator and done button, and lets subclasses fill them in. The layout and
 * four of the view ids come from overridable getters, so a subclass can use its own layout. The
 * view fields are set only in onRootCreated, so the view setters and setOrdinal must run after it.
 * setDoneButtonListener, setDoneButtonText and withTargetFragment only store values and may run
 * earlier.
 */
package com.renvifen.core.widgets;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.core.shared.BaseFragment;
import com.renvifen.dice.free.R;

public abstract class InfoFragment extends BaseFragment {
	protected TextView title;
	protected ImageView icon1;
	protected ImageView icon2;
	protected ImageView icon3;
	protected TextView bodyText;
	protected View leftArrow;
	protected View rightArrow;
	protected ImageView indicator;
	protected Button doneButton;
	/**
	 * Read only in onRootCreated, so setDoneButtonText must be called before the views are built
	 * to have any effect; 0 keeps the layout's own button text.
	 */
	private int doneButtonTextResId;
	protected OnClickListener doneButtonListener;

	/**
	 * Inflated with no parent; the fragment manager adds the returned view to the container
	 * itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutResId(), null);
	}

	protected int getLayoutResId() {
		return R.layout.fragment_info;
	}
	
	protected int getLeftArrowResId() {
		return R.id.leftArrow;
	}
	
	protected int getRightArrowResId() {
		return R.id.rightArrow;
	}
	
	protected int getIndicatorResId() {
		return R.id.indicator;
	}
	
	protected int getDoneButtonResId() {
		return R.id.doneButton;
	}

	@Override
	public void onRootCreated(View root, Bundle savedInstanceState) {
		super.onRootCreated(root, savedInstanceState);

		title = (TextView) root.findViewById(R.id.title);

		icon1 = (ImageView) root.findViewById(R.id.icon1);
		icon2 = (ImageView) root.findViewById(R.id.icon2);
		icon3 = (ImageView) root.findViewById(R.id.icon3);

		bodyText = (TextView) root.findViewById(R.id.bodyText);

		leftArrow = root.findViewById(getLeftArrowResId());
		rightArrow = root.findViewById(getRightArrowResId());

		indicator = (ImageView) root.findViewById(getIndicatorResId());

		doneButton = (Button) root.findViewById(getDoneButtonResId());
		// The wrapper reads doneButtonListener at click time, so a listener set after the views
		// exist still works, and a click with none set does nothing.
		doneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(doneButtonListener != null)
					doneButtonListener.onClick(v);
			}
		});
		
		if(doneButtonTextResId != 0)
			doneButton.setText(doneButtonTextResId);
	}

	protected void setTitle(String s) {
		title.setText(s);
	}

	protected void setIcon1(Drawable d) {
		icon1.setImageDrawable(d);
	}

	protected void setBodyText(String s) {
		bodyText.setText(s);
	}

	protected void setTitle(int resId) {
		title.setText(resId);
	}

	/**
	 * The icons by drawable resource id; 0 leaves the icon empty.
	 */
	protected void setIcon1(int resId) {
		icon1.setImageResource(resId);
	}

	protected void setIcon2(int resId) {
		icon2.setImageResource(resId);
	}

	protected void setIcon3(int resId) {
		icon3.setImageResource(resId);
	}

	protected void setBodyText(int resId) {
		bodyText.setText(resId);
	}

	protected ViewPagerDialogFragment pager;

	/**
	 * i is the zero-based page index and sz the page count. For i=0 and sz=3 the left arrow hides,
	 * the right arrow shows, done hides and the first dot is selected. For i=2 and sz=3 the right
	 * arrow hides and done shows. For sz=1 both arrows hide, done shows, and the indicator hides
	 * with no drawable.
	 */
	protected void setOrdinal(int i, int sz) {
		leftArrow.setVisibility(i != 0 ? View.VISIBLE : View.GONE);
		rightArrow.setVisibility(i != sz - 1 ? View.VISIBLE : View.GONE);
		
		// With no pager, the arrows get no click handlers.
		final ViewPagerDialogFragment fragment = pager;
		
		// The pager is copied when setOrdinal is called, so a later withTargetFragment call
		// changes the handlers only after setOrdinal runs again.
		if(fragment != null) {
			leftArrow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.onPrevious();
				}
			});
			
			rightArrow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.onNext();
				}
			});
		}

		doneButton.setVisibility(i == sz - 1 ? View.VISIBLE : View.GONE);

		indicator.setVisibility(sz <= 1 ? View.GONE : View.VISIBLE);
		indicator.setImageDrawable(sz > 1 ? new PagerCountDrawable(i, sz) : null);
	}
	
	public void setDoneButtonListener(OnClickListener listener) {
		doneButtonListener = listener;
	}
	
	public void setDoneButtonText(int text) {
		doneButtonTextResId = text;
	}

	public Fragment withTargetFragment(ViewPagerDialogFragment frag) {
		// Kept here, not through setTargetFragment: the pager sits in another FragmentManager than
		// its pages, which the support library refuses for a target fragment.
		pager = frag;
		// Returns this fragment so that creating and linking a page can chain in one expression.
		return this;
	}
}
