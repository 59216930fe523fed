package com.renvifen.core.api.handlers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.RenviFenRuntimeException;
import com.renvifen.core.api.interfaces.OnCompleteListener;
import com.renvifen.core.util.MacroResolver;

import java.lang.reflect.Type;

/**
 * Base for response callbacks. The Type given at construction drives parsing of every body, so it
 * must describe APIResponse<T>, not T alone.
 */
public abstract class TypedAsyncHttpResponseHandler<T> {
    private final static String TAG = TypedAsyncHttpResponseHandler.class.getCanonicalName();

    private final MacroResolver macroResolver;
    private final Type type;
    private boolean loggingEnabled;
    private OnCompleteListener onCompleteListener;

    public TypedAsyncHttpResponseHandler(TypeToken type) {
        this.type = type.getType();
        this.macroResolver = null;
    }

    public TypedAsyncHttpResponseHandler(TypeToken type, MacroResolver macroResolver) {
        this.type = type.getType();
        this.macroResolver = macroResolver;
    }

    /**
     * For subclasses that already hold a Type instead of a TypeToken. No macro resolution is
     * applied.
     */
    protected TypedAsyncHttpResponseHandler(Type type) {
        this.type = type;
        this.macroResolver = null;
    }

    /**
     * Returns the type this class should parse when creating an object from this
     * response
     *
     * @return The type this handler should attempt and parse a response for
     */
    public Type getType() {
        return this.type;
    }

    /**
     * Called before execution.
     */
    public void onPreExecute(){
    }


    /** Called with the parsed response and its HTTP status on success */
    public void onSuccess(int httpStatus, APIResponse<T> content){
        // The default success path forwards to the deprecated one-argument callback, so subclasses
        // that override only that one still get called.
        onSuccess(content);
    }

    /** Called with the parsed error response on failure */
    public void onFailure(APIResponse<T> response){
    }

    /** Called after parsing has occurred, with a parsed object */
    @Deprecated
    public void onSuccess(APIResponse<T> content){
    }

    public void onError(Throwable throwable) {
    }

    public APIResponse<T> parse(String content, Gson deserializer) throws RenviFenRuntimeException {
        if (loggingEnabled) {
        }
        // Macros are expanded in the raw text before parsing, so resolved values become part of
        // the JSON that is parsed.
        if (macroResolver != null) {
            content = macroResolver.resolve(content);
        }
        // Any runtime parse failure is rethrown wrapped, which the listeners catch and report
        // through onError.
        try {
            return deserializer instanceof Gson ? GsonInstrumentation.fromJson(deserializer,content, type) : deserializer.fromJson(content, type);
        } catch (RuntimeException e) {
            throw new RenviFenRuntimeException(e);
        }
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public OnCompleteListener getOnCompleteListener() {
        // Never returns null. With no listener set, a new no-op listener is returned on each call,
        // so callers can invoke it without a check.
        return onCompleteListener == null ? new OnCompleteListener() {
            @Override
            public void onSuccess() {
                // no-op
            }

            @Override
            public void onFailure(int statusCode) {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                // no-op
            }
        } : onCompleteListener;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

}
