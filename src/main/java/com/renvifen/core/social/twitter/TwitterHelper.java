/*
 * Handles Twitter login through OAuth in a web-view dialog, and posts status updates with
 * twitter4j. Credentials are loaded from Preferences as JSON at construction and saved back after
 * a login. They are also built into the AsyncTwitter factory, which generateFactory rebuilds
 * whenever they change so that later instances send the new tokens. login needs
 * setActivityForWebView called first. It fetches a request token on a background thread, shows the
 * authorization page on the UI thread, catches the callback redirect to read the verifier, and
 * then exchanges the verifier for an access token on another thread.
 */
package com.renvifen.core.social.twitter;

import android.app.Activity;
import android.net.Uri;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.social.Authentication;
import com.renvifen.core.social.Picture;
import com.renvifen.core.social.Posting;
import com.renvifen.core.social.Sharing;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.widgets.WebViewDialog;
import com.renvifen.jarcore.GameContext;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterHelper implements Sharing, Posting, Authentication {

    /**
     * Redirect prefix that marks the end of authorization; webView intercepts any navigation that
     * starts with it.
     */
    private static final String CALLBACK = "http://www.partyplay.example/twitter/callback";

    /**
     * Preferences key under which the credentials are stored as JSON.
     */
    private static final String TWITTER_CREDENTIALS = "twitter_credentials";

    @SuppressWarnings("FieldCanBeLocal")
    private static final String OAUTH_TOKEN = "oauth_token";

    @SuppressWarnings("FieldCanBeLocal")
    private static final String OAUTH_VERIFIER = "oauth_verifier";

    private static final String TAG = TwitterHelper.class.getCanonicalName();

    /**
     * Rebuilt by generateFactory; instances taken from it carry the consumer keys and, when
     * authenticated, the user tokens that were current when it was built.
     */
    private AsyncTwitterFactory asyncTwitterFactory;

    /**
     * Starts empty and is replaced by saved credentials or, after a login, by populateCredentials;
     * isAuthenticated checks its token and secret.
     */
    private Credentials twitterCredentials;

    /**
     * Supplies the fragment manager for the login dialog; login fails at once while this is null.
     */
    private BaseActivity activityForWebView;

    /**
     * A missing preference leaves the credentials empty; the factory is built afterwards so that
     * any saved tokens are included.
     */
    public TwitterHelper() {
        twitterCredentials = new Credentials();
        String twitterCredentialsString = Preferences.getString(TWITTER_CREDENTIALS);
        if (twitterCredentialsString != null) {
            twitterCredentials = JsonParser.getDeserializingInstance().fromJson(twitterCredentialsString, Credentials.class);
        }
        generateFactory();
    }

    public void setActivityForWebView(BaseActivity activity) {
        this.activityForWebView = activity;
    }

    /**
     * Each call takes a fresh AsyncTwitter and attaches a listener before starting the update, so
     * the outcome arrives on a twitter4j thread rather than the caller's.
     */
    public void post(final Activity activity, final String content, final OnPostSuccessListener successListener, final OnPostFailureListener failureListener) {

        GameContext.getInstance().log().d(TAG, "POST with content: " + content);

        final AsyncTwitter twitterAsync = asyncTwitterFactory.getInstance();
        twitterAsync.addListener(new TwitterAdapter() {

            public void onException(TwitterException ex, TwitterMethod method) {
                GameContext.getInstance().log().e(TAG, "Exception: " + ex.getErrorMessage(), ex);
                failureListener.onPostFailure();
            }

            public void updatedStatus(Status status) {
                GameContext.getInstance().log().d(TAG, status.getText());
                successListener.onPostSuccess();
            }

        });

        StatusUpdate statusUpdate = new StatusUpdate(content);
        // Returns at once; the listener registered above reports the outcome.
        twitterAsync.updateStatus(statusUpdate);

    }

    public void share(final Picture shareContent, final OnShareSuccessListener successListener, final OnShareFailureListener failureListener) {
        @SuppressWarnings("UnusedDeclaration") AsyncTwitter twitterAsync = asyncTwitterFactory.getInstance();
        StatusUpdate statusUpdate = new StatusUpdate(shareContent.getCaption());

    }

    /**
     * Fails at once with a localized message when no web-view activity has been set. The activity
     * argument is used only to get back to the UI thread; the dialog itself is shown through
     * activityForWebView.
     */
    public void login(final Activity activity, final OnAuthenticationSuccessListener onAuthenticationSuccessListener, final OnAuthenticationFailureListener onAuthenticationFailureListener, final OnAuthenticationCancelledListener onAuthenticationCancelledListener) {

        if (activityForWebView == null) {
            GameContext.getInstance().log().d(TAG, "activity null");
            onAuthenticationFailureListener.onAuthenticationFailure(Application.getContext().getString(R.string.having_trouble_logging_in_with_twitter));
        } else {
            try {
                // launch starts a thread and returns, so this catch sees only exceptions thrown
                // synchronously; errors on that thread reach the failure listener from there.
                launch(activity, onAuthenticationSuccessListener, onAuthenticationCancelledListener, onAuthenticationFailureListener);
            } catch (TwitterException e) {
                GameContext.getInstance().log().e(TAG, "Twitter exception: " + e.getErrorMessage(), e);
                onAuthenticationFailureListener.onAuthenticationFailure(e.getErrorMessage());
            }
        }
    }

    /**
     * Needs both a non-empty token and a non-empty secret; a name or user id alone is not enough.
     */
    public boolean isAuthenticated() {
        return twitterCredentials != null && twitterCredentials.getToken() != null && twitterCredentials.getToken().length() > 0 && twitterCredentials.getTokenSecret() != null && twitterCredentials.getTokenSecret().length() > 0;
    }

    public Credentials getCredentials() {
        return twitterCredentials;
    }

    /**
     * Message and link come from remote settings, with the bundled strings used when either is
     * null. $userName is replaced by the saved name, or by 'me' if none is saved, and the link is
     * appended after a space; for example, 'I play as $userName' with no saved name gives 'I play
     * as me', a space, and the link.
     */
    public static String getTwitterMessage() {
        String twitterMessage = Application.getContext().getString(R.string.twitter_message);
        String twitterLink = Application.getContext().getString(R.string.twitter_link);
        twitterMessage = Settings.getString("twitter_message", twitterMessage);
        if(twitterMessage == null){
            twitterMessage = Application.getContext().getString(R.string.twitter_message);
        }
        twitterLink = Settings.getString("twitter_link", twitterLink);
        if(twitterLink == null){
            twitterLink = Application.getContext().getString(R.string.twitter_link);
        }
        String screenName = new Preferences().getName();
        if(screenName == null){
            screenName = "me";
        }
        twitterMessage = twitterMessage.replace("$userName", screenName);

        return twitterMessage + " " + twitterLink;
    }

    /**
     * Fetches the request token on a new thread, since getOAuthRequestToken blocks on a network
     * call, and then switches to the activity's UI thread to show the dialog. A failure is
     * reported to the failure listener from the background thread.
     */
    private void launch(final Activity activity, final OnAuthenticationSuccessListener onAuthenticationSuccessListener, final OnAuthenticationCancelledListener onAuthenticationCancelledListener, final OnAuthenticationFailureListener onAuthenticationFailureListener) throws TwitterException {

        final AsyncTwitter twitterAsync = asyncTwitterFactory.getInstance();

        (new Thread() {
            public void run() {
                try {
                    final RequestToken requestToken = twitterAsync.getOAuthRequestToken();
                    final String requestUrl = requestToken.getAuthorizationURL();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            webView(requestUrl, requestToken, onAuthenticationSuccessListener, onAuthenticationCancelledListener, onAuthenticationFailureListener);
                        }
                    });
                } catch (TwitterException e) {
                    GameContext.getInstance().log().e(TAG, "Twitter exception: " + e.getErrorMessage(), e);
                    onAuthenticationFailureListener.onAuthenticationFailure(e.getErrorMessage());
                }
            }
        }).start();
    }

    /**
     * Shows the authorization page with JavaScript enabled and checks every navigation. A URL
     * starting with CALLBACK ends the flow, dismisses the dialog and is marked handled; any other
     * URL is left for the web view to load.
     */
    private void webView(String requestUrl, final RequestToken requestToken, final OnAuthenticationSuccessListener onAuthenticationSuccessListener, final OnAuthenticationCancelledListener onAuthenticationCancelledListener, final OnAuthenticationFailureListener onAuthenticationFailureListener) {

        final AsyncTwitter twitterAsync = asyncTwitterFactory.getInstance();

        WebViewDialog webViewDialog = WebViewDialog.newInstance(requestUrl);
        webViewDialog.setListener(new WebViewDialog.WebViewDialogListener() {
            public boolean onNavigateUrl(WebViewDialog dialog, String url) {
                boolean handled = false;
                if (url.startsWith(CALLBACK)) {
                    final Uri uri = Uri.parse(url);
                    final String verifier = uri.getQueryParameter(OAUTH_VERIFIER);
                    // A callback without the verifier parameter is a failure; the dialog is still
                    // dismissed below.
                    if (verifier == null) {
                        onAuthenticationFailureListener.onAuthenticationFailure(Application.getContext().getString(R.string.an_error_occurred_logging_in_with_twitter));
                    } else {
                        (new Thread() {
                            public void run() {
                                exchangeTokens(twitterAsync, requestToken, verifier, onAuthenticationSuccessListener, onAuthenticationFailureListener);
                            }
                        }).start();
                    }
                    dialog.dismiss();
                    handled = true;
                }
                return handled;
            }

            // This is the only place in this class that calls the cancelled listener.
            public void onClose(WebViewDialog dialog) {
                onAuthenticationCancelledListener.onAuthenticationCancelled();
            }
        });

        webViewDialog.setJavaScriptEnabled(true);
        webViewDialog.show(activityForWebView.getSupportFragmentManager(), "twitter_auth");
    }

    /**
     * Trades the request token and verifier for an access token. It stores the credentials and
     * rebuilds the factory before reporting success, so a post made from the success callback
     * already uses the new tokens.
     */
    private void exchangeTokens(AsyncTwitter twitterAsync, RequestToken requestToken, String verifier, OnAuthenticationSuccessListener onAuthenticationSuccessListener, OnAuthenticationFailureListener onAuthenticationFailureListener) {
        try {
            AccessToken accessToken = twitterAsync.getOAuthAccessToken(requestToken, verifier);
            populateCredentials(accessToken);
            generateFactory();
            onAuthenticationSuccessListener.onAuthenticationSuccess(twitterCredentials);
        } catch (TwitterException e) {
            GameContext.getInstance().log().e(TAG, "Twitter exception: " + e.getErrorMessage(), e);
            onAuthenticationFailureListener.onAuthenticationFailure(e.getErrorMessage());
        }
    }

    /**
     * Replaces the credentials entirely with those from the access token, turning the numeric user
     * id into a string, and saves them right away.
     */
    private void populateCredentials(AccessToken accessToken) {
        twitterCredentials = new Credentials();
        twitterCredentials.setToken(accessToken.getToken());
        twitterCredentials.setTokenSecret(accessToken.getTokenSecret());
        twitterCredentials.setName(accessToken.getScreenName());
        twitterCredentials.setUserId("" + accessToken.getUserId());
        twitterCredentials.setProvider(Provider.Twitter);

        storeCredentials();

    }

    /**
     * Remote settings can override the bundled API key and secret, and debug output is on only in
     * test mode. User tokens are added only when isAuthenticated holds, so before a login the
     * factory carries the consumer keys alone.
     */
    private void generateFactory() {
        String apiKey = Settings.getString("twitter_api_key", Config.TWITTER_API_KEY);
        String apiSecret = Settings.getString("twitter_api_secret", Config.TWITTER_API_SECRET);

        ConfigurationBuilder cb = new ConfigurationBuilder();

        cb.setDebugEnabled(Config.MODE.equals("test"))
                .setOAuthConsumerKey(apiKey)
                .setOAuthConsumerSecret(apiSecret);

        if (isAuthenticated()) {
            cb.setOAuthAccessToken(twitterCredentials.getToken());
            cb.setOAuthAccessTokenSecret(twitterCredentials.getTokenSecret());
        }

        asyncTwitterFactory = new AsyncTwitterFactory(cb.build());
    }

    /**
     * Writes the whole credentials object, including the token secret, as JSON under
     * TWITTER_CREDENTIALS, which the constructor reads back.
     */
    public void storeCredentials(){
        Preferences.set(TWITTER_CREDENTIALS, JsonParser.getSerializingInstance().toJson(twitterCredentials));
    }

}
