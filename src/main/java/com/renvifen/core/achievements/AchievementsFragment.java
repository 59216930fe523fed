/*
 * Lists the user's achievements from AchievementManager and reacts to their completion and
 * actions. It refreshes the list on pull-to-refresh and on bus events, and syncs with Google Play
 * Games once per device. Views are looked up in onCreateView and wired in onRootCreated, where the
 * adapter, pull-to-refresh and bus registration are set up; onDestroyView unregisters from the
 * bus. Every refresh rebuilds the shared list in place, then attempts the Google sync, which stops
 * early once the sync preference is set. Item callbacks launch one of two particle views from the
 * tapped row, or route an action by metric name to a screen or a tracked URL.
 */
package com.renvifen.core.achievements;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.gson.reflect.TypeToken;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.services.auth.GooglePlayAuthHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.achievements.datasource.GoogleAchievementMetadataDto;
import com.renvifen.core.achievements.datasource.V4AchievementManifestResponseDto;
import com.renvifen.core.achievements.datasource.V4AchievementsGoogleGetRequestDto;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.interfaces.InventoryEvent;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Media;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.UserController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class AchievementsFragment extends BaseFragment implements OnRefreshListener {

    /**
     * The adapter is given this exact list instance, so refreshes clear and refill it in place
     * instead of assigning a new list.
     */
    private final ArrayList<AchievementWithProgressDto> achievements = new ArrayList<>();
    private ModelDrivenBaseAdapter achievementsAdapter;
    private PullToRefreshLayout pullToRefreshLayout;
    private ListView achievementsList;
    private View root;
    /**
     * Kept so that only one level-up moment shows at a time, and so that a back press can dismiss
     * it.
     */
    private LevelUpWinMoment levelUpWinMoment;

    private AchievementsStarParticleSystemSurfaceView particleStarSystemSurfaceView;
    private AchievementsCurrencyParticleSystemSurfaceView particleCurrencySystemSurfaceView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflated with no parent, so the root takes no layout params from a container.
        root = inflater.inflate(R.layout.fragment_achievements, null, false);
 
        pullToRefreshLayout = (PullToRefreshLayout) root.findViewById(R.id.ptrLayout);
        achievementsList = (ListView) root.findViewById(R.id.achievementsList);
        particleStarSystemSurfaceView = (AchievementsStarParticleSystemSurfaceView)root.findViewById(R.id.particleStarSystemSurfaceView);
        particleCurrencySystemSurfaceView = (AchievementsCurrencyParticleSystemSurfaceView)root.findViewById(R.id.particleCurrencySystemSurfaceView);
        return root;

    }

    @Override
    protected void onRootCreated(View rootView, Bundle savedInstanceState) {

        View adapterHeaderView = View.inflate(getContext(), R.layout.achievements_header, null);

        achievements.clear();
        // The initial fill is left in manager order; only refreshAdapter sorts the list.
        achievements.addAll(AchievementManager.getInstance().getShowableAchievements());


        // The header is added before setAdapter, which older ListView versions require.
        achievementsList.addHeaderView(adapterHeaderView);
        achievementsAdapter = AchievementsAdapterFactory.newInstance((BaseActivity)getActivity(), achievements, onItemUpdateListener);
        achievementsList.setAdapter(achievementsAdapter);


        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .setup(pullToRefreshLayout);
        // Clears any refreshing state that may be left after setup.
        pullToRefreshLayout.setRefreshComplete();
        // Paired with unregisterForEvents in onDestroyView; without that the bus would keep
        // calling this fragment after its views are gone.
        registerForEvents();
        syncWithGooglePlayGameServices();
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.ACHIEVEMENTS));
    }

    /**
     * Opens the invite screen with the given type and a flag that marks it as opened from
     * achievements; only the Facebook invite metrics call it, with 2.
     */
    private void goToInvite(int inviteType){
        Intents.Builder builder = new Intents.Builder("invite.VIEW");
        builder.add("invite.type", inviteType);
        builder.add("invite.from.achievement", Boolean.valueOf(true));
        startActivity(builder.toIntent());
    }

    @Override
    public void onRefreshStarted(View view) {
        // A forced update; the pull-to-refresh spinner is stopped only in refreshAdapter, which
        // runs when a bus event arrives.
        AchievementManager.getInstance().update(true);
    }

    private View.OnClickListener helpListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showInfo();
        }
    };

    private AchievementsItemView.OnItemUpdateListener onItemUpdateListener  = new AchievementsItemView.OnItemUpdateListener() {
        @Override
        public void onComplete(AchievementWithProgressDto achievement, final View view) {
            if(achievement.awardsCurrency()) {
                particleCurrencySystemSurfaceView.startParticlesWithBeginView(view);
            } else {
                particleStarSystemSurfaceView.startParticlesWithBeginView(view);
            }
            Media.play(R.raw.coin_award);
            onComplete(achievement);
        }
        // The list is refreshed before the completion is recorded with the manager.
        public void onComplete(AchievementWithProgressDto achievement) {
            refreshAdapter();
            AchievementManager.getInstance().recordAchievementCompletion(achievement);
        }
        @Override
        public void onAction(AchievementWithProgressDto achievement) {
            // The action is chosen by the metric name with its prefix removed; "Brag" and any
            // unmatched metric do nothing.
            final String metric = achievement.getMetricWithoutPrefix();
            switch(metric) {
                case "FBConnect":
                    FacebookConnectHelper.connect((BaseActivity)getActivity(), new FacebookConnectHelper.OnConnectListener() {
                        @Override
                        public void onConnect() {
                            AchievementManager.getInstance().update(true);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, null);
                    break;
                case "HasBoughtCurrency":
                    // Opens the tabbed store on its first page, index 0.
                    startActivity(new Intents.Builder("store.tabbed.VIEW").toIntent().putExtra("pageIndex", 0));
                    break;
                case "Tweet":
                    Timber.w("No implementation of tweet");
                    break;
                case "FacebookLike":
                case "CyderoFacebookLike":
                    // Picks the game's own page or the company page by metric name; the same
                    // pattern is used for Twitter below.
                    int url = metric.equals("FacebookLike") ? R.string.game_facebook_page_url : R.string.cydero_facebook_page_url;
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Application.getContext().getString(url)));
                    startActivity(facebookIntent);
                    // Track the progress after a short delay, once the page has been opened
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The sleep runs on a background thread, so the UI is not blocked
                                // for 2000 ms; if the thread is interrupted, the progress is
                                // logged and not tracked.
                                Thread.sleep(2000);
                                AchievementManager.getInstance().track(new ProgressDto(metric));
                            } catch (InterruptedException ignore) {
                                Timber.e(ignore, "interrupted");
                            }
                        }
                    })).start();
                    break;
                case "TwitterFollow":
                case "CyderoTwitterFollow":
                    int twitterUrl = metric.equals("TwitterFollow") ? R.string.game_twitter_url : R.string.cydero_twitter_url;
                    Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Application.getContext().getString(twitterUrl)));
                    startActivity(twitterIntent);
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                AchievementManager.getInstance().track(new ProgressDto(metric));
                            } catch (InterruptedException ignore) {
                                Timber.e(ignore, "interrupted");
                            }
                        }
                    })).start();
                    break;
                case "RateUs":
                    Utils.goToMarket(getActivity());
                    break;
                case "HasProfilePicture":
                    Intents.Builder settingsBuilder = new Intents.Builder("settings.VIEW");
                    startActivity(settingsBuilder.toIntent());
                    break;
                case "Brag":
                    break;
                case "FacebookInvitesSent":
                case "FacebookFriendsPlayed":
                    goToInvite(2);
                    break;
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The Google Play Games item is shown only outside the Amazon store and when both settings
        // flags are on.
        inflater.inflate(R.menu.menu_info, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem menuItem = menu.findItem(R.id.menu_gpgs_achievements);
        if (menuItem != null &&
                Config.STORE != Enums.Store.AmazonMarketplace &&
                Settings.getMutableBoolean(R.bool.google_play_game_services_enabled) &&
                Settings.getMutableBoolean(R.bool.google_play_client_achievements_enabled)) {
            menuItem.setVisible(true);
            if (!InventoryManager.isNewCurrencyEnabled()) {
                // Pinned to the action bar only while the new currency is disabled.
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            GooglePlayAuthHelper authHelper = this.getGooglePlayAuthHelper();
            // When there is no helper or no sign-in, the item turns into a login entry.
            if (authHelper == null || !authHelper.isSignedIn()) {
                menuItem.setIcon(R.drawable.ab_google_controller);
                menuItem.setTitle(R.string.login);
            }
        }

        MenuItem info = menu.findItem(R.id.action_info);
        if(info != null){
            // The info item is always hidden here, even though onOptionsItemSelected still handles
            // it.
            info.setVisible(false);
        }
    }

    /**
     * Returns null instead of throwing when getCheckedActivity raises FragmentException, so
     * callers must check for null.
     */
    private GooglePlayAuthHelper getGooglePlayAuthHelper() {
        GooglePlayAuthHelper authHelper = null;
        try {
            authHelper = getCheckedActivity().getGameHelper();
        } catch (FragmentException ignore) {
        }
        return authHelper;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == R.id.action_info) {
            showInfo();
        } else if (itemId == R.id.menu_gpgs_achievements) {
            this.onGoogleAchievementsSelected();
        } else {
            // Ids other than the info and Google achievements items go to the superclass.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void showInfo(){
        AchievementsHelpDialogFragment achievementsHelpDialogFragment = new AchievementsHelpDialogFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(achievementsHelpDialogFragment, "AchievementsHelp");
        // commitAllowingStateLoss does not throw if the activity state is already saved, but the
        // dialog may then be lost on restore.
        transaction.commitAllowingStateLoss();}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterForEvents();
    }


    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    public void onEventMainThread(InventoryEvent inventoryEvent) {
        refreshAdapter();
    }

    /**
     * An account switch forces a fresh achievements update, so the list will show the new user's
     * data.
     */
    public void onEventMainThread(UserController.AccountSwitchEvent event) {
        AchievementManager.getInstance().update(true);
    }

    public void onEventMainThread(AchievementManager.AchievementEvent achievementEvent) {
        AchievementWithProgressDto achievement = achievementEvent.achievement;
        int eventyType = achievementEvent.event;

        // A level-up moment is shown only for a Level achievement with event code 300, and only
        // when none is already showing.
        if(achievement != null && achievement.getType() == Enums.AchievementType.Level && eventyType == 300){
            if(levelUpWinMoment==null || !levelUpWinMoment.isShowing()){
                levelUpWinMoment = new LevelUpWinMoment(achievement, getActivity());
                levelUpWinMoment.show();
            }
        }

        refreshAdapter();
        // Runs for every achievement event, whichever achievement or event code it carries.
        VanityItemManager.showQueuedVanityDiceUnlockMoments(this);
    }

    public void refreshAdapter() {
        achievements.clear();
        achievements.addAll(AchievementManager.getInstance().getShowableAchievements());
        // Sorts by the items' natural ordering, so the achievement type must stay Comparable.
        Collections.sort(achievements);
        achievementsAdapter.notifyDataSetChanged();
        pullToRefreshLayout.setRefreshComplete();
        // Runs on every refresh; it does nothing once the sync preference is set or a Google
        // setting is off.
        syncWithGooglePlayGameServices();
    }

    public void syncWithGooglePlayGameServices() {
        // Skips the request if either Google setting is off or the sync was already done on this
        // device.
        if (!Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)
                || !Settings.getMutableBoolean(R.bool.google_play_client_achievements_enabled)
                || Preferences.getInstance().hasSyncedGoogleAchievements()) {
            return;
        }

        //
        // Make API call to sync achievements data with Google Play Games.
        //
        final V4AchievementsGoogleGetRequestDto dto = new V4AchievementsGoogleGetRequestDto();
        APIAsyncClient.run(dto.toAPIRequest(), new TypedAsyncHttpResponseHandler<V4AchievementManifestResponseDto>(getAchievementsManifestResponseTypeToken()) {
            @Override
            public void onSuccess(int statusCode, final APIResponse<V4AchievementManifestResponseDto> content) {
                final List<AchievementWithProgressDto> achievements = content.getData().getAchievements();
                // The progress map is read once, and ids missing from it get no Google steps
                // below.
                final Map<Integer, Integer> achievementStepMap =
                    AchievementManager.getInstance().getAchievementProgressMap();

                // The activity may be unavailable by the time the response arrives. Then nothing
                // is claimed or stepped, and the sync flag below is not written.
                BaseActivity activity = null;
                try {
                    activity = getCheckedActivity();
                } catch (ClassCastException | NullPointerException | FragmentException e) {
                    Timber.e(e, e.getMessage());
                }
                if (activity == null) {
                    return;
                }


                // Completed achievements are claimed if they have a Google id and are then
                // skipped; others get steps only when their id is in the progress map.
                for (final AchievementWithProgressDto achievementDto : achievements) {
                    // If the completion date exists then the user has already unlocked the
                    // achievement, so it is claimed in Google Play Games as well.
                    if (AchievementManager.getInstance()
                            .getUserAchievements().
                                    getCompletionDateForAchievementId(achievementDto.getId()) != null) {
                        if (activity != null) {
                            final GoogleAchievementMetadataDto googleMetadataDto =
                                    achievementDto.getGoogleMetadata();
                            if (googleMetadataDto.getGoogleId() != null) {
                                activity.claimGoogleAchievement(googleMetadataDto);
                            }
                        }
                        continue;
                    }

                    // Set the progress towards the achievement only if the user has not fully completed
                    // the given achievement yet.
                    if (achievementStepMap == null
                            || activity == null
                            || !achievementStepMap.containsKey(achievementDto.getId())) {
                        continue;
                    }

                    activity.setStepsForGoogleAchievement(achievementDto);
                }

                // Flag that we've sync'd the achievement data on this device.
                Preferences.set("syncedGoogleAchievements", true, true);
            }

            @Override
            public void onFailure(APIResponse apiResponse) {
                // Only the superclass handling runs; the sync flag stays unset, so the next
                // refresh tries again.
                super.onFailure(apiResponse);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });
    }

    private static TypeToken<APIResponse<V4AchievementManifestResponseDto>> sAchievementsManifestResponseTypeToken;
    /**
     * Created on first use and reused for every later sync request.
     */
    private static TypeToken<APIResponse<V4AchievementManifestResponseDto>> getAchievementsManifestResponseTypeToken() {
        if (sAchievementsManifestResponseTypeToken == null) {
            sAchievementsManifestResponseTypeToken =
                    new TypeToken<APIResponse<V4AchievementManifestResponseDto>>() {
                    };
        }
        return sAchievementsManifestResponseTypeToken;
    }

    /**
     * Does nothing while either Google setting is off or no auth helper is available.
     */
    protected void onGoogleAchievementsSelected() {
        if (!Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)
                || !Settings.getMutableBoolean(R.bool.google_play_client_achievements_enabled)) {
            return;
        }

        GooglePlayAuthHelper googlePlayAuthHelper = this.getGooglePlayAuthHelper();
        if (googlePlayAuthHelper == null) {
            return;
        }

        // Without a Google sign-in, a forced login flow runs first. When it completes, this method
        // runs again only if both the Google and the Play Games sign-ins succeeded, so a cancelled
        // login does not loop.
        if (!Preferences.getInstance().isSignedIntoGoogle()) {
            // We need to be signed in to Google first
            LoginFlow.constructGoogleLoginFlow(this.getActivity(), new LoginFlow.OnCompleteListener() {
                @Override
                public void onComplete() {
                    if (Preferences.getInstance().isSignedIntoGoogle() &&
                            Preferences.getInstance().isSignedIntoGooglePlayGames()) {
                        AchievementsFragment.this.onGoogleAchievementsSelected();
                    }
                }
            }).forceStart();
            return;
        }

        if (googlePlayAuthHelper.isSignedIn()) {
            GoogleApiClient apiClient = googlePlayAuthHelper.getApiClient();
            // Opens the achievements screen with request code 9003 only when the API client exists
            // and is connected; otherwise the tap has no effect.
            if (apiClient != null && apiClient.isConnected()) {
                Intent achievementsIntent = Games.Achievements.getAchievementsIntent(apiClient);
                this.getActivity().startActivityForResult(achievementsIntent, 9003);
            }
        } else {
            // Not signed into Google Play Game Services yet
            googlePlayAuthHelper.beginUserInitiatedSignIn();
        }
    }


    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (levelUpWinMoment != null && levelUpWinMoment.isShowing()) {
            levelUpWinMoment.dismiss();
            handled = true;
        }
        return handled;
    }

}
