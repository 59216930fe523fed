/*
 * Describes an overlay dialog as a layout resource plus per-view click listeners and texts.
 * Chainable setters collect these, and they are applied only when inflate builds the view.
 * Position (default BOTTOM) and the animated flag are only stored here for callers to read;
 * nothing in this class acts on them.
 */
package com.renvifen.core.modules.overlay.overlays;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvifen.core.modules.overlay.OverlayManager;

import java.util.HashMap;
import java.util.Map;

public class Dialog {
	protected OverlayManager.Position position = OverlayManager.Position.BOTTOM;

	/**
	 * Keyed by view id, so setting the same id twice keeps only the last listener.
	 */
	private Map<Integer, View.OnClickListener> clickListenerHashMap = new HashMap<Integer, View.OnClickListener>();
	private Map<Integer, CharSequence> textHashMap = new HashMap<Integer, CharSequence>();
	private boolean isAnimated = false;
	protected int layout;

	public Dialog(int layout){
		this.layout = layout;
	}

	public Dialog setClickListener(int viewId, View.OnClickListener clickListener){
		clickListenerHashMap.put(viewId, clickListener);
		return this;
	}

	public Dialog setText(int viewId, CharSequence text){
		textHashMap.put(viewId, text);
		return this;
	}

	/**
	 * Inflates without attaching to parent, then applies every stored listener and text. Each id
	 * must exist in the layout, else NullPointerException, and each text id must be a TextView,
	 * else ClassCastException.
	 */
	public View inflate(LayoutInflater inflater, ViewGroup parent){
		View view = inflater.inflate(layout, parent, false);

		for(Map.Entry<Integer, View.OnClickListener> button: clickListenerHashMap.entrySet()){
			view.findViewById(button.getKey()).setOnClickListener(button.getValue());
		}

		for(Map.Entry<Integer, CharSequence> text: textHashMap.entrySet()){
			((TextView)view.findViewById(text.getKey())).setText(text.getValue());
		}

		return view;
	}

	public int getLayout() {
		return layout;
	}

	public Map<Integer, View.OnClickListener> getClickListenerHashMap() {
		return clickListenerHashMap;
	}

	public Map<Integer, CharSequence> getTextHashMap() {
		return textHashMap;
	}

	public OverlayManager.Position getPosition() {
		return position;
	}

	public Dialog setPosition(OverlayManager.Position position) {
		this.position = position;
		return this;
	}

	public boolean isAnimated() {
		return isAnimated;
	}

	public Dialog setAnimated(boolean animated) {
		isAnimated = animated;
		return this;
	}
}
