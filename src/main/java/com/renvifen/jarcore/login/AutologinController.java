/*
 * Runs the two network steps of autologin against the API. attemptAutologin asks for a candidate
 * login and passes it to an AutologinListener, and login then posts that candidate to create a
 * session. When login succeeds, it saves the session through Preferences and reloads configuration
 * before telling the UserController.LoginListener. Both methods report an API error body as its
 * code and message, and they use code -1000 with "No error body" when there is no error body.
 */
package com.renvifen.jarcore.login;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.ConfigManager;
import com.renvifen.jarcore.login.datasource.AutologinCreateRequest;
import com.renvifen.jarcore.login.datasource.AutologinGetRequest;
import com.renvifen.jarcore.login.datasource.AutologinGetResponse;
import com.renvifen.jarcore.login.datasource.SessionCreateResponse;

public class AutologinController {

    private static final String TAG = AutologinController.class.getCanonicalName();

    public interface AutologinListener {
        void onCandidateAvailable(AutologinGetResponse candidate);
        void onFailure(int code, String error);
        void onError(Throwable throwable);
    }

    public static void attemptAutologin(final AutologinListener listener) {
        AutologinGetRequest request = new AutologinGetRequest();
        // The anonymous TypeToken subclass keeps the full generic type
        // APIResponse<AutologinGetResponse>, which erasure would otherwise lose, so the handler
        // can parse the body into it.
        APIAsyncClient.run(request.toAPIRequest(), new TypedAsyncHttpResponseHandler<AutologinGetResponse>(new TypeToken<APIResponse<AutologinGetResponse>>() {}) {
            @Override
            public void onSuccess(APIResponse<AutologinGetResponse> response) {
                APIError error = response.getError();
                // A success callback can still carry an error body. That case is reported through
                // onFailure instead of producing a candidate.
                if(error != null) {
                    listener.onFailure(error.getCode(), error.getMessage());
                } else {
                    listener.onCandidateAvailable(response.getData());
                }
            }

            @Override
            public void onFailure(APIResponse<AutologinGetResponse> response) {
                // response may be null on this path, so both it and its error are checked before
                // either is used.
                if (response != null && response.getError() != null) {
                    APIError error = response.getError();
                    listener.onFailure(error.getCode(), error.getMessage());
                } else {
                    listener.onFailure(-1000, "No error body");
                }
            }

            @Override
            public void onError(Throwable e) {
                listener.onError(e);
                // The listener is told first, and then the base handler's own error handling still
                // runs.
                super.onError(e);
            }
        });
    }

    public static void login(AutologinGetResponse candidateLogin, final UserController.LoginListener listener) {
        APIAsyncClient.run(new AutologinCreateRequest(candidateLogin).toAPIRequest(), new TypedAsyncHttpResponseHandler<SessionCreateResponse>(new TypeToken<APIResponse<SessionCreateResponse>>() {}) {
            @Override
            public void onSuccess(APIResponse<SessionCreateResponse> response) {
                APIError error = response.getError();
                if(error != null) {
                    listener.onFailure(error.getCode(), error.getMessage());
                    return;
                }
                // The session is saved and load(true) runs before onSuccess, so the listener only
                // runs once both have happened.
                Preferences.set(response.getData(), null);
                ConfigManager.getInstance().load(true);
                listener.onSuccess(response.getData());
            }

            @Override
            public void onFailure(APIResponse<SessionCreateResponse> response) {
                APIError error = response.getError();
                if(error == null) {
                    listener.onFailure(-1000, "No error body");
                } else {
                    listener.onFailure(error.getCode(), error.getMessage());
                }
            }
        });
    }
}
