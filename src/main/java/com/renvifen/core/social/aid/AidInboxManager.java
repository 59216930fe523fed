package com.renvifen.core.social.aid;

import android.app.Activity;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.facebook.share.widget.GameRequestDialog;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.DefaultHttpResponseHandler;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.invite.api.FBContact;
import com.renvifen.core.social.aid.api.AidAcceptPostRequest;
import com.renvifen.core.social.aid.api.AidAcceptPostResponse;
import com.renvifen.core.social.aid.api.AidInboxGetRequest;
import com.renvifen.core.social.aid.api.AidInboxGetResponse;
import com.renvifen.core.social.aid.api.AidInboxSuggestionsGetRequest;
import com.renvifen.core.social.aid.api.AidInboxSuggestionsGetResponse;
import com.renvifen.core.social.aid.api.AidRequestPostRequest;
import com.renvifen.core.social.aid.api.AidSendPostRequest;
import com.renvifen.core.social.aid.api.dto.AcceptResponseDto;
import com.renvifen.core.social.aid.api.dto.AcceptedDto;
import com.renvifen.core.social.aid.api.dto.RequestedDto;
import com.renvifen.core.social.facebook.FacebookRequestHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * AidInboxManager
 * Keeps track of json responses from request and inbox APIs
 * Shows aid request dialog
 * Broadcasts when new reponses from the API is available
 */
public class AidInboxManager {
    /**
     * Created on first getInstance call, and creating it starts an inbox fetch straight away.
     */
    private static AidInboxManager instance;
    private static final String TAG = AidInboxManager.class.getCanonicalName();

    /**
     * accepted holds aid sent to the user plus invitable aid requests; requested holds aid
     * requests from others. Each successful inbox fetch replaces both lists, and the getters
     * return these same list objects, so callers see later changes.
     */
    private List<AcceptedDto> accepted = Collections.synchronizedList(new ArrayList<AcceptedDto>());
    private List<RequestedDto> requested = Collections.synchronizedList(new ArrayList<RequestedDto>());

    private List<FBContact> suggested = Collections.synchronizedList(new ArrayList<FBContact>());

    /**
     * On success both lists are replaced from the server data and a change event is posted. A null
     * response or null data leaves the previous lists untouched and posts nothing.
     */
    private TypedAsyncHttpResponseHandler<AidInboxGetResponse> inboxHandler = new TypedAsyncHttpResponseHandler<AidInboxGetResponse>(new TypeToken<APIResponse<AidInboxGetResponse>>() {}) {
        @Override
        public void onSuccess(int httpStatus, APIResponse<AidInboxGetResponse> content) {
                if (content != null && content.getData() != null) {
                    // Reset
                    accepted.clear();
                    requested.clear();
                    // Add all lists
                    accepted.addAll(content.getData().getAidReceived());
                    // Invitable requested items also go into accepted, so getAcceptedCount,
                    // getRequestCount and respondToAll include them.
                    accepted.addAll(content.getData().getInvitableAidRequested());
                    requested.addAll(content.getData().getAidRequested());
                    postToEventBus();
                }
            }

        // Failures and errors only defer to the base handler; the local lists keep their last
        // values.
        @Override
        public void onFailure(APIResponse<AidInboxGetResponse> response) {
            super.onFailure(response);
        }

        @Override
        public void onError(Throwable throwable) {
            super.onError(throwable);
        }
    };

    /**
     * Same replace-then-post pattern as the inbox handler; suggested holds regular suggestions
     * first, then invitable ones.
     */
    private TypedAsyncHttpResponseHandler<AidInboxSuggestionsGetResponse> suggestionsHandler = new TypedAsyncHttpResponseHandler<AidInboxSuggestionsGetResponse>(new TypeToken<APIResponse<AidInboxSuggestionsGetResponse>>() {}) {
        @Override
        public void onSuccess(int httpStatus, APIResponse<AidInboxSuggestionsGetResponse> content) {
                if (content != null && content.getData() != null) {
                    // Reset
                    suggested.clear();
                    // Add all lists
                    suggested.addAll(content.getData().getSuggestions());
                    suggested.addAll(content.getData().getInvitableSuggestions());
                    postToEventBus();
                }
            }

        @Override
        public void onFailure(APIResponse<AidInboxSuggestionsGetResponse> response) {
            super.onFailure(response);
        }

        @Override
        public void onError(Throwable throwable) {
            super.onError(throwable);
        }
    };

