/*
 * Loads the user's Facebook friend lists from the API and keeps the last successful
 * FriendListResponse in application storage under one key, stamped with its fetch time.
 * fetchFacebookContacts chooses between that cache and the network. acquireFacebookContacts always
 * goes to the network, and the handler it installs writes the cache before notifying the
 * FacebookContactListener. A cache hit answers synchronously and a network fetch asynchronously.
 */
package com.renvifen.core.invite.contacts;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.invite.api.FriendListRequest;
import com.renvifen.core.invite.api.FriendListResponse;
import com.renvifen.core.social.facebook.FacebookContactListener;
import com.renvifen.core.util.Preferences;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ContactManager {
    private static final String CACHE_KEY = "facebook-contacts";
    private static final long MAX_CACHE_AGE = TimeUnit.MINUTES.toMillis(30);

    // Counts both friends and invitable friends from the cached response
    public static int noOfCachedFacebookFriends() {
        FriendListResponse cachedResponse = Application.getStorage().get(CACHE_KEY, FriendListResponse.class);
        // Returns 0 when nothing is cached; the age is not checked, so an expired entry still
        // counts.
        int size = 0;
        if (cachedResponse != null) {
            size = cachedResponse.getFriends().size() + cachedResponse.getInvitableFriends().size();
        }
        return size;
    }

    public static void fetchFacebookContacts(FacebookContactListener contactListener, boolean forceRefresh) {
        // Starts true so any path not proven to be a fresh hit goes to the network.
        boolean refresh = true;
        FriendListResponse cachedResponse = Application.getStorage().get(CACHE_KEY, FriendListResponse.class);
        if (!forceRefresh && cachedResponse != null) {
            Date cachedFetchDate = cachedResponse.getFetchDate();
            // E.g. an entry fetched 20 minutes ago is 1,200,000 ms old, under the 1,800,000 ms
            // limit, so it is delivered at once. A null listener or a missing fetch date never
            // hits, so the request still runs and only refreshes storage.
            if (contactListener != null && cachedFetchDate != null && (new Date().getTime() - cachedFetchDate.getTime()) < MAX_CACHE_AGE) {
                contactListener.onFacebookContacts(cachedResponse.getFriends(), cachedResponse.getInvitableFriends());
                refresh = false;
            }
        }

        if (refresh) {
            acquireFacebookContacts(contactListener);
        }
    }

    public static void acquireFacebookContacts(FacebookContactListener contactListener) {
        // No cache check here: the request carries the stored user id and its result arrives in
        // the handler below.
        FriendListRequest request = new FriendListRequest(Preferences.getInstance().getUserId());
        APIAsyncClient.run(request.toAPIRequest(), getFacebookResponseHandler(contactListener));
    }

    private static TypedAsyncHttpResponseHandler<FriendListResponse> getFacebookResponseHandler(final FacebookContactListener contactListener) {
        return new TypedAsyncHttpResponseHandler<FriendListResponse>(new TypeToken<APIResponse<FriendListResponse>>(){}) {
            @Override
            public void onSuccess(int httpStatus, APIResponse<FriendListResponse> friendListResponseAPIResponse) {
                FriendListResponse data = friendListResponseAPIResponse.getData();
                // A success without data leaves the cache untouched and calls no listener.
                if (data != null) {
                    // Stamping before storing is what lets fetchFacebookContacts judge the entry's
                    // age.
                    data.setFetchDate(new Date());
                    Application.getStorage().put(CACHE_KEY, data);
                    if (contactListener != null) {
                        contactListener.onFacebookContacts(data.getFriends(), data.getInvitableFriends());
                    }
                }
            }

            @Override
            public void onFailure(APIResponse<FriendListResponse> response) {
                if (contactListener != null) {
                    // Code 2005 goes to onInvalidToken; any other failure, including one without
                    // an error object, goes to onFailure.
                    if (response.getError() != null && response.getError().getCode() == 2005) {
                        contactListener.onInvalidToken();
                    } else {
                        contactListener.onFailure();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (contactListener != null) {
                    contactListener.onFailure();
                }
            }
        };
    }
}
