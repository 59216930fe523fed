/*
 * Runs server-driven promos as a static state machine. A sync fetches promo definitions, and a
 * background pass loads and verifies them. The controller then waits in READY until an app-entry
 * or end-of-turn hook picks a runnable promo and runs its first step. Each stepComplete or
 * responseComplete call moves on to the next step or to a report PUT, whose callback returns the
 * machine to READY. Every transition goes through setState, which walks a chain of proposed states
 * under a shared lock and checks the current state before each move. The inventory, the current
 * promo, step and response, the Response report and the debug clock are shared static state, and
 * LimitedEvent counters gate when promos may show.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.modules.promo.datasource.PromoDataSource;
import com.renvifen.core.modules.promo.datasource.V3PromosGetResponseDto;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.config.Settings;
import com.renvifen.jarcore.GameContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
 * Drives promos through a state machine: sync from the server, load and verify,
 * run steps, handle responses and report the result back to the server.
 */
public class PromoController {
    /**
     * Receives every message passed to log, delivered on the main looper; register with observe
     * and remove with unobserve.
     */
    public interface DebugLogListener {
        void onPromoLog(String msg);
    }

    /**
     * Called on the main looper after the next promo sync completes; registered through
     * shouldBlockForSync and dropped once it has been called.
     */
    public interface SyncCompleteListener {
        void onSyncComplete();
    }

    /**
     * States of the promo machine; setState accepts only some moves from each current state, a
     * proposal from the wrong state is logged or ignored, and NEW can never be proposed.
     */
    private enum State {
        NEW,

        CLEAN,

        SYNC_STARTED,
        SYNC_COMPLETE,
        RESYNC,
        SYNC_TEST_STARTED,                // for testing actions only

        LOAD_STARTED,
        LOAD_AND_VERIFY,
        LOAD_COMPLETE,

        VERIFY_STARTED,

        READY,

        STEP_PENDING,
        RESPONSE_STARTED,
        RESPONSE_PENDING,
        RESPONSE_COMPLETE,
        REPORT_START,
        REPORT_COMPLETE,
    }

    /**
     * Static holder for the single progress report sent to the server when a promo finishes; init
     * resets it for each promo, step and status are updated as steps start and responses arrive,
     * and toJson renders whatever values are current.
     */
    public static class Response {
        /**
         * Only the numeric value of each constant is written into the report's StepStatus field.
         */
        public enum StepStatus {
            FAILED(-30),
            NOT_STARTED(0),
            STARTED(10),
            COMPLETED(20);

            private int value;

            private StepStatus(int value) {
                this.value = value;
            }
        }

        private static PromoStep step;                // step that this is about
        private static PromoResponseAction response;            // this resulted in that response (e.g yes)
        private static StepStatus stepStatus;        // status of that step
        private static String messageId;

        /**
         * Called when a promo's first step starts, clearing the previous promo's step and response
         * so a report never mixes two promos; the message must be non-null because its id is read.
         */
        public static void init(PromoMessage promoMessage) {
            step = null;
            response = null;
            stepStatus = StepStatus.NOT_STARTED;
            messageId = promoMessage.getMessageId();
        }

        public static void setStep(PromoStep value) {
            step = value;
        }

        public static void setResponse(PromoResponseAction value) {
            response = value;
        }

        public static void setStepStatus(StepStatus value) {
            stepStatus = value;
        }

        /**
         * stepStatus is dereferenced, so init must have run first. Example: step intro, response
         * key yes and COMPLETED render Step intro, ResponseKey yes, StepStatus 20 and the message
         * id; a missing step or response renders as an empty string.
         */
        public static String toJson() {
            String template = "{ \"Updates\": [ " +
                    "{  " +
                    "\"Step\": \"%s\",   " +                // previous step
                    "\"ResponseKey\": \"%s\",   " +        // previous response
                    "\"StepStatus\": %d,   " +            // previous step status
                    "\"MessageId\": \"%s\" " +          // step's parent
                    "} ]}";
            String json = String.format(template,
                    step == null ? "" : step.getName(),
                    response == null ? "" : response.getResponseKey(),
                    stepStatus.value,
                    messageId
            );
            return json;
        }
    }

    // Specs - "Enums"
    public enum InviteType {
        SMS(1),
        FACEBOOK(3),
        SMS_AND_FACEBOOK(5);

        private int value;

        private InviteType(int value) { this.value = value; }

        /**
         * Linear search by code. Example: 3 gives FACEBOOK, while 2 matches no constant and throws
         * ExceptionPromo rather than returning null.
         */
        public static InviteType fromValue(int value) throws ExceptionPromo {
            for (InviteType d : InviteType.values()) {
                if (d.value == value) {
                    return d;
                }
            }
            throw new ExceptionPromo(String.format("Invalid InviteType value %d", value));
        }
    }

    // Specs - Instance data
    private final static String TAG = PromoController.class.getCanonicalName();
    /**
     * Guards the inventory and the current-promo fields; every setState branch takes it, and
     * because Java monitors are reentrant, a branch may call setState recursively while holding
     * it.
     */
    private final static Object lock = new Object();

    /**
     * LimitedEvent keys: app opens and turns since the last promo, both reset when a promo shows,
     * plus the time a promo was last shown and the time of the last server sync.
     */
    private static final String EVENT_OPENS_SINCE_PROMO = "EVENT_OPENS_SINCE_PROMO";
    private static final String EVENT_TURNS_SINCE_PROMO = "EVENT_TURNS_SINCE_PROMO";
    private static final String EVENT_PROMO_SHOWN = "EVENT_PROMO_SHOWN";
    private static final String EVENT_PROMO_SERVER_SYNC = "EVENT_PROMO_SERVER_SYNC";

    // Prefs
    private static final String ANDROID_MINUTES_FOR_PROMO_SYNC = "android_minutes_for_promo_sync";       // config
    /**
     * Fallback sync interval, also used when the configured value is zero or negative.
     */
    private static final int DEFAULT_MINUTES_FOR_PROMO_SYNC = 1;                                    // minutes
    private final static String FORCE_LAUNCH_PROMO = "force_launch_promo";
    /**
     * Stored value meaning that no promo is forced to launch.
     */
    private final static int PREF_VALUE_LAUNCH_NONE = -1;

    /**
     * Starts as NEW and is written only through loggedStateTransition, except on the
     * SYNC_TEST_STARTED path.
     */
    private static State state = State.NEW;