    /**
     * Without credentials, update returns early and the lists stay empty until update is called
     * again.
     */
    private AidInboxManager() {
        update();
    }

    public static AidInboxManager getInstance() {
        if (instance == null) instance = new AidInboxManager();
        return instance;
    }

    /**
     * Returns the live list, not a copy; it changes when responses arrive or aid is accepted.
     */
    public List<AcceptedDto> getAccepted() {
        return accepted;
    }

    public List<RequestedDto> getRequested() {
        return requested;
    }

    /**
     * Default update method called from static singleton initialization
     *
     * Calls the Aid Inbox Get endpoint, and the Aid Inbox Suggestions Get endpoint.
     * A successful response will post {@link AidInboxChangeEvent} to notify the UI to update
     */
    public void update() {
        // Without stored credentials, neither request is sent.
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping aid without credentials");
            return;
        }
        // The two requests complete independently, and each handler posts its own change event, so
        // one update can notify listeners twice.
        APIAsyncClient.run(new AidInboxGetRequest(), inboxHandler);
        APIAsyncClient.run(new AidInboxSuggestionsGetRequest(), suggestionsHandler);
    }

    /**
     * Marker event posted by {@link #postToEventBus()}. Listeners register for this type
     * to be notified of inbox changes without needing an {@link AidInboxManager} reference.
     */
    public interface AidInboxChangeEvent {}

    /**
     * Notifies listeners on the event bus that the local aid data has changed.
     * The flow of an inbox update is (in general format):
     *
     * <ul>
     *     <li>Trigger a request, provide a {@link com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler} (with type resolution).</li>
     *     <li>The handler deserializes the response and calls onSuccess</li>
     *     <li>onSuccess stores the data in the local lists.</li>
     *     <li>onSuccess calls postToEventBus(), which dispatches an {@link AidInboxChangeEvent} to listeners</li>
     * </ul>
     */
    public void postToEventBus() {
        // The event carries no data; listeners read the current lists back from this manager.
        Application.getEventBus().post(new AidInboxChangeEvent() {});
    }

    /**
     * Shorthand for accepted plus requested count
     *
     * @return sum of accepted and requested counts
     */
    public int getRequestCount() {
        // accepted also contains invitable requested items, so they are counted here as well.
        return accepted.size() + requested.size();
    }

    /**
     * Returns the accepted inbox size
     *
     * @return the size of the inbox current, as it exists in the local, primary store
     */
    public int getAcceptedCount() {
        return accepted.size();
    }

    /**
     * This method will do the following:
     * <ul>
     *     <li>Accept the given aids</li>
     *     <li>Invoke a Facebook request dialog to send a thank you message to all users whose aid was accepted</li>
     * </ul>
     *
     * The accept is carried out via {@link #acceptAid(AcceptAidListener, com.renvifen.core.social.aid.api.dto.AcceptedDto...)}
     *
     * @param activity calling activity
     * @param listener optional AcceptAidListener to be called {@link AcceptAidListener#onComplete} when an accept has been made
     * @param item the AcceptedDtos to accept
     */
    public void acceptAndThank(final Activity activity,
                               final AcceptAidListener listener,
                               final AcceptedDto... item) {
        // Wraps the caller's listener. The caller's listener runs first, and the thank-you dialog
        // opens only if at least one accept succeeded.
        acceptAid(new AcceptAidListener() {
            @Override
            public void onComplete(List<AcceptedDto> succeeded, List<AcceptedDto> failed) {
                if (listener != null) listener.onComplete(succeeded, failed);
                if (!succeeded.isEmpty()) {
                    String message = Settings.getMutableString(R.string.fragment_aid_fb_thank_message);
                    // The existing-user count for analytics is taken from the succeeded items
                    // only.
                    sendAid(activity,
                            message,
                            getPreexisting(succeeded).size(),
                            DefaultHttpResponseHandler.INSTANCE,
                            getFacebookIds(succeeded));
                }
            }
        }, item);
    }

    /**
     * This method will do the following:
     * <ul>
     *     <li>Accept the given aids</li>
     * </ul>
     *
     * The listener is invoked from the callbacks returned from the AidAcceptPostRequest
     *
     * APIResponse inspection will take place in onSuccess of the request
     *
     * Successfully accepted items are removed from the accepted list
     *
     * @param listener referenced AcceptAidListener instance to be called {@link AcceptAidListener#onComplete}
     * @param item the AcceptedDtos to accept
     */
    public void acceptAid(final AcceptAidListener listener, final AcceptedDto... item) {
        // Early empty list handling
        if (item.length == 0) {
            // With no items, the listener is called at once with two empty lists and no request is
            // sent.
            listener.onComplete(new ArrayList<AcceptedDto>(), new ArrayList<AcceptedDto>());
            return;
        }

        // Request ids come from getFacebookRequestId, and the server's result map is keyed by
        // these same ids.
        APIAsyncClient.run(new AidAcceptPostRequest(getRequestIds(Arrays.asList(item))),
                new TypedAsyncHttpResponseHandler<AidAcceptPostResponse>(new TypeToken<APIResponse<AidAcceptPostResponse>>() {}.getType()) {
                    @Override
                    public void onSuccess(int httpStatus, APIResponse<AidAcceptPostResponse> content) {
                        // Only a response carrying data reaches the listener, the toast and the
                        // change event; otherwise none of them happen.
                        if (content != null && content.getData() != null) {
                            Map<String, AcceptResponseDto> responses = content.getData().getResults();
                            // Failed response message string. Toasted after the loop (only last failed response is shown to the user).
                            String failMessage = null;
                            // Accept aid lists
                            List<AcceptedDto> succeeded = new ArrayList<AcceptedDto>();
                            List<AcceptedDto> failed = new ArrayList<AcceptedDto>();
                            // Process map. Values indicate failure or success.
                            for (final Map.Entry<String, AcceptResponseDto> entry : responses.entrySet()) {
                                // Find the accepted item for this request id
                                AcceptedDto item = FP.find(new Predicate<AcceptedDto>() {
                                    @Override
                                    public boolean apply(AcceptedDto integer) {
                                        return integer.getFacebookRequestId().equals(entry.getKey());
                                    }
                                }, accepted);
                                if (entry.getValue().isSuccess()) {
                                    succeeded.add(item);
                                    // Successful accepts are removed locally at once. Failed ones
                                    // stay in accepted and can be accepted again.
                                    accepted.remove(item);
                                } else {
                                    failed.add(item);
                                    // Each failure overwrites the previous message, so the map's
                                    // iteration order decides which error is shown.
                                    failMessage = entry.getValue().getError().getMessage();
                                }
                            }
                            // Build the message string
                            CharSequence message = null;
                            if (!succeeded.isEmpty()) {
                                // Example: with 3 succeeded items, the plural phrase for 3 friends
                                // is inserted into x_friends.
                                message = Res.phrase(R.string.fragment_aid_toast_aid_accepted).put("x_friends",
                                        Res.pluralPhrase(R.plurals.x_friend, succeeded.size()).format()).format();
                            }
                            if (failMessage != null) {
                                // When both are present, the success text comes first, then a
                                // newline and the error.
                                if (message != null) message = message + "\n" + failMessage;
                                else message = failMessage;
                            }
                            SafeToast.show(message, Toast.LENGTH_SHORT);

                            // Invoke callback
                            if (listener != null) {
                                // The listener runs before the change event and sees accepted with
                                // the succeeded items already removed.
                                listener.onComplete(succeeded, failed);
                            }
                            // Notify updates
                            postToEventBus();
                        }
                    }
                });
    }

    /**
     * This method will do the following:
     * <ul>
     *     <li>Invoke a Facebook request dialog to send aid to the requesting users</li>
     *     <li>Remove the given requests once the send has been recorded</li>
     * </ul>
     *
     * @param activity calling activity
     * @param listener optional SendAidListener instance
     * @param item the RequestedDtos to respond to
     */
    public void helpAndAsk(final Activity activity,
                           final SendAidListener listener,
                           final RequestedDto... item) {
        String message = Res.phrase(R.string.fragment_aid_fb_sent_message).put("game", Config.GAME_NAME).format().toString();
        sendAid(activity,
                message,
                getPreexisting(Arrays.asList(item)).size(),
                new DefaultHttpResponseHandler() {
                    @Override
                    public void onSuccess(int httpStatus, String content) {
                        // Reached only after the aid send API call succeeds. That call runs only
                        // after the Facebook dialog returns a request id and recipients, so a
                        // cancelled dialog leaves requested unchanged.
                        if (listener != null) listener.onComplete(Arrays.asList(item));
                        // All given items are removed, whichever recipients the dialog actually
                        // returned.
                        requested.removeAll(Arrays.asList(item));
                        postToEventBus();
                    }
                },
                getFacebookIds(Arrays.asList(item)));
    }

    /**
     * This method will do the following:
     * <ul>
     *     <li>Accept all accepted AcceptedDtos</li>
     *     <li>Invoke a Facebook request dialog to send aid to the requested and newly accepted users</li>
     * </ul>
     *
     * @param activity calling activity
     * @param acceptListener optional AcceptAidListener instance
     * @param sendListener optional SendAidListener instance
     */
    public void respondToAll(final Activity activity,
                             final AcceptAidListener acceptListener,
                             final SendAidListener sendListener) {
        // Accepts every item currently in accepted, then opens one dialog sending aid to the
        // succeeded items plus all outstanding requests.
        acceptAid(new AcceptAidListener() {
            @Override
            public void onComplete(List<AcceptedDto> succeeded, List<AcceptedDto> failed) {
                if (acceptListener != null) acceptListener.onComplete(succeeded, failed);

                String message = Res.phrase(R.string.fragment_aid_fb_sent_message).put("game", Config.GAME_NAME).format().toString();

                List<FBContact> allValid = new ArrayList<FBContact>();
                allValid.addAll(succeeded);
                // requested is read when the accept callback runs, not when respondToAll was
                // called.
                allValid.addAll(requested);

                // With nothing accepted and nothing requested, no dialog is opened.
                if (!allValid.isEmpty()) {
                    sendAid(activity,
                            message,
                            getPreexisting(succeeded).size(),
                            new DefaultHttpResponseHandler() {
                                @Override
                                public void onSuccess(int httpStatus, String content) {
                                    // The listener gets the live requested list, which is cleared
                                    // right after, so a listener that keeps the reference will
                                    // later see it empty.
                                    if (sendListener != null) sendListener.onComplete(requested);
                                    requested.clear();
                                    postToEventBus();
                                }
                            },
                            getFacebookIds(allValid));
                }
            }
        }, accepted.toArray(new AcceptedDto[accepted.size()]));
    }

    /**
     * Keeps only items flagged as existing users; used only for the analytics count.
     */
    private static List<AcceptedDto> getPreexisting(List<? extends AcceptedDto> accepted) {
        return FP.filter(new Predicate<AcceptedDto>() {
            @Override
            public boolean apply(AcceptedDto acceptedDto) {
                return acceptedDto.isExistingUser();
            }
        }, accepted);
    }

    /**
     *
     * @param activity calling activity
     * @param message the request message
     * @param preexistingUsers number of recipients that are existing users, for analytics
     * @param handler handler for the aid send API call
     * @param facebookIds varargs of facebook ids, usually from {@link #getFacebookIds}
     */

    private void sendAid(Activity activity,
                         String message,
                         int preexistingUsers,
                         final DefaultHttpResponseHandler handler,
                         String... facebookIds) {

        // For analytics. We log the number of total recipients of aid sent, and the number of them that are existing users
        Application.getAnalytics().log(new DiceEvents.AidSend(facebookIds.length, preexistingUsers));
        // Both events are logged before the dialog opens, so they count intended recipients even
        // if the user cancels.
        Application.getAnalytics().log(new StandardEvents.Viral("facebook", facebookIds.length, false, "aid send"));
        
        // Recipients are passed as one comma-joined string; for example, ids a, b, c become
        // "a,b,c".
        FacebookRequestHelper.getInstance().invite(activity,
                StringUtils.join(facebookIds, ","),
                message,
                new FacebookRequestHelper.FacebookRequestListener() {
                    @Override
                    public void onRequestSuccess(GameRequestDialog.Result result) {
                        // The API call records the recipients the dialog reports, not the ids
                        // passed in.
                        String fbRequestId = result.getRequestId();
                        List<String> fbRequestRecipients = result.getRequestRecipients();
                        // Make sure ids are not null or empty, then send to API options
                        if (fbRequestId != null && !fbRequestRecipients.isEmpty())
                            APIAsyncClient.run(new AidSendPostRequest(fbRequestId,
                                    fbRequestRecipients.toArray(new String[fbRequestRecipients.size()])),
                                    handler);
                    }

                    // Failure or cancel does nothing: the handler is not called and the local
                    // lists stay unchanged.
                    @Override
                    public void onRequestFailure() { }
                });
    }

    /**
     *
     * @param activity activity context required for the Facebook request dialog
     * @param facebookIds contacts to send the request to; their ids are taken via {@link #getFacebookIds}
     */
    public void requestAid(Activity activity,
                           FBContact... facebookIds) {
        // Message composing
        String message = Res.phrase(R.string.fragment_aid_fb_request_message).put("game", Config.GAME_NAME).format().toString();
        // Message handler
        final FBContact[] toRemove = facebookIds;
        // Suggestions are removed only after the request API call succeeds.
        final DefaultHttpResponseHandler handler = new DefaultHttpResponseHandler() {
            @Override
            public void onSuccess(int httpStatus, String content) {
                // Removes every contact passed in, whichever recipients the dialog returned.
                suggested.removeAll(Arrays.asList(toRemove));
                postToEventBus();
            }
        };
        // Send contact ids plus a handler, defined above
        requestAid(activity, message, handler, getFacebookIds(Arrays.asList(facebookIds)));
    }

    /**
     *
     * @param activity calling activity
     * @param message the request message
     * @param facebookIds varargs of facebook ids, usually from {@link #getFacebookIds}
     */
    private void requestAid(Activity activity,
                            String message,
                            final DefaultHttpResponseHandler handler,
                            String... facebookIds) {
        // Same dialog flow as sendAid, but it records a request instead of a send and logs no
        // analytics; AidLink logs before calling.
        FacebookRequestHelper.getInstance().invite(activity,
                StringUtils.join(facebookIds, ","),
                message,
                new FacebookRequestHelper.FacebookRequestListener() {
                    @Override
                    public void onRequestSuccess(GameRequestDialog.Result result) {
                        String fbRequestId = result.getRequestId();
                        List<String> fbRequestRecipients = result.getRequestRecipients();
                        APIAsyncClient.run(
                                new AidRequestPostRequest(fbRequestId,
                                        fbRequestRecipients),
                                handler);
                    }

                    @Override
                    public void onRequestFailure() { }
                });
    }

    public List<FBContact> getSuggested() {
        return suggested;
    }

    // Get an array of facebook ids directly from a list type
    private <T extends FBContact> String[] getFacebookIds(List<T> list) {
        // Gives one id or token per element in list order, so 3 contacts give a 3-element array.
        return getFacebookIdList(list).toArray(new String[list.size()]);
    }

    private <T extends AcceptedDto> String[] getRequestIds(List<T> list) {
        // One Facebook request id per item, in list order.
        return getRequestIdList(list).toArray(new String[list.size()]);
    }

    private <T extends FBContact> List<String> getFacebookIdList(List<T> list) {
        return FP.map(new Function<T, String>() {
            @Override
            public String evaluate(T t) {
                return t.getFacebookIdOrToken();
            }
        }, list);
    }

    private <T extends AcceptedDto> List<String> getRequestIdList(List<T> list) {
        return FP.map(new Function<T, String>() {
            @Override
            public String evaluate(T t) {
                return t.getFacebookRequestId();
            }
        }, list);
    }

    /**
     * The first list holds the items that were accepted successfully, the second those the server
     * rejected.
     */
    public interface AcceptAidListener {
        public void onComplete(List<AcceptedDto> accepted, List<AcceptedDto> failed);
    }

    /**
     * Receives the requests that aid was sent in response to.
     */
    public interface SendAidListener {
        public void onComplete(List<RequestedDto> requests);
    }
}
