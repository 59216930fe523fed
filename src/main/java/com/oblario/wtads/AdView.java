/*
 * Shows an ad inside a RelativeLayout that hosts a WebView: requestAd fetches the ad text from a
 * URL, points its mraid.js references at a local script file, and loads the result as HTML. A
 * JsBridge carries visibility, state and ready events to the page, and the delegate is told of
 * each request, display, hide, expand, collapse and browser step. An expanded ad is a second
 * AdView whose rootView is the first, so state, ready, autoRequest, expand size, custom-close
 * flag, context and delegate all live on the root. expand either swaps the root's WebView into the
 * overlay or loads a new URL there, and close undoes this. Auto-refresh schedules run() on a
 * thread pool, which posts requestAd back to the main thread.
 */
package com.oblario.wtads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblario.brandboost.util.DebugLog;
import com.oblario.brandboost.util.DisplayUtil;
import com.oblario.brandboost.util.JsonUtil;
import com.oblario.wtads.request.AdRequest;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "ViewConstructor" })
public class AdView extends RelativeLayout implements AdHost, Runnable
{
	// Values index the names array in getState, so their order must match it; requestAd also
	// relies on LOADING and HIDDEN being lower than DEFAULT.
	public static final int ADSTATE_LOADING = 0;
	public static final int ADSTATE_HIDDEN = 1;
	public static final int ADSTATE_DEFAULT = 2;
	public static final int ADSTATE_EXPANDED = 3;

	// If either marker appears in the response text, the request is reported through
	// adNotAvailable and nothing is loaded.
	public static final String AD_FAILED_TEST = "viewad/817-grey.gif";
	public static final String AD_FAILED_TEST2 = "<html><body></body></html>";

	// The close button's touch area is the scaled image size times this factor, e.g. 40 by 40
	// becomes 56 by 56.
	public static final float CLOSE_BUTTON_TOUCH_AREA_MULTIPLIER = 1.4f;

	// Compared with the display size divided by density; smaller screens fall back to a
	// full-parent expansion.
	public static final int MINIMUM_EXPANSION_SCREEN_WIDTH = 320; // dips
	public static final int MINIMUM_EXPANSION_SCREEN_HEIGHT = 480; // dips

	private String adUrl;
	private long requestInterval;
	private long minimumRequestInterval;
	private boolean autoRequest;
	private AdRequest adRequest;
	private BrowserView browser;
	// Equals this for a root view; for an expanded view, the root that created it.
	private AdView rootView;
	private AdView expandedAd;
	private RelativeLayout closeButtonLayout;
	private long expandWidth;
	private long expandHeight;
	private boolean ready = false;
	private String baseUrl;
	private int state = ADSTATE_LOADING;
	// True while the root's original WebView sits inside the expanded view, so close knows to swap
	// it back.
	private boolean webViewsSwapped = false;

	// Must be set before expand or open, since both add views to it.
	public RelativeLayout adsLayout;
	private boolean useCustomCloseFlag = false;
	public String placementID = null;
	public boolean isTestMode = false;

	private WebView webView;
	private Context context;

	private ScheduledThreadPoolExecutor executor = null;
	public AdViewDelegate delegate;

	private long lastRequestTime = 0;
	private JsBridge bridge = null;

	// -1 marks the density as not yet read; scaleToDensity fills it on first use.
	private float density = -1;
	private int adWidth = 0;
	private int adHeight = 0;

    private Random random = new Random();

	public AdView(Context context, AdViewDelegate visibilityDelegate)
	{
		this(context, null, visibilityDelegate);
	}

	private AdView(Context context, AdView rootView, AdViewDelegate visibilityDelegate)
	{
		super(context);
		// Context and delegate are written to the root, so an expanded view keeps the root's
		// context and shares its delegate.
		this.rootView = rootView == null ? this : rootView;
		if(this.rootView.context == null)
		{
			this.rootView.context = context;
		}

		this.rootView.delegate = visibilityDelegate;

		initWebView();
	}

