/*
 * Holds the tournament list and the tournament history fetched from the server, and decides which
 * tournament the player may see or enter. Every offer is gated on the GAME_COMPLETED count or on
 * this not being the first login. populateFromServer fills both lists asynchronously, and the
 * lookup methods scan them in list order against their start and end times. enterTournament
 * chooses between an unavailable notice, a direct free start, a paid confirmation dialog and a
 * store prompt. Each game start goes through startTournamentGame, which hands the new game id to a
 * TournamentListener that opens the game screen.
 */
package com.renvifen.core.modules.tournaments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.promo.ExceptionPromo;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.modules.promo.PromoMessage;
import com.renvifen.core.modules.promo.PromoResponseAction;
import com.renvifen.core.modules.promo.PromoStep;
import com.renvifen.core.modules.promo.PromoStepCompleteHandler;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardsBuddiesGetRequest;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardsGetResponse;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardsGlobalGetRequest;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentGetRequest;
import com.renvifen.core.modules.tournaments.datasource.TournamentHistoryDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentHistoryGetRequest;
import com.renvifen.core.modules.tournaments.datasource.TournamentHistoryGetResponse;
import com.renvifen.core.modules.tournaments.datasource.TournamentInvitePostRequest;
import com.renvifen.core.modules.tournaments.datasource.TournamentsGetRequest;
import com.renvifen.core.modules.tournaments.datasource.TournamentsGetResponse;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.GameContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tournament Controller keeps track of tournaments and starts tournament games.
 */
public class TournamentController {
	private static final String TAG = TournamentController.class.getCanonicalName();
	
	/**
	 * Read once when the class is initialized, so a later change to this preference is not seen
	 * while the class stays loaded. Together with the GAME_COMPLETED count, it gates every
	 * tournament lookup below.
	 */
	private static boolean isFirstLogin = Preferences.getBoolean("FirstLoginForGame", true);
	private static TournamentController instance;
	public static final String NEW_GAME_TAKEOVER_DISPLAYED = "new_game_takeover_displayed";
    
	/**
	 * Starts empty and is replaced wholesale by populateFromServer. Lookups scan it in server
	 * order and return the first match, so they return null before any load.
	 */
	private List<TournamentDto> tournamentList = new ArrayList<TournamentDto>();
	/**
	 * Replaced by each history fetch in populateFromServer, and set to an empty list if that fetch
	 * fails; getTournamentById falls back to it.
	 */
	private List<TournamentHistoryDto> tournamentHistoryList = new ArrayList<TournamentHistoryDto>();

    private static final int NEW_GAME_TAKEOVER_INTERVAL = 1;
    private static final int NEW_GAME_TAKEOVER_MAX_COUNT = 3;

	public enum LeaderboardType {
		GLOBAL, BUDDY
	}
	/**
	 * Created lazily on the first call; every caller shares this instance and its two lists.
	 */
	public static TournamentController getInstance() {
		if (instance == null) {
			instance = new TournamentController();
		}
		return instance;
	}

	public static boolean tournamentsEnabled() {
		// Tournaments are switched on only when the configured game is DICE.
		return (Config.GAME == Enums.Games.DICE);
	}

    /**
     * Should the this take over be displayed
     * @return whether or not to display this takeover
     */
    public static boolean shouldDisplayNewGameTournamentTakeover() {
        // Only a tournament that can be entered right now and is free to enter can trigger the
        // takeover; a paid or upcoming one returns false.
        TournamentDto tournament = TournamentController.getInstance().getCurrentEnterableTournament();

        if (tournament != null && tournament.hasFreeEntry()) {
            int numberOfTimesOccurred = LimitedEvent.getCount(NEW_GAME_TAKEOVER_DISPLAYED);

            // The check uses <, so counts 0 through 2 pass: if the display is recorded each
            // time, the takeover can appear up to three times.
            return numberOfTimesOccurred < NEW_GAME_TAKEOVER_MAX_COUNT &&
                    LimitedEvent.sinceInterval(NEW_GAME_TAKEOVER_DISPLAYED, NEW_GAME_TAKEOVER_INTERVAL);
        } else {
            return false;
        }
    }

    /**
     * Call this each time the takeover is shown, since the count and interval checks above read
     * this same event key.
     */
    public static void displayedNewGameTournamentTakeover() {
        LimitedEvent.occur(NEW_GAME_TAKEOVER_DISPLAYED);
    }

