/*
 * Keeps the lobby's special events, tournament history and unclaimed rewards cached in Application
 * storage and lets the player claim rewards. getInstance creates the single instance and, when
 * credentials exist, starts all fetches at most once per 15-minute window; a completed login
 * clears the timestamp so the next call fetches again. Each fetch callback writes its response to
 * storage and posts an event-bus event, so screens re-read through the getters. Claims mark the
 * reward id in flight, apply the prizes to inventory on success, and drop the reward from the
 * cached list.
 */
package com.renvifen.core.lobby.manager;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.core.LoginService;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.batching.BatchedRequest;
import com.renvifen.core.api.batching.BatchedRequestDto;
import com.renvifen.core.api.batching.BatchedResponseDto;
import com.renvifen.core.api.batching.BatchedResponseElement;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.community.CommunityEventManager;
import com.renvifen.core.content.Content;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.lobby.api.ClaimRewardPostRequest;
import com.renvifen.core.lobby.api.EventsGetRequest;
import com.renvifen.core.lobby.api.EventsGetResponse;
import com.renvifen.core.lobby.api.UnclaimedRewardsGetRequest;
import com.renvifen.core.lobby.api.UnclaimedRewardsGetResponse;
import com.renvifen.core.lobby.models.Event;
import com.renvifen.core.lobby.models.Marquee;
import com.renvifen.core.lobby.models.MarqueeCategory;
import com.renvifen.core.lobby.models.UnclaimedReward;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.sitandgo.api.models.SitAndGoPlayerModel;
import com.renvifen.core.sitandgo.api.models.SngPlayerEntriesGetResponse;
import com.renvifen.core.tournaments.datasource.TournamentHistoryDto;
import com.renvifen.core.tournaments.datasource.api.TournamentHistoryGetRequest;
import com.renvifen.core.tournaments.datasource.api.TournamentHistoryGetResponse;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.dice.analytics.LeanPlumEvents;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SpecialEventManager
{
  /**
   * Storage keys, one per cached response type; the private setCachedEventResponse overloads and
   * the public getters must use the same key for each type.
   */
  private final static String EVENTS_RESPONSE_TAG = SpecialEventManager.class.getCanonicalName() + ".events_response";
  public final static String REWARDS_RESPONSE_TAG = SpecialEventManager.class.getCanonicalName() + ".standings_response";
  private final static String TOURNAMENT_HISTORY_RESPONSE_TAG = SpecialEventManager.class.getCanonicalName() + ".tournament_history_response";
  /**
   * 900,000 ms; getInstance refetches only once more than this has passed since lastFetched.
   */
  private final static long FETCH_INTERVAL = TimeUnit.MINUTES.toMillis(15L);

  /**
   * Posted alone when only in-flight state changes (a claim starting or failing), so the cached
   * reward list is unchanged.
   */
  public static class ClaimableStateUpdatedEvent
  {
  }

  /**
   * Posted when the cached reward list itself was replaced or shrank; being a subclass, each
   * instance is also a ClaimableStateUpdatedEvent.
   */
  public static class ClaimablesUpdatedEvent extends ClaimableStateUpdatedEvent
  {
  }

  public static class EventsUpdatedEvent
  {
  }

  public static class TournamentHistoryUpdatedEvent
  {
  }


  private static SpecialEventManager instance;
  /**
   * Null until the first fetch and again after each login; otherwise the time the last set of
   * fetches was started.
   */
  private Date lastFetched;

  private SpecialEventManager()
  {
    // Registering lets onEvent hear of each completed login.
    Application.getEventBus().register(this);
  }

  /**
   * A login (of another user, or after the stored data was wiped) makes the next getInstance call
   * fetch again, as the first call after sign-in does.
   */
  public void onEvent(LoginService.LoginCompleteEvent event)
  {
    lastFetched = null;
  }

  /**
   * Reward id to TRUE while its claim request is outstanding; every outcome of the claim removes
   * the entry, and a missing entry reads as not in flight.
   */
  private Map<String, Boolean> inFlight = new HashMap<String, Boolean>();

  /**
   * Not synchronized, so it assumes calls from a single thread. Without stored credentials it
   * returns the instance and fetches nothing, and lastFetched stays unchanged.
   */
  public static SpecialEventManager getInstance()
  {
    if (instance == null)
    {
      instance = new SpecialEventManager();
    }

    if (Preferences.haveCredentials())
    {
      // Strict comparison: with lastFetched at t, a call at exactly t + 900,000 ms does not
      // refetch, while one at t + 900,001 does.
      if (instance.lastFetched == null || instance.lastFetched.getTime() +  FETCH_INTERVAL < System.currentTimeMillis())
      {
        instance.fetchEvents();
        instance.fetchHistory();
        instance.fetchRewards();
        SitAndGoManager.getInstance().acquirePlayerEntries(null, true, null);
        // Stamped when the requests start, not when they finish, so a failed fetch is not repeated
        // until the interval passes or a login resets the field.
        instance.lastFetched = new Date();
      }
    }

    return instance;
  }

  private void fetchEvents()
  {
    final EventsGetResponse cachedResponse = getCachedEventResponse();
    // Sends the cached version when there is one, so the server can tell what the client already
    // holds.
    final EventsGetRequest request = cachedResponse == null ? new EventsGetRequest() : new EventsGetRequest(cachedResponse.getVersion());

    APIAsyncClient.run(request.toAPIRequest(), new TypedAsyncHttpResponseHandler<EventsGetResponse>(new TypeToken<APIResponse<EventsGetResponse>>() { })
    {
      @Override
      public void onSuccess(int statusCode, APIResponse<EventsGetResponse> content)
      {
        // Storage is rewritten and listeners notified only on a first load or a changed version;
        // an equal version leaves the cache and the UI untouched.
        if (cachedResponse == null || !content.getData().getVersion().equals(cachedResponse.getVersion()))
        {
          setCachedEventResponse(content.getData());
          Application.getEventBus().post(new EventsUpdatedEvent());
        }
      }

      @Override
      public void onFailure(APIResponse<EventsGetResponse> apiResponse)
      {
        // Silent Failure :)
      }

      @Override
      public void onError(Throwable error)
      {
        // Silent Error :)
      }
    });
  }

  /**
   * Unlike the other fetches this sends no version and always overwrites the cache and posts
   * TournamentHistoryUpdatedEvent on success; failures leave the old cache in place.
   */
  private void fetchHistory() {
    TournamentHistoryGetRequest request = new TournamentHistoryGetRequest();

    APIAsyncClient.run(request.toAPIRequest(), new TypedAsyncHttpResponseHandler<TournamentHistoryGetResponse>(new TypeToken<APIResponse<TournamentHistoryGetResponse>>() { })
    {
      @Override
      public void onSuccess(int statusCode, APIResponse<TournamentHistoryGetResponse> content)
      {
        setCachedEventResponse(content.getData());
        Application.getEventBus().post(new TournamentHistoryUpdatedEvent());
      }

      @Override
      public void onFailure(APIResponse<TournamentHistoryGetResponse> apiResponse)
      {

      }

      @Override
      public void onError(Throwable error)
      {

      }
    });
  }

  private void fetchRewards()
  {
    fetchRewards(null);
  }

  public interface RewardFetchListener {
    void onSuccess();
  }
  /**
   * The listener runs only in the branch where the cache was replaced, so an unchanged version or
   * a failed request never calls it.
   */
  private void fetchRewards(final RewardFetchListener listener)
  {
    final UnclaimedRewardsGetResponse cachedResponse = getCachedRewardsResponse();
    final UnclaimedRewardsGetRequest request = cachedResponse == null ? new UnclaimedRewardsGetRequest() : new UnclaimedRewardsGetRequest(cachedResponse.getVersion());

    APIAsyncClient.run(request.toAPIRequest(), new TypedAsyncHttpResponseHandler<UnclaimedRewardsGetResponse>(new TypeToken<APIResponse<UnclaimedRewardsGetResponse>>() { })
    {
      @Override
      public void onSuccess(int statusCode, APIResponse<UnclaimedRewardsGetResponse> content)
      {
        if (cachedResponse == null || !content.getData().getVersion().equals(cachedResponse.getVersion()))
        {
          setCachedEventResponse(content.getData());
          Application.getEventBus().post(new ClaimablesUpdatedEvent());

          if (listener != null) {
            listener.onSuccess();
          }
        }
      }

      @Override
      public void onFailure(APIResponse<UnclaimedRewardsGetResponse> apiResponse)
      {
        // Silent Failure :)
      }

      @Override
      public void onError(Throwable error)
      {
        // Silent Error :)
      }
    });
  }


  /**
   * Bundles the caller's request with an unclaimed-rewards request in one batch, so the reward
   * cache is refreshed in the same round trip. The rewards request is added with the caller's id
   * as its first argument, and it uses the same version rule as fetchRewards.
   */
  public BatchedRequest batchWithClaimablesUpdate(APIRequest request)
  {
      final UnclaimedRewardsGetResponse cachedResponse = getCachedRewardsResponse();

      APIRequest inventoryRequest;
      if(cachedResponse != null)
          inventoryRequest = new UnclaimedRewardsGetRequest(cachedResponse.getVersion()).toAPIRequest();
      else
        inventoryRequest = new UnclaimedRewardsGetRequest().toAPIRequest();

      inventoryRequest.setHttpResponseHandler(new TypedAsyncHttpResponseHandler<UnclaimedRewardsGetResponse>(new TypeToken<APIResponse<UnclaimedRewardsGetResponse>>() { }) {
          @Override
          public void onSuccess(int statusCode, APIResponse<UnclaimedRewardsGetResponse> content)
          {
              if (cachedResponse == null || !content.getData().getVersion().equals(cachedResponse.getVersion()))
              {
                  setCachedEventResponse(content.getData());
                    Application.getEventBus().post(new ClaimablesUpdatedEvent());
              }
          }

          @Override
          public void onFailure(APIResponse<UnclaimedRewardsGetResponse> apiResponse)
          {
          }

          @Override
          public void onError(Throwable error)
          {
          }
      });

      final BatchedRequestDto batchedRequestDto = new BatchedRequestDto();
      UUID requestId = batchedRequestDto.addRequest(request);
      // inventoryId is captured by the comparator below to recognise the rewards entry in the
      // response.
      final UUID inventoryId = batchedRequestDto.addRequest(requestId, inventoryRequest);

      return new BatchedRequest(batchedRequestDto)
      {
          @Override
          protected Iterable<Map.Entry<UUID, BatchedResponseElement>> getResponseIterable(BatchedResponseDto responseDto)
          {
              // Copies the response map's entries into a list so they can be reordered without
              // touching the DTO's map.
              Set<Map.Entry<UUID, BatchedResponseElement>> unsortedResponses =  responseDto.getResponses().entrySet();
              List<Map.Entry<UUID, BatchedResponseElement>> sortedResponses = new ArrayList<Map.Entry<UUID, BatchedResponseElement>>(unsortedResponses);

              // Handle the unclaimed rewards response ahead of the others
              Collections.sort(sortedResponses, new Comparator<Map.Entry<UUID, BatchedResponseElement>>() {
                  @Override
                  public int compare(Map.Entry<UUID, BatchedResponseElement> uuidBatchedResponseElementEntry, Map.Entry<UUID, BatchedResponseElement> uuidBatchedResponseElementEntry2)
                  {
                      // Collections.sort is stable, so besides the rewards entry moving to the
                      // front, the other entries keep the map's iteration order because they
                      // compare as 0.
                      if(uuidBatchedResponseElementEntry.getKey().equals(inventoryId))
                          return -1;
                      if(uuidBatchedResponseElementEntry2.getKey().equals(inventoryId))
                          return 1;

                      return 0;
                  }
              });

              return sortedResponses;
          }
      };
  }

  /**
   * Three overloads chosen by argument type; despite the shared name, this one and the next store
   * rewards and history under their own keys.
   */
  private void setCachedEventResponse(UnclaimedRewardsGetResponse response)
  {
    Application.getStorage().put(REWARDS_RESPONSE_TAG, response);
  }

  private void setCachedEventResponse(TournamentHistoryGetResponse response)
  {
    Application.getStorage().put(TOURNAMENT_HISTORY_RESPONSE_TAG, response);
  }

  private void setCachedEventResponse(EventsGetResponse response)
  {
    Application.getStorage().put(EVENTS_RESPONSE_TAG, response);
  }

  /**
   * Reads straight from storage on every call, so each getter below sees the latest write by a
   * fetch or a claim.
   */
  public EventsGetResponse getCachedEventResponse()
  {
    return Application.getStorage().get(EVENTS_RESPONSE_TAG, EventsGetResponse.class);
  }

  public TournamentHistoryGetResponse getCachedTournamentHistoryResponse()
  {
    return Application.getStorage().get(TOURNAMENT_HISTORY_RESPONSE_TAG, TournamentHistoryGetResponse.class);
  }

  public UnclaimedRewardsGetResponse getCachedRewardsResponse()
  {
    return Application.getStorage().get(REWARDS_RESPONSE_TAG, UnclaimedRewardsGetResponse.class);
  }

  public SngPlayerEntriesGetResponse getSitAndGoPlayerEntries() {
    return SitAndGoManager.getInstance().geAllPlayerEntries();
  }

  /**
   * With no cached events the filter runs over an empty list and returns no marquees.
   */
  public List<Marquee> getMarquees(final MarqueeCategory category) {
    List<Marquee> marquees = getCachedEventResponse() != null ? getCachedEventResponse().getMarquees() : new ArrayList<Marquee>();
    return FP.filter(new Predicate<Marquee>()
    {
      @Override
      public boolean apply(Marquee marquee)
      {
        // A marquee is kept if it has no category, matches the requested one, or has a category
        // MarqueeCategory.contains rejects, so uncategorised and unrecognised marquees show in
        // every category.
        return marquee.getCategory() == null || marquee.getCategory().equals(category) || !MarqueeCategory.contains(marquee.getCategory());
      }
    }, marquees);
  }

  public List<Event> getEvents() {
    return getCachedEventResponse() != null ? getCachedEventResponse().getEvents() : new ArrayList<Event>();
  }

  public List<TournamentHistoryDto> getHistory() {
    return getCachedTournamentHistoryResponse() != null ? getCachedTournamentHistoryResponse().getHistory() : new ArrayList<TournamentHistoryDto>();
  }

  /**
   * Delegates to SitAndGoManager, whose entries getInstance refreshes alongside the other fetches.
   */
  public List<SitAndGoPlayerModel> getPlayerEntries() {
    return getSitAndGoPlayerEntries() != null ? getSitAndGoPlayerEntries().getEntries() : new ArrayList<SitAndGoPlayerModel>();
  }

  public List<UnclaimedReward> getUnclaimedRewards()
  {
    return getCachedRewardsResponse() != null ? getCachedRewardsResponse().getUnclaimedRewards() : new ArrayList<UnclaimedReward>();
  }

  public boolean isInFlight(String rewardId)
  {
    return Boolean.TRUE.equals(inFlight.get(rewardId));
  }

  /**
   * Scans the cached unclaimed rewards and returns the id of the first one whose game id compares
   * equal to gameId; rewards without a game id are skipped, and null means no match.
   */
  public String getRewardIdForGame(String gameId) {
    String rewardId = null;
    for (UnclaimedReward unclaimedReward : getUnclaimedRewards()) {
      if (unclaimedReward.getGameId() != null && unclaimedReward.getGameId().compareTo(gameId) == 0) {
        rewardId = unclaimedReward.getRewardId();
        break;
      }
    }

    return rewardId;
  }

  /**
   * Claims at once when the cache already holds a reward for the game. Otherwise, for an
   * end-of-game reward only, it refetches the rewards and retries the lookup once; if the server
   * reports the same version as the cache, the listener never runs and nothing is claimed.
   */
  public void claimRewardForGame(final String gameId, boolean endOfGameReward) {
    String rewardId = getRewardIdForGame(gameId);
    if (rewardId != null) {
      claimReward(rewardId);
    }
    else if (endOfGameReward) {
      fetchRewards(new RewardFetchListener() {
        @Override
        public void onSuccess()
        {
          String fetchedRewardId = getRewardIdForGame(gameId);
          if (fetchedRewardId != null) {
            claimReward(fetchedRewardId);
          }
        }
      });
    }
  }

  /**
   * Order matters: the id is marked in flight before the request and ClaimableStateUpdatedEvent is
   * posted right after starting it, so a UI that checks isInFlight can show the pending claim.
   */
  public void claimReward(final String rewardId)
  {
    inFlight.put(rewardId, true);
    // Looks up the reward from the cache before the request so the prizes it lists can be applied
    // on success.
    final UnclaimedReward reward = FP.find(new Predicate<UnclaimedReward>()
    {
      @Override
      public boolean apply(UnclaimedReward unclaimedReward)
      {
        return unclaimedReward.getRewardId().equals(rewardId);
      }
    }, getCachedRewardsResponse().getUnclaimedRewards());

    ClaimRewardPostRequest request = new ClaimRewardPostRequest(rewardId);
    APIAsyncClient.run(request.toAPIRequest(), new TypedAsyncHttpResponseHandler(new TypeToken<APIResponse>() {}.getType())
    {
      @Override
      public void onSuccess(int statusCode, APIResponse content)
      {
        inFlight.remove(rewardId);
        // Each prize's quantity is added to inventory locally; event currency also refreshes the
        // community event, and an unknown vanity die refreshes achievements, content and vanity
        // dice.
        for (Prize p : reward.getRewards())
        {
          InventoryManager.adjust(p.getCommodityKey(), p.getCommodityCategoryKey(), p.getQuantity());

          if (p.getCommodityKey().equals(CommodityKey.EventCurrency))
          {
            CommunityEventManager.getInstance().fetch(true);
          }
          else if (p.getCommodityKey().equals(CommodityKey.UnknownVanityDie))
          {
            AchievementManager.getInstance().update(true);
            Content.update(true);
            VanityItemManager.getInstance().update(VanityDomain.VanityDice);
          }
        }

        // Removes the reward from a fresh read of the cache and writes the list back, so the
        // claimed reward disappears without another fetch.
        UnclaimedRewardsGetResponse response = getCachedRewardsResponse();
        response.getUnclaimedRewards().remove(reward);
        setCachedEventResponse(response);
        Application.getEventBus().post(new ClaimablesUpdatedEvent());
        Application.getAnalytics().log(new LeanPlumEvents.AwardClaimed(reward.getItemType()));
      }

      // The reward stays in the cache on failure, so it can be claimed again; only the in-flight
      // state changes.
      @Override
      public void onFailure(APIResponse response)
      {
        inFlight.remove(rewardId);
        showFailureAlert(rewardId, response);
        Application.getEventBus().post(new ClaimableStateUpdatedEvent());
      }

      @Override
      public void onError(Throwable error)
      {
        inFlight.remove(rewardId);
        showFailureAlert(rewardId, null);
        Application.getEventBus().post(new ClaimableStateUpdatedEvent());
      }
    });

    Application.getEventBus().post(new ClaimableStateUpdatedEvent());
  }

  private void showFailureAlert(String rewardId, APIResponse response)
  {
    // The error placeholder gets the server's error message for a failed response and an empty
    // string after a network error, when no response exists.
    new AlertDialogBuilder(Application.getInstance().getCurrentActivity())
        .setTitle(R.string.fragment_event_lobby_claim_failure_title)
        .setMessage(Res.phrase(R.string.fragment_event_lobby_claim_failure_body)
            .put("error", response != null ? response.getErrorMessage() : "")
            .format())
        .setPositiveButton(R.string.ok, null)
        .show();
  }
}
