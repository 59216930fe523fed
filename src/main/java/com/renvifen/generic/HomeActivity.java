/*
 * Runs the signed-in home screen: it sorts the user's games into your-turn, their-turn and
 * game-over panels, and refreshes them when links, notification intents or local broadcasts
 * arrive. onCreate sends a user without a session to LoginActivity. Otherwise it wires the
 * buttons, registers a PURCHASE_COMPLETE receiver and builds the three panels and the
 * FriendRepository. It then starts the API service and polling, and finally starts a game refresh
 * and a user info request. Game records pass through handleGame, which uses userId to pick one
 * panel for each record. refreshGames starts a GameRefreshThread only when no earlier one is still
 * alive.
 */
package com.renvifen.generic;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;
import com.greystripe.android.sdk.GSSDK;
import com.mopub.mobileads.MoPubView;
import com.renvifen.GameOverPanel;
import com.renvifen.TheirTurnPanel;
import com.renvifen.YourTurnPanel;
import com.renvifen.dice.FriendRecord;
import com.renvifen.dice.R;
import com.renvifen.dice.data.FriendRepository;
import com.renvifen.dice.api.APIService;
import com.renvifen.dice.api.ApiClient;
import com.renvifen.dice.api.ApiConfig;
import com.renvifen.dice.api.ApiRequest;

