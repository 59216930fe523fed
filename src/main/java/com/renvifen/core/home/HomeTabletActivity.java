/*
 * Tablet home screen with two panes. The left pane, split_left, holds the game list or a
 * menu-style fragment and uses the back stack. The right pane, split_right, holds the game or the
 * tutorial without one. Each new intent first goes through handleIntent, which swaps panes or
 * forwards the intent to the fragment already shown, and then through the deep-link handling.
 * showedLogin limits the forced login to one per activity instance, whether onResume or the return
 * from the tutorial triggers it.
 */
package com.renvifen.core.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renvifen.core.Intents;
import com.renvifen.core.TargetActionToFragmentInstanceFunction;
import com.renvifen.core.home.gamelist.GameListFragment;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.invite.InviteTabbedFragment;
import com.renvifen.core.newGameMenu.fragments.NewGameMenuFragment;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.GameFragment;
import com.renvifen.dice.game.tutorial.TutorialFragment;

import timber.log.Timber;

public class HomeTabletActivity extends AbstractHomeActivity implements IntentHandler {

    /**
     * An instance field, so a recreated activity starts with false again and may show the login
     * once more.
     */
    private boolean showedLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // remember to call setTheme before we call superOnCreate
        if (InventoryManager.isNewCurrencyEnabled()) {
            this.setTheme(R.style.Theme_Activity_default_NoHomeIcon);
        }
        super.onCreate(savedInstanceState);