    /**
     * Replaced as a whole rather than edited in place after sync, after verification and in
     * addPromoToInventory, so a loop already walking an older list is not disturbed.
     */
    private static List<PromoMessage> promoMessages;
    /**
     * Set while a promo is running; cleared on READY and on CLEAN.
     */
    private static PromoMessage currentPromoMessage;
    private static PromoStep currentPromoStep;
    private static PromoResponseAction currentPromoResponseAction;

    /**
     * Set by Debug.modifyDate; getNow returns it when it is non-null, and it is handed to
     * LimitedEvent around timing checks and event recording.
     */
    private static Date debugNow = null;                        // null or debug date being used

    /**
     * Starts the first server sync; SYNC_STARTED first resets to CLEAN if the machine is in any
     * other state.
     */
    public static void onCreate() {
        setState(State.SYNC_STARTED);
    }


    /**
     * Returns true when the caller should wait, meaning the user has credentials and the machine
     * is not READY. Only then is the listener queued, to be called on the main looper when the
     * next sync completes.
     */
    public static boolean shouldBlockForSync(SyncCompleteListener syncCompleteListener) {
        boolean needToWaitForSync = false;

        if (Preferences.haveCredentials() && state != State.READY) {
            needToWaitForSync = true;
            addSyncCompleteListener(syncCompleteListener);
        }

        return needToWaitForSync;
    }

    /**
     * Selection goes through findRunnablePromo, which clears a matching forced-launch id, so
     * calling this check can consume a forced promo.
     */
    public static boolean isAppEntry() {
        PromoMessage promoMessage = findRunnablePromo(PromoMessageAppEntry.class);
        return promoMessage != null;
    }
    /**
     * Picks an end-of-turn promo and tries to start its first step, returning whether a step ran.
     * The turn is counted only when no step started, because starting a promo resets that counter.
     */
    public static boolean onTurnEnd(final Activity activity) {
        PromoMessage promoMessage = findRunnablePromo(PromoMessageEndOfTurn.class);
        boolean didRun = setState(State.STEP_PENDING, activity, promoMessage);
        // If no promo was queued, it's time to record turn end.
        if (!didRun) {
            occur(EVENT_TURNS_SINCE_PROMO);
        }
        return didRun;
    }

    public static boolean isTurnEnd() {
        PromoMessage promoMessage = findRunnablePromo(PromoMessageEndOfTurn.class);
        return promoMessage != null;
    }

    /**
     * The key selects the response action for the current step; the call is ignored unless a step
     * is pending.
     */
    public static void stepComplete(Activity activity, String responseKey) {
        setState(State.RESPONSE_STARTED, activity, responseKey);
    }
    /**
     * With a null key no response matches, so the promo goes straight to reporting.
     */
    public static void stepComplete(Activity activity) {
        setState(State.RESPONSE_STARTED, activity, null);
    }

    /**
     * Finishes a response left pending by RESPONSE_STARTED, then moves to the next step or to the
     * report.
     */
    public static void responseComplete(Activity activity) {
        setState(State.RESPONSE_COMPLETE, activity);
    }

    /*
     * Completes a pending promo response if there is one. Otherwise an app-entry
     * promo is shown on a new session, and the server is resynced when due.
     */
    public static void onResume(Activity activity, boolean startNewSession) {
        // Without credentials neither promos nor syncs run.
        if (!Preferences.haveCredentials()) {
            return;
        }

        boolean syncRequireTest = true;
        // Returns true only when a response was started or pending, meaning a promo is mid-flight;
        // that response is completed here using this activity.
        boolean inprogress = setState(State.RESPONSE_COMPLETE, activity);

        if (inprogress) {
            // defer sync until stepComplete is called
            syncRequireTest = false;
        }

        // A new session with nothing in flight is where app-entry promos run; an open that shows
        // no promo counts toward the opens-since-promo wait.
        if (!inprogress && startNewSession) {
            // not currently in session, but is this a restart?
            PromoMessage promoMessage = findRunnablePromo(PromoMessageAppEntry.class);


            if (promoMessage != null)

            {
                // found a promo, no need to sync
                syncRequireTest = false;

                setState(State.STEP_PENDING, activity, promoMessage);
            } else

            {
                // started app, but no promo
                occur(EVENT_OPENS_SINCE_PROMO);
            }
        }

        if (syncRequireTest) {
            // no promo pending, time to resync?
            LimitedEvent.setDebugNow(debugNow);

            // Example: a configured 0 or -5 becomes 1 minute, so the interval check never receives
            // a non-positive value.
            int minutesBetweenServerSync =
                    Settings.getInt(ANDROID_MINUTES_FOR_PROMO_SYNC, DEFAULT_MINUTES_FOR_PROMO_SYNC);

            if (minutesBetweenServerSync <= 0) {
                minutesBetweenServerSync = DEFAULT_MINUTES_FOR_PROMO_SYNC;
            }
            // Asks LimitedEvent whether the interval has passed since the last recorded sync; the
            // debug clock is applied only around this call.
            boolean syncTest = LimitedEvent.sinceIntervalInMinutes(EVENT_PROMO_SERVER_SYNC, minutesBetweenServerSync);
            LimitedEvent.clearDebugNow();

            if (syncTest) {
                // RESYNC is refused while a promo is running, so a resync never wipes the current
                // promo.
                setState(State.RESYNC);
            }
        }
    }

    /**
     * Requests an immediate sync; it has no effect in states from STEP_PENDING through
     * REPORT_COMPLETE.
     */
    public static void forceSync() {
        setState(State.RESYNC);
    }

    /**
     * findRunnablePromo returns this promo next, ahead of every other check, once it is verified;
     * commit writes synchronously.
     */
    public static void setForceLaunchPromo(int promoId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(FORCE_LAUNCH_PROMO, promoId);
        editor.commit();
    }

    /**
     * Returns -1 when nothing is forced, including when the value stored under this key is not an
     * int.
     */
    public static int getForceLaunchPromo() {
        int forcePromoId = PREF_VALUE_LAUNCH_NONE;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        try {
            forcePromoId = prefs.getInt(FORCE_LAUNCH_PROMO, PREF_VALUE_LAUNCH_NONE);
        } catch (ClassCastException ccex) {
            forcePromoId = PREF_VALUE_LAUNCH_NONE;
        }

        return forcePromoId;
    }

    /**
     * Callbacks may run on a thread started by getPromo or on the data source's callback thread,
     * so UI work must be posted.
     */
    public interface PromoGetListener {
        void onPromoLoaded(@NotNull PromoMessage promo);
        void onPromoFailed();
    }

