/*
 * Backs the home screen's game list by flattening three game lists (your turn, their turn,
 * finished) into one ListView with fixed chrome rows: a top header, a loading row, a button set,
 * section headers and footers, and a final footer. The update and onUpdateComplete pair pass
 * through an UpdateLock, so a refresh requested while one is running is held as a single pending
 * refresh and started when the current one finishes. Each refresh fetches games, sorts them into
 * fresh temporary lists and deletes finished games beyond the cap. It then swaps the lists in on
 * the UI thread and notifies the listener. Row position math in getCount, getItemViewType and
 * getGame must agree, and rows are bound per type with click, nudge, rematch, delete and
 * tournament actions.
 */
package com.renvifen.core.modules.home.gamelist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.offerwall.OfferWallManager;
import com.renvifen.core.api.Enums;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.achievements.CircularProgressBar;
import com.renvifen.core.modules.achievements.datasource.V4AchievementUserProgress;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.purchasing.IAP;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.social.twitter.TwitterMessage;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.TimeAgoParser;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.widgets.FontTextView;
import com.renvifen.core.widgets.ScalingTextView;
import com.renvifen.jarcore.GameContext;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row order by position: 0 is the header, then the your-turn games (or one loading row when there
 * are none), the button set, an optional their-turn header, games and footer, an optional
 * game-over header, games and footer, and finally the footer.
 */
public class GameListAdapter extends BaseAdapter {
    private static final String TAG = GameListAdapter.class.getCanonicalName();

	/**
	 * True from the start of onUpdate until its result or failure is applied on the UI thread; the
	 * loading row shows a spinner while it is set and a waiting view otherwise.
	 */
	protected boolean isLoading;

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, the 24-hour cooldown measured from the last move or
	 * last nudge before a nudge is allowed again.
	 */
	public static final long NUDGE_TIMEOUT = 1000 * 60 * 60 * 24;

	/**
	 * These row types must stay consecutive from 0, because getViewTypeCount returns 8 and the
	 * list recycles views by type index.
	 */
	protected static final int VIEW_HEADER = 0;
	protected static final int VIEW_FOOTER = 1;
	protected static final int VIEW_LIST_HEADER_THEIR_TURN = 2;
	protected static final int VIEW_LIST_HEADER_GAME_OVER = 3;
	protected static final int VIEW_LIST_FOOTER = 4;
	protected static final int VIEW_LIST_BUTTONSET = 5;
	protected static final int VIEW_GAME = 6;
	protected static final int VIEW_LOADING = 7;

	/**
	 * Finished games beyond this count are cut from the end of the list and deleted on the server
	 * during each refresh.
	 */
	protected static final int MAXIMUM_COMPLETED_GAMES = 10;

	public interface OnUpdateCompleteListener {
		void onUpdateComplete();
	}

    /**
     * The lists the adapter reads when laying out rows; they are only replaced as whole lists on
     * the UI thread, never filled in place.
     */
    protected ArrayList<GenericGameSummary> yourTurnGames = new ArrayList<>();
    protected ArrayList<GenericGameSummary> theirTurnGames = new ArrayList<>();
    protected ArrayList<GenericGameSummary> gameOverGames = new ArrayList<>();
    /**
     * Built fresh on each refresh, so the displayed lists are not touched while games are being
     * sorted.
     */
    protected ArrayList<GenericGameSummary> tempYourTurnGames = new ArrayList<>();
    protected ArrayList<GenericGameSummary> tempTheirTurnGames = new ArrayList<>();
    protected ArrayList<GenericGameSummary> tempGameOverGames = new ArrayList<>();
    /**
     * Holds the games from the latest fetch; it is cleared at the start of onUpdate and also
     * serves as the monitor for the sorting step.
     */
    protected ArrayList<GenericGameSummary> cachedGames = new ArrayList<>();

	protected LayoutInflater inflater;
	protected Format formatter = new SimpleDateFormat("MMM d, h:mm a");
	protected long userId;
	protected BaseActivity activity;
	/**
	 * Keeps the game-over screen to at most one opening per resume, since onResume is the only
	 * place that clears it.
	 */
	private boolean isGameOverShown = false;
	/**
	 * Holds one game whose game-over screen came up while paused; a later paused request
	 * overwrites it, so only the last one is shown on resume.
	 */
	private GenericGameSummary queuedGameOver = null;
	private OnUpdateCompleteListener updateListener;
    protected Preferences prefs;
	/**
	 * Default avatar drawables keyed by resource id, loaded once when the adapter is built.
	 */
	private Map<Integer,Drawable> avatarDrawables = new HashMap<>();

	/**
	 * Coordinates update and onUpdateComplete so that at most one refresh runs and at most one
	 * more is queued behind it.
	 */
	private final UpdateLock lockInstance = new UpdateLock();

