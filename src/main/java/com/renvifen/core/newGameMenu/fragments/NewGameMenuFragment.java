/*
 * Builds the new-game menu screen: a list of ways to start a game, filtered by resource flags and
 * the active ranked season, an optional swipeable header of suggested users, and a username search
 * panel that slides in over the list. Taps on entries come back through onClick, which opens an
 * invite screen, starts a local game, or asks GameManager to create a random, ranked, username or
 * promoted-buddy game. Asynchronous creation reports to onGame or onFailure, which hide the
 * spinner and then open the game screen or show an error. The searchShowing flag is shared by the
 * show and hide animations, back-press handling and the background touch filter.
 */
package com.renvifen.core.newGameMenu.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.adapper.adapters.GroupableAdapter;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.adapters.SingleViewAdapter;
import com.cydero.adapper.impls.GroupComparatorImpl;
import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.cydero.fontain.interfaces.Font;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.ftue.FtueManager;
import com.renvifen.core.ftue.api.models.ScreenTrigger;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.enums.GameNotCreatedReason;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.home.api.SuggestedUsersManager;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.login.validators.UsernameValidator;
import com.renvifen.core.newGameMenu.NewGameMenuEntryOnClick;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.views.NewGameMenuEntryView;
import com.renvifen.core.newGameMenu.views.NewGameMenuHeaderView;
import com.renvifen.core.newGameMenu.views.swipe.SwipeView;
import com.renvifen.core.purchasing.monetization.StoreFront;
import com.renvifen.core.rankedplay.RankedPlayManager;
import com.renvifen.core.rankedplay.fragments.StartRankedDialog;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NewGameMenuFragment extends BaseFragment implements LoadGameListener, NewGameMenuEntryOnClick, SwipeView.SwipeListener<SuggestedUser> {
    /**
     * Views slid out when search opens, slid back when it closes, and slid in on activity
     * creation; each animation staggers them by 50 ms in list order.
     */
    List<View> actionViews = new ArrayList<>();
    protected ListView listView;
    private View searchContainer;
    private View searchContainerBackground;
    private EditText searchField;
    private Button searchStart;
    /**
     * True from the end of showSearch until hideSearch runs; it decides whether back presses and
     * background touches are consumed.
     */
    private boolean searchShowing = false;
    /**
     * Read once in onRootCreated and reused by entry filtering, row binding, ranked game start and
     * the open-games error message; null when no season is active.
     */
    private SeasonWrapper currentRankedPlaySeason;
    private NewGameMenuHeaderView headerView;

    /**
     * Static, so a single validator instance is shared by every instance of this fragment.
     */
    private static UsernameValidator usernameValidator = new UsernameValidator();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so the host calls onCreateOptionsMenu and onPrepareOptionsMenu for this
        // fragment's store and diamond badges.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_new_game_menu, null);
    }

    @Override
    protected void onRootCreated(View rootView, Bundle savedInstanceState) {
        // The season must be loaded before entries are filtered, because displayType reads it for
        // the ranked and free-ranked entries.
        currentRankedPlaySeason = RankedPlayManager.getInstance().getActiveSeason();
        listView = (ListView) rootView.findViewById(R.id.newGameMenuItems);

        List<NewGameMenuEntryView.Type> newGameEntriesList = new ArrayList<>();
        // Keeps the enum's declaration order; each type survives only if displayType accepts it.
        for (NewGameMenuEntryView.Type type : NewGameMenuEntryView.Type.values()) {
            if(displayType(type)) {
                newGameEntriesList.add(type);
            }
        }

        ModelDrivenBaseAdapter groupableAdapter = new GroupableAdapter<>(getActivity(), newGameEntriesList, getModelDrivenViewProvider(), groupComparator, groupProvider);
        // With the flag on, the header is placed ahead of the grouped entries by a
        // RecursiveAdapter and scrolls with them; with it off, the header is never inflated and
        // headerView stays null.
        if (Settings.getMutableBoolean(R.bool.promoted_buddies_feature_enabled)) {
            headerView = (NewGameMenuHeaderView) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_new_game_header, null, false);
            headerView.setSwipeListener(this);

            listView.setAdapter(new RecursiveAdapter(new SingleViewAdapter<>(headerView), groupableAdapter));
        }
        else {
            listView.setAdapter(groupableAdapter);
        }


        // Returning true consumes every touch on the root, so touches that reach it are not passed
        // to views beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) { return true; }
        });

        setupSearch(rootView);
    }

    private boolean displayType(NewGameMenuEntryView.Type type) {
        // Each clause only restricts its own type, and the null check comes first so getPlayer is
        // never called without a season. Example: with a season whose player has a free ante,
        // ranked is hidden and freeRanked shown; with no season, both are hidden.
        return (type != NewGameMenuEntryView.Type.local || getResources().getBoolean(R.bool.local_play_enabled))
                && (type != NewGameMenuEntryView.Type.ranked || currentRankedPlaySeason != null)
                && (type != NewGameMenuEntryView.Type.ranked || !currentRankedPlaySeason.getPlayer().hasFreeAnte())
                && (type != NewGameMenuEntryView.Type.freeRanked || currentRankedPlaySeason != null)
                && (type != NewGameMenuEntryView.Type.freeRanked || currentRankedPlaySeason.getPlayer().hasFreeAnte());
    }

    protected ModelDrivenViewProviderImpl<NewGameMenuEntryView.Type, ? extends View> getModelDrivenViewProvider() {
        return new ModelDrivenPopulatableProvider<NewGameMenuEntryView.Type, NewGameMenuEntryView>() {
            @Override
            protected List<Integer> defineLayouts() {
                return Arrays.asList(R.layout.fragment_new_game_menu_entry, R.layout.fragment_new_game_menu_entry_free_ranked);
            }

            @Override
            public int getLayout(NewGameMenuEntryView.Type newGameMenuEntryType) {
                // Only freeRanked gets its own layout; both layouts must also appear in
                // defineLayouts.
                return newGameMenuEntryType == NewGameMenuEntryView.Type.freeRanked ? R.layout.fragment_new_game_menu_entry_free_ranked : R.layout.fragment_new_game_menu_entry;
            }

            @Override
            protected void onPostRecycle(NewGameMenuEntryView view, ViewGroup parent, NewGameMenuEntryView.Type entryType) {
                super.onPostRecycle(view, parent, entryType);
                // Only ranked rows get the season; all rows route their clicks back to this
                // fragment's onClick.
                if(entryType == NewGameMenuEntryView.Type.ranked || entryType == NewGameMenuEntryView.Type.freeRanked ) {
                    view.setRanked(currentRankedPlaySeason);
                }
                view.setOnClickInterface(NewGameMenuFragment.this);
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Action views replace the item's normal click handling, so the listener forwards the
        // click to the activity's onOptionsItemSelected to keep one code path for the store item.
        final MenuItem bonusRolls = menu.findItem(R.id.menu_store);
        if (bonusRolls != null) {
            bonusRolls.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            bonusRolls.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onOptionsItemSelected(bonusRolls);
                }
            });
        }
        // The diamond badge count is set only here, when the menu is built, while the bonus-roll
        // badge is refreshed in onPrepareOptionsMenu.
        if (InventoryManager.isNewCurrencyEnabled()) {
            //Optionally enable diamond dice icon
            final MenuItem diamondDice = menu.findItem(R.id.menu_diamond);
            if (diamondDice != null) {

                diamondDice.setVisible(true);
                diamondDice.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                //need to set the quantity
                View diamondDiceView = diamondDice.getActionView();
                if (diamondDiceView != null) {
                    TextView diamondDiceTextView = (TextView) diamondDiceView.findViewById(R.id.ab_badge_text);
                    // Concatenating with an empty string passes text to setText; an int would be
                    // taken as a string resource id.
                    diamondDiceTextView.setText("" + InventoryManager.getQuantity(CommodityKey.DiamondDice));
                }
                diamondDice.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onOptionsItemSelected(diamondDice);
                    }
                });
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final MenuItem bonusRolls = menu.findItem(R.id.menu_store);
        if(bonusRolls != null) {
            View bonusRollView = bonusRolls.getActionView();
            if(bonusRollView != null) {
                TextView bonusRollTextView = (TextView) bonusRollView.findViewById(R.id.ab_badge_text);
                // Runs on each menu preparation, so the bonus-roll count reflects the current
                // inventory.
                bonusRollTextView.setText("" + InventoryManager.getQuantity(CommodityKey.BonusRolls));
                updateSpecialOfferBannerState(bonusRollView);
            }
        }
    }

    private void setupSearch(View rootView) {

        searchContainer = rootView.findViewById(R.id.searchContainer);
        searchContainerBackground = rootView.findViewById(R.id.searchContainerBackground);
        searchField = (EditText) searchContainer.findViewById(R.id.usernameSearch);
        // Applies the library's default family at normal weight and width, non-italic, to the
        // search field.
        Font font = Fontain.getFontManager().getDefaultFontFamily().getFont(Weight.NORMAL.value, Width.NORMAL.value, false);
        searchField.setTypeface(font.getTypeFace());

        searchStart = (Button) searchContainer.findViewById(R.id.searchButton);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's Go action reuses the search button's click, so both start the
                // same confirmation flow; other actions are left to the default handling.
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    searchStart.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        searchContainerBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touches on the dimmed background are swallowed only while the search panel is
                // open.
                return searchShowing;
            }
        });
        searchStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNewGame(true, searchField);
            }
        });
    }

    /**
     * Inflates one centred divider row per group and writes the group string into its header text.
     */
    private final ModelDrivenViewProvider<String,View> groupProvider = new ModelDrivenViewProviderImpl<String, View>() {
        @Override
        protected void onPostRecycle(View view, ViewGroup parent, String s) {
            TextView header = ((TextView) view.findViewById(R.id.headerText));
            header.setText(s);
        }

        @Override
        protected List<Integer> defineLayouts() {
            return Collections.singletonList(R.layout.contact_alphabet_divider_center);
        }

        @Override
        public int getLayout(String item) {
            return R.layout.contact_alphabet_divider_center;
        }
    };

    /**
     * Every entry maps to the same group string and both comparisons report equality, so all
     * entries sit under a single buddy header and no pair is ranked ahead of another.
     */
    private final GroupComparatorImpl<NewGameMenuEntryView.Type, String> groupComparator = new GroupComparatorImpl<NewGameMenuEntryView.Type, String>() {
        @Override
        public String getGroup(NewGameMenuEntryView.Type newGameMenuEntryType) {
                return Res.getString(R.string.fragment_ngm_play_with_buddy);
        }

        @Override
        protected int groupCompare(String left, String right) {
            return 0;
        }

        @Override
        protected int itemCompare(NewGameMenuEntryView.Type left, NewGameMenuEntryView.Type right) {
            return 0;
        }
    };

    @Override
    public void onClick(NewGameMenuEntryView.Type type) {
        // A type with no case here leaves category null and is still logged.
        String category = null;
        switch (type){
            case facebook:
                category = "facebook";
                showFriends(true);
                break;
            case rematch:
                category = "rematch";
                showFriends(false);
                break;
            case random:
                category = "smart_match";
                createRandomGame();
                break;
            case local:
                category = "local";
                startLocalGame();
                break;
            case ranked:
            // Both ranked kinds start the same flow; whether the ante is free is handled by the
            // season data, not here.
            case freeRanked:
                category = "ranked";
                startRankedGame(currentRankedPlaySeason);
                break;
            case search:
                category = "user_name";
                showSearch();
                break;
        }

        Application.getAnalytics().log(new DiceEvents.NewGameScreen(category));

    }

    private void startRankedGame(final SeasonWrapper season) {
        // With no ante cost the key is null and the cost 0, and the spend check is still made with
        // those values.
        Prize anteCost = season.getAnteCost();
        CommodityKey anteCurrencyKey = anteCost != null ? anteCost.getCommodityKey() : null;
        int anteCurrencyCost = anteCost != null ? anteCost.getQuantity() : 0;
        InventoryManager.spendCommodityIfAvailable(anteCurrencyKey, anteCurrencyCost, getActivity(), null, Enums.InsufficientCurrencyContext.RANKED_PLAY, StoreFront.NGMStartRankedGameStorefront, new InventoryManager.SpendListener() {
            @Override
            public void onCommodityAvailable(final CommodityKey key, final int cost) {

                // The debit and the create request wait for the user to confirm in the dialog, so
                // dismissing it charges nothing.
                final StartRankedDialog startRankedDialog = new StartRankedDialog().withSeason(season).withConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The ante is debited locally before the server request, using the key and
                        // cost handed back by the spend check.
                        debitLocally(key, cost);
                        showSpinner(R.string.fragment_gamelist_match_me_searching);
                        GameManager.createRankedGame(season.getSeason().getSeasonKey(), cost, key, new LoadGameListener() {
                            @Override
                            public void onGame(String gameId) {
                                // A successful ranked start uses up the free ante on the shared
                                // season object, which displayType and the row binding read.
                                season.removeFreeAnte();
                                NewGameMenuFragment.this.onGame(gameId);
                            }

                            @Override
                            public void onFailure(FailureReason reason) {
                                NewGameMenuFragment.this.onFailure(reason);
                            }
                        });
                    }
                });

                startRankedDialog.show(getChildFragmentManager(), StartRankedDialog.TAG);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Suggestions are fetched again on each resume, not only on first display.
        SuggestedUsersManager.getInstance().fetchSuggestions();
        Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.NEW_GAME_MENU));

        FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.NEW_GAME_SCREEN);
    }

    private void showSearch() {
        // The background gets its colour before the animation starts, and hideSearch clears it to
        // transparent, so the list is dimmed only while the panel is open.
        searchContainerBackground.setBackgroundColor(Res.getColor(R.color.new_game_fragment_background));
        List<Animator> animatorList = new ArrayList<Animator>();
        int offset = 0;
        for (View view : actionViews) {
            // Each action view slides 600 dp to the right; with three views the start delays are
            // 0, 50 and 100 ms.
            Animator out = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, Utils.pixelsFromDp(600));
            out.setInterpolator(new AccelerateInterpolator());
            out.setStartDelay(offset);
            offset += 50;
            animatorList.add(out);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);

        // The panel enters from 600 dp on the left while the action views leave, and both sets run
        // together in one parent set.
        Animator in = ObjectAnimator.ofFloat(searchContainer, View.TRANSLATION_X, Utils.pixelsFromDp(-600), 0);
        in.setInterpolator(new DecelerateInterpolator());
        AnimatorSet superSet = new AnimatorSet();
        superSet.playTogether(animatorSet, in);
        superSet.start();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        searchField.requestFocus();
        // Focus is requested before the keyboard is shown, so the soft input targets the search
        // field.
        imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
        searchShowing = true;
    }

    private void hideSearch() {
        List<Animator> animatorList = new ArrayList<Animator>();
        int offset = 0;
        for (View view : actionViews) {
            // Mirrors showSearch: views return from 600 dp to their resting place with the same 50
            // ms stagger, while the panel leaves to the left.
            Animator out = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, Utils.pixelsFromDp(600), 0);
            out.setInterpolator(new DecelerateInterpolator());
            out.setStartDelay(offset);
            offset += 50;
            animatorList.add(out);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);

        Animator in = ObjectAnimator.ofFloat(searchContainer, View.TRANSLATION_X, 0, Utils.pixelsFromDp(-600));
        in.setInterpolator(new AccelerateInterpolator());
        AnimatorSet superSet = new AnimatorSet();
        superSet.playTogether(in, animatorSet);
        superSet.start();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the field's window token, which stays valid while the field
        // is attached.
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        searchContainerBackground.setBackgroundColor(Color.TRANSPARENT);
        searchShowing = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<Animator> animatorList = new ArrayList<Animator>();
        int offset = 50;
        for (View v : actionViews) {
            // Each view is placed well off screen before its delayed slide-in begins. The first
            // delay is 50 ms, so three views start at 50, 100 and 150 ms.
            v.setTranslationX(Utils.pixelsFromDp(-1000));
            Animator in = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, Utils.pixelsFromDp(-600), 0);
            in.setInterpolator(new DecelerateInterpolator());
            in.setStartDelay(offset);
            offset += 50;
            animatorList.add(in);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.start();
    }

    protected void startLocalGame() {
        // The local game id is produced synchronously, so no spinner or listener is involved and
        // the game screen opens at once.
        final String gameId = GameManager.createLocalGame();
        Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
        gameIntent.add("game.id", gameId);
        gameIntent.add("game.isLocal", true);
        startActivity(gameIntent.toIntent());
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        // On large tablets this activity stays open beside the game; elsewhere it is finished so
        // back does not return here.
        if (!Config.isLargeTablet()) getActivity().finish();
    }

    @Override
    public void onGame(String gameId) {
        // Every LoadGameListener success in this fragment ends here as a non-local, non-tournament
        // game.
        onGameCreated(gameId, false);
    }

    @Override
    public void onFailure(FailureReason failureReason) {
        hideSpinner();

        // Known reasons are checked in order; any other failure falls through to the generic load
        // error toast.
        if (failureReason.extra == GameNotCreatedReason.USER_NOT_FOUND ) {
            AlertDialog.Builder builder = new AlertDialogBuilder(getActivity());
            builder.setMessage(R.string.error_username_not_found)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (failureReason.extra == GameNotCreatedReason.DOESNT_HAVE_GAME) {
            SafeToast.showShort(Res.phrase(R.string.flow_create_game_x_lacks_game).put("title", Config.GAME_NAME).format());
        } else if (failureReason.extra == GameNotCreatedReason.WAITING_FOR_OPPONENT) {
            SafeToast.show(R.string.flow_create_game_when_opponent_found,1);
        } else if(failureReason.apiError != null && failureReason.apiError.getCode() == 54005 && currentRankedPlaySeason != null) {
            SafeToast.show(Res.phrase(R.string.error_too_many_ranked_games).put("quantity", currentRankedPlaySeason.getSeason().getMaxOpenGames()).format(), Toast.LENGTH_LONG);
        } else {
            SafeToast.show(R.string.error_game_load,1);
        }
    }

    private void onGameCreated(String gameId, boolean isLocal) {
        onGameCreated(gameId, isLocal, false);
    }

    private void onGameCreated(String gameId, boolean isLocal, boolean isTournament) {
        // The spinner is hidden even when the game is not found, and then no screen is opened.
        hideSpinner();
        DiceGame game = GameManager.getGame(gameId);
        if (game != null) {
            Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
            gameIntent.add("game.id", gameId);
            gameIntent.add("game.isLocal", isLocal);
            // The tournament flag is passed to the game screen as its single-player extra.
            gameIntent.add("game.isSinglePlayer", isTournament);
            startActivity(gameIntent.toIntent());

            // The activity is checked for null because this runs from asynchronous callbacks, when
            // the fragment may already be detached.
            if(getActivity() != null && !Config.isLargeTablet()) {
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean processed = false;
        // Returns true only when it closed the search panel; otherwise the caller handles back.
        if (searchShowing) {
            hideSearch();
            processed = true;
        }
        return processed;
    }

    private void createRandomGame() {
        // The spinner stays until onGame or onFailure hides it.
        showSpinner(R.string.fragment_gamelist_match_me_searching);
        GameManager.createRandomGame(this);
    }

    private void showFriends(boolean isFacebook) {
        Intents.Builder builder = new Intents.Builder("invite.VIEW");
        if (isFacebook) {
            builder.add("invite.type", 2);
            builder.add("fb_context", Enums.FbConnectContext.FB_NEW_GAME_SCREEN);
        } else {
            builder.add("invite.type", 3);
        }
        startActivity(builder.toIntent());
        // When getCheckedActivity throws FragmentException, the activity is left open and the
        // exception is dropped.
        if(!Config.isLargeTablet()) {
            try {
                Activity activity = getCheckedActivity();
                activity.finish();
                // The transition override follows finish so it applies to the activity switch now
                // under way.
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            } catch (FragmentException e) {

            }
        }
    }

    private void startNewGame(boolean forceDuplicate, EditText editText) {
        startNewGame(forceDuplicate, editText.getText(), editText.getWindowToken());
    }

    private void startNewGame(boolean forceDuplicate, final CharSequence username, final IBinder windowToken) {
        // A null or invalid name shows the invalid-username error and starts no request.
        if (username != null && usernameValidator.isValid(username.toString())) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The keyboard is dismissed before the confirmation popup so it does not cover the
            // dialog.
            imm.hideSoftInputFromWindow(windowToken, 0);
            new PopupDialogBuilder(getActivity())
                    .withTitle(R.string.new_game)
                    .withMessageLine1(
                            Res.phrase(R.string.fragment_ngm_start_confirm)
                                    .put("name", username)
                                    .format()
                                    .toString()
                    )
                    .withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showSpinner();
                            // This fragment is the listener, so the result ends in onGame or
                            // onFailure, which hide the spinner.
                            GameManager.createGame(username.toString(), Enums.StartContext.Username, NewGameMenuFragment.this);
                        }
                    })
                    .show();
        } else {
            new PopupDialogBuilder(getActivity()).errorDialog().withMessageLine1(R.string.error_invalid_username).show();
        }
    }

    @Override
    public void onAccepted(final SuggestedUser item, final long duration) {
        // Accepting a suggestion starts a request at once; there is no confirmation dialog as
        // there is for a typed username.
        showSpinner();

        // reset the promoted buddy declined event
        LimitedEvent.reset(SuggestedUsersManager.PROMOTED_BUDDY_DECLINED);

        // Marks the request start so the retry delay can subtract the time the request has already
        // taken.
        final long timestamp = System.currentTimeMillis();
        GameManager.createPromotedBuddyGame(item.getId(), Enums.StartContext.PromotedBuddy, new LoadGameListener() {
            @Override
            public void onGame(String s) {
                SuggestedUsersManager.getInstance().onPromotedBuddyNewGameStarted(item.getId());
                NewGameMenuFragment.this.onGame(s);
            }

            @Override
            public void onFailure(FailureReason reason) {
                // headerView is null when the promoted buddies flag is off, so nothing is restored
                // then.
                if (headerView != null) {
                    headerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            headerView.forceToFront(item);
                        }
                    }, Math.max(0, duration + 50 - (System.currentTimeMillis() - timestamp)));
                }
                NewGameMenuFragment.this.onFailure(reason);
            }
        });
    }

    @Override
    public void onRejected(final SuggestedUser item, final long duration) {
        // Rejecting only reports the user to SuggestedUsersManager; no game or spinner is
        // involved.
        SuggestedUsersManager.getInstance().onPromotedBuddyRejected(item.getId());
    }
}