	public boolean isUpdating() {
		// True while a TournamentsGetRequest, such as the one started by populateFromServer, is
		// still in flight.
		return APIAsyncClient.isRunning(TournamentsGetRequest.class);
	}

	@Nullable
	public TournamentDto getCurrentTournament() {
		// tournaments are only offered after two completed games or on a later login
		if (((LimitedEvent.getCount("GAME_COMPLETED") >= 2) || (!isFirstLogin)) && getCurrentEnterableTournament() == null) {
			// With no enterable tournament, fall back to the first tournament in list order that
			// has not ended yet, even if it has not started or is not enterable.
			Date now = new Date();
			for (TournamentDto tournament : tournamentList) {
				if (now.before(tournament.getEnd())) {
					return tournament;
				}
			}
		} else if (((LimitedEvent.getCount("GAME_COMPLETED") >= 2) || (!isFirstLogin)) && getCurrentEnterableTournament() != null) {
            // Otherwise the enterable tournament wins over any earlier non-enterable entry in the
            // list.
            return getCurrentEnterableTournament();
        }
		return null;
	}

	public TournamentDto getCurrentEnterableTournament() {
		// tournaments are only offered after two completed games or on a later login
		if ((LimitedEvent.getCount("GAME_COMPLETED") >= 2) || (!isFirstLogin)) {
			Date now = new Date();
			for (TournamentDto tournament : tournamentList) {
				// Both bounds are strict, so a tournament whose start or end equals now does not
				// match.
				if (tournament.isEnterable() && (now.after(tournament.getStart())) && now.before(tournament.getEnd())) {
					return tournament;
				}
			}
		}
		return null;
	}
	
	public TournamentDto getNextEnterableTournament() {
		// tournaments are only offered after two completed games or on a later login
		if ((LimitedEvent.getCount("GAME_COMPLETED") >= 2) || (!isFirstLogin)) {
			Date now = new Date();
			for (TournamentDto tournament : tournamentList) {
				// Unlike getCurrentEnterableTournament there is no start check, so a tournament
				// that has not begun yet also qualifies.
				if (tournament.isEnterable() && now.before(tournament.getEnd())) {
					return tournament;
				}
			}
		}
		
		return null;
	}

	public void populateFromServer() {
		// TournamentsList
		final TournamentsGetRequest request = new TournamentsGetRequest();
		APIAsyncClient.run(request, new TypedAsyncHttpResponseHandler<TournamentsGetResponse>(
				new TypeToken<APIResponse<TournamentsGetResponse>>() {}) {			
			@Override
			public void onSuccess(APIResponse<TournamentsGetResponse> content) {
				final TournamentsGetResponse response = content.getData();
				if (response != null) {
					// The whole list is replaced by the server items; a null data payload leaves
					// the old list in place.
					tournamentList = response.getItems();

                    // async load the promo for each tournament.
                    for (final TournamentDto tournamentDto : tournamentList) {
                        // Each tournament's promo is fetched by its promo id, and the result here
                        // is only logged; runPromoForTournament requests it again when a promo is
                        // run.
                        PromoController.getPromo(tournamentDto.getPromoId(), new PromoController.PromoGetListener() {
                            @Override
                            public void onPromoLoaded(@NotNull PromoMessage promo) {
                                GameContext.getInstance().log().d(TAG, String.format("loaded promo with PromoId: %d", promo.getPromoId()));
                            }

                            @Override
                            public void onPromoFailed() {
                                GameContext.getInstance().log().e(TAG, String.format("failed to load promo with PromoId: %d", tournamentDto.getPromoId()));
                            }
                        });
                    }
				}
			}
		});
		
		// tournament History List
		getTournamentHistory(new TournamentHistoryListener() {
			@Override
			public void onReceive(List<TournamentHistoryDto> tournaments) {
				// Runs independently of the tournament list request, so the two lists may be
				// updated in either order.
				tournamentHistoryList = tournaments;
			}
		});
	}