	/**
	 * Creates a new game.
	 */
	protected final OnClickListener newGameListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intents.Builder builder = new Intents.Builder("newGameMenu.VIEW");
			activity.openIntent(builder.toIntent());
			activity.overridePendingTransition(R.animator.push_bottom_in, R.animator.hold);
		}
	};

	/**
	 * Displays the achievements screen
	 */
	protected final OnClickListener achievementsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intents.Builder builder = new Intents.Builder("achievements.VIEW");
			activity.openIntent(builder.toIntent());
			activity.overridePendingTransition(R.animator.push_bottom_in, R.animator.hold);
		}
	};

	/**
	 * Loads the store screen.
	 */
	protected final OnClickListener storeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Application.getAnalytics().log(Analytics.MENU_store);
			Intents.Builder builder = new Intents.Builder("store.VIEW");
			activity.openIntent(builder.toIntent());

			HashMap<String,Object> params = new HashMap<String,Object>();
			params.put("source", "home");
			Application.getAnalytics().log(Analytics.PURCH_store_shown, new Params()
					.put("source", "home"));
		}
	};

	/**
	 * Loads the Incentivized Invite screen.
	 */
	protected final OnClickListener bonusRollsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intents.Builder builder = new Intents.Builder("incentivizedInvite.VIEW");
			activity.openIntent(builder.toIntent());
			Application.getAnalytics().log(Analytics.MENU_free_currency);
		}
	};

	/**
	 * Loads the help screen.
	 */
	protected final OnClickListener helpListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intents.Builder builder = new Intents.Builder("help.VIEW");
			activity.openIntent(builder.toIntent());
			Application.getAnalytics().log(Analytics.MENU_help);
		}
	};

	/**
	 * Loads the Twitter dialog.
	 */
	protected final OnClickListener twitterListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Application.getAnalytics().log(Analytics.MENU_twitter);
			new TwitterMessage(activity, null).show();
		}
	};

	/**
	 * Loads the invite screen.
	 */
	protected final OnClickListener facebookListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Application.getAnalytics().log(Analytics.MENU_facebook);
			Intents.Builder builder = new Intents.Builder("invite.VIEW");
			// Tells the invite screen which return action to report, using the constant declared
			// on this adapter.
			builder.add("return.action", RETURN_TO_GAME_LIST);
			activity.startActivity(builder.toIntent());
		}
	};

	protected final OnClickListener settingsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intents.Builder builder = new Intents.Builder("settings.VIEW");
			activity.openIntent(builder.toIntent());
			Application.getAnalytics().log(Analytics.MENU_settings, new Params().put("device",
					Build.MODEL));
		}
	};

	/**
	 * Set each time the header row is bound; until then setCurrencyCount has nothing to write to
	 * and does nothing.
	 */
	protected TextView currencyCount;
	public static final int RETURN_TO_GAME_LIST = 100;

	/**
	 * Reads the user id once here; onResume and fillData read it again from preferences, so a
	 * change of user is picked up later.
	 */
	public GameListAdapter(BaseActivity activity) {
        for (int id : Avatars.DEFAULT_AVATARS) {
            avatarDrawables.put(id, activity.getResources().getDrawable(id));
        }
        this.prefs = Preferences.getInstance();
		this.activity = activity;
		this.userId = this.prefs.getUserId();
		this.inflater = LayoutInflater.from( activity );
	}

	void deleteGame( GenericGameSummary game, boolean deleteOnServer ) {
		GameDataSource.deleteGame(game, deleteOnServer);
	}

	/**
	 * Re-reads preferences and the user id, lets the game-over screen open again, then shows any
	 * game-over that was queued while paused.
	 */
	public void onResume() {
        this.prefs = Preferences.getInstance();
        userId = this.prefs.getUserId();
		isPaused = false;
		isGameOverShown = false;
		if (queuedGameOver != null) {
			showEndOfGameOverlay(queuedGameOver);
			queuedGameOver = null;
		}
	}

	/**
	 * While paused, showEndOfGameOverlay queues the game instead of starting an activity.
	 */
	public void onPause() {
		isPaused = true;
	}

	/**
	 * Runs one refresh; it is reached through update, and every outcome must end in
	 * onUpdateComplete or the lock never releases a queued refresh.
	 */
	public void onUpdate() {
		cachedGames.clear();
		this.prefs = Preferences.getInstance();
		isLoading = true;
		// Notifying first lets the loading row redraw with its spinner before the fetch returns.
		notifyDataSetChanged();
		GameDataSource.getGames(new GameDataSource.OnGetGamesListener() {
			@Override
			public void onGetGames(List<GenericGameSummary> games) {
				// Sorting happens while holding cachedGames, and each game needing an end-of-game
				// screen is passed on, though at most one is opened per resume.
				synchronized (cachedGames) {
					cachedGames.addAll(games);
					// New lists each time mean a failed or partial run never mixes into what is on
					// screen until the UI-thread swap below.
					tempYourTurnGames = new ArrayList<GenericGameSummary>();
					tempTheirTurnGames = new ArrayList<GenericGameSummary>();
					tempGameOverGames = new ArrayList<GenericGameSummary>();
					for (GenericGameSummary game : cachedGames) {
						filterGames(game);
						if (game.shouldShowEndOfGameOverlay()) {
							showEndOfGameOverlay(game);
						}
					}
				}

				// Trims from the end: with 12 finished games, the last two in list order are
				// removed and deleted on the server, leaving 10.
				while (tempGameOverGames.size() > MAXIMUM_COMPLETED_GAMES) {
					GenericGameSummary game = tempGameOverGames.get(tempGameOverGames.size()-1);
					tempGameOverGames.remove(game);
					deleteGame(game, true);
				}
				// The swap, the flag reset and the notify happen together on the UI thread, so the
				// list never sees new lists with stale counts from another thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						yourTurnGames = tempYourTurnGames;
						theirTurnGames = tempTheirTurnGames;
						gameOverGames = tempGameOverGames;
						isLoading = false;
						notifyDataSetChanged();
						onUpdateComplete();
					}
				});
			}

			@Override
			public void onFailure() {
				// On failure the old lists stay on screen; only the loading state is cleared, and
				// the lock is still released.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isLoading = false;
						notifyDataSetChanged();
						onUpdateComplete();
					}
				});
			}
		});

		// Tournaments
		if (TournamentController.tournamentsEnabled()) {
			TournamentController tournamentController = TournamentController.getInstance();
			tournamentController.populateFromServer();
		}
	}

    /**
     * Runs on the UI thread, opening the game-over screen for a game, or queueing it when the
     * activity is paused.
     */
    private void showEndOfGameOverlay(final GenericGameSummary game) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skips when a game-over screen was already opened this resume, for tournaments,
				// and for games whose status is 2 or 6.
				if (!isGameOverShown && !game.isTournament() && (game.getStatus() != 2 && game.getStatus() != 6)) {
					if (isPaused) {
						queuedGameOver = game;
					} else {
						isGameOverShown = true;
						Intents.Builder gameOverIntent = new Intents.Builder("gameOver.VIEW");
						gameOverIntent.add("game.id", game.getGameId());
						activity.startActivity(gameOverIntent.toIntent());
					}
				}
			}
		});
	}

	void nudgeUser( GenericGameSummary game ) {
		GameDataSource.nudge(game);
	}

	/**
	 * Starts a new game against this game's opponent; only a successful creation acts, opening the
	 * new game as non-local, while not-found, duplicate and waiting results are ignored.
	 */
	void rematchUser( GenericGameSummary game ) {
		CreateGameDataSource.createGame( game.getOpponentUserId(prefs.getUserId()), true, new CreateGameDataSource.GameCreateListener() {
			@Override
			public void onUserNotFound() { }

			@Override
			public void onDuplicate() { }

			@Override
			public void onGameCreated(String gameUUID) {
				loadGame( gameUUID, false);
			}

			@Override
			public void onWaitingForOpponent() {}
		}, Enums.StartContext.RematchList);
	}

	/**
	 * Entry point for refreshes; if one is already running, the lock marks one follow-up as
	 * waiting and this call returns without fetching.
	 */
	public final void update() {
		synchronized (lockInstance) {
			if (lockInstance.run()) {
				onUpdate();
			} else {
				GameContext.getInstance().log()
						.d(TAG, "queued update");
			}
		}
	}

	/**
	 * Called after each refresh. Calling isWaiting also clears the running flag, so a waiting
	 * refresh starts at once through update; otherwise the listener hears that updating has
	 * finished.
	 */
	public final void onUpdateComplete() {
		synchronized (lockInstance) {
			if (lockInstance.isWaiting()) {
				update();
			} else {
				if (updateListener != null) {
					updateListener.onUpdateComplete();
				}
				GameContext.getInstance().log()
						.d(TAG, "dequeued update");
			}
		}
	}

	/**
	 * Puts the game into exactly one of the three temporary lists and removes it from the other
	 * two; your-turn is checked first, so a game matching both turn tests counts as yours.
	 */
	protected void filterGames(GenericGameSummary game) {
		if (game.isReallyYourTurn(userId)) { //is your turn
			tempYourTurnGames.add(game);
			tempTheirTurnGames.remove(game);
			tempGameOverGames.remove(game);
		} else if ( game.isTheirTurn(userId) ) {
			tempTheirTurnGames.add(game);
			tempYourTurnGames.remove(game);
			tempGameOverGames.remove(game);
		} else {
			tempGameOverGames.add(game);
			tempTheirTurnGames.remove(game);
			tempYourTurnGames.remove(game);
		}
	}

    /**
     * Example: 2 your-turn, 1 their-turn and 0 finished games give 2 + 1 + 0 + 3 + 2 = 8 rows;
     * with none of yours, one extra loading row is added.
     */
    @Override
    public int getCount() {
		int yours = yourTurnGames.size();
		int theys = theirTurnGames.size();
		int complete = gameOverGames.size();

        // Header, button set and final footer are always present.
        int category_count = 3;

		// One loading row when you have no games to play, and a header plus a footer for each
		// non-empty other section.
		int extra_count = 0;
		if(yours == 0)
			extra_count++;
		if(theys > 0)
			extra_count += 2;
		if(complete > 0)
			extra_count += 2;

		return yours + theys + complete + category_count + extra_count;
    }

	/**
	 * Header, button set, their-turn header and game rows can be selected; the footer, game-over
	 * header, section footers and loading row cannot.
	 */
	@Override
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);
		return  type != VIEW_FOOTER  &&
				type != VIEW_LIST_HEADER_GAME_OVER  &&
				type != VIEW_LIST_FOOTER  &&
				type != VIEW_LOADING;
	}

	/**
	 * Rows are not looked up through getItem; game rows resolve their data through getGame.
	 */
	@Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0l;
    }

	/**
	 * Both section headers share one layout; getView sets their text per type.
	 */
	protected int getLayoutForType( int type ) {
		int layout;
		switch(type) {
			case VIEW_HEADER:
				layout = R.layout.home_gamelist_header;
				break;
			case VIEW_FOOTER:
				layout = R.layout.home_gamelist_footer;
				break;
			case VIEW_LIST_HEADER_THEIR_TURN:
			case VIEW_LIST_HEADER_GAME_OVER:
				layout = R.layout.home_gamelist_category_header;
				break;
			case VIEW_LIST_FOOTER:
				layout = R.layout.home_gamelist_category_footer;
				break;
			case VIEW_LIST_BUTTONSET:
				layout = R.layout.home_gamelist_buttonset;
				break;
			case VIEW_LOADING:
				layout = R.layout.home_gamelist_loading;
				break;
			case VIEW_GAME:
			default:
				layout = R.layout.home_gamelist_game;
				break;
		}
		return layout;
	}

	/**
	 * Matches the eight row type constants, which the list uses to keep recycled views of one
	 * layout per type.
	 */
	@Override
	public int getViewTypeCount() {
		return 8;
	}

	/**
	 * Example with 0 yours, 0 theirs and 1 finished: header 0, loading 1, button set 2, game-over
	 * header 3, game 4, section footer 5, footer 6.
	 */
	@Override
	public int getItemViewType(int position) {
		int yours = yourTurnGames.size();
		int theys = theirTurnGames.size();
		int complete = gameOverGames.size();

		// the loading row takes the place of your turn games when there are none
		int yoursWithLoading = (yours==0)?1:yours;
		int button_set_index = yoursWithLoading + 1;
		int theirTurn_header_index = button_set_index + 1;
		int theirTurn_footer_index = theirTurn_header_index + theys + 1;
		// Skips the their-turn header and footer only when that section is empty; for 2 yours and
		// 1 theirs this gives 4 + 1 + 2 = 7.
		int gameOver_header_index = theirTurn_header_index + theys + ((theys==0)?0:2);
		int finish_index = gameOver_header_index + complete + 1;

		int type = VIEW_GAME;
		if ( position == 0) { // always 0
			type = VIEW_HEADER;
		} else if ( position == 1 && yours == 0 ) {
			type = VIEW_LOADING;
		} else if ( position > 0 && position <= yours ) { //player turn games
			type = VIEW_GAME;
		} else if ( position == button_set_index ) { //after your turn games
			type = VIEW_LIST_BUTTONSET;
		} else if ( theys != 0 && position <= theirTurn_footer_index ) {// have their turn games, are in their turn region
			if ( position == theirTurn_header_index ){ //theys header, before theys
				type = VIEW_LIST_HEADER_THEIR_TURN;
			} else if ( position > theirTurn_header_index + theys ) { //theys footer, after theys
				type = VIEW_LIST_FOOTER;
			}
		} else if ( complete != 0 && position <= finish_index ) {// game over region
			if ( position == gameOver_header_index ) {// game over header, after theys
				type = VIEW_LIST_HEADER_GAME_OVER;
			} else if ( position >= finish_index ) {// game over footer
				type = VIEW_LIST_FOOTER;
			}
		} else {
			type = VIEW_FOOTER;// last
		}
		return type;
	}

    /**
     * Inflates only when no recycled view is given, relying on the list passing back views of the
     * same type, then binds by type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
        if ( convertView == null ) {
            convertView = inflater.inflate(getLayoutForType(type), parent, false);
        }

		switch(type) {
			case VIEW_HEADER:
				// New Game Button
				convertView.findViewById(R.id.newGameButton).setOnClickListener(newGameListener);

				// Get the store button view
				ImageButton store = (ImageButton) convertView.findViewById(R.id.storeButton);

				// Without in-app purchases the store button is hidden but keeps its space.
				if (IAP.isEnabled()) {
					// Set the store click listener to launch the store
					store.setOnClickListener(storeListener);
					if (OfferWallManager.offerWallEnabled()) {
						store.setImageResource(R.drawable.button_main_menu_store_offer_wall_states);
						Application.getAnalytics().log(Analytics.OFFERWALL_impression);

						// The offer wall replaces the store listener set above, so the button
						// opens the offer wall instead of the store.
						store.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								OfferWallManager.connect(v.getContext());
								OfferWallManager.launchOfferWall();
								Application.getAnalytics().log(Analytics.OFFERWALL_click);
							}
						});
					} else if (StoreHelper.isAnythingOnSale()) {
						store.setImageResource(R.drawable.store_sale_button_states);
					}
				} else {
					store.setVisibility(View.INVISIBLE);
				}

				// Depending on a resource flag, the button opens the invite screen or becomes a
				// second store button.
				if (Application.getContext().getResources().getBoolean(R.bool.main_menu_incentivized_invite)) {
					convertView.findViewById(R.id.buttonBonusRolls).setOnClickListener(bonusRollsListener);
				} else {
					ImageButton button = (ImageButton)convertView.findViewById(R.id.buttonBonusRolls);
					button.setImageResource(R.drawable.button_main_menu_bonusroll_ipad_states);
					button.setOnClickListener(storeListener);
				}

				// Set the current currency count text
				currencyCount = (TextView)convertView.findViewById(R.id.bonusRollCountText);
				// Keeps the count current whenever the header is rebound, for example after
				// returning from the store.
				setCurrencyCount();

				// Achievements button
				View achievementsSection = convertView.findViewById(R.id.achievementsSection);
				if (AchievementManager.achievementsEnabled()) {
					achievementsSection.setVisibility(View.VISIBLE);
					achievementsSection.setOnClickListener(achievementsListener);

					// Update the meta achievement progress
					final AchievementManager manager = AchievementManager.getInstance();
					V4AchievementUserProgress userProgress = manager.getUserAchievements();
					// When no progress data is loaded, the progress bar and counter keep whatever
					// the view last showed.
					if (userProgress != null) {
						CircularProgressBar progressBar = (CircularProgressBar)convertView.findViewById(R.id.achievement_overall_progress);
						progressBar.setProgress(userProgress.getMetaAchievementProgressPercentage());

						// Update the number of achievements ready to claim
						TextView counter = (TextView) convertView.findViewById(R.id.achievementCounter);
						final int claimableAchievements = manager.countReadyForCompletion();
						// The claimable counter is hidden when nothing is ready to claim.
						if (claimableAchievements != 0) {
							counter.setText(claimableAchievements+"");
							counter.setVisibility(View.VISIBLE);
						} else {
							counter.setVisibility(View.GONE);
						}
					}
				} else {
					achievementsSection.setVisibility(View.GONE);
				}
				break;
			case VIEW_LIST_HEADER_THEIR_TURN:
				FontTextView headerText = (FontTextView) convertView.findViewById(R.id.headerText);
				headerText.setText(R.string.their_turn_caps);
				break;
			case VIEW_LIST_HEADER_GAME_OVER:
				headerText = (FontTextView) convertView.findViewById(R.id.headerText);
				headerText.setText(R.string.game_over_caps);
				break;

			case VIEW_LIST_BUTTONSET:
				convertView.findViewById(R.id.settingsButton).setOnClickListener(settingsListener);
				convertView.findViewById(R.id.infoButton).setOnClickListener(helpListener);
				convertView.findViewById(R.id.facebookButton).setOnClickListener(facebookListener);
				convertView.findViewById(R.id.twitterButton).setOnClickListener(twitterListener);
				break;

			case VIEW_GAME:
				GenericGameSummary game = getGame(position);
				fillData(convertView, game);
				bindClickAction(convertView, game);
				break;

			case VIEW_LOADING:
				// This row only appears when there are no your-turn games; it shows the spinner
				// during a fetch and the waiting view after.
				if (isLoading) {
					convertView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.waiting).setVisibility(View.GONE);
				} else {
					convertView.findViewById(R.id.loading).setVisibility(View.GONE);
					convertView.findViewById(R.id.waiting).setVisibility(View.VISIBLE);
				}
				break;
		}
		return convertView;
    }


	/**
	 * Fills one game row: opponent, dates, unread count, result or last-move text, then binds
	 * buttons for your turn, their turn or game over.
	 */
	private void fillData( View container, GenericGameSummary game ) {

		setBackground( container, game );
		ScalingTextView title = (ScalingTextView) container.findViewById( R.id.gameOpponent );
		title.setSingleLine();
		String opponent = game.getOpponentName(userId);

		if (game.isTournament()) {
			opponent = activity.getString(R.string.tournament);
		}

		// The old title tells whether a recycled row already showed this opponent, so the avatar
		// is set again only when the name changes.
		String oldText = title.getText().toString();
		title.setText( opponent );

		TextView gameStarted = (TextView) container.findViewById( R.id.gameStartedText );
		gameStarted.setText( activity.getString(R.string.game_started) + " " + formatter.format(game.getCreatedDate()));

		//details
		TextView gameLastMove = (TextView) container.findViewById( R.id.gameLastMoveText );
		TextView gameResult = (TextView) container.findViewById( R.id.gameResultText );

		String gameLastMoveString = game.getLastMove();
		String lastMove;
		// Re-read here, so these comparisons use the current user id rather than the field.
		long userId = prefs.getUserId();

		TextView msgCount = (TextView)container.findViewById(R.id.chatMessageCount);
		// Local games never show an unread chat count.
		if (!game.isLocal()) {
			int unreadMessageCount = game.getUnreadMessageCount();

			if (unreadMessageCount > 0) {
				msgCount.setVisibility(View.VISIBLE);
				msgCount.setText(Integer.toString(unreadMessageCount));
			} else {
				msgCount.setVisibility(View.INVISIBLE);
			}
		} else {
			msgCount.setVisibility(View.INVISIBLE);
		}

		// With last-move text the row shows that text plus a time-ago; with no date or a zero date
		// it shows the no-turns string; otherwise a plain last-turn time.
		if (gameLastMoveString != null && gameLastMoveString.length() > 0) {
			lastMove = gameLastMoveString + ", " + TimeAgoParser.getFrom(game.getLastMoveDate(), 1.2096e+6);
		} else if (game.getLastMoveDate() == null || game.getLastMoveDate().getTime() == 0){
			lastMove = activity.getString(R.string.played_noturns);
		}else {
			lastMove = Application.getContext().getResources().getString( R.string.last_turn, TimeAgoParser.getFrom(game.getLastMoveDate(), 14.0) );
		}

		// Finished non-tournament rows swap the start date for a result line and get game-over
		// buttons.
		if ( game.isGameOver() && !game.isTournament() ) { // If the game is over
			String result = Application.getContext().getString(R.string.game_over_caps);

            GameContext.getInstance().log().d(TAG, "Status: "+game.getStatus());

			// The result text defaults to the game-over caption; statuses not listed here keep it.
			switch (game.getStatus()) {
				case 6:
					if (game.getResigningPlayerId() == userId)
						result = Application.getContext().getString(R.string.you_forfeited_against);
					else
						result = Application.getContext().getString(R.string.forfeit_by);
					break;
				case 4:
					if (game.getWinningPlayerId() == userId)
						result = Application.getContext().getString(R.string.you_beat_plain);
					else
						result = Application.getContext().getString(R.string.you_were_beaten_by_plain);
					break;
				case 5:
					result = Application.getContext().getString(R.string.you_tied_with);
					break;
				case 2:
					if (game.getPlayer1Id() == userId)
						result = Application.getContext().getString(R.string.you_were_declined_by);
					else
						result = Application.getContext().getString(R.string.you_declined);
					break;
			}
			gameResult.setText( result );
			// For finished games the last-move line is replaced with last-turn time, or the
			// empty-string resource when there is no date.
			if ( game.getLastMoveDate() != null ) {
				lastMove = Application.getContext().getResources().getString( R.string.last_turn, TimeAgoParser.getFrom(game.getLastMoveDate(), 14.0) );
			} else {
				lastMove = Application.getContext().getString(R.string.empty_string);
			}
			gameResult.setVisibility( View.VISIBLE );
			gameStarted.setVisibility( View.GONE );
			bindGameOver(container, game );
		} else if ( game.isGameOver() && game.isTournament() ) {
			String result;
			if (game.getWinningPlayerId() == userId) {
				result = Application.getContext().getString(R.string.you_entered);
			} else {
				result = Application.getContext().getString(R.string.tournament_expired);
			}
			gameResult.setText( result );
			lastMove = Application.getContext().getResources().getString( R.string.last_turn, TimeAgoParser.getFrom(game.getLastMoveDate(), 14.0) );
			gameResult.setVisibility( View.VISIBLE );
			gameStarted.setVisibility( View.GONE );
			bindGameOver(container, game );
		} else {
			gameResult.setVisibility( View.GONE );
			gameStarted.setVisibility( View.VISIBLE );
			gameStarted.setVisibility(View.VISIBLE);
			// Clears any delete-on-long-press listener that a recycled game-over row may still
			// carry.
			container.findViewById(R.id.gameClickable).setOnLongClickListener(null);
			if ( game.isReallyYourTurn(userId) ) {
				bindYourTurn(container, game);
			} else {
				bindTheirTurn(container, game);
			}
		}

		gameLastMove.setText( lastMove );

		// Avatar set only when the title changed; a recycled row with the same opponent name keeps
		// its picture.
		if (!opponent.equals(oldText)) {
			ImageView userPicture = (ImageView) container.findViewById( R.id.gameUserPicture );
			Avatars.setAvatar(userPicture, game, userId);
		}
	}

	/**
	 * Maps a list position to its game, or null for any non-game row. Example: with 2 yours and 1
	 * theirs, positions 1 and 2 are yours, 5 is theirs, and finished games start at 8.
	 */
	private GenericGameSummary getGame(int position) {

		int yours = yourTurnGames.size();
		int theys = theirTurnGames.size();
		int complete = gameOverGames.size();

		// the loading row takes the place of your turn games when there are none
		int yoursWithWaiting = (yours==0)?1:yours;
		int yourTurn_start_index = 1;
		int yourTurn_end_index = yours + yourTurn_start_index - 1;
		// Skips the header, the your-turn rows (or loading row), the button set and the their-turn
		// header: with 2 of yours that is 2 + 3 = 5.
		int theirTurn_start_index = yoursWithWaiting + 3;
		int theirTurn_end_index = theys + theirTurn_start_index - 1;
		// Adds the their-turn games plus their header and footer when that section is not empty.
		int gameOver_start_index = yoursWithWaiting + 3 + theys + ((theys==0)?0:2);
		int gameOver_end_index = complete + gameOver_start_index - 1;

		GenericGameSummary returnGame = null;
		if ( yours != 0 && position >= yourTurn_start_index && position <= yourTurn_end_index ) { //player turn games
			returnGame = yourTurnGames.get(position - yourTurn_start_index);
		} else if ( theys != 0 && position >= theirTurn_start_index && position <= theirTurn_end_index ) {// have their turn games, are in their turn region
			returnGame = theirTurnGames.get(position - theirTurn_start_index);
		} else if ( complete != 0 && position >= gameOver_start_index && position <= gameOver_end_index ) {// game over region
			returnGame = gameOverGames.get(position - gameOver_start_index);
		}
		return returnGame;
	}

    /**
     * Shortens large counts with integer division: bonus rolls above 999 show as thousands, so
     * 1500 becomes 1K; coins only above 9999, so 25300 becomes 25K while 9999 stays in full.
     */
    private void setCurrencyCount( int count )
    {
    	if( currencyCount != null ) {
			currencyCount.setText("" + count);
	        if (Config.CURRENCY == Enums.CurrencyType.BONUS_ROLLS) {
				if (count > 999) {
		            currencyCount.setText((count / 1000) + "K");
				}
			} else if (Config.CURRENCY == Enums.CurrencyType.COINS) {
	        	if (count > 9999) {
					currencyCount.setText((count / 1000) + "K");
				}
			} else {
				currencyCount.setText("" + count);
			}
		}
    }

    /**
     * Reads the current quantity of the configured currency from the inventory and shows it in the
     * header.
     */
    public void setCurrencyCount() {
		int count = InventoryManager.getInstance().getQuantity(Config.CURRENCY.getCommodityId());
		setCurrencyCount(count);
	}

	/**
	 * Shows only the play button for a your-turn row, and play opens the game.
	 */
	protected void bindYourTurn(View container, final GenericGameSummary game ) {

        final ImageButton play = (ImageButton) container.findViewById(R.id.gamelistPlay);
		play.setVisibility(View.VISIBLE);
        final ImageButton nudge = (ImageButton) container.findViewById(R.id.gamelistNudge);
		nudge.setVisibility(View.GONE);
        final ImageButton rematch = (ImageButton) container.findViewById(R.id.gamelistRematch);
		rematch.setVisibility(View.GONE);
        final ImageButton enter = (ImageButton) container.findViewById(R.id.gamelistEnter);
		enter.setVisibility(View.GONE);

		play.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				loadGame(game);
			}
		});
	}

	/**
	 * Shows the nudge button for remote their-turn games, greyed with a wait-time dialog while the
	 * 24-hour cooldown runs, or active when it has passed.
	 */
	private void bindTheirTurn(View container, final GenericGameSummary game) {

        final ImageButton play = (ImageButton) container.findViewById(R.id.gamelistPlay);
		play.setVisibility( View.GONE );
		final ImageButton nudge = (ImageButton) container.findViewById(R.id.gamelistNudge);
		nudge.setVisibility( View.VISIBLE );
		final ImageButton rematch = (ImageButton) container.findViewById(R.id.gamelistRematch);
		rematch.setVisibility( View.GONE );
		final ImageButton enter = (ImageButton) container.findViewById(R.id.gamelistEnter);
		enter.setVisibility( View.GONE );

		// Local games cannot be nudged, so the button is hidden.
		if (game.isLocal())
		{
			nudge.setVisibility( View.GONE );
		} else {
			nudge.setVisibility( View.VISIBLE );
			nudge.setEnabled(true);

			// Captured at bind time; the cooldown is measured from this moment, and an active
			// nudge records it as the nudge time.
			final long now = new Date().getTime();
			long left = 0;

			//check both last move as well as last nudge
			if (game.getLastMoveDate() != null) {
				// Example: a last move 30 hours ago gives 24h - 30h = -6h, so the last move alone
				// does not block a nudge.
				left = NUDGE_TIMEOUT - (now - game.getLastMoveDate().getTime());
			}

			// The last nudge is checked only when the move-based time has already run out; a nudge
			// 2 hours ago then gives 22 hours left. With no dates at all, left stays 0 and nudging
			// is allowed.
			if (game.getLastNudge() != null && left < 0) {
				left = NUDGE_TIMEOUT - (now - game.getLastNudge().getTime());
			}
			final long left2 = left;
			// Any time left blocks the nudge; the click then only explains how long to wait.
			if(left2 > 0) {
				nudge.setImageResource(R.drawable.button_main_menu_nudge_disabled);
				nudge.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						// Drops the sub-second remainder, still in milliseconds, then splits into
						// hours and minutes: 5,430,500 ms gives 90 minutes, that is 1 hour and 30
						// minutes, shown as 1 hour.
						int totalSeconds = (int) (left2 - (left2 % 1000));
						int totalMinutes = totalSeconds / (60*1000);
						int minutes = totalMinutes % 60;
						int hours = (totalMinutes-minutes) / 60;
						
						Resources res = Application.getContext().getResources();
						String timeText;
						// Whole hours are shown when at least one remains; otherwise the total
						// minutes are shown.
						if ( hours > 0 )
							timeText = res.getQuantityString(R.plurals.hour, hours, hours);
						else
							timeText = res.getQuantityString(R.plurals.minute, totalMinutes, totalMinutes);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(res.getString(R.string.nudge_can_nudge_in_x, timeText))
						.setCancelable(true)
						.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
			} else {
				nudge.setImageResource(R.drawable.button_main_menu_nudge_states);
				nudge.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Disabling first stops a second tap from sending another nudge before the
						// row is rebound.
						nudge.setEnabled(false);

						nudgeUser(game);

						nudge.setImageResource(R.drawable.button_main_menu_nudge_disabled);
						// Recording the nudge on the summary makes the cooldown apply when this
						// row is bound again.
						game.setLastNudge(new Date(now));
					}
				});
			}

		}

	}

	/**
	 * For minigolf games with status 2 or 6, the row gets a listener that does nothing, replacing
	 * any earlier one on a recycled view; all other rows open the game.
	 */
	private void bindClickAction(View container, final GenericGameSummary game) {
		if (Config.GAME == Enums.Games.MINIGOLF && (game.getStatus() == 2 || game.getStatus() == 6)) {
			container.findViewById(R.id.gameClickable).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		} else {
			container.findViewById(R.id.gameClickable).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadGame(game);
				}
			});
		}
	}

	/**
	 * Shows rematch for finished games, or enter for tournaments, and adds a long-press prompt
	 * that deletes the game.
	 */
	private void bindGameOver(View container, final GenericGameSummary game ) {
        final ImageButton play = (ImageButton) container.findViewById(R.id.gamelistPlay);
		play.setVisibility( View.GONE );
		final ImageButton nudge = (ImageButton) container.findViewById(R.id.gamelistNudge);
		nudge.setVisibility( View.GONE );
		final ImageButton rematch = (ImageButton) container.findViewById(R.id.gamelistRematch);
		rematch.setVisibility( View.VISIBLE );
		final ImageButton enter = (ImageButton) container.findViewById(R.id.gamelistEnter);
		enter.setVisibility( View.GONE );

		// Confirming deletes the game on the server and then asks for a refresh through the lock,
		// so the row disappears after the next fetch.
		container.findViewById(R.id.gameClickable).setOnLongClickListener( new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(R.string.game_list_remove_game_prompt)
						.setCancelable(true)
						.setPositiveButton(R.string.game_list_remove_game_confirmation, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								deleteGame( game, true );
								update();
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				return true;
			}
		});

		//rematch
		rematch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rematchUser(game);
			}
		});

		//tournaments
		if ( game.isTournament() ) {
			// Tournament rows swap rematch for an enter button that joins a tournament.
			rematch.setVisibility(View.GONE);
			enter.setVisibility(View.VISIBLE);
			enter.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					enterTournament(game);
				}
			});
		}
	}

	/**
	 * Enters through the tournament controller with the main-menu start context.
	 */
	private void enterTournament(GenericGameSummary game) {
		TournamentController controller = TournamentController.getInstance();
		controller.enterTournament(activity, Enums.StartContext.TournamentMainMenu);
	}

	/**
	 * Tournament rows get their own background; setting it on every bind resets recycled rows.
	 */
	private void setBackground( View container, GenericGameSummary game ) {

	    View background = container.findViewById(R.id.gameClickable);
		if (game.isTournament())
			background.setBackgroundResource(R.drawable.home_gamelist_game_tournament_background_states);
		else {
			background.setBackgroundResource(R.drawable.home_gamelist_game_background_states);
		}
	}

	/**
	 * Opens a game from its summary, passing on whether it is local, a tournament, and over.
	 */
	protected void loadGame(final GenericGameSummary game) {
		loadGame(game.getGameId(), game.isLocal(), game.isTournament(), game.isGameOver());
	}

	protected void loadGame(final String gameUUID, boolean isLocal) {
		loadGame(gameUUID, isLocal, false, false);
	}

	/**
	 * Finished tournaments open the post-game screen with only the game id; otherwise the game
	 * screen gets the id and local or tournament flags.
	 */
	protected void loadGame(final String gameUUID, boolean isLocal, boolean isTournament, boolean isGameOver) {
		Intents.Builder intentBuilder = new Intents.Builder("game.VIEW");
		intentBuilder.add("game.id", gameUUID);
		if (isLocal) intentBuilder.add("game.isLocal", true);

		if (isTournament && !isGameOver)
			intentBuilder.add("game.isTournament", true);
		else if (isTournament && isGameOver) {
			intentBuilder = new Intents.Builder("postGame.VIEW");
			intentBuilder.add("game.id", gameUUID);
		}

		activity.startActivity(intentBuilder.toIntent());
		activity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
	}

	/**
	 * The listener hears only when no queued refresh follows, not after each single fetch.
	 */
	public void setOnUpdateCompleteListener(OnUpdateCompleteListener updateListener) {
		this.updateListener = updateListener;
	}

	/**
	 * Not safe by itself across threads; every call goes through the adapter's synchronized blocks
	 * on this instance.
	 */
	private class UpdateLock {

		/**
		 * Start time of the current run, used for the 15-second timeout.
		 */
		private long runningSince;
		private boolean isRunning;
		private boolean isWaiting;

		/**
		 * Returns true when a refresh may start now. A call during a run marks one follow-up as
		 * waiting, and more calls add nothing.
		 */
		public boolean run() {
			boolean run = false;

			// A run older than 15 seconds is dropped only when a follow-up is already waiting; the
			// code below then starts a new run at once.
			if (isRunning && isWaiting) {
				long now = new Date().getTime();
				if (now - runningSince > 15000) {
					GameContext.getInstance().log().e(TAG, "Run lock timed out");
					isRunning = false;
				}
			}

			if (isRunning && isWaiting) {
				// do nothing.  We're running and waiting...
			} else if (isRunning && !isWaiting) {
				// Wait for the current to finish
				isWaiting = true;
			} else  {
				// We are not running nor are we waiting
				isRunning = true;
				isWaiting = false;
				runningSince = new Date().getTime();
				run = true;
			}
			return run;
		}

		/**
		 * Calling this ends the current run, so a following run() call can start even if isWaiting
		 * is still true.
		 */
		public boolean isWaiting() {
			isRunning = false;
			return isWaiting;
		}
	}

	/**
	 * Set by onPause, cleared by onResume, and read by showEndOfGameOverlay to decide whether to
	 * queue.
	 */
	private boolean isPaused;
}
