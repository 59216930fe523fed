/*
 * Converts this wrapper into an encrypted GET request for the client update endpoint, with no
 * request body passed.
 */
package com.renvifen.core.forceUpdate.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;

public class V4ClientUpdateGetRequest extends APIRequestWrapper {
	@Override
	public APIRequest toAPIRequest() {
		APIRequest apiRequest = new APIRequest(HttpMethod.GET, "/v4/clientupdate", null);
		apiRequest.setEncrypted(true);
		return apiRequest;
	}
}
