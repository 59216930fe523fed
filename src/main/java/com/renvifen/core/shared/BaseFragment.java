package com.renvifen.core.shared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.crashlytics.android.Crashlytics;
import com.renvifen.core.Application;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.widgets.Tabbed;
import com.renvifen.dice.free.R;

import timber.log.Timber;

/**
 * Base for fragments that records the visible fragment for crash reports and delivers arguments
 * and new intents through onBundle.
 */
public abstract class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getCanonicalName();

    public static class FragmentException extends Exception {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on both create and resume, because onPause clears current_fragment and records this
        // class as previous_fragment.
        Crashlytics.setString("current_fragment", getClass().getCanonicalName());

    }

    @Override
    public void onResume() {
        super.onResume();
        Crashlytics.setString("current_fragment", getClass().getCanonicalName());
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so a crash while pausing already shows this class as
        // previous.
        Crashlytics.setString("current_fragment", null);
        Crashlytics.setString("previous_fragment", getClass().getCanonicalName());
        super.onPause();
    }

    /**
     * Called to tell this Fragment about a new intent it should handle.
     * The intent's extras are passed to onBundle() if handlesIntent() accepts it.
     *
     * @param intent The Intent instance that was passed to the Activity.
     */
    public void onNewIntent(Intent intent) {
        if (handlesIntent(intent)) {
            // getExtras may be null here, and fromLaunch is false.
            onBundle(intent.getExtras(), false, intent.getAction());
        }
    }

    protected boolean handlesIntent(Intent intent) {
        return true;
    }

    public boolean onBackPressed() {
        return false;
    }

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Used by subclasses just like onViewCreated(), but doesn't have the final keyword. Plus your view is guaranteed to exist.
     *
     * @param root view that was returned from onCreateView()
     */
    protected void onRootCreated(View root, Bundle savedInstanceState) {}

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onRootCreated(view, savedInstanceState);
        // Runs after onRootCreated so views exist when onBundle runs. With no arguments, onBundle
        // is not called.
        if (getArguments() != null) {
            onBundle(getArguments(), true, null);
        }
    }

    /**
     * Called when there's new data in a Bundle. This could be from arguments passed to this BaseFragment or from an Intent
     * passed to onNewIntent().
     *
     * @param bundle Intent's extras or the fragment's arguments. This could be null!
     * @param fromLaunch if the bundle is the fragment's argument bundle, this is true. Otherwise, it's false.
     * @param action Intent's action. If this is from the fragment's argument, this will be null.
     */
    protected void onBundle(Bundle bundle, boolean fromLaunch, String action) {}

    @Override
    public void startActivity(Intent intent) {
        // Uses the host activity when attached. If there is no activity and the fragment is not
        // added, the intent is dropped silently.
        Activity activity = getActivity();
        if (activity != null) {
            getActivity().startActivity(intent);
        } else if (isAdded()) {
            super.startActivity(intent);
        }
    }

    public BaseActivity getCheckedActivity() throws FragmentException {
        Activity activity = getActivity();
        // A missing activity counts the same as a non-BaseActivity host; both throw.
        if (activity == null || !(activity instanceof BaseActivity)) {
            throw new FragmentException();
        }
        return (BaseActivity) activity;
    }

    protected void showSpinner() {
        // Does nothing while detached.
        if (getActivity() != null)
            SpinnerHelper.showSpinner(getActivity());
    }

    protected void showSpinner(String customText) {
        if (getActivity() != null)
            SpinnerHelper.showSpinner(getActivity(), customText);
    }

    protected void showSpinner(int resource) {
        // Resolved through the application context, so the lookup works while detached, though the
        // spinner is then skipped.
        String customText = Application.getContext().getString(resource);
        showSpinner(customText);
    }

    public static void hideSpinner() {
        SpinnerHelper.hideSpinner();
    }

    protected void log(Event event) {
        Application.getAnalytics().log(event);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim;

        Fragment parent = getParentFragment();
        // On large tablets, while a Tabbed parent is being removed, an alpha of 1 to 1 for 500ms
        // keeps this child fully visible until the parent finishes leaving.
        if (Config.isLargeTablet() && !enter && parent != null && parent.isRemoving() && parent instanceof Tabbed) {
            // if parent fragment is a tab parent fragment that is removing, keep this fragment fully visible while it goes
            anim = new AlphaAnimation(1f, 1f);
            anim.setDuration(500);
        } else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }

        return anim;
    }

    public BaseFragment withArguments(Bundle args) {
        setArguments(args);
        return this;
    }

    public static void showDialogFragmentIfNotShowing(final FragmentManager fm, final Class<? extends DialogFragment> fragmentClass, final String tag, final Bundle args) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one. The post defers the check until queued transactions can be flushed, so a
        // dialog added just before is found by tag and not added twice.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    fm.executePendingTransactions();
                    Fragment fragment = fm.findFragmentByTag(tag);
                    if (fragment == null) {
                        FragmentTransaction ft = fm.beginTransaction();
                        DialogFragment df = fragmentClass.newInstance();
                        if (args != null) {
                            df.setArguments(args);
                        }
                        ft.add(df, tag);
                        // Allows commits after state is saved instead of throwing. A dialog added
                        // then may not come back after the activity is recreated.
                        ft.commitAllowingStateLoss();
                    }
                } catch (java.lang.InstantiationException e) {
                    // Failures are only logged. The caller is never told whether the dialog was
                    // shown.
                    Timber.e(e, "Could not show DialogFragment");
                } catch (IllegalAccessException e) {
                    Timber.e(e, "Could not show DialogFragment");
                } catch (IllegalStateException e) {
                    Timber.e(e, "Could not show DialogFragment");
                } catch (NullPointerException e) {
                    Timber.e(e, "Could not show DialogFragment");
                }
            }
        });
    }

    public static void showDialogFragmentIfNotShowing(final FragmentManager fm, final Class<? extends DialogFragment> fragmentClass, final String tag) {
        BaseFragment.showDialogFragmentIfNotShowing(fm, fragmentClass, tag, null);
    }

    /**
     * Same as the class-based overload but adds the given instance. If the tag is already present,
     * df is not added and args are not applied.
     */
    public static void showDialogFragmentIfNotShowing(final FragmentManager fm, final DialogFragment df, final String tag, final Bundle args) {

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    fm.executePendingTransactions();
                    Fragment fragment = fm.findFragmentByTag(tag);
                    if (fragment == null) {
                        FragmentTransaction ft = fm.beginTransaction();
                        if (args != null) {
                            df.setArguments(args);
                        }
                        ft.add(df, tag);
                        ft.commitAllowingStateLoss();
                    }
                } catch (IllegalStateException e) {
                    Timber.e(e, "Could not show DialogFragment");
                } catch (NullPointerException e) {
                    Timber.e(e, "Could not show DialogFragment");
                }
            }
        });
    }


    /**
     * Merges into the existing arguments, so keys in newArgs overwrite earlier ones. A null
     * existing bundle is replaced by newArgs itself.
     */
    public void addArguments(Bundle newArgs) {
        if (getArguments() == null) {
            setArguments(newArgs);
        } else {
            Bundle args = getArguments();
            args.putAll(newArgs);
            setArguments(args);
        }
    }

    /**
     * Shows the sale banner (R.id.saleBanner) of the store menu item's action view while a
     * time-limited sale is active, and hides it otherwise. An action view without one is left as
     * it is.
     */
    protected void updateSpecialOfferBannerState(View storeActionView) {
        View saleBanner = storeActionView.findViewById(R.id.saleBanner);
        if (saleBanner != null) {
            saleBanner.setVisibility(StoreHelper.hasSpecialOffer() ? View.VISIBLE : View.GONE);
        }
    }
}
