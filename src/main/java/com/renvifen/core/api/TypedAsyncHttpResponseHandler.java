/*
 * Turns raw HTTP callbacks into typed API responses parsed with Gson. onSuccess(int, String) can
 * first resolve macros in the body, then parses it into the type captured at construction. It
 * passes the result to onSuccess(APIResponse), which subclasses override. Malformed JSON is
 * retried once with dangling commas removed before it is reported. Failures, whether from a bad
 * status, a parse error or missing content, end in onFailure(Throwable, APIResponse), which logs
 * them. It raises a connection-failure notice only for errors that carry a message and a code
 * other than -2.
 */
package com.renvifen.core.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renvifen.core.util.MacroResolver;
import com.renvifen.jarcore.GameContext;

import java.lang.reflect.Type;
import java.util.Date;

public abstract class TypedAsyncHttpResponseHandler<T> extends AsyncHttpResponseHandler{
	
	private static final String TAG = TypedAsyncHttpResponseHandler.class.getCanonicalName();
	
	/**
	 * Must describe an APIResponse type, because the parsed value is assigned to APIResponse<T>;
	 * any other type fails with a ClassCastException on success.
	 */
	private final Type type;
	private final MacroResolver macroResolver;
	
	public TypedAsyncHttpResponseHandler(TypeToken typeToken) {
		super();
		this.type = typeToken.getType();
		this.macroResolver = null;
	}
	
	public TypedAsyncHttpResponseHandler(TypeToken typeToken, MacroResolver resolver) {
		super();
		this.type = typeToken.getType();
		this.macroResolver = resolver;
	}

	
    public void onSuccess(final APIResponse<T> content) {
    	
    }

    /**
     * Example: a failure with null content arrives here with a null message, so only the full JSON
     * is logged. A parse error arrives with code -500 and "Error parsing JSON", so the user is
     * also shown "An error occurred: Error parsing JSON".
     */
    public void onFailure(Throwable error, APIResponse<T> content) {
		if(content == null){
			GameContext.getInstance().log().e(TAG ,"Failure with null response");
		}else{
			APIError errorObject = content.getError();
			if(errorObject == null || errorObject.getMessage() == null || errorObject.getCode() == -2) {
				GameContext.getInstance().log().e(TAG, "Failure with error: "+JsonParser.getSerializingInstance().toJson(content));
			} else {
				GameContext.getInstance().log().e(TAG, "Failure with message: "+errorObject.getMessage());
				APIAsyncClient.notifyConnectionFailure("An error occurred: "+errorObject.getMessage());
			}
		}
    }
	
	@Override
	public void onSuccess(int status, String content) {
		APIResponse<T> response = null;
		Gson gson = JsonParser.getDeserializingInstance();
		try{
			// A null body, or one that parses to null such as the empty string a 204 gives, yields
			// an empty response marked successful instead of an error.
			if(content != null){
				if (macroResolver != null) {
					content = macroResolver.resolve(content);
				}
				response = gson.fromJson(content, type);
			}
			if(response == null){
				response = new APIResponse<T>();
				response.setSuccess(true);
			}
			response.setStatusCode(status);
			onSuccess(response);
			return;
		} catch (IllegalStateException e) {
			badJson(e);
			return;
		} catch (JsonSyntaxException e) {
			// retried below after cleanup
		}
		/*
		 * Attempt to fix dangling commas, then parse
		 */
		content = removeDanglingComma(content);
		try{
			response = gson.fromJson(content, type);
			response.setStatusCode(status);
			onSuccess(response);
		} catch (IllegalStateException ex) {
			badJson(ex);
		} catch (JsonSyntaxException ex) {
			badJson(ex);
		}
	}
	
	/**
	 * Scans right to left, remembering the last character seen other than a newline, and drops any
	 * comma followed directly by '}'. Example: '{"a":1,\n}' becomes '{"a":1\n}'. A space between
	 * the comma and the brace, or a ']' after the comma, leaves the comma in place.
	 */
	private String removeDanglingComma(String string) {
		if(string == null) return null;
		char last = 0;
		for (int i = string.length()-1; i >= 0; i--) {
			char c = string.charAt(i);
			if (c == ',' && last == '}') {
				string = string.substring(0, i) + string.substring(i+1);
			}
			if (c != '\n')
				last = c;
		}
		return string;
	}
	
	private void badJson(Exception e){
		APIResponse<T> response = new APIResponse<T>();
		response.setSuccess(false);
		APIError err = new APIError();
		err.setCode(-500);
		err.setMessage("Error parsing JSON");
		response.setError(err);
		onFailure(e, response);
	}
	
	@Override
	public void onFailure(Throwable error, String content) {
		if (content == null) {
			APIResponse<T> parsed = new APIResponse<T>();
			APIError errorObject = new APIError();
			errorObject.setHttpCode(-2);
			errorObject.setMessage(content);
			parsed.setError(errorObject);
			onFailure(error, parsed);
		} else{
			// Error bodies are parsed with their own Gson, which maps upper-camel-case field names
			// and uses the JsonParser date adapters.
			Gson gson = new GsonBuilder().
				      registerTypeAdapter(Date.class, JsonParser.dateSerializer).
				      registerTypeAdapter(Date.class, JsonParser.dateDeserializer).
				      setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
			try {
				APIResponse<T> parsed = gson.fromJson(content, new TypeToken<APIResponse<T>>(){}.getType());
				onFailure(error, parsed);
			} catch (JsonSyntaxException e) {
				APIResponse<T> parsed = new APIResponse<T>();
				APIError errorObject = new APIError();
				errorObject.setCode(-500);
				errorObject.setHttpCode(-1);
				errorObject.setMessage(content);
				parsed.setError(errorObject);
				onFailure(error, parsed);
			} catch (IllegalStateException e) {
				APIResponse<T> parsed = new APIResponse<T>();
				parsed.setSuccess(false);
				APIError err = new APIError();
				err.setCode(-500);
				err.setMessage("Error parsing JSON");
				parsed.setError(err);
				onFailure(e, parsed);
            }
		}
	}
}
