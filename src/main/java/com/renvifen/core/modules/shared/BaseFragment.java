/*
 * Shared fragment base whose hooks BaseActivity calls for back presses, focus changes, broadcast
 * actions and new intents. The first three do nothing by default. It also wraps access to the
 * activity so callers can start activities, show spinners, or get a checked exception when the
 * fragment is detached.
 */
package com.renvifen.core.modules.shared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.Application;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.Params;

/**
 * Base fragment from which other fragments should extend.
 */
public abstract class BaseFragment  extends Fragment {

    private static final String TAG = BaseFragment.class.getCanonicalName();

    /**
     * Null until onViewCreated runs.
     */
    protected Preferences prefs;

    /**
     * Return true to mark the press as consumed; BaseActivity then skips its default back
     * handling.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = Preferences.getInstance();
    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void onAction(String action, Bundle extras) {

    }

    /**
     * When the fragment is detached, this falls back to the application context, which Android
     * requires FLAG_ACTIVITY_NEW_TASK for. setFlags replaces any flags the intent already had.
     */
    public void startActivity(Intent intent, boolean moveForward) {
        Activity activity = getActivity();
        if (activity != null) {
            getActivity().startActivity(intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Application.getContext().startActivity(intent);
        }
    }

    /**
     * Always get a checked activity so you don't have to worry about null checks
     * @return an activity
     */
    public FragmentActivity getCheckedActivity() throws FragmentException {
        // Throws the checked FragmentException instead of returning null, so each caller must
        // handle a detached fragment.
        FragmentActivity activity = getActivity();

        if (activity == null) {
            throw new FragmentException();
        } else {
            return activity;
        }
    }

    /**
     * Does nothing when the fragment is detached.
     */
    protected void showSpinner() {
        if(getActivity() != null) {
            SpinnerHelper.showSpinner(getActivity());
        }
    }

    protected void showSpinner(String customText) {
        if(getActivity() != null) {
            SpinnerHelper.showSpinner(getActivity(), customText);
        }
    }

    public static void hideSpinner() {
        SpinnerHelper.hideSpinner();
    }

    protected void log(AnalyticsEvent event) {
        Application.getAnalytics().log(event);
    }

    protected void log(AnalyticsEvent event, Params params) {
        Application.getAnalytics().log(event, params);
    }

    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * BaseActivity calls this for each intent that carries an action, including the launching one.
     */
    public abstract void onNewIntent(Intent intent);

    public static class FragmentException extends Exception {

    }

}
