/*
 * Activity that hosts a TutorialFragment as its single fragment through BaseActivity's
 * createFragment hook.
 */
package com.renvifen.dice.game.tutorial;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;

public class TutorialActivity extends BaseActivity
{
    @Override
    protected Fragment createFragment() {
        return new TutorialFragment();
    }
}
