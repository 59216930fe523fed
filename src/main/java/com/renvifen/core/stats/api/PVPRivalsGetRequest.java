/*
 * Builds a GET request for the dice rivals list at /v4/dice/rivals, passing this object as the
 * third argument.
 */
package com.renvifen.core.stats.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;

public class PVPRivalsGetRequest extends APIRequestWrapper {
  @Override
  public APIRequest toAPIRequest() {
    return new APIRequest(HttpMethod.GET, "/v4/dice/rivals", this);
  }
}
