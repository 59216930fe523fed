/*
 * Builds one HTTP call to the API. The constructors turn a verb, a relative path and parameters
 * into a params string: a URL-encoded query for GET and DELETE, or a JSON body for the other
 * methods. prepare() then fixes the final relative endpoint and the body. For a standalone call it
 * also adds the default parameters, a fresh nonce and a signature; a batched call keeps the bare
 * endpoint and is not signed. getPreparedUrl() puts the current host in front and prepares the
 * request if that has not happened yet. Equality depends only on the endpoint and the method.
 */
package com.renvifen.core.api;

import com.android.volley.RetryPolicy;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Host;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.signature.Signature;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class APIRequest {
    private HttpMethod method;
    private String url;
    private String endpoint;
    /**
     * Holds the encoded query (GET, DELETE) or the JSON body (other methods) when built from an
     * object; a String passed to a constructor is kept exactly as given.
     */
    private String params;
    private String extraQueryParameters;
    private String preparedBody;
    /**
     * Null until prepare runs; it is relative and never includes the host.
     */
    private String preparedEndpoint;

    private boolean encrypted;

    /**
     * Set only by a non-batched prepare of a request without a file; otherwise it stays null.
     */
    private String signature;

    private boolean loggingEnabled;

    private TypedAsyncHttpResponseHandler httpResponseHandler;

    private boolean gzipEnabled;

    /**
     * HIGH unless setRequestMode changes it.
     */
    private RequestMode requestMode = RequestMode.HIGH;

    private File file;

    private String eTag;

    private RetryPolicy retryPolicy;

    /**
     * Gets a new random value on every non-batched prepare, so preparing again changes both the
     * URL and its signature.
     */
    private UUID nonce;

    private boolean naivelyCacheable =false;

    private ServerAffinity serverAffinity;

    private boolean signed;

    public APIRequest(HttpMethod method, String url) {
        this.method = method;
        // url is absolute and uses the host at construction time, while endpoint stays relative
        // and is what prepare, equals and hashCode use.
        this.url = getHostUrl() + url;
        endpoint = url;
    }

    public APIRequest(HttpMethod method, String url, String params) {
        this(method, url);
        this.params = params;
    }

    /**
     * The older form, with the verb as a lower-case string ("get", "post", "put", "delete").
     */
    public APIRequest(String verb, String url) {
        // Upper-cases in a fixed locale before valueOf; a verb with no matching constant throws
        // IllegalArgumentException, and a null verb throws NullPointerException.
        this(HttpMethod.valueOf(verb.toUpperCase(Locale.US)), url);
    }

    public APIRequest(String verb, String url, String params) {
        this(HttpMethod.valueOf(verb.toUpperCase(Locale.US)), url, params);
    }

    /**
     * Java picks the overload at compile time, so a params argument declared as String selects the
     * String constructor above and is stored raw, not serialized.
     */
    public APIRequest(String verb, String url, Object params) {
        this(HttpMethod.valueOf(verb.toUpperCase(Locale.US)), url, params);
    }

    public APIRequest(HttpMethod method, String url, Object params) {
        this(method, url);
        Gson gson = JsonParser.getSerializingInstance();
        if (method == HttpMethod.GET || method == HttpMethod.DELETE) {
            // GET and DELETE carry their params in the query string; arrays are comma-joined
            StringBuilder queryString = new StringBuilder();
            // params must serialize to a JSON object; anything else makes getAsJsonObject throw
            // IllegalStateException.
            JsonObject obj = gson.toJsonTree(params).getAsJsonObject();
            for (Map.Entry<String, JsonElement> el : obj.entrySet()) {
                JsonElement value = el.getValue();
                queryString.append(el.getKey()).append("=");
                if(!value.isJsonArray()) {
                  // Primitives are written without quotes via getAsString; objects and other
                  // values that are not arrays are written as their JSON text, then encoded.
                  queryString.append(encodeQueryValue(value.isJsonPrimitive() ? value.getAsString() : value.toString())).append("&");
                    continue; //we're done with this object element. just move on.
                }
                JsonArray array = value.getAsJsonArray();
                // Each element is encoded on its own, so the comma separators stay literal; an
                // empty array leaves just "key=&".
                for(int i = 0; i< array.size(); i++) {
                   String element;
                    try {
                        element = array.get(i).getAsString();
                    } catch(Exception e) {
                        // Elements that getAsString rejects fall back to their JSON text.
                        element = array.get(i).toString();
                    }
                    queryString.append(encodeQueryValue(element));
                    if(i!= array.size() -1) {
                        queryString.append(",");
                    }
                }
                queryString.append("&");

            }
            // Values are URL-encoded, and every pair ends with "&". For example,
            // {"a":"x","ids":[1,2]} gives "a=x&ids=1,2&".
            this.params = queryString.toString();
        } else {
            // Methods other than GET and DELETE send the whole object as a JSON body through an
            // instrumented toJson call.
            this.params = (gson instanceof Gson) ?
                    GsonInstrumentation.toJson(gson,params) :
                    gson.toJson(params);
        }
    }

    private static String encodeQueryValue(String value) {
        try {
            // URLEncoder uses form encoding, which turns spaces into '+'. Swapping '+' for %20
            // does not clash with real plus signs, because those are already %2B: for example "a
            // b+c" becomes "a%20b%2Bc".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void setEncrypted(boolean isEncrypted) {
        this.encrypted = isEncrypted;
    }

    public void setServerAffinity(ServerAffinity serverAffinity) {
        this.serverAffinity = serverAffinity;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public boolean isSigned() {
        return signed;
    }

    /**
     * The verb in lower case, as the older clients compare it.
     */
    public String getVerb() {
        return method.name().toLowerCase(Locale.US);
    }

    public void prepare() {
       prepare(false);
    }

    /**
     * The signature signs preparedEndpoint as it stands at that step, so every addition to the
     * query has to come before the signing block.
     */
    public void prepare(boolean isBatched) {
        Preferences preferences = null;
        if (isBatched) {
            preparedEndpoint = endpoint;
        } else {
           //append params to endpoint
            preferences = Preferences.getInstance(5000L);
            // For example, endpoint "/items" becomes "/items?<defaults>&c_nonce=<uuid>", with
            // "&encrypted=true" after it when set.
            preparedEndpoint = endpoint + "?" + preferences.toDefaultParams();
            nonce = UUID.randomUUID();
            preparedEndpoint += "&" + "c_nonce=" + nonce.toString();
            if(encrypted) {
                preparedEndpoint += "&" + "encrypted=true";
            }
            if(extraQueryParameters != null) {
                // Appended as is, with no separator and no encoding, so the caller supplies the
                // leading '&'.
                preparedEndpoint += extraQueryParameters;
            }
        }

        if (HttpMethod.GET.equals(method) || HttpMethod.DELETE.equals(method)) {
            if (params != null) {
                // The batched endpoint is bare, so its params start the query string.
                preparedEndpoint += (isBatched ? "?" : "&") + params;
            }
        } else {
            // A body method with no params gets an empty body instead of null, so the signature
            // input is always a string.
            preparedBody = params != null ? params : "";
        }

        // preferences stays null on the batched path, so this block must stay behind the isBatched
        // check; requests with a file are left unsigned here too.
        if (!isBatched && file == null) {
            if (HttpMethod.GET.equals(method) || HttpMethod.DELETE.equals(method)) {
                // The signature covers the session token, the relative endpoint with its full
                // query and the body; GET and DELETE sign an empty body.
                signature = Signature.getSignature(preferences.getSessionToken(), preparedEndpoint, "");
            } else {
                signature = Signature.getSignature(preferences.getSessionToken(), preparedEndpoint, preparedBody);
            }
        }
        // toCUrl calls getPreparedUrl, which does not re-enter prepare because preparedEndpoint is
        // already set.
        Timber.d("API cURL: %s", toCUrl());

        if (loggingEnabled) {
        }
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getHostUrl() {
        // Dev builds use the host chosen in Preferences; every other build uses the production
        // host.
        return Config.isDevBuild() ? Preferences.getHost().getUrl() : Host.PROD.getUrl();
    }

    @Override
    public int hashCode() {
        // Only endpoint and method feed hashCode and equals, so two requests to the same path with
        // different params count as equal, for example as keys in a set.
        int result = 42;
        result += (endpoint == null ? 0 : endpoint.hashCode());
        result += (method != null ? method.hashCode() : 0);
        return result;
    }


    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other != null) {
            if (other == this) {
                result = true;
            } else if (getClass() == other.getClass()) {
                APIRequest otherReq = (APIRequest) other;
                result = (otherReq.endpoint.equals(this.endpoint) && otherReq.method.equals(this.method));
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return (preparedEndpoint != null) ?
                (method + ": " + getPreparedUrl() + " : " + this.params) :
                (method + ": " + url + " : " + params);
    }

    /**
     * Builds a curl command for logging only; POST and any other method share the default branch,
     * and the body is placed inside single quotes as is.
     */
    private String toCUrl() {
        String command;
        switch (method) {
            case GET:
                command = String.format(Locale.US, "curl '%s' -H 'Content-Type: application/json' -H 'X-RenviFen-Signature: %s'",
                        getPreparedUrl(), getSignature());
                break;
            case DELETE:
                command = String.format(Locale.US, "curl '%s' -X DELETE -H 'Content-Type: application/json' -H 'X-RenviFen-Signature: %s'",
                        getPreparedUrl(), getSignature());
                break;
            case PUT:
                command = String.format(Locale.US, "curl '%s' -X PUT -H 'Content-Type: application/json' -H 'X-RenviFen-Signature: %s' --data-binary '%s'",
                        getPreparedUrl(), getSignature(), getPreparedBody());
                break;
            case POST:
            default:
                command = String.format(Locale.US, "curl '%s' -H 'Content-Type: application/json' -H 'X-RenviFen-Signature: %s' --data-binary '%s'",
                        getPreparedUrl(), getSignature(), getPreparedBody());
                break;
        }
        return command;
    }

    public String getPreparedUrl() {
        // Prepares in non-batched form if needed, so reading the URL of an unprepared request adds
        // the defaults, a nonce and a signature.
        if (preparedEndpoint == null) {
            prepare();
        }
        return getHostUrl() + preparedEndpoint;
    }

    public String getPreparedBody() {
        return preparedBody;
    }

    public byte[] getPreparedBodyAsBytes() {
        byte[] bytes = null;
        try {
            // Needs a prepared body, and preparedBody is set only when prepare runs on a method
            // other than GET or DELETE; if the encoding fails, this returns null.
            bytes = getPreparedBody().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "Unsupported?");
        }
        return bytes;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getSignature() {
        return signature;
    }

    public String getParams() {
        return params;
    }

    public void setHttpResponseHandler(TypedAsyncHttpResponseHandler httpResponseHandler) {
        this.httpResponseHandler = httpResponseHandler;
        // Copies the logging flag as it is now, so withLoggingEnabled must be called before this
        // for the handler to see it; a null handler throws here.
        this.httpResponseHandler.setLoggingEnabled(this.loggingEnabled);
    }

    public void setRequestMode(RequestMode requestMode) {
        this.requestMode = requestMode;
    }

    public TypedAsyncHttpResponseHandler getHttpResponseHandler() {
        return httpResponseHandler;
    }

    public RequestMode getRequestMode() {
        return requestMode;
    }

    public boolean isGzipEnabled() {
        return gzipEnabled;
    }

    public String getETag() {
        return eTag;
    }

    public void setExtraQueryParameters(String extraQueryParameters) {
        this.extraQueryParameters = extraQueryParameters;
    }

    public APIRequest withLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
        return this;
    }
}
