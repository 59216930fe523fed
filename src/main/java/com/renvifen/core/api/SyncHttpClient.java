/*
 * Runs each HTTP request on the calling thread and calls the response handler before the method
 * returns, instead of handing the request off. Every public overload only builds an Apache request
 * and passes it to execute. Depending on the overload, that request carries a query string built
 * from the params, the given headers or a body entity. execute sends the request through the
 * inherited client, reads the body and picks the success or failure callback from the status code.
 * No state is shared between calls beyond that inherited client.
 */
package com.renvifen.core.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renvifen.jarcore.GameContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Synchronous AsyncHttpClient
 */

public class SyncHttpClient extends AsyncHttpClient{

	/**
	 * Log tag for the debug line that every request writes when it runs in synchronous mode.
	 */
	private static final String TAG = SyncHttpClient.class.getCanonicalName();

	/**
	 * Blocks until the full reply is read. Only IOException is caught and turned into a failure
	 * callback, and that callback gets null content, not the empty string a reply without a body
	 * gives.
	 */
	private void execute(HttpUriRequest request, AsyncHttpResponseHandler responseHandler){
		GameContext.getInstance().log().d(TAG, "Running in synchronous mode");
		try {
			HttpResponse response = getHttpClient().execute(request);

			int code = response.getStatusLine().getStatusCode();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// The whole body is buffered in memory, then decoded as UTF-8 whatever charset the
			// response declares. A reply with no body, such as a 204, gives an empty string.
			if (response.getEntity() != null) {
				response.getEntity().writeTo(outputStream);
			}
			String out = outputStream.toString("utf-8");

			// Any status from 400 up, such as 404 or 500, goes to onFailure with a new Exception
			// that has no message, plus the decoded body, so the handler can parse an error
			// payload. Codes of 399 and below, including 204, go to onSuccess with the code.
			if (code >= 400){
				responseHandler.onFailure(new Exception(), out);
			}else{
				responseHandler.onSuccess(code, out);
			}
		} catch (IOException e) {
			responseHandler.onFailure(e, null);
		}
	}
	public void get(String url, AsyncHttpResponseHandler responseHandler) {
		execute(new HttpGet(url), responseHandler);
	}

	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// The params are appended to the URL as a query string, encoded or not according to the
		// inherited URL encoding setting.
		execute(new HttpGet(getUrlWithQueryString(isUrlEncodingEnabled(), url, params)), responseHandler);
	}

	public void get(Context context, String url, AsyncHttpResponseHandler responseHandler) {
		execute(new HttpGet(url), responseHandler);
	}

	public void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		execute(new HttpGet(getUrlWithQueryString(isUrlEncodingEnabled(), url, params)), responseHandler);
	}

	public void get(Context context, String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		HttpGet get = new HttpGet(getUrlWithQueryString(isUrlEncodingEnabled(), url, params));
		// With null headers, no headers are set on the request itself.
		if (headers != null) get.setHeaders(headers);
		execute(get, responseHandler);
	}

	public void post(String url, AsyncHttpResponseHandler responseHandler) {
		execute(new HttpPost(url), responseHandler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Delegates with a null context, then through the next overload with null headers and
		// content type, so the params end up as the POST body.
		post(null, url, params, responseHandler);
	}

	public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		post(context, url, null, params, null, responseHandler);
	}

	public void post(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		execute(post, responseHandler);

	}

	public void post(Context context, String url, Header[] headers, RequestParams params, String contentType, AsyncHttpResponseHandler responseHandler) {
		// The params become the form body; a body that cannot be built is reported like a read error.
		try {
			// Null params give a null entity, so the request is sent with no body.
			post(context, url, headers, params != null ? params.getEntity(responseHandler) : null, contentType, responseHandler);
		} catch (IOException e) {
			responseHandler.onFailure(e, null);
		}
	}

	public void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
		HttpPost post = new HttpPost(url);
		if (headers != null) post.setHeaders(headers);
		post.setEntity(entity);
		execute(post, responseHandler);

	}

	public void put(String url, AsyncHttpResponseHandler responseHandler) {
		execute(new HttpPut(url), responseHandler);
	}

	public void put(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		put(null, url, params, responseHandler);
	}

	public void put(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		try {
			// As with the params POST path, the params become the PUT body. If that body cannot be
			// built, onFailure gets null content and no request is sent.
			put(context, url, params != null ? params.getEntity(responseHandler) : null, null, responseHandler);
		} catch (IOException e) {
			responseHandler.onFailure(e, null);
		}
	}

	public void put(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
		HttpPut put = new HttpPut(url);
		put.setEntity(entity);
		execute(put, responseHandler);
	}

	public void put(Context context, String url, Header[] headers, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
		HttpPut put = new HttpPut(url);
		if (headers != null) put.setHeaders(headers);
		put.setEntity(entity);
		execute(put, responseHandler);
	}

	public void delete(String url, AsyncHttpResponseHandler responseHandler) {
		execute(new HttpDelete(url), responseHandler);
	}

	public void delete(Context context, String url, AsyncHttpResponseHandler responseHandler) {
		execute(new HttpDelete(url), responseHandler);
	}

	public void delete(Context context, String url, Header[] headers, AsyncHttpResponseHandler responseHandler) {
		HttpDelete delete = new HttpDelete(url);
		if (headers != null) delete.setHeaders(headers);
		execute(delete, responseHandler);
	}

}
