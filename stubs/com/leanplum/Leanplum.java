// Stand-in for the Leanplum SDK: its server can't be reached here. Variables keep their defaults,
// start answers its callbacks on the main thread, and the message templates the program defines
// are kept so that an ActionContext can run one by name. Events tracked are logged (tag "Leanplum")
// and sent nowhere; attributes are dropped.
package com.leanplum;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.leanplum.callbacks.ActionCallback;
import com.leanplum.callbacks.StartCallback;
import com.leanplum.callbacks.VariablesChangedCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leanplum {
    public static final int ACTION_KIND_MESSAGE = 1;
    public static final int ACTION_KIND_ACTION = 1 << 1;

    private static final Map<String, ActionArgs> templateArgs = new HashMap<>();
    private static final Map<String, ActionCallback> templateResponders = new HashMap<>();
    private static final List<StartCallback> startHandlers = new ArrayList<>();
    private static final List<VariablesChangedCallback> variablesChangedHandlers = new ArrayList<>();
    private static Handler mainHandler;
    private static boolean started;

    public static void setAppIdForDevelopmentMode(String appId, String accessKey) {
    }

    public static void setAppIdForProductionMode(String appId, String accessKey) {
    }

    public static void setDeviceId(String deviceId) {
    }

    public static void setUserId(String userId) {
    }

    public static void setUserAttributes(Map<String, ?> attributes) {
    }

    public static void track(String event) {
        Log.i("Leanplum", "track " + event);
    }

    public static void track(String event, double value) {
        Log.i("Leanplum", "track " + event + " " + value);
    }

    public static void track(String event, Map<String, ?> params) {
        Log.i("Leanplum", "track " + event + " " + params);
    }

    public static void defineAction(String name, int kind, ActionArgs args, ActionCallback responder) {
        synchronized (templateResponders) {
            templateArgs.put(name, args);
            templateResponders.put(name, responder);
        }
    }

    public static void start(Context context, Map<String, ?> attributes) {
        start(context, null, attributes);
    }

    /**
     * There is no server to ask, so the start completes with the variables at their defaults: the
     * start handlers and then the variables-changed handlers are called on the main thread, after
     * this call returns.
     */
    public static void start(Context context, String userId, Map<String, ?> attributes) {
        post(new Runnable() {
            @Override
            public void run() {
                List<StartCallback> starts;
                List<VariablesChangedCallback> changes;
                synchronized (startHandlers) {
                    started = true;
                    starts = new ArrayList<>(startHandlers);
                    changes = new ArrayList<>(variablesChangedHandlers);
                }
                for (StartCallback callback : starts) {
                    callback.onResponse(true);
                }
                for (VariablesChangedCallback callback : changes) {
                    callback.variablesChanged();
                }
            }
        });
    }

    public static void addStartResponseHandler(final StartCallback handler) {
        synchronized (startHandlers) {
            startHandlers.add(handler);
            if (!started) {
                return;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.onResponse(true);
            }
        });
    }

    public static void addVariablesChangedHandler(final VariablesChangedCallback handler) {
        synchronized (startHandlers) {
            variablesChangedHandlers.add(handler);
            if (!started) {
                return;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.variablesChanged();
            }
        });
    }

    /**
     * No content can be fetched, so the variables stay as they are and the callback is answered.
     */
    public static void forceContentUpdate(final VariablesChangedCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.variablesChanged();
            }
        });
    }

    /**
     * Runs the template registered under the given name with its default arguments; false when no
     * template of that name was defined.
     */
    static boolean runAction(String name) {
        return runAction(name, Collections.<String, Object>emptyMap());
    }

    /**
     * Runs the template registered under the given name with the values a campaign gives for some of
     * its arguments (the others keep their defaults); false when no template of that name was defined.
     */
    static boolean runAction(String name, Map<String, ?> values) {
        ActionArgs args;
        ActionCallback responder;
        synchronized (templateResponders) {
            args = templateArgs.get(name);
            responder = templateResponders.get(name);
        }
        if (responder == null) {
            return false;
        }
        return responder.onResponse(new ActionContext(name, args, values));
    }

    private static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
