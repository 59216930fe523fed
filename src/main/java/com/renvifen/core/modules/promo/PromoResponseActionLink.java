package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.core.util.dispatch.LinkAction;
import com.renvifen.jarcore.GameContext;

/**
 * Handles an 'open link' action
 */
public class PromoResponseActionLink extends PromoResponseAction {

    private final static String TAG = PromoResponseActionLink.class.getCanonicalName();

    private String androidTargetUrl;
    private boolean appendDeviceInformation;
    private String androidTrackingUrl;

    @Override
    protected void init(PromoMessage pm, V3PromoResponseDto response) throws ExceptionPromo {
        appendDeviceInformation = response.actionParams.appendDeviceInformation;
        androidTargetUrl = response.actionParams.androidTargetUrl;
        androidTrackingUrl = response.actionParams.androidTrackingUrl;

        // The target URL is required. Without it the promo fails at init instead of at run.
        if (androidTargetUrl == null) {
            throw new ExceptionPromo("Need AndroidTargetUrl");
        }
    }

    @Override
    public boolean run(Activity activity) throws ExceptionPromo {

        Preferences p = Preferences.getInstance(true);

        // The tracking hit is fire-and-forget. It is sent asynchronously, only a successful
        // response body is logged, and its outcome never affects whether the target opens.
        if (androidTrackingUrl != null) {
            Uri trackingUri = Uri.parse(androidTrackingUrl);
            Uri.Builder trackingBuilder = trackingUri.buildUpon();
            // Device identifiers are appended as query parameters only when the promo asks for
            // them. The empty-string prefix turns the user id into text.
            if (appendDeviceInformation) {
                trackingBuilder
                        .appendQueryParameter("user_id", "" + p.getUserId())
                        .appendQueryParameter("mac_address", p.getMac(true))
                        .appendQueryParameter("android_id", p.getAndroidId())
                        .appendQueryParameter("imei", p.getImei());
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(trackingBuilder.build().toString(), new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    PromoController.log(response);
                }
            });
        }

        if (androidTargetUrl == null) {
            throw new ExceptionPromo("No AndroidTargetUrl.");
        }

        // Tries in this order: execute as an in-app deep link, then the action's own intent, then
        // a generic ACTION_VIEW of the raw URL.
        DeepLink linkCandidate = new DeepLink(androidTargetUrl);
        if (linkCandidate.isSupported()) {
            LinkAction action = linkCandidate.getAction();
            // A supported link from an activity that is not a BaseActivity skips the in-app paths
            // and falls through to the external ACTION_VIEW attempt.
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                /**
                 * see if the activity can use it
                 */
                if (action.execute(baseActivity)) {
                    return true;
                }
                /**
                 * else use an intent
                 */
                Intent intent = action.toIntent();
                if (intent != null) {
                    activity.startActivity(intent);
                    return true;
                }
                // A supported link that neither executes nor yields an intent ends here, without
                // trying the external view.
                return false;
            }
        }

        /**
         * try something external
         */
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(androidTargetUrl));
            activity.startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            GameContext.getInstance().log().e(TAG, "Nothing can handle link: %s", e, new Object[]{androidTargetUrl});
        }

        return false;
    }

    @Override
    public void setAnalyticsParameters(Params parameters) {
        parameters.put("Action_AndroidTargetUrl",        androidTargetUrl);
        parameters.put("Action_AndroidTrackingUrl",      androidTrackingUrl);
        parameters.put("Action_AppendDeviceInformation", appendDeviceInformation);
    }
}
