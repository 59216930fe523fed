/*
 * Wraps one tournament, identified by id, around a TournamentDto that is read from app storage at
 * construction and fetched from the server by update when it is missing or not yet finalized.
 * Entry runs from enterTournament through canEnterTournament, which picks one of three handler
 * callbacks from the DTO's state. The paid path may add an inventory check and a confirmation
 * dialog before startTournamentGame creates the game, deducts the entry cost locally and opens the
 * game view. Leaderboard fetches load the DTO first if it is absent and share one response handler
 * that formats entries and derives the rank range. The class also acts as a GameListEntry with
 * fixed answers.
 */
package com.renvifen.core.tournaments.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.DefaultHttpResponseHandler;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.home.gamelist.GameListEntry;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.purchasing.monetization.StoreFront;
import com.renvifen.core.tournaments.TournamentListener;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.datasource.api.LeaderboardsGetRequest;
import com.renvifen.core.tournaments.datasource.api.LeaderboardsGetResponse;
import com.renvifen.core.tournaments.datasource.api.TournamentGetRequest;
import com.renvifen.core.tournaments.datasource.api.TournamentInvitePostRequest;
import com.renvifen.core.tournaments.interfaces.CanEnterTournamentHandler;
import com.renvifen.core.tournaments.interfaces.TournamentGetListener;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

//Controller for a single tournament, identified by its id
public class TournamentController implements GameListEntry {
    /**
     * Key used to read the cached DTO from storage at construction and to request the tournament
     * from the server in update.
     */
    private String tournamentId;
    /**
     * May stay null until an update succeeds; the entry and leaderboard methods each check for
     * null before using it.
     */
    private TournamentDto dto;
    /**
     * Records when this controller object was built, not when the tournament began; getCreatedDate
     * returns it.
     */
    private final Date createdDate = new Date();

    /**
     * With no cached DTO, an update is started with no listener, so dto stays null until the
     * server answers and setDto runs; without credentials update returns at once and dto stays
     * null.
     */
    public TournamentController(String tournamentId) {
        this.tournamentId = tournamentId;
        this.dto = Application.getStorage().get(tournamentId, TournamentDto.class);

        if (this.dto == null) {
            this.update(null);
        }
    }

    /**
     * Builds a handler for the three entry cases; in the paid case useCostOverride skips both the
     * inventory check and the confirmation dialog, and the flag is also passed on to game
     * creation.
     */
    public void enterTournament(final Activity activity, final Enums.StartContext startContext, final boolean useCostOverride) {
        final TournamentDto currentTournament = getDto();
        CanEnterTournamentHandler canEnterTournamentHandler = new CanEnterTournamentHandler() {
            @Override
            public void onNoTournamentAvailable() {
                AlertDialog.Builder alert = new AlertDialogBuilder(activity);
                alert.setTitle(R.string.dialog_tournament_unavailable_title)
                     .setMessage(R.string.dialog_tournament_unavailable_message);
                alert.show();
            }

            @Override
            public void onTournamentFree() {
                // The spinner is shown before starting; startTournamentGame hides it on success,
                // on failure and when the DTO is null.
                SpinnerHelper.showSpinner(activity);
                TournamentController.this.startTournamentGame(startContext, new TournamentListener() {
                    @Override
                    public void onTournamentGameCreated(String gameId) {
                        activity.startActivity(getIntentsBuilder(gameId).toIntent());
                    }
                }, useCostOverride);
            }

            @Override
            public void onTournamentAvailableAndNotFree(List<TournamentCommodity> grandPrize) {
                // With the override the game is started straight away, with no dialog and no spend
                // check.
                if (useCostOverride){
                    SpinnerHelper.showSpinner(activity);
                    TournamentController.this.startTournamentGame(startContext, new TournamentListener() {
                        @Override
                        public void onTournamentGameCreated(String gameId) {
                            activity.startActivity(getIntentsBuilder(gameId).toIntent());
                        }
                    }, useCostOverride);
                } else {
                    // A paid tournament with no entry cost for this user goes straight to the
                    // confirmation dialog without consulting inventory.
                    TournamentCommodity myEntryCost = currentTournament.getMyEntryCost();
                    if (null == myEntryCost)
                    {
                        showTournamentConfirmationDialog(
                                activity,
                                startContext,
                                currentTournament,
                                new TournamentListener() {
                                    @Override
                                    public void onTournamentGameCreated(String gameId) {
                                        activity.startActivity(getIntentsBuilder(gameId).toIntent());
                                    }
                                });
                    } else {
                        // The confirmation dialog is reached only through onCommodityAvailable; no
                        // other outcome of this call continues the entry from here.
                        InventoryManager.spendCommodityIfAvailable(
                                myEntryCost.getCommodityKey(),
                                myEntryCost.getQuantity(),
                                activity,
                                Enums.IapContext.TOURNAMENT,
                                Enums.InsufficientCurrencyContext.TOURNAMENT,
                                StoreFront.TournamentsEnterStorefront,
                                new InventoryManager.SpendListener() {
                                    @Override
                                    public void onCommodityAvailable(CommodityKey commodityKey, int cost) {
                                        showTournamentConfirmationDialog(activity, startContext, currentTournament, new TournamentListener() {
                                            @Override
                                            public void onTournamentGameCreated(String gameId) {
                                                activity.startActivity(getIntentsBuilder(gameId).toIntent());
                                            }
                                        });
                                    }
                                }
                        );
                    }
                }

            }
        };
        // Runs the shared availability check, which calls exactly one method of the handler built
        // above.
        enterTournament(activity, canEnterTournamentHandler);
    }

