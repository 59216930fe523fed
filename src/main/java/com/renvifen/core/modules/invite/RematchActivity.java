/*
 * Shows the rematch screen by running the base activity setup and then setting the rematch layout
 * as its content.
 */
package com.renvifen.core.modules.invite;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class RematchActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_rematch_activity);
	}
}
