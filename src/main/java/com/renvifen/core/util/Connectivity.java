/*
 * Reports network reachability and keeps a server maintenance flag in static state. API callbacks
 * report through connectivityListener. A maintenance status code triggers
 * checkMaintenanceEndpoint, and so does reaching three counted server errors or thrown errors.
 * That method fetches the game's maintenance JSON through the shared Volley queue and feeds the
 * result to setMaintenance. setMaintenance acts only when the flag changes: it toasts on entry,
 * clears errorCount on exit, and broadcasts the new flag locally either way.
 */
package com.renvifen.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renvifen.core.Application;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.ExtendedHttpStatus;
import com.renvifen.core.api.interfaces.OnCompleteListener;
import com.renvifen.core.forceUpdate.ForceUpdateManager;
import com.renvifen.dice.free.R;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for determining the state of the user's network connectivity.
 */
public class Connectivity {
	/**
	 * Set together with maintenanceMessage just before setMaintenance(true), whose toast reads
	 * both.
	 */
	private static Date maintenanceUpDate;

	/**
	 * Counts responses with status 500 or above and thrown errors. The only reset happens when
	 * maintenance switches from on to off.
	 */
	public static int errorCount=0;
	private static boolean maintenance=false;
	private static String maintenanceMessage="";

	/**
	 * Determines if the user currently has access to a data connection.
	 *
	 * @return true if the user is connected; false if not
	 */
	public static boolean isConnected() {
		// getActiveNetworkInfo returns null when there is no default network, which gives false
		// here.
		ConnectivityManager cm = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * Determines the type of data connection the user has.
	 *
	 * @return the subtype name for mobile connections, otherwise the type name (or null if disconnected).
	 */
	public static String getConnectionType() {
		ConnectivityManager cm = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) {
			return null;
		}
		return ni.getType() == ConnectivityManager.TYPE_MOBILE ? ni.getSubtypeName() : ni.getTypeName();
	}

	public static void checkMaintenanceEndpoint() {
		// Needs Config.initialize to have set GAME, since its lower-case name is put into the URL
		// format resource.
		String url = Application.getContext().getString(R.string.maintenance_mode_url_x, Config.GAME.toLowerString());
		APIAsyncClient.getHttpClient().enqueue(new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// An empty body is treated as no maintenance.
				if (response == null) {
					setMaintenance(false);
				} else {
					try {
						if ("Down".equals(response.getString("Status"))) {
							JSONArray platforms = response.getJSONArray("Platforms");
							// i is declared outside the loop so it can be tested afterwards. For
							// ["Web","Android"] the loop breaks at 1, and 1 < 2 means matched. For
							// ["Web"] it ends at 1, which equals the length.
							int i=0;
							for (i=0;i<platforms.length();i++){
								if ("Android".equals(platforms.getString(i))){
									break;
								}
							}
							if (i<platforms.length()) {
								maintenanceMessage=response.optString("Message");
								// The message and date must be stored before setMaintenance(true),
								// because its toast reads them.
								maintenanceUpDate = JsonParser.dateFromJSON(response.optString("UpDate"));
								setMaintenance(true);
							} else {
								setMaintenance(false);
							}
						} else {
							setMaintenance(false);
						}
					} catch (JSONException e) {
						// A missing Status or Platforms key throws here and counts as no
						// maintenance. The optString reads never throw.
						setMaintenance(false);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request clears maintenance, which also zeroes errorCount if the flag
				// was on.
				setMaintenance(false);
			}
		}));
	}

	public static void setMaintenance(boolean m) {
		// Repeating the current value does nothing: no toast, no broadcast and no counter reset.
		if (m != maintenance) {
			if (m) {
				Toast.makeText(Application.getContext(), maintenanceMessage+", up again at "+maintenanceUpDate.toString(), Toast.LENGTH_LONG).show();
			} else {
				errorCount=0;
			}
			maintenance = m;
			LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(Application.getContext());
			// The action and the extra key are the same string, and receivers read the boolean
			// under it.
			Intent bIntent = new Intent("com.renvifen.core.util.Connectivity.MAINTENANCE_MODE");
			bIntent.putExtra("com.renvifen.core.util.Connectivity.MAINTENANCE_MODE", maintenance);
			mLocalBroadcastManager.sendBroadcast(bIntent);
		}
	}

	public static OnCompleteListener connectivityListener = new OnCompleteListener() {
		public void onSuccess() {
			setMaintenance(false);
		}

		public void onFailure(int responseCode) {
			if (responseCode==ExtendedHttpStatus.MAINTENANCE_MODE.getStatusCode()){
				checkMaintenanceEndpoint();
			} else if (responseCode>=500) {
				errorCount++;
			} else if (responseCode == -7){
				displayForceUpdateDialog();
			} else {
				setMaintenance(false);
			}
			// Runs after every branch, not only the 5xx one. Once errorCount reaches 3, each later
			// failure queries the endpoint again, until maintenance turns on and then off.
			if (errorCount>=3) {
				checkMaintenanceEndpoint();
			}
		};
		public void onError(Throwable error) {
			errorCount++;
			if (errorCount>=3)
				checkMaintenanceEndpoint();
		}
	} ;

	public static void displayForceUpdateDialog() {
		ForceUpdateManager.getInstance().checkIfForceUpdate();
	}
}