    /**
     * Public overload that lets a caller supply its own handler for the three entry cases.
     */
    public void enterTournament(final Activity activity,
                                CanEnterTournamentHandler canEnterTournamentHandler) {
        canEnterTournament(activity, canEnterTournamentHandler);

    }

    /**
     * Decides synchronously from the current DTO: null or not enterable gives
     * onNoTournamentAvailable, free entry gives onTournamentFree, otherwise
     * onTournamentAvailableAndNotFree with the grand prizes. For example, an enterable DTO without
     * free entry reaches the third callback.
     */
    private void canEnterTournament(Activity activity,
                                    CanEnterTournamentHandler canEnterTournamentHandler) {
        final TournamentDto currentTournament = getDto();
        if (currentTournament == null || !currentTournament.isEnterable()) {
            canEnterTournamentHandler.onNoTournamentAvailable();
        } else {
            if (currentTournament.hasFreeEntry()) {
                canEnterTournamentHandler.onTournamentFree();
            } else {
                canEnterTournamentHandler.onTournamentAvailableAndNotFree(currentTournament.getGrandPrizes());
            }
        }
    }

    private void startTournamentGame(final Enums.StartContext startContext, final TournamentListener tournamentListener, final boolean useCostOverride) {
        final TournamentDto tournamentDto = getDto();
        if (tournamentDto == null) {
            // Callers show the spinner before calling, so it must be hidden here too, or it would
            // stay up when there is no DTO.
            SpinnerHelper.hideSpinner();
            return;
        }
        final TournamentCommodity myEntryCost = tournamentDto.getMyEntryCost();
        // Without an entry cost the game is requested with quantity 0 and a null commodity key.
        final int quantity = myEntryCost == null ? 0 : myEntryCost.getQuantity();
        final CommodityKey commodity = myEntryCost == null ? null : myEntryCost.getKey();
        GameManager.createTournamentGame(tournamentDto.getId(), quantity, commodity, useCostOverride, startContext, new LoadGameListener() {
            @Override
            public void onGame(String gameId) {
                SpinnerHelper.hideSpinner();
                // Reads the cost from the DTO captured at the start; a cost of quantity 3 adjusts
                // the local inventory by -3, after which InventoryManager.update runs.
                final TournamentCommodity myEntryCost = tournamentDto.getMyEntryCost();
                if (myEntryCost != null) {
                    InventoryManager.adjust(myEntryCost.getKey(), myEntryCost.getCommodityCategoryKey(), -1 * myEntryCost.getQuantity());
                    InventoryManager.update();
                }
                // The listener that opens the game runs only after the inventory adjustment and
                // Tournaments.update, and the analytics event is logged last.
                Tournaments.update(true);
                tournamentListener.onTournamentGameCreated(gameId);
                Application.getAnalytics().log(new DiceEvents.TournamentEnter(tournamentDto, startContext));
            }

            @Override
            public void onFailure(FailureReason failureReason) {
                SpinnerHelper.hideSpinner();
                // On failure the listener is not called, so no game screen opens; the user sees
                // only the toast.
                SafeToast.show(R.string.error_tournament_could_not_enter, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * The intent carries the game id and always marks the game as single player.
     */
    private Intents.Builder getIntentsBuilder(String gameId) {
        Intents.Builder builder = new Intents.Builder("game.VIEW");
        builder.add("game.id", gameId);
        builder.add("game.isSinglePlayer", true);
        return builder;
    }

    //show dialog before actually starting the tournament
    public void showTournamentConfirmationDialog(final Activity activity, final Enums.StartContext startContext, final TournamentDto tournamentDto, final TournamentListener tournamentListener) {
        // The message fills the prize and cost placeholders from the DTO passed in, but a positive
        // click starts the game from the controller's own DTO through getDto, with useCostOverride
        // false, after dismissing the dialog and showing the spinner.
        new PopupDialogBuilder(activity)
                .withTitle(R.string.dialog_tournament_confirmation_title)
                .withMessageLine1(Res.phrase(R.string.dialog_tournament_confirmation_message)
                                     .put("prize", tournamentDto.getPrizeDescription())
                                     .put("cost", tournamentDto.getCostString())
                                     .format())
                .withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SpinnerHelper.showSpinner(activity);
                        startTournamentGame(startContext, tournamentListener, false);
                    }
                }).show();
    }

    /**
     * May return null when nothing was cached and no update has succeeded yet.
     */
    public TournamentDto getDto() {
        return dto;
    }

    /**
     * start and end are passed unchanged into the request. When the DTO is absent it is loaded
     * first; if update returns early for lack of credentials, neither listener is called back.
     */
    public void fetchLeaderboardEntries(final LeaderboardType type, final long start, final long end, final LeaderboardListener leaderboardListener, final LeaderboardListener inviteListener) {
        if (dto != null) {
            LeaderboardsGetRequest request = new LeaderboardsGetRequest(getLeaderboardId(dto, type), start, end, type);
            APIAsyncClient.run(request, getResponseHandler(leaderboardListener, inviteListener));
        } else {
            update(new TournamentGetListener() {
                @Override
                public void onReceive(TournamentDto tournament) {
                    // Reads the field dto rather than the callback argument; setDto has already
                    // assigned it before onReceive runs.
                    LeaderboardsGetRequest request = new LeaderboardsGetRequest(getLeaderboardId(dto, type), start, end, type);
                    APIAsyncClient.run(request, getResponseHandler(leaderboardListener, inviteListener));
                }

                @Override
                public void onFailure() {
                    // Only the leaderboard listener is told of the failure; the invite listener
                    // gets no call.
                    leaderboardListener.onFailure();
                }
            });
        }
    }

    /**
     * BUDDY selects the buddies leaderboard id; every other type uses the main leaderboard id.
     */
    private static String getLeaderboardId(TournamentDto dto, LeaderboardType type) {
        return type == LeaderboardType.BUDDY ? dto.getBuddiesLeaderboardId() : dto.getLeaderboardId();
    }

    /**
     * Shared by both fetch methods; inviteListener may be null, in which case the invite list in
     * the response is ignored.
     */
    private TypedAsyncHttpResponseHandler<LeaderboardsGetResponse> getResponseHandler(final LeaderboardListener leaderboardListener, final LeaderboardListener inviteListener) {
        return new TypedAsyncHttpResponseHandler<LeaderboardsGetResponse>(new TypeToken<APIResponse<LeaderboardsGetResponse>>() {
        }) {
            @Override
            public void onSuccess(int status, APIResponse<LeaderboardsGetResponse> content) {
                // A response with no data is routed to onFailure, so the leaderboard listener gets
                // onFailure.
                if (content.getData() == null) {
                    onFailure(content);
                    return;
                }
                List<LeaderboardEntry> entries = content.getData().getLeaderboard();
                for (LeaderboardEntry entry : entries) {
                    // Each entry is processed with the shared grouping formatter before being
                    // handed on.
                    entry.process(getFormatter());
                }
                // The range is -1 to -1 for an empty page; otherwise it is the ranks of the first
                // and last entries as returned, e.g. entries ranked 11 through 20 give start 11
                // and end 20.
                long start = -1;
                long end = -1;
                if (!entries.isEmpty()) {
                    start = entries.get(0).getRank();
                    end = entries.get(entries.size() - 1).getRank();
                }
                leaderboardListener.onSuccess(entries, start, end, content.getData().getTotalEntries());
                // Invites are sorted by LeaderboardEntry's natural order, then formatted, and
                // passed on with -1 for start, end and total; a missing invite list reports
                // failure to the invite listener only.
                if (inviteListener != null) {
                    List<LeaderboardEntry> invites = content.getData().getInviteList();
                    if (invites != null) {
                        Collections.sort(invites);
                        for (LeaderboardEntry entry : invites) {
                            entry.process(getFormatter());
                        }
                        inviteListener.onSuccess(invites, -1, -1, -1);
                    } else {
                        inviteListener.onFailure();
                    }
                }
            }

            // Both API failures and errors notify only the leaderboard listener, never the invite
            // listener.
            @Override
            public void onFailure(APIResponse<LeaderboardsGetResponse> content) {
                leaderboardListener.onFailure();
            }

            @Override
            public void onError(Throwable error) {
                leaderboardListener.onFailure();
            }
        };
    }

    /**
     * Static, so one formatter is shared by every controller; it is created on first use by
     * getFormatter.
     */
    private static DecimalFormat formatter;

    /**
     * Uses a default DecimalFormat with grouping turned on, so large scores are shown with group
     * separators.
     */
    private static DecimalFormat getFormatter() {
        if (formatter == null) {
            formatter = new DecimalFormat();
            formatter.setGroupingUsed(true);
        }
        return formatter;
    }

    /**
     * BUDDY boards fail at once; other types request the main leaderboard around the current
     * user's id, with no invite listener and no explicit range.
     */
    public void fetchNearbyLeaderboardEntries(final LeaderboardType type, final LeaderboardListener aroundUserListener) {
        if (type == LeaderboardType.BUDDY) {
            aroundUserListener.onFailure();
        } else {
            if (dto != null) {
                LeaderboardsGetRequest request = new LeaderboardsGetRequest(dto.getLeaderboardId(), Preferences.getInstance().getUserId(), type);
                APIAsyncClient.run(request, getResponseHandler(aroundUserListener, null));
            } else {
                update(new TournamentGetListener() {
                    @Override
                    public void onReceive(TournamentDto tournament) {
                        // As in fetchLeaderboardEntries, the field dto set by setDto is used
                        // rather than the callback argument.
                        LeaderboardsGetRequest request = new LeaderboardsGetRequest(dto.getLeaderboardId(), Preferences.getInstance().getUserId(), type);
                        APIAsyncClient.run(request, getResponseHandler(aroundUserListener, null));
                    }

                    @Override
                    public void onFailure() {
                        aroundUserListener.onFailure();
                    }
                });
            }
        }
    }

    /**
     * dto must be non-null, since its id is read; it is kept in memory and written to storage
     * under that id so the constructor can find it later.
     */
    public void setDto(TournamentDto dto) {
        this.dto = dto;
        Application.getStorage().put(dto.getId(), dto);
        Timber.d("Wizzy Tournament saved: %s", dto.getId());
    }

    /**
     * Without credentials this returns without calling the listener. A cached, finalized DTO is
     * handed back with no network call; otherwise the tournament is fetched by id.
     */
    public void update(final TournamentGetListener listener) {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping tournament update without credentials");
            return;
        }

        final TournamentDto dto = getDto();
        if (dto != null && dto.isFinalized()) {
            if (listener != null) {
                listener.onReceive(dto);
            }
        } else {
            TournamentGetRequest request = new TournamentGetRequest(tournamentId);
            APIAsyncClient.run(request.toAPIRequest(), new TypedAsyncHttpResponseHandler<TournamentDto>(new TypeToken<APIResponse<TournamentDto>>() {
            }) {
                @Override
                public void onSuccess(int status, APIResponse<TournamentDto> content) {
                    // A response with no data counts as failure; otherwise the DTO is stamped with
                    // the current time, stored through setDto and then passed to the listener.
                    final TournamentDto newDto = content.getData();
                    if (null == newDto) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    } else {
                        newDto.setLastUpdated(new Date());
                        setDto(newDto);
                        if (listener != null) {
                            listener.onReceive(content.getData());
                        }
                    }
                }

                @Override
                public void onFailure(APIResponse<TournamentDto> content) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            });
        }
    }

    /**
     * Sends the user ids with this tournament's id; the response goes to the default handler and
     * nothing is reported back to the caller.
     */
    public void invite(List<Long> userIds) {
        TournamentInvitePostRequest request = new TournamentInvitePostRequest(userIds, tournamentId);
        APIAsyncClient.run(request, DefaultHttpResponseHandler.INSTANCE);
    }

    /**
     * As a game-list entry the tournament is never over, never the other player's turn, has no
     * last-move date and never has an unclaimed reward.
     */
    @Override
    public boolean isGameOver() {
        return false;
    }

    @Override
    public boolean isTheirTurn() {
        return false;
    }

    @Override
    public Date getLastMoveDate() {
        return null;
    }

    /**
     * Returns the construction time of this controller, so the value changes whenever a new
     * controller is built for the same tournament.
     */
    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    @Override
    public EntryType getEntryType() {
        return EntryType.Tournament;
    }

    @Override
    public boolean isCompletedWithUnclaimedReward() {
        return false;
    }
}
