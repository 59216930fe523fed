/*
 * Plain mutable pair of a view id and an OverlayManager.Direction, with getters and setters and no
 * logic of its own.
 */
package com.renvifen.core.modules.overlay.overlays;

import com.renvifen.core.modules.overlay.OverlayManager;

public class PointerTo {
	private int viewId;
	private OverlayManager.Direction direction;

	public PointerTo(int viewId, OverlayManager.Direction direction){
		this.viewId = viewId;
		this.direction = direction;
	}

	public int getViewId() {
		return viewId;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public OverlayManager.Direction getDirection() {
		return direction;
	}

	public void setDirection(OverlayManager.Direction direction) {
		this.direction = direction;
	}

}
