package com.renvifen.core.util.config;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.ads.IncentivizedAdViewHistory;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.dice.free.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Responsible for getting config from our server on a timer and handling configuration logic.
 */
public class ConfigManager {
    private static final String TAG = ConfigManager.class.getCanonicalName();

    private static final ConfigManager INST = new ConfigManager();

    private ConfigManager() { }

    public static ConfigManager getInstance() { return INST; }

    private Map<String, ConfigKeyListener> listenerMap = new HashMap<>();

    private long lastLoad;

    /**
     * Checks if the last load time exceeds the refresh interval (currently 1 hr) and if so, does
     * another load to get the latest values from the server. Otherwise does nothing.
     * @param forced If true, ignores refresh interval and always does a new load.
     */
    public void load(final boolean forced) {
        if (forced) {
            load();
        } else {
            Date now = new Date();
            if ((now.getTime() - lastLoad) > 3600000L) {
                load();
            }
        }
    }

    /**
     * Get the ConfigKeyListener registered for a given key, or a no-op listener if no listener registered.
     * @param key The key to retrieve a listener for
     */
    public ConfigKeyListener getListenerForKey(final String key) {
        return listenerMap.containsKey(key) ? listenerMap.get(key) : new ConfigKeyListener() {
            @Override
            public void onKeyChanged(String oldValue, String newValue) {
                //NO-OP
            }
        };
    }

    /**
     * Load stored settings, then fetch and populate settings from the server.
     */
    private void load() {
        Settings.load();
        ConfigGetRequest configGetRequest = new V2ConfigGetRequest();
        TypedAsyncHttpResponseHandler<Settings> onConfigListener = new TypedAsyncHttpResponseHandler<Settings>(new TypeToken<APIResponse<Settings>>() {}) {
            @Override
            public void onSuccess(APIResponse<Settings> content) {
                if (content != null && content.getData() != null) {
                    Settings settings = content.getData();
                    settings.populate(true);
                    IncentivizedAdViewHistory.getHistory().setBonusRollsVideoCount(Settings.getMutableInt(R.integer.incentivized_video_free_bonus_roll));
                    IncentivizedAdViewHistory.getHistory().setTournamentReEntryCount(Settings.getMutableInt(R.integer.incentivized_video_tournament_free_entry));
                    IncentivizedAdViewHistory.getHistory().setDmsResurrectCount(Settings.getMutableInt(R.integer.incentivized_video_dms_resurrection));
                    IncentivizedAdViewHistory.getHistory().save();
                    lastLoad = new Date().getTime();
                }
            }
        };
        if (APIAsyncClient.isRunning(configGetRequest.getClass())) {
            Timber.d("Suppressed config request while request running");
        } else {
            APIAsyncClient.run(configGetRequest, onConfigListener);
        }
    }
}
