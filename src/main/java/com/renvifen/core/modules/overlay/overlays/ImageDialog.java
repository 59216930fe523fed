/*
 * Dialog variant that inflates one fixed layout and paints it with the given background resource;
 * its inflate does not apply the click listeners or texts stored in Dialog.
 */
package com.renvifen.core.modules.overlay.overlays;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.R;

public class ImageDialog extends Dialog {
	private int background;

	public ImageDialog(int background) {
		super(R.layout.nued_explain);
		this.background = background;
	}

	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(layout, parent, false);
		view.setBackgroundResource(background);
		return view;
	}
}
