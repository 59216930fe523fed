/*
 * Displays the user-search screen by inflating its layout on creation, with no further state or
 * logic.
 */
package com.renvifen.core.modules.newGameMenu;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class SearchUserActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires the superclass onCreate call.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_game_menu_search_user_activity);
	}
}
