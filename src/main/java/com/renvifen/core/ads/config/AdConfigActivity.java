/*
 * Screen that lists the configuration names held by AdConfig and lets the user switch between them
 * or inspect one. A tap on another entry shows a toast, then saves that name and kills the process
 * 4 seconds later; a long press on an entry, or a tap on the header showing the current name,
 * opens a dialog with that configuration's values. Everything is read from AdConfig's static
 * state, so AdConfig.initialize must have run before this screen opens.
 */
package com.renvifen.core.ads.config;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.SafeToast;

import java.util.List;

public class AdConfigActivity extends BaseActivity {
	private List<String> adConfigurations;
	private String currentConfigurationString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_config_activity);
		ListView listView = (ListView) findViewById(R.id.listView);
		// The adapter shows this same list in order, so the index passed to the click handlers
		// maps straight back to AdConfig.getAdConfigurations().
		adConfigurations = AdConfig.getAdConfigurations();
		ArrayAdapter<String> adConfigAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, adConfigurations);
		listView.setAdapter(adConfigAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		// Captured once here, so the header and the toasts keep showing the name that was current
		// when the screen opened.
		currentConfigurationString = AdConfig.getCurrentConfigurationString();
		
		TextView textView = (TextView) findViewById(R.id.currentConfig);
		textView.setText(currentConfigurationString);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showConfigDetailsDialog(currentConfigurationString);
			}
		});
		// Returning false leaves the long click unconsumed, unlike the list's long click handler,
		// which returns true.
		textView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				showConfigDetailsDialog(currentConfigurationString);
				return false;
			}
		});
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
			// The position indexes the same list the adapter shows, so the name matches the tapped
			// row.
			final String configurationString = AdConfig.getAdConfigurations().get(index);
			AdConfigDto adConfigDto = AdConfig.getAdConfigDto(configurationString);
			// AdConfigDto does not override equals, so this is an identity check. No swap happens
			// when the tapped entry is the very object held as current, or has no loaded configuration.
			if (adConfigDto == null || adConfigDto.equals(AdConfig.getCurrentConfiguration())) {
				SafeToast.show(Application.getContext().getString(R.string.ad_config_no_swap, currentConfigurationString), Toast.LENGTH_LONG);
			} else {
				SafeToast.show(Application.getContext().getString(R.string.ad_config_swap, currentConfigurationString), Toast.LENGTH_LONG);
				// The restart is posted on this thread's looper 4000 ms later, longer than a long
				// toast; no reference to the Handler is kept, so leaving the screen does not
				// cancel it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						AdConfig.setCurrentConfigurationAndRestart(configurationString);
					}
				}, 4000);
			}
		}

	};
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
			// Same index mapping as a normal tap, but this only shows details and never switches.
			String configurationString = AdConfig.getAdConfigurations().get(index);
			showConfigDetailsDialog(configurationString);
			// Returning true consumes the long press, so the tap handler and its restart are not
			// also triggered.
			return true;
		}

	};

	/**
	 * The dialog title is the name passed in; a name with no loaded configuration shows the layout
	 * with its fields unfilled.
	 */
	private void showConfigDetailsDialog(String configurationString) {
		
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.ad_config_dialog);
		dialog.setTitle(configurationString);

		AdConfigDto adConfigDto = AdConfig.getAdConfigDto(configurationString);
		// Fields are filled only for names that loaded, because a missing asset has no map entry.
		if (adConfigDto != null) {
			((TextView) dialog.findViewById(R.id.mopubBannerId)).setText(adConfigDto.getMopubBannerId());
			((TextView) dialog.findViewById(R.id.mopubFullScreenId)).setText(adConfigDto.getMopubFullscreenId());
			((TextView) dialog.findViewById(R.id.mopubMedrectId)).setText(adConfigDto.getMopubMedrectId());
			((TextView) dialog.findViewById(R.id.mopubControllerId)).setText(adConfigDto.getMopubControllerId());
			((TextView) dialog.findViewById(R.id.greystripeId)).setText(adConfigDto.getGreystripeId());
			((TextView) dialog.findViewById(R.id.greystripeKindleId)).setText(adConfigDto.getGreystripeKindleId());
			((TextView) dialog.findViewById(R.id.rhythmAppId)).setText(adConfigDto.getRhythmAppId());
			((TextView) dialog.findViewById(R.id.rhythmKindleAppId)).setText(adConfigDto.getRhythmKindleAppId());
			((TextView) dialog.findViewById(R.id.rhythmTabletAppId)).setText(adConfigDto.getRhythmTabletAppId());
			((TextView) dialog.findViewById(R.id.appssavvyJson)).setText(adConfigDto.getAppssavvyJson());
			((TextView) dialog.findViewById(R.id.brandboostSiteName)).setText(adConfigDto.getBrandboostSiteName());
			((TextView) dialog.findViewById(R.id.brandboostGameName)).setText(adConfigDto.getBrandboostGameName());
			((TextView) dialog.findViewById(R.id.chartboostAppId)).setText(adConfigDto.getChartboostAppId());
			((TextView) dialog.findViewById(R.id.chartboostAppSignature)).setText(adConfigDto.getChartboostAppSignature());
			((TextView) dialog.findViewById(R.id.chartboostKindleAppId)).setText(adConfigDto.getChartboostKindleAppId());
			((TextView) dialog.findViewById(R.id.chartboostKindleAppSignature)).setText(adConfigDto.getChartboostKindleAppSignature());
			((TextView) dialog.findViewById(R.id.wPubId)).setText(adConfigDto.getWPubId());
			((TextView) dialog.findViewById(R.id.tapjoyAppId)).setText(adConfigDto.getTapjoyAppId());
			((TextView) dialog.findViewById(R.id.tapjoySecretKey)).setText(adConfigDto.getTapjoySecretKey());
		}

		// A new dialog is built on every call, and no reference to it is kept.
		dialog.show();
	}

}
