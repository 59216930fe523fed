/*
 * Starts the Google Play in-app review flow on Unity's current activity. isDebugging selects the
 * Play library's FakeReviewManager instead of the real manager. Review info is requested
 * asynchronously, and the review flow is launched only when that request succeeds. Both outcomes
 * are only logged, so the caller never receives a result.
 */
package com.cydero.unity;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.unity3d.player.UnityPlayer;

public class RateApp {

  private static final String NOTIFICATION_TAG = "[SOLROLOR-SDK]";

  public void rateApplication(boolean isDebugging)
  {
    final Activity currentActivity = UnityPlayer.currentActivity;
    // Without a current activity there is nothing to attach the review dialog to, so the request
    // is abandoned after logging.
    if(currentActivity == null)
    {
      Log.e(NOTIFICATION_TAG, "Unity Current Activity not found");
      return;
    }
    final ReviewManager reviewManager;
    if(isDebugging) {
      reviewManager = new FakeReviewManager(currentActivity);
    } else {
      reviewManager = ReviewManagerFactory.create(currentActivity);
    }

    // Requests a Review object from Google Play.
    final Task<ReviewInfo> requestFlowTask = reviewManager.requestReviewFlow();

    requestFlowTask.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
      @Override
      public void onComplete(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
          // We got the ReviewInfo object
          ReviewInfo reviewInfo = task.getResult();
          // Completion of this flow says only that it ended, not whether the dialog appeared or a
          // review was written.
          Task<Void> flow = reviewManager.launchReviewFlow(currentActivity, reviewInfo);
          flow.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
              // The flow has finished; the result is only logged.
              Log.d(NOTIFICATION_TAG, "App review request is complete.");
            }
          });
        } else {
          // There was some problem, continue regardless of the result.
          int reviewErrorCode = ((ReviewException) task.getException()).getErrorCode();
          Log.e(NOTIFICATION_TAG, "Error requesting app review. ErrorCode: " + reviewErrorCode);
        }
      }
    });
  }
}
