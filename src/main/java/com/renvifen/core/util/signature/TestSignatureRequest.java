/*
 * Builds a signed POST request to the test-signing endpoint, passing this object as the payload.
 */
package com.renvifen.core.util.signature;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;

public class TestSignatureRequest extends APIRequestWrapper {

  private static final String ENDPOINT = "/v2/system/testsigning";

  /**
   * Gson's Expose marks this field for output when serialization honours that annotation; the
   * constructor always overwrites the "test" default.
   */
  @Expose
  private String message = "test";

  public TestSignatureRequest(String message) {
    this.message = message;
  }

  @Override
  public APIRequest toAPIRequest() {
    APIRequest request = new APIRequest("post", ENDPOINT, this);
    request.setSigned(true);
    return request;
  }
}
