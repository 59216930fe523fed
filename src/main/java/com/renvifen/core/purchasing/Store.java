/*
 * Starts a purchase of one commodity through the purchasing manager chosen for it, and relays the
 * outcome to the caller's listener. A wrapping listener forwards each callback and, only for the
 * Cydero manager, hides the spinner shown at the start. The outcome can also arrive as a local
 * broadcast on the inventory change action, whose action extra selects success, error or cancel.
 * The receiver is registered before the manager is initialized and the purchase started, so a
 * broadcast sent during the purchase reaches it, and the manager is returned to the caller.
 */
package com.renvifen.core.purchasing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;

public class Store {

	public static GenericPurchasingManager purchase(final BaseActivity activity, StoreCommodity commodity, Enums.IapContext source, final GenericPurchasingListener listener) {
		final GenericPurchasingManager mPurchasing = GenericPurchasingManager.getDefaultPurchasingManagerForCommodity(commodity);
		// This flag decides whether the spinner is shown here and hidden again in each outcome
		// callback.
		final boolean internalPurchase = mPurchasing instanceof CyderoPurchasingManager;

		if(internalPurchase) {
			activity.showSpinner(activity.getString(R.string.purchasing_spinner));
		}
		// Each callback forwards to the caller's listener first and only then hides the spinner,
		// so the caller sees the result before the spinner is dismissed.
		final GenericPurchasingListener genericListener = new GenericPurchasingListener(){

			@Override
			public void onPurchasingSupported(boolean isSupported) {
				if(!isSupported) {
					boolean newLooper = false;
					if (Looper.myLooper() == null) {
						Looper.prepare();
						Looper.loop();
						newLooper = true;
					}
					Toast.makeText(Application.getContext(), R.string.purchasing_not_supported, Toast.LENGTH_SHORT).show();
					if (newLooper) {
						Looper.myLooper().quit();
					}
				}
				listener.onPurchasingSupported(isSupported);
			}

			@Override
			public void onSuccess() {
				listener.onSuccess();
				if (internalPurchase) {
					activity.hideSpinner();
				}
			}

			@Override
			public void onError() {
				listener.onError();
				if (internalPurchase) {
					activity.hideSpinner();
				}
			}

			@Override
			public void onError(int error, String payload) {
				listener.onError(error, payload);
				if (internalPurchase) {
					activity.hideSpinner();
				}
			}

			@Override
			public void onCancel() {
				listener.onCancel();
				if (internalPurchase) {
					activity.hideSpinner();
				}
			}
		};

		final LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(Application.getContext());
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.renvifen.core.inventory.INVENTORY_CHANGE_EVENT");
		// One-shot receiver: reports the outcome of the purchase and then unregisters itself
		BroadcastReceiver mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				mLocalBroadcastManager.unregisterReceiver(this);

				// A broadcast without the action extra counts as an error.
				if (!intent.hasExtra("com.renvifen.core.inventory.action")) {
					genericListener.onError();
					return;
				}

				String status = intent.getStringExtra("com.renvifen.core.inventory.action");

				// The extra, not the intent action, picks the outcome; a status other than these
				// three calls no listener method.
				if (status.equals("com.renvifen.core.inventory.INVENTORY_CHANGE_EVENT")) {
					genericListener.onSuccess();
				} else if (status.equals("com.renvifen.core.inventory.INVENTORY_STORE_ERROR")) {
					genericListener.onError();
				} else if (status.equals("com.renvifen.core.inventory.INVENTORY_STORE_CANCEL")) {
					genericListener.onCancel();
				}
            }
        };
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
		// The manager gets the wrapper, so vendor callbacks also pass through the spinner
		// handling; setSource runs before purchase so the source is already set when the purchase
		// starts.
		mPurchasing.initialize(activity, activity, genericListener);
		mPurchasing.setSource(source);
		mPurchasing.purchase(commodity);
		return mPurchasing;
	}

}
