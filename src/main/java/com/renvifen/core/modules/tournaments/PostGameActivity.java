/*
 * Screen shown after a game; it only sets the post-game activity layout as its content.
 */
package com.renvifen.core.modules.tournaments;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class PostGameActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tournaments_post_game_activity);

    }

}