    /**
     * Searches the current inventory by id under the lock and returns the first match, or null.
     */
    @Nullable
    public static PromoMessage getPromoFromInventory(int promoId) {
        PromoMessage rtn = null ;
        synchronized (lock) {
            for (PromoMessage p : promoMessages) {
                if (p.getPromoId() == promoId) {
                    rtn = p;
                    break;
                }
            }
        }
        return rtn;
    }

    private static void addPromoToInventory(PromoMessage promo) {
        synchronized (lock) {
            // Replaced rather than changed in place, so a running iteration keeps its own list.
            List<PromoMessage> updatedPromoMessages = new ArrayList<PromoMessage>(promoMessages);
            // Duplicate ids are not checked; getPromoFromInventory returns the earliest entry.
            updatedPromoMessages.add(promo);
            promoMessages = updatedPromoMessages;
        }
    }

    /**
     * Delivers a loaded, verified promo by id without going through the state machine. An
     * inventory hit is loaded and verified on a new thread. Otherwise the server is asked, and
     * each returned DTO with that id is built, loaded, verified and added to the inventory. If no
     * returned DTO has the id, neither callback fires.
     */
    public static void getPromo(final int promoId, final PromoGetListener listener) {
        final PromoDataSource dataSource;

        final PromoMessage promoPromised = getPromoFromInventory(promoId);

        if (promoPromised != null) {
            new Thread() {
                public void run() {
                    try {
                        final PromoMessage promoMessage = promoPromised;
                        // Load and verify run even for an inventory entry, since SYNC_COMPLETE
                        // fills the inventory before the load pass; a failure is reported through
                        // onPromoFailed.
                        promoMessage.load();
                        promoMessage.verify();

                        listener.onPromoLoaded(promoMessage);
                    } catch (ExceptionPromo ep) {
                        listener.onPromoFailed();
                    }
                }


            }.start();
        } else {
            dataSource = new PromoDataSource().withPromosGetListener(new PromoDataSource.PromosGetListener() {
                @Override
                public void onPromosGetComplete(final List<V3PromoMessageDto> promoMessageDtos) {
                    // A null list counts as a failure and is reported on the callback thread.
                    if (promoMessageDtos == null) {
                        GameContext.getInstance().log().e(TAG, "promoMessageDtos was null...");
                        listener.onPromoFailed();
                        return;
                    }
                    // Building, loading and verifying happen on a new thread, off the callback
                    // thread.
                    new Thread() {
                        @Override
                        public void run() {

                            // cycle through to get requested promo
                            for (V3PromoMessageDto dto : promoMessageDtos) {

                                // if we happen to find the one we want, try to load it
                                if (dto.promoId == promoId) {
                                    try {
                                        PromoMessage promoMessage = PromoMessage.build(dto);
                                        promoMessage.load();
                                        promoMessage.verify();

                                        // add to promo inventory
                                        PromoController.addPromoToInventory(promoMessage);

                                        listener.onPromoLoaded(promoMessage);
                                    } catch (ExceptionPromo ep) {
                                        GameContext.getInstance().log().e(TAG, "Promo invalid", ep);
                                        listener.onPromoFailed();
                                    }
                                }
                            }
                        }
                    }.start();
                }

                @Override
                public void onPromosGetFailure(Throwable t) {
                    listener.onPromoFailed();
                }
            });
            // request the promo from the server
            dataSource.getPromo(promoId);
        }
    }

    // configure system to the default state
    static {
        // Runs when the class loads, so the inventory list exists before any public method reads
        // it.
        setState(State.CLEAN);
    }

