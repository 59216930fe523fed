/*
 * An EditTextPreference that adds only the three standard constructors, so it can be declared in
 * preference XML or built in code, and otherwise behaves exactly like its parent.
 */
package com.renvifen.core.settings.widgets;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class UpdatableEditTextPreference extends EditTextPreference
{
	public UpdatableEditTextPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public UpdatableEditTextPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public UpdatableEditTextPreference(Context context)
	{
		super(context);
	}

}
