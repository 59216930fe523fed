/*
 * Lazily created singleton that keeps the last known client-update response: it is loaded from app
 * storage at creation, then refreshed by an async server request started from the constructor. On
 * success the response is kept in memory and only a required-update response is written back to
 * storage. Either outcome is posted as a ForceUpdateEvent on the app event bus, and
 * showForceUpdate opens ForceUpdateActivity with a response.
 */
package com.renvifen.core.forceUpdate;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.forceUpdate.api.V4ClientUpdateGetRequest;
import com.renvifen.core.forceUpdate.api.V4ClientUpdateGetResponse;

public class ForceUpdateManager {
  private static final String KEY = ForceUpdateManager.class.getName() + ".key";
  private V4ClientUpdateGetResponse response;
  private static ForceUpdateManager sInstance;

  /**
   * Lazy creation with no synchronization; the first call also starts the network check.
   */
  public static ForceUpdateManager getInstance() {
    if(sInstance == null){
      sInstance = new ForceUpdateManager();
    }
    return sInstance;
  }

  private ForceUpdateManager() {
    // The stored copy lets isUpdateRequired answer before the network request returns.
    response = Application.getStorage().get(KEY, V4ClientUpdateGetResponse.class);
    checkIfForceUpdate();
  }

  public void checkIfForceUpdate() {
    V4ClientUpdateGetRequest request = new V4ClientUpdateGetRequest();

    APIAsyncClient.run(request.toAPIRequest(), new TypedAsyncHttpResponseHandler<V4ClientUpdateGetResponse>(new TypeToken<APIResponse<V4ClientUpdateGetResponse>>() {}) {
      @Override
      public void onSuccess(int httpStatus, APIResponse<V4ClientUpdateGetResponse> content) {
        // Only a required response is persisted; a not-required or null one replaces the in-memory
        // value but is not stored.
        Application.getStorage().clearData(V4ClientUpdateGetResponse.class);
        V4ClientUpdateGetResponse response = content.getData();
        ForceUpdateManager.this.response = response;
        if (response != null && response.getIsRequired()) {
          Application.getStorage().put(KEY, response);
          onForceUpdateNeeded(response);
        } else if(response == null || !response.getIsRequired()){
          onForceUpdateNotNeeded(response);
        }
      }

      @Override
      public void onFailure(APIResponse<V4ClientUpdateGetResponse> response) {
        super.onFailure(response);
      }

      @Override
      public void onError(Throwable throwable) {
        super.onError(throwable);
      }
    });
  }

   public boolean isUpdateRequired() {
    return this.response != null && this.response.getIsRequired();
  }

  public V4ClientUpdateGetResponse getResponse() {
    return response;
  }

  private void onForceUpdateNeeded(final V4ClientUpdateGetResponse response){
    Application.getEventBus().post(new ForceUpdateEvent(response));
  }

  private void onForceUpdateNotNeeded(final V4ClientUpdateGetResponse response){
    Application.getEventBus().post(new ForceUpdateEvent(response));
  }

  /**
   * Posted on the event bus for both outcomes; its response may be null.
   */
  public static class ForceUpdateEvent {
    private V4ClientUpdateGetResponse response;

    public ForceUpdateEvent(V4ClientUpdateGetResponse response){
      this.response = response;
    }

    public V4ClientUpdateGetResponse getResponse(){
      return response;
    }
  }

  public static void showForceUpdate(final Context context, final V4ClientUpdateGetResponse response){
    Intent intent = new Intent(context, ForceUpdateActivity.class);
    // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK together with it
    // removes the existing task so the update screen stands alone.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // The response must implement Parcelable or this cast throws ClassCastException.
    intent.putExtra(ForceUpdateActivity.RESPONSE_KEY, (Parcelable) response);
    context.startActivity(intent);
  }
}
