/*
 * Builds an analytics event for one stage of an ad's life, whose path joins adapter, stage
 * sequence, stage name and event, and logs that path at info level as soon as it is created. Stage
 * fixes the sequence numbers and prints its name in lowercase.
 */
package com.renvifen.core.ads;

import com.renvifen.core.ads.interstitial.AdapterType;
import com.renvifen.core.util.analytics.datasource.ClientEvent;
import com.renvifen.jarcore.GameContext;

import java.util.Locale;

public class AdEvent extends ClientEvent {

    private final static String TAG = AdEvent.class.getCanonicalName();
    private Stage stage;
    private String event;
    private String adapter;

    public AdEvent(AdapterType adapter, Stage stage, String event, String context) {
        this(adapter.toString(), stage, event, context);
    }

    public AdEvent(String adapter, Stage stage, String event, String context) {
        // For example, adapter "banner/where", Stage.SHOW and event "failure" give
        // "/ads/banner/where/40/show/failure".
        super(String.format(Locale.ENGLISH, "/ads/%s/%d/%s/%s", adapter, stage.sequence, stage, event), context);
        this.stage = stage;
        this.event = event;
        this.adapter = adapter;

        GameContext.getInstance().log().i(TAG, String.format(Locale.ENGLISH, "/ads/%s/%d/%s/%s", adapter, stage.sequence, stage, event));
    }
    
    /**
     * Gives the short form shown in the ad log list, e.g. "banner/mopub show success".
     */
    public String toDisplayString() {
    	return String.format(Locale.ENGLISH, "%s %s %s", adapter, stage, event);
    }

    public interface Listener {
        public void onSuccess();

        public void onFailure();
    }

    /**
     * The sequence values put stages in life-cycle order inside the path, from INIT at 10 to
     * UNKNOWN at 99.
     */
    public enum Stage {
        INIT(10),
        LOAD(20),
        CACHE(30),
        SHOW(40),
        INVALIDATE(90),
        UNKNOWN(99);

        public final int sequence;

        Stage(int seq) {
            this.sequence = seq;
        }

        public String toString() {
            return name().toLowerCase(Locale.ENGLISH);
        }
    }
}