	public void showTournamentConfirmationDialog(final Activity activity,
			final Enums.StartContext startContext, final TournamentDto tournamentDto,
			final TournamentListener tournamentListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(activity
				.getString(R.string.tournament_confirmation_title));
		// The prize and the entry cost are each followed by the currency name for that same
		// amount, filling the four format arguments of the message.
		builder.setMessage(activity.getString(
				R.string.tournament_confirmation_message,
				tournamentDto.getGrandPrize(),
				Config.CURRENCY.getName(tournamentDto.getGrandPrize()),
				tournamentDto.getMyEntryCost(),
				Config.CURRENCY.getName(tournamentDto.getMyEntryCost())));
		builder.setPositiveButton(activity.getString(R.string.play),
				new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SpinnerHelper.showSpinner(activity);
                        Params params = new Params().put("price",
                                tournamentDto.getMyEntryCost());
                        Application.getAnalytics().log(Analytics.TOURNAMENT_enterconfirm_accept, params);
                        // The game is created for whatever getCurrentTournament returns at click
                        // time; tournamentDto only feeds the dialog text and the analytics.
                        startTournamentGame(startContext, tournamentListener);

                    }
                });
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only logs analytics; the dialog is dismissed by the button itself.
				Params params = new Params().put("price", tournamentDto.getMyEntryCost());
				Application.getAnalytics().log(Analytics.TOURNAMENT_enterconfirm_cancel, params);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

    public void enterTournament(final Activity activity, final Enums.StartContext startContext) {

        TournamentDto currentTournament = getCurrentTournament();
        // no tournament! show a dialog!
        if (currentTournament == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.tournament_unavailable_title)
                    .setMessage(R.string.tournament_unavailable_message);
            builder.show();

            // free tournament! literally zero currency needed
        } else if (currentTournament.hasFreeEntry()) {
            // Free entry skips the confirmation dialog and starts the game at once.
            SpinnerHelper.showSpinner(activity);
            startTournamentGame(startContext,
                            new TournamentListener() {

                                @Override
                                public void onTournamentGameCreated(String gameId) {
                                    activity.startActivity(TournamentController.this
                                            .getIntentsBuilder(
                                                    gameId)
                                            .toIntent());
                                }

                            });

            // not free! they will get a confirm dialog.
        } else {
            // This is the balance left after paying. With 30 in inventory and an entry cost of 50,
            // currencyLeft is -20, so the store prompt below says 20 more are needed.
            int currencyLeft = InventoryManager.getInstance().getQuantity(Config.CURRENCY.getCommodityId())
                    - currentTournament.getMyEntryCost();
            // enough currency! they will get confirm dialog.
            if (currencyLeft >= 0) {
                showTournamentConfirmationDialog(
                                activity, startContext,
                                currentTournament,
                                new TournamentListener() {

                                    @Override
                                    public void onTournamentGameCreated(String gameId) {
                                        activity.startActivity(TournamentController.this
                                                .getIntentsBuilder(gameId).toIntent());
                                    }
                                });
                // not enough currency! offer the store.
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getString(R.string.tournament_insufficient_currency,
                        (currencyLeft * -1), Config.CURRENCY.getName(100)));
                builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intents.Builder intent = new Intents.Builder("store.VIEW");
                        activity.startActivity(intent.toIntent());
                    }
                });

                builder.setNegativeButton(R.string.general_maybe_later, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        }
    }
	
	/**
	 * Same navigation as the listeners in enterTournament, but started through the fragment.
	 */
	public TournamentListener getNavigatingListener(final BaseFragment fragment) {
	    return new TournamentListener() {
            
            @Override
            public void onTournamentGameCreated(String gameId) {
                fragment.startActivity(TournamentController.this.getIntentsBuilder(gameId).toIntent(), true);
            }
        };
	}
	
	public Intents.Builder getIntentsBuilder(String gameId) {
		// Each listener in this class that opens a created tournament game uses this intent, which
		// carries the game id and a flag marking it as a tournament game.
		Intents.Builder intent = new Intents.Builder("game.VIEW");
		intent.add("game.id", gameId);
		intent.add("game.isTournament", true);
		return intent;
	}

	public void getTournamentHistory(final TournamentHistoryListener listener) {
		final TournamentHistoryGetRequest request = new TournamentHistoryGetRequest();
		APIAsyncClient.run(request.toAPIRequest(),
				new TypedAsyncHttpResponseHandler<TournamentHistoryGetResponse>(
						new TypeToken<APIResponse<TournamentHistoryGetResponse>>() {}) {
					@Override
					public void onSuccess(
							APIResponse<TournamentHistoryGetResponse> content) {
						// If content or its data is null the listener is never called, so callers
						// are not guaranteed a callback on every success.
						if (content != null) {
							TournamentHistoryGetResponse response = content
									.getData();
							if (response != null) {
								listener.onReceive(response.getHistory());
							}
						}
					}

					@Override
					public void onFailure(
							Throwable error,
							com.renvifen.core.api.APIResponse<TournamentHistoryGetResponse> errorResponse) {
						// Failure becomes an empty history rather than an error, so
						// populateFromServer clears the cached history in that case.
						listener.onReceive(new ArrayList<TournamentHistoryDto>());
					};
				});
	}

	public void getTournamentLeaderboardGlobal(final TournamentDto tournament,
			Long start, Long end, final LeaderboardsListener listener) {
		LeaderboardsGlobalGetRequest request = new LeaderboardsGlobalGetRequest(
				tournament.getId(), start, end);
		APIAsyncClient.run(request.toAPIRequest(),
				new TypedAsyncHttpResponseHandler<LeaderboardsGetResponse>(
						new TypeToken<APIResponse<LeaderboardsGetResponse>>() {}) {
					@Override
					public void onSuccess(
							APIResponse<LeaderboardsGetResponse> content) {
						// Unlike getTournamentHistory there is no null check and no failure
						// override; the listener receives whatever data the response holds.
						listener.onReceive(content.getData());
					}
				});
	}

	public void getTournamentLeaderboardBuddies(final TournamentDto tournament,
			final LeaderboardsListener listener) {
		LeaderboardsBuddiesGetRequest request = new LeaderboardsBuddiesGetRequest(
				tournament.getId());
		APIAsyncClient.run(request.toAPIRequest(),
				new TypedAsyncHttpResponseHandler<LeaderboardsGetResponse>(
						new TypeToken<APIResponse<LeaderboardsGetResponse>>() {}) {
					@Override
					public void onSuccess(
							APIResponse<LeaderboardsGetResponse> content) {
						// Same handling as the global leaderboard, but the request carries only
						// the tournament id and no start or end range.
						listener.onReceive(content.getData());
					}
				});
	}

    /**
     * Private method for starting a tournament game
     * @param startContext tournament containing context
     * @param tournamentListener tournament listener
     *
     */
	private void startTournamentGame(final Enums.StartContext startContext, final TournamentListener tournamentListener) {
		// Re-reads the current tournament instead of taking one as a parameter. If there is none,
		// the spinner shown by the caller is hidden and no game is created.
		final TournamentDto tournamentDto = getCurrentTournament();
		if (tournamentDto == null) {
			SpinnerHelper.hideSpinner();
			return;
		}
		CreateGameDataSource.createTournamentGame(tournamentDto.getId(),
				startContext, tournamentDto.getMyEntryCost(),
				new CreateGameDataSource.GameCreateListener() {
					// Only onGameCreated is acted on; the user-not-found, duplicate and
					// waiting-for-opponent outcomes are ignored here.
					@Override
					public void onUserNotFound() {
					}

					@Override
					public void onDuplicate() {
					}
					
					@Override
					public void onGameCreated(final String gameId) {
						tournamentListener.onTournamentGameCreated(gameId);
					}
					
					@Override
					public void onWaitingForOpponent() {
					}
				});
		InventoryLineItem item = InventoryManager.getInstance().getCommodity(Config.CURRENCY.getCommodityId());
		// A missing currency line counts as a balance of zero for analytics.
		int currency = item == null ? 0 : item.getQuantity();

		Params params = new Params()
				.put("price", tournamentDto.getMyEntryCost())
				.put("start context", startContext.getValue())
				.put("tournament_id", tournamentDto.getId())
				.put("type", tournamentDto.getType().getValue())
				.put("roll_balance", currency);
		// Logged whether or not onGameCreated is ever called.
		Application.getAnalytics().log(Analytics.MIXPANEL_TournamentGameStart, params);
	}

    public void getRemoteTournamentById(String tournamentId, final TournamentGetListener listener) {
        TournamentGetRequest request = new TournamentGetRequest(tournamentId);
        APIAsyncClient.run(request.toAPIRequest(),
                new TypedAsyncHttpResponseHandler<TournamentDto>(
                        new TypeToken<APIResponse<TournamentDto>>() {}) {
                    @Override
                    public void onSuccess(APIResponse<TournamentDto> content) {
                        listener.onReceive(content.getData());
                    }

                    @Override
                    public void onFailure(Throwable error,
                                          com.renvifen.core.api.APIResponse<TournamentDto> errorResponse) {
                        // Failure reaches the listener as null, so TournamentGetListener
                        // implementations must handle a null tournament.
                        listener.onReceive(null);
                    };
                });

    }


    /**
     * Get tournament by tournament id
     *
     * @param tournamentId tournament id
     * @return tournament with id
     */
	public TournamentDto getTournamentById(final String tournamentId) {
		// Searches the active list first, then the history, so an id present in both returns the
		// active copy.
		for (TournamentDto tournamentDto : tournamentList) {
			if (tournamentDto.getId().equals(tournamentId)) {
				return tournamentDto;
			}
		}

		for (TournamentHistoryDto tournamentHistoryDto : tournamentHistoryList) {
			if (tournamentHistoryDto.getTournament().getId().equals(tournamentId)) {
				return tournamentHistoryDto.getTournament();
			}
		}

        return null;
	}

	public void invite(final String tournamentId, final List<Long> userIds, int leaderboardFriendCount) {
		// Analytics is logged before the request is sent, and the plain handler does nothing with
		// the response.
		Application.getAnalytics().log(Analytics.TOURNAMENT_invite_tournamentfriend,
				new Params().put("NumberOfLeaderboardFriends", leaderboardFriendCount));

		final TournamentInvitePostRequest request = new TournamentInvitePostRequest(userIds, tournamentId);
		APIAsyncClient.run(request.toAPIRequest(), new AsyncHttpResponseHandler());
	}

    public void runPromoForTournamentWithId(final Activity activity, @NotNull String tournamentId) {
        TournamentDto tournamentDto = getTournamentById(tournamentId);
        if (tournamentDto == null) {
            // An unknown id is only logged, and no promo runs.
            GameContext.getInstance().log().e(TAG, String.format("no tournament with tournamentId %s", tournamentId));
        } else {
            runPromoForTournament(activity, tournamentDto);
        }
    }

    protected void runPromoForTournament(final Activity activity, @NotNull TournamentDto tournamentDto) {
        final int promoId = tournamentDto.getPromoId();
        PromoController.getPromo(promoId, new PromoController.PromoGetListener() {
            @Override
            public void onPromoLoaded(@NotNull final PromoMessage promo) {

                // do the promo creation on the ui thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // iterate over the steps, setting the handler and running
                        List<PromoStep> promoSteps = promo.getSteps();
                        try {
                            // Each step gets its completion handler before it runs. An
                            // ExceptionPromo from runStep leaves the loop, so the remaining steps
                            // are skipped.
                            for (PromoStep promoStep : promoSteps) {
                                promoStep.setStepCompleteHandler(new PromoStepCompleteHandler() {
                                @Override
                                public void stepComplete(Activity activity) {

                                }

                                @Override
                                public void stepComplete(Activity activity, String responseKey) {
                                    // Every response whose key matches runs, not just the first.
                                    // An ExceptionPromo from one of them is swallowed, and the
                                    // next matching response still runs.
                                    List<PromoResponseAction> responses = promo.getResponses();
                                    for (PromoResponseAction response : responses) {
                                        if (response.getResponseKey().equals(responseKey)) {
                                            try {
                                                response.run(activity);
                                            } catch (ExceptionPromo exceptionPromo) {
                                                // nothing to do.
                                            }
                                        }
                                    }
                                }
                                });
                            promo.runStep(promoStep, activity);
                            }
                        } catch (ExceptionPromo exceptionPromo) {
                        }
                    }
                });
            }

            @Override
            public void onPromoFailed() {
            }
        });
    }

    /**
     * On failure it receives an empty list; after a success whose content or data is null it is
     * not called at all.
     */
    public interface TournamentHistoryListener {
		public void onReceive(List<TournamentHistoryDto> tournaments);
	}

	public interface TournamentGetListener {
		public void onReceive(TournamentDto tournament);
	}

	public interface LeaderboardsListener {
		public void onReceive(LeaderboardsGetResponse leaderboardsGetResponse);
	}
}
