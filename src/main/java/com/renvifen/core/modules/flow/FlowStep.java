/*
 * One unit of flow work; Flow.runStep sets flow before calling execute.
 */
package com.renvifen.core.modules.flow;

import android.app.Activity;

public abstract class FlowStep {
	
	protected Flow flow;
	
	public abstract void execute(Activity targetActivity);
}