import java.util.List;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
  com.loopj.android.a.f apiListener = new HomeRequestCallback(this);

  private NotificationManager notificationManager;
  private ProgressDialog progressDialog;
  private ImageButton settingsButton;
  private ImageButton newGameButton;
  private ImageButton plusButton;

  private ImageButton bonusRollsButton;
  TextView bonusRollCountText;

  YourTurnPanel yourTurnPanel;
  TheirTurnPanel theirTurnPanel;
  GameOverPanel gameOverPanel;

  /**
   * Parsed once in onCreate from the session's user id string. handleGame compares records against
   * it to choose a panel, and loadUserInfo sends it to the API.
   */
  long userId;
  FriendRepository openGameStore;
  /**
   * Holds the last thread started by refreshGames, so a new one is started only after this one has
   * ended.
   */
  private Thread refreshThread;

  MoPubView mopubView;
  BannerView bannerView;
  GSSDK gsSdk;

  /**
   * Opens the game named by the link's gameId, or updates the panels from the extras of a notification
   * @param intent - intent sent to the activity
   */
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // An intent with data is treated as a game link. Only intents without data reach the
    // notification extras below.
    Uri data = intent.getData();
    if(data != null) {
      String gameId = data.getQueryParameter("gameId");
      // An absent or empty gameId query parameter is ignored, so the link opens nothing.
      if(gameId != null && gameId.length() != 0) {
        Intent newIntent = new Intent(this, GameboardActivity.class);
        Bundle extras = new Bundle();
        extras.putString("com.renvifen.dice.action", "loadGame");
        extras.putString("com.renvifen.dice.gameId", gameId);
        extras.putBoolean("com.renvifen.dice.local", false);
        newIntent.putExtras(extras);
        startActivity(newIntent);
        overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
      }
    } else {
      Bundle extras = intent.getExtras();
      if(extras != null) {
        String gameId = extras.getString("com.renvifen.dice.gameId");
        // Bundle.getLong returns 0 for a missing key, so a notification without an id still passes
        // the notifyPlayer > -1 test below.
        long notifyPlayer = extras.getLong("com.renvifen.dice.id");
        long currentPlayerId = extras.getLong("com.renvifen.dice.currentPlayerId");

        SessionStore sessionStore = new SessionStore(this);
        // Re-reads the bonus roll count from the session on each notification intent, so the
        // counter matches the stored value.
        bonusRollCountText.setText("" + sessionStore.getBonusRolls());

        // The gameId "-1" marks a notification not tied to one game. A missing gameId extra is
        // null, which is not "-1", so it also takes this branch.
        if(!"-1".equals(gameId)) {
          // The game leaves the your-turn panel when the notification names someone else as
          // current player. parseLong throws if the stored user id is not numeric.
          if(Long.parseLong(sessionStore.getUserId()) != currentPlayerId) {
            Log.d("com.renvifen.generic.HomeActivity", "current player isn't current user, removing game from open games");
            FriendRecord friendRecord = new FriendRecord(gameId);
            this.yourTurnPanel.remove(friendRecord);
            yourTurnPanel.clear();
          }
          refreshGames();
        } else if("-1".equals(gameId) && notifyPlayer > -1) {
          // Example: gameId "-1" with no id extra gives notifyPlayer 0, so open games are reloaded
          // with forceRefresh true.
          loadOpenGames(true);
        }
      }
    }
  }

  @Override
  public void onBroadcastReceived(String action, Bundle extras) {
    // New messages and new turns both trigger a game refresh. Every other action is passed on to
    // BaseActivity.
    if("com.renvifen.dice.api.NEW_MESSAGE".equals(action) || "com.renvifen.dice.api.NEW_TURN".equals(action)) {
      refreshGames();
    } else {
      super.onBroadcastReceived(action, extras);
    }
  }

  /**
   * Handle each of the games in the list to determine if it's your turn, their turn, or if the game
   * has ended
   * @param friendList - list of games
   */
  private void handleGames(List<FriendRecord> friendList) {
    for(FriendRecord friend : friendList) {
      handleGame(friend);
    }
  }

  /**
   * Your turn is tested first, then their turn, and a record matching neither goes to game over.
   * Each branch adds to one panel and removes from the other two, so a game whose state changed
   * moves between panels instead of being listed twice.
   */
  private void handleGame(FriendRecord friend) {
    if(friend.isMyTurn(userId)) {
      yourTurnPanel.add(friend);
      theirTurnPanel.remove(friend);
      gameOverPanel.remove(friend);
    } else if(friend.isTheirTurn(userId)) {
      theirTurnPanel.add(friend);
      yourTurnPanel.remove(friend);
      gameOverPanel.remove(friend);
    } else {
      gameOverPanel.add(friend);
      theirTurnPanel.remove(friend);
      yourTurnPanel.remove(friend);
    }
  }

  /**
   * Updates all three game panels
   */
  final void refreshPanels() {
    yourTurnPanel.clear();
    theirTurnPanel.clear();
    gameOverPanel.clear();
  }

  private void loadOpenGames(boolean forceRefresh) {
    // forceRefresh goes straight to the repository. Each record passes through handleGame before
    // refreshPanels runs on all three panels.
    List<FriendRecord> friendList = openGameStore.getOpenGames(forceRefresh);
    for(FriendRecord friend : friendList) {
      handleGame(friend);
    }
    refreshPanels();
  }

  @Override
  public void onBackPressed() {
    // Finishes directly instead of using the default back handling, and without the slide
    // transition used when opening a game.
    finish();
  }

  private final View.OnClickListener settingsClickListener = new SettingsClickListener(this);
  final View.OnClickListener bonusRollsClickListener = new BonusRollsClickListener(this);
  private ImageButton infoButton;
  private ImageButton statsButton;
  private ImageButton storeButton;
  /**
   * Despite its name, this holds a BonusRollsButtonListener, and it is the listener given to the
   * bonus rolls button. The stats button gets its own StatsClickListener.
   */
  private final View.OnClickListener statsClickListener = new BonusRollsButtonListener(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without a session, the activity starts LoginActivity and finishes, so none of the fields
    // below are assigned. onDestroy's null checks cover this path.
    if(!SessionStore.isLoggedIn(this)) {
      Intent launchIntent = new Intent(this, LoginActivity.class);
      startActivity(launchIntent);
      finish();
    } else {
      SessionStore sessionStore = new SessionStore(this);
      userId = Long.parseLong(sessionStore.getUserId());
      notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
      setContentView(R.layout.home_container);
      mopubView = (MoPubView)findViewById(R.id.bannerView);
      bannerView = (BannerView)findViewById(R.id.gsBanner);
      infoButton = (ImageButton)findViewById(R.id.infoButton);
      infoButton.setOnClickListener(new InfoClickListener(this));
      statsButton = (ImageButton)findViewById(R.id.statsButton);
      statsButton.setOnClickListener(new StatsClickListener(this, sessionStore));
      settingsButton = (ImageButton)findViewById(R.id.settingsButton);
      settingsButton.setOnClickListener(settingsClickListener);
      newGameButton = (ImageButton)findViewById(R.id.newGameButton);
      plusButton = (ImageButton)findViewById(R.id.plusButton);
      plusButton.setOnClickListener(new PlusClickListener(this));
      newGameButton.setOnClickListener(new NewGameClickListener(this));
      bonusRollsButton = (ImageButton)findViewById(R.id.buttonBonusRolls);
      bonusRollsButton.setOnClickListener(statsClickListener);
      bonusRollCountText = (TextView)findViewById(R.id.bonusRollCountText);
      bonusRollCountText.setText("" + sessionStore.getBonusRolls());
      storeButton = (ImageButton)findViewById(R.id.storeButton);
      storeButton.setOnClickListener(new StoreClickListener(this));

      // localBroadcastManager and purchaseReceiver are not declared here, so they come from
      // BaseActivity. The receiver gets the PURCHASE_COMPLETE broadcast that
      // InviteBonusRollsActivity sends after awarding bonus rolls.
      this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
      IntentFilter broadcastIntentFilter = new IntentFilter();
      broadcastIntentFilter.addAction("com.renvifen.dice.api.PURCHASE_COMPLETE");
      purchaseReceiver = new PurchaseReceiver(HomeActivity.this, sessionStore);
      localBroadcastManager.registerReceiver(purchaseReceiver, broadcastIntentFilter);

      progressDialog = new ProgressDialog(this);

      // The panels must exist before refreshGames, onNewIntent or any broadcast handler runs,
      // since those use them without null checks.
      yourTurnPanel = new YourTurnPanel(this, (LinearLayout)findViewById(R.id.yourTurnLayout));
      gameOverPanel = new GameOverPanel(this, (LinearLayout)findViewById(R.id.gameOverLayout));
      theirTurnPanel = new TheirTurnPanel(this, (LinearLayout)findViewById(R.id.theirTurnLayout));

      openGameStore = new FriendRepository(this);

      Crittercism.a(getApplicationContext(), ApiConfig.crittercismAppId);
      Crittercism.a("" + userId);

      APIService.sendReceipts(this);
      startService(new Intent(this, APIService.class));
      startPolling();

      analytics.trackPageView("/homeScreen");

      // Only editions whose name contains "free" set up the ad banner. All others hide the
      // Greystripe banner view.
      if (ApiConfig.edition.contains("free")) {
        runOnUiThread(new ShowBannerRunnable(this, sessionStore));
      } else {
        bannerView.setVisibility(View.GONE);
      }

      // Refresh and the user info request come last, after every view, panel and repository they
      // may touch is set up.
      refreshGames();
      loadUserInfo();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Clears every notification this app has posted whenever the home screen comes to the front.
    this.notificationManager.cancelAll();
  }

  /**
   * Swaps ad views: shows the Greystripe banner, hides the MoPub view and asks the banner to
   * refresh.
   */
  public void greystripeCustomEvent(MoPubView moPubView) {
    bannerView.setVisibility(View.VISIBLE);
    mopubView.setVisibility(View.GONE);
    bannerView.refresh();
  }
  
  BannerListener bannerListener = new BannerAdListener(this);

  @Override
  public void onDestroy() {
    super.onDestroy();
    // These guards are needed because the logged-out path in onCreate finishes before mopubView
    // and progressDialog are assigned.
    if(mopubView != null) {
      mopubView.destroy();
    }
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    hideProgress();
  }

  public void refreshGames() {
    // While a refresh thread is still running, further requests are dropped rather than queued.
    if(refreshThread == null || !refreshThread.isAlive()) {
      refreshThread = new GameRefreshThread(this);
      refreshThread.start();
    }
  }

  private void loadUserInfo() {
    ApiClient.send(this, ApiRequest.create(this, userId), new UserInfoCallback(this));
  }

  private void handleError(String errorMessage) {
    try {
      Log.d("com.renvifen.generic.HomeActivity", "Error: " + errorMessage);
      // A null message is turned into an exception, so it reaches the same connection-error toast
      // as unparsable text.
      if(errorMessage == null) {
        throw new Exception();
      }
      JSONObject jsonObject = new JSONObject(errorMessage);
      JSONObject error = jsonObject.optJSONObject("Error");
      // Only an Error object with both Code and Message is acted on. Other JSON, including JSON
      // with no Error, is just logged.
      if(error != null && error.has("Code") && error.has("Message")) {
        Log.d("com.renvifen.generic.HomeActivity", "Error: " + error.optInt("Code", 0) + " " + error.optString("Message", ""));

        // optInt falls back to 0, so a missing or non-numeric Code never redirects. For example,
        // 4001 redirects and 3999 does not.
        if(error.optInt("Code", 0) >= 4000) {
          // Codes of 4000 and up send the user back to the login screen
          Toast.makeText(this, "A problem occurred. Log in again.", Toast.LENGTH_SHORT).show();
          Intent loginIntent = new Intent(this, LoginActivity.class);
          startActivity(loginIntent);
          finish();
        }
      }
    } catch(Exception e) {
      // Reached for a null message or for text that is not valid JSON.
      Toast.makeText(this, "A connection error occurred. Check your internet connection and try again.", Toast.LENGTH_LONG).show();
    }
  }

  private void hideProgress() {
    // hide only hides the dialog, leaving it for reuse; onDestroy is what dismisses it.
    progressDialog.hide();
  }
}