    /**
     * Drives every transition. Each pass handles one proposed state: it checks the current state,
     * moves with loggedStateTransition, does that state's work, and sets the next proposal, or
     * null to stop. One call can therefore run a chain such as RESPONSE_STARTED,
     * RESPONSE_COMPLETE, STEP_PENDING. Every state in the chain sees the same args array, so a
     * later state reads the activity passed to the first. Returns true if the chain started a
     * first step or completed a response.
     */
    private static boolean setState(final State proposedState, final Object... args) {
        List<V3PromoMessageDto> promoMessageDtos;
        State proposedState_ = proposedState;
        boolean rtn = false;

        while (proposedState_ != null) {
            switch (proposedState_) {
                case NEW:
                    throw new IllegalArgumentException("Can't set to " + State.NEW.name());

                // Resets the inventory and current promo; only the static initializer's first call
                // skips the log line.
                case CLEAN:
                    if (state != State.NEW) {
                        log("re-initializing Promo system.");
                    }

                    synchronized (lock) {
                        init();
                        loggedStateTransition(State.CLEAN);
                    }

                    proposedState_ = null;
                    break;

                // Any other state is reset to CLEAN first, so a sync always starts from an empty
                // inventory; the request is asynchronous, and promosGetListener continues with
                // SYNC_COMPLETE or falls back to CLEAN.
                case SYNC_STARTED:
                    synchronized (lock) {
                        if (state != State.CLEAN) {
                            setState(State.CLEAN);
                        }
                        loggedStateTransition(State.SYNC_STARTED);
                        PromoDataSource dataSource = new PromoDataSource().withPromosGetListener(promosGetListener);
                        dataSource.getPromos();
                    }

                    proposedState_ = null;
                    break;

                case RESYNC:
                    synchronized (lock) {
                        // A resync is allowed only while no promo is running; otherwise it is
                        // logged and dropped, not deferred.
                        if (state == State.NEW || state == State.CLEAN || state == State.SYNC_STARTED ||
                                state == State.SYNC_COMPLETE || state == State.LOAD_STARTED ||
                                state == State.LOAD_AND_VERIFY || state == State.LOAD_COMPLETE ||
                                state == State.VERIFY_STARTED || state == State.READY) {
                            proposedState_ = State.SYNC_STARTED;
                        } else {
                            log("Can't resync now, state=" + state.name());
                            proposedState_ = null;
                            break;
                        }
                    }
                    break;

                // Test path used by Debug.forceInbox: it clears data and sets SYNC_STARTED
                // directly, so the SYNC_COMPLETE that follows accepts the DTOs in args[0] with no
                // server request.
                case SYNC_TEST_STARTED:

                    synchronized (lock) {
                        init();
                        state = State.SYNC_STARTED;
                        proposedState_ = State.SYNC_COMPLETE;
                    }
                    break;


                case SYNC_COMPLETE:
                    synchronized (lock) {
                        // A sync result that arrives in any other state, for example after a CLEAN
                        // from a failed report, is discarded.
                        if (state != State.SYNC_STARTED) {
                            logUnexpectedProposedState(proposedState_);
                            proposedState_ = null;
                            break;
                        }

                        // args[0] is the DTO list from the data source or from forceInbox and must
                        // be non-null here.
                        promoMessageDtos = (List<V3PromoMessageDto>) args[0];

                        promoMessages = new ArrayList<PromoMessage>();
                        for (V3PromoMessageDto dto : promoMessageDtos) {
                            try {
                                PromoMessage promoMessage = PromoMessage.build(dto);
                                // Promos qualifying as able to run now or later are kept and any
                                // other qualification is dropped; a DTO that fails to build is
                                // only logged, so one bad promo does not abort the sync.
                                PromoMessage.QualifiedAs qualifiedAs = promoMessage.qualify(getNow());
                                if ((qualifiedAs == PromoMessage.QualifiedAs.CAN_RUN_NOW ||
                                     qualifiedAs == PromoMessage.QualifiedAs.CANNOT_RUN_NOW)) {
                                    promoMessages.add(promoMessage);
                                } else {
                                    log(String.format("ignoring %s: %s", dto.promoId, qualifiedAs.toString()));
                                }
                            } catch (ExceptionPromo ep) {
                                log(String.format("bad promo %s: %s", dto.promoId, ep.getLocalizedMessage()));
                            }
                        }

                        log(String.format("%d promos received", promoMessages.size()));
                        loggedStateTransition(State.SYNC_COMPLETE);
                        proposedState_ = State.LOAD_STARTED;
                        // Records the sync time read by the resync interval check in onResume.
                        occur(EVENT_PROMO_SERVER_SYNC);

                        // Listeners are notified before the load pass has run, so the state they
                        // see may not be READY yet.
                        syncComplete();
                    }
                    break;

                case LOAD_STARTED:
                    synchronized (lock) {
                        // Unlike the other branches, an unexpected state here only produces a
                        // warning and the load still proceeds.
                        if (state != State.SYNC_COMPLETE) {
                            log("warning:");
                            logUnexpectedProposedState(proposedState_);
                        }
                        loggedStateTransition(State.LOAD_STARTED);

                        // Load and verify run in an AsyncTask so this call returns quickly; the
                        // task re-enters setState and takes the lock itself.
                        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                setState(State.LOAD_AND_VERIFY);

                                return null;
                            }
                        };

                        task.execute();
                    }
                    proposedState_ = null;
                    break;

                case LOAD_AND_VERIFY:
                    synchronized (lock) {
                        // Drops the pass if a CLEAN or a new sync happened between scheduling the
                        // task and running it.
                        if (state != State.LOAD_STARTED) {
                            logUnexpectedProposedState(proposedState_);
                            proposedState_ = null;
                            break;
                        }

                        loggedStateTransition(State.LOAD_AND_VERIFY);

                        // Each promo is loaded and then verified; any exception drops just that
                        // promo, and the promos that pass replace the inventory.
                        List<PromoMessage> goodPromoMessages = new ArrayList<PromoMessage>(promoMessages.size());
                        for (PromoMessage promoMessage : promoMessages) {
                            try {
                                promoMessage.load();
                                promoMessage.verify();
                                goodPromoMessages.add(promoMessage);
                            } catch (Exception e) {
                                log(String.format("Problem with promo #%d: %s", promoMessage.getPromoId(), e.getMessage()));
                            }
                        }
                        promoMessages = goodPromoMessages;
                    }

                    proposedState_ = State.READY;
                    break;

                // READY is accepted after loading, after a later step fails to run, and after a
                // report; it clears the current promo, step and response.
                case READY:
                    synchronized (lock) {
                        switch (state) {
                            case LOAD_AND_VERIFY:
                            case STEP_PENDING:
                            case REPORT_COMPLETE:
                                loggedStateTransition(State.READY);

                                currentPromoMessage = null;
                                currentPromoStep = null;
                                currentPromoResponseAction = null;
                                proposedState_ = null;

                                break;

                            default:
                                logUnexpectedProposedState(proposedState_);
                                proposedState_ = null;
                                break;
                        }
                    }
                    break;

                case STEP_PENDING:
                    synchronized (lock) {
                        switch (state) {
                            // A first step is accepted only from READY, with args[0] the activity
                            // and args[1] the promo from findRunnablePromo, which may be null.
                            case READY:
                                // then current Promo has not been started

                                Activity activity = (Activity) args[0];
                                PromoMessage promoMessage = (PromoMessage) args[1];

                                if (promoMessage == null) {
                                    // promo display test was false, no promo is available
                                    log("No promos available");
                                } else {
                                    try {
                                        // The first step in the list is always the entry point.
                                        // The transition and report bookkeeping come after
                                        // runStep, so if runStep throws, the state stays READY and
                                        // the call returns false.
                                        currentPromoMessage = promoMessage;
                                        currentPromoStep = currentPromoMessage.getSteps().get(0);
                                        currentPromoMessage.runStep(currentPromoStep, activity);
                                        rtn = true;

                                        loggedStateTransition(State.STEP_PENDING);
                                        Response.init(currentPromoMessage);
                                        Response.setStep(currentPromoStep);
                                        Response.setStepStatus(Response.StepStatus.STARTED);

                                        // record the promo as shown and reset the limited events
                                        occur(EVENT_PROMO_SHOWN);

                                        // Showing a promo restarts the opens and turns counters,
                                        // and the occur call on the message id marks it as shown,
                                        // so findRunnablePromo skips it from then on.
                                        LimitedEvent.reset(EVENT_OPENS_SINCE_PROMO);
                                        LimitedEvent.reset(EVENT_TURNS_SINCE_PROMO);

                                        occur(promoMessage.getMessageId());


                                    } catch (ExceptionPromo ep) {
                                        log("Promo step failed: " + ep.getLocalizedMessage());
                                    }
                                }
                                proposedState_ = null;
                                break;

                            // A later step chosen by RESPONSE_COMPLETE; the activity comes from
                            // the args of the call that started the chain.
                            case RESPONSE_COMPLETE:
                                // then there is more to this promo

                                try {
                                    // The state changes before runStep, so that if runStep throws,
                                    // the READY fallback below finds STEP_PENDING and is accepted.
                                    loggedStateTransition(State.STEP_PENDING);

                                    Activity activity2 = (Activity) args[0];
                                    currentPromoMessage.runStep(currentPromoStep, activity2);

                                    Response.setStep(currentPromoStep);
                                    Response.setStepStatus(Response.StepStatus.STARTED);

                                    proposedState_ = null;
                                } catch (ExceptionPromo ep) {
                                    log("Promo step failed: " + ep.getLocalizedMessage());
                                    proposedState_ = State.READY;
                                }
                                break;

                            default:
                                logUnexpectedProposedState(proposedState_);
                                proposedState_ = null;
                        }
                    }
                    break;

                case RESPONSE_STARTED:
                    synchronized (lock) {
                        switch (state) {
                            // Only a pending step can take a response; any other state ignores it
                            // without logging.
                            case STEP_PENDING:
                                loggedStateTransition(State.RESPONSE_STARTED);

                                // ack transmitting previous step
                                Response.setStepStatus(Response.StepStatus.COMPLETED);

                                Activity activity = (Activity) args[0];
                                String key = (String) args[1];

                                // A null or unknown key yields no response; the chain then goes to
                                // RESPONSE_COMPLETE without one, which ends the promo with a
                                // report.
                                currentPromoResponseAction = findResponse(currentPromoMessage, key);
                                if (currentPromoResponseAction == null) {
                                    proposedState_ = State.RESPONSE_COMPLETE;
                                    break;
                                }

                                Response.setResponse(currentPromoResponseAction);
                                Response.setStepStatus(Response.StepStatus.COMPLETED);

                                try {
                                    // The step is logged to analytics before the action runs, so
                                    // it is recorded even if the action throws.
                                    Application.getAnalytics().log(Analytics.MIXPANEL_promo_step,
                                            PromoAnalytics.getAnalyticsParams(currentPromoMessage, currentPromoStep, currentPromoResponseAction));
                                    // run reports whether the action finishes later; if so, the
                                    // machine waits in RESPONSE_PENDING for responseComplete or
                                    // onResume. A failed action still goes to RESPONSE_COMPLETE,
                                    // so the promo is not left hanging.
                                    boolean isPending = currentPromoResponseAction.run(activity);
                                    if (isPending) {
                                        proposedState_ = State.RESPONSE_PENDING;
                                    } else {
                                        // then the response has already been completed
                                        proposedState_ = State.RESPONSE_COMPLETE;
                                    }
                                } catch (ExceptionPromo ep) {
                                    log("Promo response failed: " + ep.getLocalizedMessage());
                                    proposedState_ = State.RESPONSE_COMPLETE;
                                }
                                break;

                            default:
                                proposedState_ = null;
                                break;
                        }

                    }
                    break;

                case RESPONSE_PENDING:
                    synchronized (lock) {
                        switch (state) {
                            case RESPONSE_STARTED:
                                loggedStateTransition(State.RESPONSE_PENDING);
                                proposedState_ = null;
                                break;

                            default:
                                logUnexpectedProposedState(proposedState_);
                                proposedState_ = null;
                                break;
                        }
                    }
                    break;

                case RESPONSE_COMPLETE:
                    synchronized (lock) {
                        switch (state) {
                            // Reached directly from RESPONSE_STARTED or later from
                            // RESPONSE_PENDING; the response names the next step, and a missing
                            // response or an unknown step name ends the promo.
                            case RESPONSE_STARTED:
                            case RESPONSE_PENDING:
                                rtn = true;
                                loggedStateTransition(State.RESPONSE_COMPLETE);

                                if (currentPromoResponseAction == null) {
                                    currentPromoStep = null;
                                } else {
                                    currentPromoStep = findStep(currentPromoMessage, currentPromoResponseAction.getNextStep());
                                }

                                if (currentPromoStep == null) {
                                    proposedState_ = State.REPORT_START;
                                } else {
                                    proposedState_ = State.STEP_PENDING;
                                }
                                break;

                            default:
                                proposedState_ = null;
                                break;
                        }
                    }
                    break;

                case REPORT_START:
                    synchronized (lock) {
                        switch (state) {
                            // The report is sent asynchronously and promoPutListener continues
                            // with REPORT_COMPLETE, or with CLEAN on failure; until then the
                            // machine stays in REPORT_START and resyncs are refused.
                            case RESPONSE_COMPLETE:
                                loggedStateTransition(State.REPORT_START);

                                // report the response to the server
                                PromoDataSource dataSource = new PromoDataSource().
                                        withPromoPutListener(promoPutListener);
                                dataSource.putReport(Response.toJson());
                                break;

                            default:
                                logUnexpectedProposedState(proposedState_);
                                break;
                        }
                    }
                    proposedState_ = null;
                    break;

                case REPORT_COMPLETE:
                    synchronized (lock) {
                        switch (state) {
                            case REPORT_START:
                                loggedStateTransition(State.REPORT_COMPLETE);
                                break;

                            default:
                                logUnexpectedProposedState(proposedState_);
                                break;
                        }
                    }
                    // READY is proposed even from an unexpected state; READY then checks the state
                    // itself and only logs if it does not fit.
                    proposedState_ = State.READY;
                    break;
            }

        }

        return rtn;
    }

    /**
     * Callers hold the lock; the Response report is left as it is until the next promo calls init.
     */
    private static void init() {
        promoMessages = new ArrayList<PromoMessage>();
        currentPromoMessage = null;
        currentPromoStep = null;
        currentPromoResponseAction = null;
    }


    private static void logUnexpectedProposedState(State proposedState) {
        log(String.format("Unexpected Promo state transition:\ncurrent:%s proposed:%s?", state.name(), proposedState.name()));
    }

    /**
     * The only place the state changes, apart from the test sync path; only real changes are
     * logged.
     */
    private static void loggedStateTransition(State newState) {
        if (state != newState) {
            log(String.format("%s-> %s", state.name(), newState.name()));
        }
        state = newState;
    }

    /**
     * Success hands the DTO list to SYNC_COMPLETE; failure resets to CLEAN, from which a later
     * RESYNC is still allowed.
     */
    private static PromoDataSource.PromosGetListener promosGetListener = new PromoDataSource.PromosGetListener() {
        @Override
        public void onPromosGetComplete(List<V3PromoMessageDto> promoMessageDtos) {
            setState(State.SYNC_COMPLETE, promoMessageDtos);
        }

        @Override
        public void onPromosGetFailure(Throwable t) {
            log("Get Promos failed: " + t.getLocalizedMessage());
            setState(State.CLEAN);
        }
    };

    /**
     * Any reply carrying a status code, whatever its value, completes the report and returns to
     * READY; a transport failure resets to CLEAN, discarding the inventory.
     */
    private static PromoDataSource.PromoPutListener promoPutListener = new PromoDataSource.PromoPutListener() {

        @Override
        public void onPromoPutComplete(int statusCode, String responseBody) {
            String logMsg = "report status=" + statusCode;
            log(logMsg);
            setState(State.REPORT_COMPLETE);
        }

        @Override
        public void onPromoPutFailure(Throwable t) {
            log("Get Promos failed: " + t.getLocalizedMessage());
            setState(State.CLEAN);
        }
    };

    /**
     * Records the event with the debug clock applied, then clears it so other LimitedEvent users
     * see real time.
     */
    private static void occur(String event) {
        LimitedEvent.setDebugNow(debugNow);
        LimitedEvent.occur(event);
        LimitedEvent.clearDebugNow();
    }

    /**
     * Returns the first response whose key equals responseKey; null when the key is null or
     * nothing matches.
     */
    private static PromoResponseAction findResponse(PromoMessage promoMessage, String responseKey) {
        PromoResponseAction rtn = null;

        for (PromoResponseAction response : promoMessage.getResponses()) {
            if (responseKey != null && response.getResponseKey().equals(responseKey)) {
                rtn = response;
                break;
            }
        }

        return rtn;
    }

    /**
     * Returns the first step whose name equals stepId; a null stepId matches nothing, so it
     * returns null and the promo ends.
     */
    private static PromoStep findStep(PromoMessage promoMessage, String stepId) {
        PromoStep rtn = null;

        for (PromoStep step : promoMessage.getSteps()) {
            if (step.getName().equals(stepId)) {
                rtn = step;
                break;
            }
        }

        return rtn;
    }


    private static PromoMessage findRunnablePromo(Class<? extends PromoMessage> forDisplayPoint) {
        /*
         * A forced promo wins if it is verified. Otherwise, when READY, the promos
         * that are verified, not yet shown and able to run now are evaluated
         * for the given display point.
         */

        PromoMessage selectedPromo = null;

        if (!Preferences.haveCredentials()) {
            return null;
        }

        LimitedEvent.setDebugNow(debugNow);

        // The forced id is cleared on use, so a forced promo is returned once; this check runs in
        // any state and skips the shown and qualify checks below.
        int promoId = getForceLaunchPromo();
        if (promoId != PREF_VALUE_LAUNCH_NONE) {
            for (PromoMessage promoMessage : promoMessages) {
                if (promoId == promoMessage.getPromoId() &&
                        promoMessage.getState() == PromoMessage.State.VERIFIED) {
                    setForceLaunchPromo(PREF_VALUE_LAUNCH_NONE);
                    return promoMessage;
                }
            }
        }

        // Priority: the first immediate promo wins outright; otherwise the first due scheduled
        // promo; otherwise only the first unscheduled promo for this display point is tried
        // against its waits. Example: with a due scheduled promo followed by an immediate one, the
        // scheduled promo is picked, then replaced by the immediate one, and the loop stops.
        if (state == State.READY) {

            boolean foundScheduledPromo = false;
            boolean evaluatedFirstPromo = false;
            for (PromoMessage promoMessage : promoMessages) {

                // STAGE 1: machine checks

                if (promoMessage.getState() != PromoMessage.State.VERIFIED) {
                    logWhy(promoMessage, "state != VERIFIED");
                    continue;
                }

                // A non-zero count under the message id means the promo was already shown, since
                // STEP_PENDING records an occurrence when it shows one.
                if (LimitedEvent.getCount(promoMessage.getMessageId()) != 0) {
                    logWhy(promoMessage, "shown");
                    continue;
                }

                PromoMessage.QualifiedAs qualifiedAs = promoMessage.qualify(getNow());
                if (qualifiedAs != PromoMessage.QualifiedAs.CAN_RUN_NOW) {
                    logWhy(promoMessage, qualifiedAs.toString());
                    continue;
                }

                // STAGE 2: evaluate other factors

                // find first promo to run immediately
                if (shouldShowImmediatelyForDisplayPoint(promoMessage, forDisplayPoint)) {
                    selectedPromo = promoMessage;
                    break;
                }

                // there may be many scheduled promos, but only need to eval for first good one
                if (!foundScheduledPromo && shouldShowScheduledPromoForDisplayPoint(promoMessage, forDisplayPoint)) {
                    // found one
                    foundScheduledPromo = true;
                    selectedPromo = promoMessage;
                    continue;
                }

                // if no selectedPromo yet, evaluate the first promo to run
                // if this promo isn't ready don't bother evaluating more unscheduled immediate promos
                if (        !evaluatedFirstPromo &&
                        selectedPromo == null &&
                        forDisplayPoint.isInstance(promoMessage) &&
                        promoMessage.getScheduledDate() == null){
                    // Set whether or not the promo passes, so a failing first candidate blocks the
                    // remaining unscheduled promos for this call.
                    evaluatedFirstPromo = true;
                    if (shouldShowForDisplayPoint(promoMessage, forDisplayPoint)){
                        selectedPromo = promoMessage;
                    }
                }

            }

        } else {
            logWhy(null, "state != READY");
        }
        LimitedEvent.clearDebugNow();
        return selectedPromo;
    }

    // The checks are split across methods:
    // * shouldShowImmediatelyForDisplayPoint() handles unscheduled promos without any wait conditions
    // * shouldShowScheduledPromoForDisplayPoint() handles scheduled promos
    // * shouldShowForDisplayPoint() handles unscheduled promos with wait conditions

    // Scheduled date before now
    // Expire date after now
    private static boolean shouldShowScheduledPromoForDisplayPoint(PromoMessage promoMessage, Class<? extends PromoMessage> forDisplayPoint) {

        // Example: a promo scheduled yesterday and expiring tomorrow qualifies, but one scheduled
        // for exactly now does not, because after is strict.
        boolean rtn = forDisplayPoint.isInstance(promoMessage);
        rtn = rtn && (promoMessage.getScheduledDate() != null);
        rtn = rtn && getNow().after(promoMessage.getScheduledDate());
        rtn = rtn && ((promoMessage.getExpirationDate() == null) || getNow().before(promoMessage.getExpirationDate()));
        return rtn;
    }

    /**
     * An unscheduled, unexpired promo passes when any one wait is met: turns for end-of-turn
     * promos, opens for app-entry promos, or hours since any promo was last shown. Example: a
     * minimum of 3 turns with 3 turns counted passes even if the hour wait is not yet met.
     */
    private static boolean shouldShowForDisplayPoint(PromoMessage promoMessage, Class<? extends PromoMessage> forDisplayPoint) {
        boolean rtn = forDisplayPoint.isInstance(promoMessage);                // must be of the right type
        rtn = rtn && (promoMessage.getExpirationDate() == null || getNow().before(promoMessage.getExpirationDate())); // time window still open
        rtn = rtn && (promoMessage.getScheduledDate() == null);  // not a scheduled promo

        boolean metWaitTurns = (PromoMessageEndOfTurn.class.isInstance(promoMessage) && promoMessage.getMinimumWaitTurns() <= LimitedEvent.getCount(EVENT_TURNS_SINCE_PROMO));

        boolean metWaitOpens = (PromoMessageAppEntry.class.isInstance(promoMessage) && promoMessage.getMinimumWaitOpens() <= LimitedEvent.getCount(EVENT_OPENS_SINCE_PROMO));

        boolean metWaitHours = LimitedEvent.sinceIntervalInHours(EVENT_PROMO_SHOWN, promoMessage.getMinimumWaitHours());

        rtn = rtn && ((metWaitTurns || metWaitOpens || metWaitHours));

        return rtn;
    }

    /**
     * Every wait for the promo's type must be zero: hours 0, plus opens 0 for app-entry or turns 0
     * for end-of-turn; the promo must also be unscheduled and unexpired.
     */
    private static boolean shouldShowImmediatelyForDisplayPoint(PromoMessage promoMessage, Class<? extends PromoMessage> forDisplayPoint) {
        boolean rtn = forDisplayPoint.isInstance(promoMessage);                // must be of the right type
        rtn = rtn && (promoMessage.getMinimumWaitHours() == 0) && (promoMessage.getScheduledDate() == null);
        rtn = rtn && ((PromoMessageAppEntry.class.isInstance(promoMessage) && promoMessage.getMinimumWaitOpens() == 0) ||
                (PromoMessageEndOfTurn.class.isInstance(promoMessage) && promoMessage.getMinimumWaitTurns() == 0));
        rtn = rtn && ((promoMessage.getExpirationDate() == null) || getNow().before(promoMessage.getExpirationDate()));

        return rtn;
    }

    /**
     * Returns the shared debugNow object itself when it is set, so a later modifyDate call also
     * changes any Date already returned.
     */
    private static Date getNow() {
        Date now = debugNow != null ? debugNow : new Date();
        return now;
    }

    /**
     * Prefixes the first 20 characters of the message id; a null promo logs a general message.
     */
    private static void logWhy(PromoMessage promoMessage, String msg) {
        if (promoMessage == null) {
            log(msg);
        } else {
            String mid = promoMessage.getMessageId();
            if (mid.length() > 20) {
                mid = mid.substring(0, 20);
            }
            log(mid + ": " + msg);
        }
    }

    /**
     * Guarded by synchronizing on the list itself.
     */
    private static final List<SyncCompleteListener> syncCompleteListenerList = new ArrayList<SyncCompleteListener>();

    /**
     * Adding the same listener twice keeps one entry, so it is called once.
     */
    private static void addSyncCompleteListener(SyncCompleteListener syncCompleteListener) {
        synchronized (syncCompleteListenerList) {
            if (!syncCompleteListenerList.contains(syncCompleteListener)) {
                syncCompleteListenerList.add(syncCompleteListener);
            }
        }
    }

    /**
     * Every queued listener is called once on the main looper and the list is then emptied, so a
     * listener must register again for the next sync.
     */
    private static void syncComplete() {
        Handler h = new Handler(Application.getContext().getMainLooper());

        h.post(new Runnable() {
            @Override
            public void run() {
                for (SyncCompleteListener syncCompleteListener : syncCompleteListenerList) {
                    syncCompleteListener.onSyncComplete();
                }
                syncCompleteListenerList.clear();
            }
        });
    }

    /**
     * ****************************************
     * Debug
     * *****************************************
     */
    private static final List<DebugLogListener> debugLogListenerList = new ArrayList<DebugLogListener>();

    /**
     * Duplicate registrations are ignored.
     */
    public static void observe(DebugLogListener debugLogListener) {
        synchronized (debugLogListenerList) {
            if (!debugLogListenerList.contains(debugLogListener)) {
                debugLogListenerList.add(debugLogListener);
            }
        }
    }

    public static void unobserve(DebugLogListener debugLogListener) {
        synchronized (debugLogListenerList) {
            if (debugLogListenerList.contains(debugLogListener)) {
                debugLogListenerList.remove(debugLogListener);
            }
        }
    }

    /**
     * Writes to the game log at once, then posts the text to debug observers on the main looper,
     * so observers may run after this call returns.
     */
    public static void log(final String text) {
        GameContext.getInstance().log().d(TAG, text);

        Handler h = new Handler(Application.getContext().getMainLooper());

        h.post(new Runnable() {
            @Override
            public void run() {
                logOnUI(text);
            }
        });
    }

    private static void logOnUI(final String text) {
        for (DebugLogListener debugLogListener : debugLogListenerList) {
            debugLogListener.onPromoLog(text);
        }
    }

    /**
     * Developer hooks to reset promos, events and caches, shift the clock, force promos and load
     * test inboxes from app assets.
     */
    public static class Debug {

        public static final String ASSETS_DIR = "testassets/promo";
        public static final String TEST_URL = "test://";

        /**
         * Clear all associated promos.
         */
        public static void promoClear() {
            // CLEAN runs init, which replaces the list again.
            synchronized (lock) {
                promoMessages = new ArrayList<PromoMessage>();
                setState(State.CLEAN);
            }
        }

        /**
         * Clear the cached items of all promos.
         */
        public static void cacheClear() {
            // Each promo's clear is attempted; a failure is logged and the rest still run.
            for (PromoMessage promoMessage : promoMessages) {
                try {
                    promoMessage.clear();
                } catch (ExceptionPromo ep) {
                    log(ep.getMessage());
                }
            }

        }

        /**
         * Clear all events.
         */
        public static void eventClear() {
            LimitedEvent.resetAll();
        }

        /**
         * Clear all events, caches and promos.
         */
        public static void allClear() {
            // Caches are cleared before promoClear drops the list, since cacheClear walks that
            // list.
            eventClear();
            cacheClear();
            promoClear();
        }

        /**
         * modify date to increment/decrement promo timers
         *
         * @param date - "C" to clear, otherwise a sign at index 0 and a unit {mhdy} at index 2
         */
        public static void modifyDate(String date) {
            // Only charAt(0) and charAt(2) are read, so the string needs at least three
            // characters. Example: + d adds 86,400,000 ms and - h subtracts 3,600,000 ms, while m
            // moves 30 days and y moves 365 days; an unknown unit leaves the time unchanged but
            // still logs it.
            if (date.equals("C")) {
                debugNow = null;
            } else {
                int sense = date.charAt(0) == '-' ? -1 : 1;
                char units = date.charAt(2);

                // init
                if (debugNow == null) {
                    // The first change starts from the real current time; later changes build on
                    // the shifted value.
                    debugNow = new Date();
                }

                switch (units) {
                    case 'm':
                        debugNow.setTime(debugNow.getTime() + sense * 30 * 24 * 60 * 60 * 1000L);
                        break;

                    case 'd':
                        debugNow.setTime(debugNow.getTime() + sense * 24 * 60 * 60 * 1000L);
                        break;

                    case 'h':
                        debugNow.setTime(debugNow.getTime() + sense * 60 * 60 * 1000L);
                        break;

                    case 'y':
                        debugNow.setTime(debugNow.getTime() + sense * 365 * 24 * 60 * 60 * 1000L);
                        break;

                }

                log(debugNow.toLocaleString());
            }
        }

        /**
         * Only logs the outcome of a server-side force request; the state machine is not touched.
         */
        private static PromoDataSource.PromoPostListener promoPostListener = new PromoDataSource.PromoPostListener() {

            @Override
            public void onPromoPostComplete(int statusCode, String responseBody) {
                String logMsg = "Status=" + statusCode;
                log(logMsg);
            }

            @Override
            public void onPromoPostFailure(Throwable t) {
                log("Force Promo failed: " + t.getLocalizedMessage());
            }
        };

        /**
         * Ask the server to force the given promo.
         *
         * @param promoId - id of the promo
         */
        public static void forcePromo(int promoId) {
            // Sends the request and reports the result through promoPostListener; no local state
            // changes here.
            PromoDataSource dataSource = new PromoDataSource().withPromoPostListener(promoPostListener);
            dataSource.forcePromo(promoId);
        }

        /**
         * Log promo details.
         */
        public static void dump() {
            // Logs the state and counters first, then one block per promo, reusing the builder by
            // resetting its length.
            final StringBuilder sb = new StringBuilder();

            sb.append("state = ").append(state.name()).append('\n');
            sb.append("OSP = ").append(LimitedEvent.getCount(EVENT_OPENS_SINCE_PROMO)).append('\n');
            sb.append("TSP = ").append(LimitedEvent.getCount(EVENT_TURNS_SINCE_PROMO)).append('\n');
            log(sb.toString());

            for (PromoMessage promoMessage : promoMessages) {
                String displayPoint = null;
                try {
                    // An unknown display-point value is shown as INVALID rather than stopping the
                    // dump.
                    displayPoint = PromoMessage.DisplayPoint.fromValue(promoMessage.getDisplayPoint()).name();
                } catch (ExceptionPromo ep) {
                    displayPoint = "INVALID: '" + promoMessage.getDisplayPoint() + "'";
                }

                String scheduled = promoMessage.getScheduledDate() == null ? "null" :
                        promoMessage.getScheduledDate().toLocaleString();
                String expired = promoMessage.getExpirationDate() == null ? "null" :
                        promoMessage.getExpirationDate().toLocaleString();

                LimitedEvent.setDebugNow(debugNow);
                // Computed with the debug clock, so it matches the hour wait that
                // shouldShowForDisplayPoint would see.
                boolean enoughTime = LimitedEvent.sinceIntervalInHours(EVENT_PROMO_SHOWN, promoMessage.getMinimumWaitHours());
                LimitedEvent.clearDebugNow();

                sb.setLength(0);
                sb.append("MID: ").append(promoMessage.getMessageId()).append('\n').
                        append(" CName: ").append(promoMessage.getCampaignName()).append('\n').
                        append(" PromoId: ").append(promoMessage.getPromoId()).append('\n').
                        append(" DisplayPoint: ").append(displayPoint).append('\n').
                        append(" MWait Hours/Opens/Turns:").append(promoMessage.getMinimumWaitHours()).append('/').
                        append(promoMessage.getMinimumWaitOpens()).append('/').append(promoMessage.getMinimumWaitTurns()).append('\n').
                        append(" enoughTime: ").append(enoughTime).append('\n').
                        append(" SchedD: ").append(scheduled).append('\n').
                        append(" ExpireD: ").append(expired).append('\n').
                        append(" Steps: ").append(promoMessage.getSteps().size()).append('\n').
                        append(" Responses: ").append(promoMessage.getResponses().size());
                log(sb.toString());
            }
        }

        /**
         * Logs the raw config.json of a test promo directory under ASSETS_DIR; a missing file is
         * logged, and the stream is closed in every case.
         */
        public static void about(String promoDirName) {
            StringWriter configStringWriter = new StringWriter();
            InputStream configInputSteam = null;
            String configJson;

            try {
                configInputSteam = Application.getContext().getAssets().open(ASSETS_DIR + "/" + promoDirName + "/config.json");

                IOUtils.copy(configInputSteam, configStringWriter, Charset.defaultCharset());
                configJson = configStringWriter.toString();

                log("ABOUT: " + promoDirName);
                log(configJson);

            } catch (IOException ioex) {
                log("Bad promo - no config.json");
            } finally {
                IOUtils.closeQuietly(configInputSteam);
            }
        }

        /**
         * Loads a test inbox from assets and feeds it through the normal sync path as if the
         * server had returned it.
         */
        public static void forceInbox(String promoDirName) {
            // Configure test inbox
            StringWriter configStringWriter = new StringWriter();
            InputStream configInputSteam = null;
            String configJson;

            try {
                configInputSteam = Application.getContext().getAssets().open(ASSETS_DIR + "/" + promoDirName + "/config.json");
                IOUtils.copy(configInputSteam, configStringWriter, Charset.defaultCharset());
                configJson = configStringWriter.toString();

                PromoController.log("Forcing inbox to " + promoDirName);
            } catch (IOException ioex) {
                PromoController.log("Bad promo - no config.json");
                return;
            } finally {
                IOUtils.closeQuietly(configInputSteam);
            }

            Gson gson = JsonParser.getDeserializingInstance();
            Type type = new TypeToken<APIResponse<V3PromosGetResponseDto>>() {
            }.getType();

            // Macros in the config text are resolved before parsing.
            configJson = new PromoMacroResolver().resolve(configJson);

            APIResponse<V3PromosGetResponseDto> apiResponse = gson.fromJson(configJson, type);
            final List<V3PromoMessageDto> dtos = apiResponse.getData().promoMessages;
            // SYNC_TEST_STARTED replaces the inventory with these DTOs and continues into
            // SYNC_COMPLETE and the load pass.
            PromoController.setState(State.SYNC_TEST_STARTED, dtos);
        }
    }
}
