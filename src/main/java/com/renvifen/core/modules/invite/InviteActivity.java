/*
 * Plain invite screen that shows its layout and leaves all behaviour to the views and fragments in
 * it.
 */
package com.renvifen.core.modules.invite;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class InviteActivity extends BaseActivity {

				@Override
				public void onCreate(Bundle savedInstanceState) {
								super.onCreate(savedInstanceState);
								setContentView(R.layout.invite_activity);
				}
}