        // Unlike the phone screen, setup here does not wait for credentials.
        initializeManagers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // if we have not logged in and we have finished the tutorial we need to force login
        // NOTE: should NOT login if we are currently watching the tutorial fragment
        if (!Preferences.haveCredentials() && Preferences.getInstance().isFinishedTutorial()
                && !showedLogin) {
            showedLogin = true;
            // Credentials are known to be missing here, so handleLogin starts the login flow and
            // onLogin refills the left pane when it completes.
            handleLogin();
        }
    }

    @Override
    protected void initialSetup() {
        // The game list is put in as the left root without a back stack entry, and the right pane
        // starts with a fresh game fragment.
        swapFragment(new GameListFragment(), false);
        swapGameFragment(new GameFragment());
    }

    @Override
    protected BaseFragment createFragment() {
        // Returns null because initialSetup fills both panes itself.
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Not super.onNewIntent: this override handles the intent and its deep link itself. Only
        // the fragment manager's saved-state flag is cleared, so the commits below do not throw.
        onStateNotSaved();
        // handle fragment level intents first
        handleIntent(intent);

        // A KEY_DEEP_LINK extra is run directly; any other intent goes through
        // processIntentForDeeplink instead.
        if (intent.hasExtra(EntryActivity.KEY_DEEP_LINK)) {
            DeepLink.execute(this, intent.getStringExtra(EntryActivity.KEY_DEEP_LINK));
        } else {
            processIntentForDeeplink(intent);
        }
    }

    /**
     * Returns false for tutorial.VIEW and for unrecognized actions, and true otherwise. The left
     * fragment is read once up front, so the later checks compare against what was shown before
     * this intent's own swaps.
     */
    public boolean handleIntent(Intent intent) {
        boolean handled = true;

        BaseFragment currFragment = getCurrentFragment();
        if (Intents.isTargetAction(intent, "home.VIEW")) {
            if (intent.getBooleanExtra("home.EXIT", false)) {
                finish();
            } else {
                boolean fromTutorial = intent.getBooleanExtra("com.renvifen.dice.tutorial.tutorial_flow.extra.from_tutorial", false);
                if (fromTutorial) {
                    // clear out tutorial fragment
                    swapGameFragment(new GameFragment());
                    // login players who have finished the tutorial
                    if (!Preferences.haveCredentials() && !showedLogin) {
                        showedLogin = true;
                        handleLogin();
                    }
                }
                // pop to replace the current fragment
                if (currFragment instanceof GameListFragment) {
                    currFragment.onNewIntent(intent);
                } else {
                    swapFragment(new GameListFragment(), false);
                    getActionBar().setDisplayHomeAsUpEnabled(false);
                }
            }
        } else if (Intents.isTargetAction(intent, "game.VIEW")) {
            GameFragment currGameFragment = getCurrentGameFragment();
            if (null != currGameFragment) {
                // if we are already in a game fragment we need to handle this
                boolean singlePlayer = intent.getBooleanExtra("game.isSinglePlayer", false);
                // we have the tutorial game open, or this is singlePlayer source mismatch
                // start a new game swaping out the current tutorial game fragment
                if (currGameFragment.isTutorial() || currGameFragment.isSinglePlayer() != singlePlayer) {
                    // Example: a multiplayer game is open and the intent sets game.isSinglePlayer
                    // to true, so the mismatch replaces it with a new fragment built from the
                    // extras. A matching non-tutorial game gets onNewIntent instead.
                    swapGameFragment(new GameFragment().withArguments(intent.getExtras()));
                } else {
                    currGameFragment.onNewIntent(intent);
                }
            } else {
                // no game is displayed add fragment
                swapGameFragment(new GameFragment().withArguments(intent.getExtras()));
            }

            // handle left container
            if (currFragment instanceof NewGameMenuFragment) {
                // In the left pane, a new-game menu is popped entirely, an invite screen is popped
                // back to the game list, and an empty pane with no back stack gets a list; any
                // other fragment stays.
                popToRoot();
            } else if (currFragment instanceof InviteTabbedFragment) {
                popToGameList();
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 0 && currFragment == null) {
                // If no fragments on left side display list
                swapFragment(new GameListFragment(), false);
            }
        } else if (Intents.isTargetAction(intent, "tutorial.VIEW")) {
            // Goes into the right pane under its class-name tag like a game, but the intent is
            // still reported as unhandled.
            BaseFragment fragment = new TutorialFragment();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.split_right, fragment, fragment.getClass().getCanonicalName());
            trans.setTransition(FragmentTransaction.TRANSIT_NONE);
            trans.commitAllowingStateLoss();
            handled = false;
        } else if (TargetActionToFragmentInstanceFunction.handlesIntent(intent)) { // instantiate using the ACTIVITY_TARGET
            // The fragment is built from the intent's target action. If the left pane already
            // shows that class, the intent is forwarded and the new instance is dropped; otherwise
            // the new one is pushed onto the back stack.
            TargetActionToFragmentInstanceFunction func = TargetActionToFragmentInstanceFunction.getSharedInstance();
            BaseFragment target = func.evaluate(intent);
            if (currFragment != null && currFragment.getClass().equals(target.getClass())) { // we are already displaying
                currFragment.onNewIntent(intent);
            } else {                                                                // we need to swap
                swapFragment(target);
            }
        } else {
            handled = false;
        }
        return handled;
    }


    private void swapFragment(BaseFragment newFragment) {
        swapFragment(newFragment, true);
    }

    private void swapFragment(Fragment newFragment, boolean addToBackStack) {
        dismissKeyboard();
        if (null == newFragment) {
            Timber.e("swapFragment newFragment == null ");
        } else {
            // The class name serves as both the tag and the back-stack name, and a fragment
            // already tagged with it is reused in place of the new instance, so the left pane
            // keeps one fragment per class.
            String canonicalName = newFragment.getClass().getCanonicalName();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(canonicalName);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out,
                    R.anim.fragment_pop_in, R.anim.fragment_pop_out);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.replace(R.id.split_left, fragment == null ? newFragment : fragment, canonicalName);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(canonicalName);
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void popToGameList() {
        popToRoot();
        if (!(getCurrentFragment() instanceof GameListFragment)) { // check if we already our new fragment displayed
            swapFragment(new GameListFragment(), false);
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    private void popToRoot() {
        dismissKeyboard();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving only the root
        // fragment added without a back stack entry.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void swapGameFragment(BaseFragment newFragment) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // Not added to the back stack, so Back never brings back a previous game or tutorial.
        trans.replace(R.id.split_right, newFragment, newFragment.getClass().getCanonicalName());
        trans.setTransition(FragmentTransaction.TRANSIT_NONE);
        trans.commit();
    }

    @Override
    public void onBackPressed() {
        // With one entry left, this Back returns to the root fragment, so the Up arrow is hidden
        // first.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }
        super.onBackPressed();
    }

    public BaseFragment getCurrentFragment() {
        // The cast requires every fragment placed in split_left to be a BaseFragment.
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.split_left);
    }

    public GameFragment getCurrentGameFragment() {
        return (GameFragment) getSupportFragmentManager().findFragmentById(R.id.split_right);
    }

    @Override
    protected void onLogin() {

        // tasks we should execute before loading GameListFragment
        initializeManagers();

        BaseFragment fragment = new GameListFragment();
        String canonicalName = fragment.getClass().getCanonicalName();

        // The new list replaces the left pane without a back stack entry and becomes its root.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(0, 0, R.anim.fragment_pop_in, R.anim.fragment_pop_out);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.split_left, fragment, canonicalName);
        fragmentTransaction.commitAllowingStateLoss();

    }
}
