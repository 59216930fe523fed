/*
 * Keeps an in-memory log of ad events for each ad type and shows it as a list on the home layout,
 * opened by a small button. getInstance creates one manager per Type on first use. add hands each
 * event to the main thread, where it is appended, the list is re-sorted and the adapter is told to
 * redraw. showButton places the button, whose clicks call toggleAdLogDisplay; the first call
 * builds the ListView and its adapter over the shared list, and later calls only flip its
 * visibility. The view and adapter are held through weak references.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.core.R;

import java.lang.ref.WeakReference;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AdLogManager {

	/**
	 * Formats only the time of day, on a 12-hour clock with no am/pm marker.
	 */
	public static final Format FORMATTER = new SimpleDateFormat("hh:mm:ss");
	/**
	 * Holds one manager per Type; the shown code never removes entries, so each manager lasts as
	 * long as the process.
	 */
	private static HashMap<Type, AdLogManager> managers = new HashMap<Type, AdLogManager>();
	/**
	 * Both references start empty so that the first toggle takes the branch that builds the list.
	 */
	private WeakReference<ListView> adLogListView = new WeakReference<ListView>(null);
	private WeakReference<ArrayAdapter<AdEvent>> adLogAdapter = new WeakReference<ArrayAdapter<AdEvent>>(null);
	/**
	 * The adapter is backed by this list, so it is changed only inside the runnable that add posts
	 * to the main thread.
	 */
	private ArrayList<AdEvent> adLogArrayList = new ArrayList<AdEvent>();

	public enum Type {
		BANNER, INTERSTITIAL
	}

	public static AdLogManager getInstance(Type type) {
		AdLogManager rv = managers.get(type);
		if (rv == null) {
			rv = new AdLogManager();
			managers.put(type, rv);
		}
		return rv;
	}

	public void showButton(final Activity activity, final RelativeLayout homeLayout) {
		// Configure button position
		ImageView adLogButton = new ImageView(activity);
		adLogButton.setImageResource(R.drawable.arrow_up);
		// The size is given in raw pixels, not density-independent units.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(40, 40);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		adLogButton.setLayoutParams(layoutParams);

		// Button click listener
		adLogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleAdLogDisplay(activity, homeLayout);
			}
		});

		homeLayout.addView(adLogButton);
	}

	/**
	 * Synchronized because ad callbacks may add from any thread. Sorting relies on AdEvent being
	 * Comparable through ClientEvent. The adapter shares this list, so the change and the notify
	 * are posted to the main thread.
	 */
	public synchronized void add(final AdEvent adEvent) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				adLogArrayList.add(adEvent);
				Collections.sort(adLogArrayList);
				ArrayAdapter<AdEvent> adapter = adLogAdapter.get();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void toggleAdLogDisplay(Activity activity, RelativeLayout homeLayout) {
		// The list is rebuilt whenever either reference has been cleared, not only on first use.
		if (adLogListView.get() != null && adLogAdapter.get() != null) {
			final ListView view = adLogListView.get();
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
				// Scrolling waits for a posted runnable so that the newly visible list is laid out
				// first; it then jumps to the newest, last entry.
				view.post(new Runnable() {
					public void run() {
						final int offset = view.getCount() - 1;
						// An empty list gives an offset of -1, so no selection is made.
						if (offset >= 0) {
							view.setSelection(offset);
						}
					}
				});
			}
		} else {
			adLogListView.clear();
			adLogAdapter.clear();
			final ListView view = new ListView(activity);
			// The list fills the parent's width and is 300 pixels tall.
			view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 300));
			// The adapter wraps adLogArrayList itself, not a copy, which is why add only needs
			// notifyDataSetChanged.
			ArrayAdapter<AdEvent> adapter = new ArrayAdapter<AdEvent>(activity, R.layout.black_list_item, adLogArrayList) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = convertView;

					if (v == null) {
						LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						v = vi.inflate(R.layout.black_list_item, null);
					}
					TextView ourView = (TextView) v;

					// Each row shows the event's time, then its display string, e.g. "03:15:07
					// banner/mopub show success".
					ourView.setText(FORMATTER.format(getItem(position).getDate()) + " " + getItem(position).toDisplayString());

					return ourView;
				}
			};
			view.setAdapter(adapter);
			homeLayout.addView(view);
			// Tapping any row hides the whole list; the next button click shows it again.
			view.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					view.setVisibility(View.GONE);
				}
			});
			adLogListView = new WeakReference<ListView>(view);
			adLogAdapter = new WeakReference<ArrayAdapter<AdEvent>>(adapter);
		}
	}
}
