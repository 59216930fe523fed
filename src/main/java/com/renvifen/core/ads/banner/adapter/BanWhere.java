/*
 * Shows an HTML banner, fetched over HTTP from ad.where.com, inside a WebView. request builds the
 * ad URL from the configured publisher id and, when one is stored, the saved location. It fetches
 * that URL with AsyncHttpClient. It then either loads the returned markup into the WebView and
 * reports success, or reports failure to the listener. The constructor sets up the WebView so link
 * taps leave through an ACTION_VIEW intent and drag gestures do not scroll the banner.
 */
package com.renvifen.core.ads.banner.adapter;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.banner.BannerManager;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.jarcore.GameContext;

public class BanWhere implements BaseBannerAdapter {

    private static final String TAG = BanWhere.class.getCanonicalName();

    private RelativeLayout parent;
    private WebView banner;
    private Activity activity;
    private AdEvent.Listener requestListener;

    private static final boolean DEBUG_MODE = false;
    private static final String testUrl = "http://ad.where.com/jin/spotlight/ads?format=html&placementtype=320x50&pubid=YOUR_PUB_ID&v=2.4&zip=02114";
    private static final String urlSegment1 = "https://ad.where.com/jin/spotlight/ads?format=html&placementtype=320x50&v=2.4";



    public BanWhere(Activity activity, AdEvent.Listener listener) {

        this.activity = activity;
        this.requestListener = listener;
        banner = new WebView(activity);
        banner.getSettings().setJavaScriptEnabled(true);
        banner.setWebViewClient(new WebViewClient() {
            // Navigations offered to this client, such as a tap on the ad, are logged as clicks
            // and handed to an ACTION_VIEW intent. Returning true stops the WebView from loading
            // the URL itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GameContext.getInstance().log().d(TAG, "URL: " +url);
                BannerManager.analytics("where", AdEvent.Stage.SHOW, "clicked");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(i);
                return true;
            }
        });

        // Setup banner
        banner.setBackgroundColor(0);
        banner.setHorizontalScrollBarEnabled(false);
        banner.setVerticalScrollBarEnabled(false);
        RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        lparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        banner.setLayoutParams(lparam);

        // Disable scrolling
        banner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_MOVE events blocks scrolling. Returning false for down and up
                // events lets taps still reach the WebView and trigger clicks.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
    }

    @Override
    public void attach(RelativeLayout parent) {

        if(this.parent != null) {
            this.parent.removeView(banner);
        }

        parent.addView(banner);
        hide();

        this.parent = parent;
    }

    @Override
    public void show() {
        banner.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        banner.setVisibility(View.GONE);
    }

    @Override
    public void request() {
        Application.getAnalytics().log(Analytics.ADS_WHERE_Banner_Requested);
        final AsyncHttpClient client = new AsyncHttpClient();

        // create request url
        String url;
        String pubid = AdConfig.getCurrentConfiguration().getWPubId();
        Preferences preferences = new Preferences(true);
        Location location = preferences.getLocation();

        // Uri.Builder encodes each value and appends it after the fixed format, size and version
        // parameters, so the URL ends with pubid, followed by lat and lng only when a location is
        // stored.
        Uri.Builder wUri =  Uri.parse(urlSegment1).buildUpon().appendQueryParameter("pubid", pubid);
        if (location != null) {
            // Coordinates are turned into text by string concatenation, so a latitude of 42.5 is
            // sent as lat=42.5.
            wUri.appendQueryParameter("lat", location.getLatitude()+"")
                    .appendQueryParameter("lng", location.getLongitude()+"");
        }
        url = wUri.toString();

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // Status 204, status 400 and an empty or null body all count as no ad. Only a
                // non-empty body with any other status is shown.
                if (statusCode == 204) {
                    GameContext.getInstance().log().d(TAG, "onSuccess statusCode==204 no relevant offer response=" + response);
                    BannerManager.analytics("where", AdEvent.Stage.SHOW, "204 no relevant offer");
                    requestListener.onFailure();
                }
                else if (statusCode == 400) {
                    GameContext.getInstance().log().d(TAG, "onSuccess statusCode==400 error/unsuccessful response=" + response);
                    BannerManager.analytics("where", AdEvent.Stage.SHOW, "400 error/unsuccessful");
                    requestListener.onFailure();
                }
                else if (response == null || response.length() == 0) {
                    BannerManager.analytics("where", AdEvent.Stage.SHOW, "no response");
                    GameContext.getInstance().log().d(TAG, "onSuccess response==null");
                    requestListener.onFailure();
                }
                else {
                    // The markup loads with empty base and history URLs. Success is reported right
                    // after loading starts, not after the page finishes rendering.
                    banner.loadDataWithBaseURL("", response, "text/html", "UTF-8", "");
                    banner.requestFocus();
                    requestListener.onSuccess();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                // Errors that the HTTP client reports end as a plain failure, with no analytics
                // event.
                GameContext.getInstance().log().d(TAG, "failedToReceiveAd");
                requestListener.onFailure();
            }
        });
    }
}