	private void initWebView()
	{
		webView = new WebView(rootView.context);
		addView(webView);

		webView.setWebChromeClient(new WebChromeClient());
		// Link navigation is handed to WTAds' browser; returning true stops the WebView from
		// loading the page itself.
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				WTAds.sharedInstance.androidBrowser(url);
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);

		//Android defaults to disabling local storage and cache, so turn them on
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  //Always load from network

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {  //setDatabasePath is only present in Android 2.0 and up
			webView.getSettings().setDatabaseEnabled(true);
			webView.getSettings().setDatabasePath("/data/data/" + rootView.context.getPackageName() + "/databases/");
			webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);  //8MB
			webView.getSettings().setAppCachePath("/data/data/" + rootView.context.getPackageName() + "/cache/");
			webView.getSettings().setAppCacheEnabled(true);
		}
	}

	// swaps the web views of the root view and its expanded view
	private void swapWebViews()
	{
		// Works on rootView and rootView.expandedAd whichever instance calls it, so expandedAd
		// must exist; the flag toggles, so a second call restores the first layout.
		WebView web = rootView.webView;
		rootView.removeView(web);

		WebView expanded = rootView.expandedAd.webView;
		rootView.expandedAd.removeView(expanded);

		rootView.webView = expanded;
		rootView.addView(expanded);

		rootView.expandedAd.webView = web;
		rootView.expandedAd.addView(web);

		rootView.webViewsSwapped = !rootView.webViewsSwapped;
	}

	private void addCloseButton()
	{
		// The overlay fills the expanded view so the button can sit at its top-right corner.
		closeButtonLayout = new RelativeLayout(rootView.context);
		closeButtonLayout.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(closeButtonLayout, lp);

		Bitmap closeButtonImage = WTAds.sharedInstance
				.getButton(0);
		int closeButtonWidth = closeButtonImage.getWidth();
		int closeButtonHeight = closeButtonImage.getHeight();

		float width = DisplayUtil.scale(closeButtonWidth, rootView.context);
		float height = DisplayUtil.scale(closeButtonHeight, rootView.context);
		width *= CLOSE_BUTTON_TOUCH_AREA_MULTIPLIER;
		height *= CLOSE_BUTTON_TOUCH_AREA_MULTIPLIER;

		RelativeLayout.LayoutParams paramsCloseButton = new RelativeLayout.LayoutParams(
				(int) width, (int) height);
		paramsCloseButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		paramsCloseButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		ImageButton closeButton = new ImageButton(rootView.context);
		// With custom close, the button has no image and a clear background, so it is invisible
		// but still clickable.
		if (rootView.useCustomCloseFlag == false)
		{
			closeButton.setImageBitmap(closeButtonImage);
		}
		closeButton.setScaleType(ImageView.ScaleType.CENTER);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButtonLayout.addView(closeButton, paramsCloseButton);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// close on the expanded view forwards to the root, which removes the overlay.
				rootView.expandedAd.close();
			}
		});
	}

	public void setUrl(String url)
	{
		// Marks the root ready before loading, so the ready event reaches any existing bridge
		// first.
		setReady();
		adUrl = url;
		requestAd();
	}

	public void requestAd()
	{
		// A root does not refresh while it is expanded.
		if (this == rootView && null != expandedAd) return;

		long now = System.currentTimeMillis();
		// The minimum interval is in seconds: with 30 and a last request at 1,000,000 ms, a call
		// at 1,020,000 ms is refused since it is below 1,030,000.
		if (now < lastRequestTime + minimumRequestInterval * 1000)
		{
			DebugLog.log("Attempt to update ad before minimum time request interval elapsed.");
			return;
		}
		DebugLog.log("Updating ad");
		lastRequestTime = now;

		// A new bridge per request, bound to whichever WebView this view holds now.
		bridge = new JsBridge(this, webView);

		if (adUrl != null)
		{
			// nextInt % 32000 lies in -31999..31999, and abs gives 0..31999; e.g. -70123 gives
			// -6123, then 6123.
			String targetUrl = adUrl.replace("**ORD**", 
					Integer.toString(Math.abs(random.nextInt() % 32000)));
			
			if (delegate != null)
			{
				delegate.adRequestWillBegin(rootView);
			}
			
			adRequest = new AdRequest(rootView.context, targetUrl,
					new AdRequest.AdRequestCallback() {
						@Override
						public void onSuccess(Object data)
						{
							adRequest = null;
							String jsPath = WTAds.sharedInstance.getMraidJavascriptPath();
							// On Android the prefix is "file" + ":" + "/" + "/", so each quoted or
							// slash-led mraid.js reference becomes a file URL to the local script.
							String stringData = WTAds.sharedInstance
									.swapMraidToFile(data.toString(), "file"
											+ File.pathSeparator + File.separator
											+ File.separator + jsPath,
											"\"mraid.js", "'mraid.js", "/mraid.js");
							int failPos = stringData
									.indexOf(AD_FAILED_TEST);
							
							if(failPos < 0 )
							{
								failPos = stringData.indexOf(AD_FAILED_TEST2);
							}
							// An empty response also counts as no ad.
							if (failPos < 0 && stringData.length() != 0)
							{
								if (delegate != null)
								{
									delegate.adRequestDidSucceed(rootView);
								}
								
								try
								{
									URL htmlUrl = new URL(adUrl);
									htmlUrl.getProtocol();
									baseUrl = htmlUrl.getProtocol() + "://" + htmlUrl.getHost()
											+ htmlUrl.getPath();
									final int endOfPath = baseUrl.lastIndexOf("/");
									if(endOfPath >= 0 )
									{
										baseUrl = baseUrl.substring(0, endOfPath + 1);
									}
								}
								catch (MalformedURLException e1)
								{
									// With a null base the page is loaded without a base URL.
									baseUrl = null;
								}
								if (delegate != null)
								{
									delegate.adWillDisplay(rootView);
								}

								webView.loadDataWithBaseURL(baseUrl,
										stringData, "text/html", "utf-8", null);

								if (delegate != null)
								{
									delegate.adDidDisplay(rootView);
								}
							} else {
								if ( null != delegate )
								{
									delegate.adNotAvailable(rootView);
								}
							}
						}
		
						@Override
						public void onFailure(Throwable error, String content)
						{
							adRequest = null;
							if (delegate != null)
							{
								delegate.adRequestDidFail(rootView, error);
							}
						}
					}, "TEXT", true, isTestMode);
			
		}
		// Runs even when adUrl is null, so a loading or hidden view is made visible in default
		// state.
		if (state < ADSTATE_DEFAULT)
		{
			state = ADSTATE_DEFAULT;
			setVisibility(View.VISIBLE);
		}
	}

	public void setAutoRequest(boolean isAutoRequest)
	{
		if (isAutoRequest != autoRequest)
		{
			autoRequest = isAutoRequest;
			if (autoRequest)
			{
				// The task runs at once and then every requestInterval seconds; the interval must
				// be above zero, since scheduleAtFixedRate rejects a non-positive period.
				executor = new ScheduledThreadPoolExecutor(5);
				executor.scheduleAtFixedRate(rootView, 0, rootView.requestInterval,
						TimeUnit.SECONDS);
			}
			else
			{
				executor.shutdownNow();
			}
		}
	}

	// Called on a pool thread; the post moves requestAd to the main thread, where views and the
	// WebView must be touched.
	@Override
	public void run()
	{
		if (rootView.autoRequest)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					rootView.requestAd();
				}
			});
		}
	}

	// Shuts down any expanded view first, then cancels the pending request and stops refreshes;
	// the WebView is null afterwards.
	public void shutdown()
	{
		if(expandedAd != null)
		{
			expandedAd.shutdown();
		}
		
		if(adRequest != null)
		{
			adRequest.cancel();
		}
		if (executor != null)
		{
			executor.shutdownNow();
		}
		executor = null;

		removeView(webView);
		webView = null;
	}

	public boolean getAutoRequest()
	{
		return rootView.autoRequest;
	}

	public void setRequestInterval(long requestInterval)
	{
		if (requestInterval != this.requestInterval)
		{
			this.requestInterval = requestInterval;
			// Turning auto-request off and on again restarts the schedule with the new period.
			if (autoRequest)
			{
				setAutoRequest(false);
				setAutoRequest(true);
			}
		}
	}

	public long getRequestInterval()
	{
		return requestInterval;
	}

	public void setMinimumRequestInterval(long minimumRequestInterval)
	{
		this.minimumRequestInterval = minimumRequestInterval;
	}

	public float getMinimumRequestInterval()
	{
		return minimumRequestInterval;
	}

	@Override
	public void setVisibility(int visibility)
	{
		// The delegate hears only real changes; any value other than INVISIBLE, GONE included, is
		// reported as display, while the bridge reports "visible" only for VISIBLE.
		if (visibility != getVisibility())
		{
			if (delegate != null)
			{
				if (visibility == View.INVISIBLE)
				{
					delegate.adWillHide(rootView);
				}
				else
				{
					delegate.adWillDisplay(rootView);
				}
			}
			super.setVisibility(visibility);
			if (delegate != null)
			{
				if (visibility == View.INVISIBLE)
				{
					delegate.adDidHide(rootView);
				}
				else
				{
					delegate.adDidDisplay(rootView);
				}
			}
			if (bridge != null)
			{
				bridge.fireEvent("visibleChange", getVisibility() == VISIBLE ? "visible" : "hidden");
			}
		}
	}

	public void setState(int adState)
	{
		// State lives on the root, but the event goes out through this instance's bridge.
		if (rootView.state != adState)
		{
			rootView.state = adState;
			if (bridge != null)
			{
				bridge.fireEvent("state", getState());
			}
		}
	}

	public void setReady()
	{
		if (!rootView.ready)
		{
			rootView.ready = true;
			if (bridge != null)
			{
				bridge.fireEvent("ready", "true");
			}
		}
	}

	public void close()
	{
		if (rootView != this)
		{
			rootView.close();
		}
		else
		{
			// An unexpanded root simply hides; an expanded one swaps views back if needed, drops
			// the overlay, returns to default and resumes the app paused in expand.
			if (expandedAd == null)
			{
				setVisibility(View.INVISIBLE);
				setState(ADSTATE_HIDDEN);
			}
			else
			{
				if (delegate != null)
				{
					delegate.adWillCollapse(rootView);
				}
				
				if (webViewsSwapped)
				{
					swapWebViews();
				}
				adsLayout.removeView(expandedAd);
				expandedAd = null;
				setState(ADSTATE_DEFAULT);
				
				if (delegate != null)
				{
					delegate.adDidCollapse(rootView);
				}
				WTAds.sharedInstance.resumeApp();
			}
		}
	}

	public void expand()
	{
		expand(null);
	}

	public void expand(String newUrl)
	{
		// On a hidden view expand only shows it and loads newUrl in place; if already expanded,
		// nothing happens.
		if (getVisibility() == INVISIBLE)  //Expand called on a hidden view, thats ok, just make it visible
		{
			setVisibility(VISIBLE);
			if (null != newUrl)
			{
				setUrl(newUrl);
			}
		}
		else if (expandedAd == null)
		{
			WTAds.sharedInstance.pauseApp();
			expandedAd = new AdView(context, this, delegate);
			expandedAd.setBackgroundColor(Color.WHITE);
			RelativeLayout.LayoutParams lp = createExpandedLayoutParams();
			if (newUrl == null)
			{
				// Without a new URL the current creative moves into the overlay and the root gets
				// the new view's blank WebView.
				swapWebViews();
			}
	
			// No fixed size was allowed, so the overlay fills adsLayout.
			if (lp == null)
			{
				lp = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			}

			lp.addRule(CENTER_IN_PARENT);
			adsLayout.addView(expandedAd, lp);
			
			expandedAd.addCloseButton();
	
			if (delegate != null)
			{
				delegate.adWillExpand(rootView);
			}
			setState(ADSTATE_EXPANDED);
	
			if (newUrl != null)
			{
				String fullUrl;
				if ( newUrl.indexOf("://") < 0 )
				{
					fullUrl = baseUrl + newUrl;
				}
				else
				{
					fullUrl = newUrl;
				}
				expandedAd.setUrl(fullUrl);
			}
	
			if (delegate != null)
			{
				delegate.adDidExpand(rootView);
			}
		}
	}

	// The context must be an Activity. With a 720 by 1280 px display at density 2 (360 by 640
	// dips) and an expand size of 600 by 900 px, the overlay is 600 by 900 and centered; a display
	// not larger in both pixel dimensions gets null.
	private RelativeLayout.LayoutParams createExpandedLayoutParams()
	{
		RelativeLayout.LayoutParams result = null;
		Activity activity = (Activity) context;
		WindowManager wm = activity.getWindowManager();

		Display display = wm.getDefaultDisplay();

		float logicalDensity = getLogicalDensity();
		int screenWidth = (int) (display.getWidth() / logicalDensity);
		int screenHeight = (int) (display.getHeight() / logicalDensity);

		if (screenWidth >= MINIMUM_EXPANSION_SCREEN_WIDTH
				&& screenHeight >= MINIMUM_EXPANSION_SCREEN_HEIGHT)
		{
			int width = (int) rootView.expandWidth;
			int height = (int) rootView.expandHeight;
			if ((display.getWidth() > width) && (display.getHeight() > height))
			{
				result = new RelativeLayout.LayoutParams(width, height);
				result.addRule(CENTER_HORIZONTAL);
				result.addRule(CENTER_VERTICAL);
				setGravity(Gravity.CENTER);
			}
		}
		return result;
	}

	private float getLogicalDensity()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		Activity activity = (Activity) context;
		WindowManager wm = activity.getWindowManager();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	public String getPlacementType()
	{
		return "inline";
	}

	public String getState()
	{
		String[] states = { "loading", "hidden", "default", "expanded" };
		// Reads the root's state, so the expanded view and the root report the same name.
		return states[rootView.state];
	}

	public String getVersion()
	{
		return "1.0";
	}

	public String isViewable()
	{
		return getVisibility() == View.VISIBLE ? "true" : "false";
	}

	public void open(final String URL)
	{
		// Only one browser at a time; further calls are ignored until its close listener clears
		// the field and resumes the app.
		if (browser == null)
		{
			if (delegate != null)
			{
				delegate.browserWillDisplay(rootView);
			}
			
			WTAds.sharedInstance.pauseApp();
			browser = new BrowserView(rootView.context, URL, new BrowserView.BrowserCloseListener()
			{
				@Override
				public void onClose()
				{
					if (delegate != null)
					{
						delegate.browserDidHide(rootView);
					}
					
					browser = null;
					WTAds.sharedInstance.resumeApp();
				}
			}, isTestMode);
			
			rootView.adsLayout.addView(browser);
		}
	}

	public void closeBrowser()
	{
		browser.close();
	}

	public void setExpandProperties(String properties)
	{
		// Missing keys keep the old values; width and height are dips turned into pixels, e.g. 300
		// at density 1.5 becomes 450.
		JSONObject jsonProperties = JsonUtil.parse(properties);

		rootView.expandWidth = jsonProperties.has("width")
				? scaleToDensity(jsonProperties.optLong("width")) : rootView.expandWidth;
		rootView.expandHeight = jsonProperties.has("height")
				? scaleToDensity(jsonProperties.optLong("height")) : rootView.expandHeight;
		rootView.useCustomCloseFlag = jsonProperties.optBoolean("useCustomClose", 
				rootView.useCustomCloseFlag);
	}
	
	private long scaleToDensity(long length)
	{
		if(density == -1)
		{
			// Read once from resources and reused on later calls.
			density = getResources().getDisplayMetrics().density;
		}

		return (long) (length * density);
	}

	public void useCustomClose(boolean shouldUseCustom)
	{
		rootView.useCustomCloseFlag = shouldUseCustom;
	}
	
	public void setAdWidth( int width )
	{
		adWidth = width;
	}
	
	public void setAdHeight( int height )
	{
		adHeight = height;
	}
	
	public int getAdWidth( )
	{
		return adWidth;
	}
	
	public int getAdHeight( )
	{
		return adHeight;
	}
}
