/*
 * Shows one feedback item's discussion thread in a WebView and lets the user vote, flag, comment
 * and leave, reporting the changes to the caller as a result intent. The item comes from the
 * feedbackitem extra. Vote and flag state comes from saved state or, on first creation, from the
 * userInfo extra. Requests run as NewFeedbackItemDetailsActivity$b tasks carrying a requestUrl and
 * requestData. Each result returns through a(JSONObject, Exception, boolean), which picks its
 * branch by comparing requestUrl with the u constants and with the current thread URL q. The
 * static s holds the started instance and is the dialog context.
 */
package com.crittercism;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.crittercism.app.Crittercism;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFeedbackItemDetailsActivity extends Activity {
   /**
    * Host base from z.a(); b extends it with /mobile/thread/ for thread requests.
    */
   private static final String a = crittercism.android.z.a();
   private static final String b = a + "/mobile/thread/";
   static int r = 0;
   // instance between onStart() and onStop()
   static NewFeedbackItemDetailsActivity s = null;
   /**
    * Feedback item parcel from the intent. c.j() identifies it in requests and must be non-empty
    * for h() to request anything.
    */
   private crittercism.android.l c;
   WebView d;
   /**
    * toggleSwitchHasChanged: flipped on each successful vote, so two votes bring it back to false.
    */
   private boolean e;
   private boolean f;
   private boolean g;
   /**
    * userPressedFlag: set only when a flag request succeeds, and returned in the result.
    */
   private boolean h;
   /**
    * Comments posted on this screen, appended locally after each successful comment and returned
    * as userComments.
    */
   private JSONArray i;
   private String j;
   /**
    * Running request task: cleared when a result is handled, and cancelled in onPause and on back.
    */
   private NewFeedbackItemDetailsActivity$b k;
   /**
    * Whether the page shows its reply view; while it does, the back key reloads the thread instead
    * of leaving.
    */
   boolean l;
   boolean m;
   private String n;
   /**
    * Feedback returned by the finish request; b(boolean) hands it out once and then clears it.
    */
   private JSONObject o;
   ProgressDialog p_2;
   /**
    * URL of the latest thread request. A result counts as the thread page only when its requestUrl
    * equals this string, so a response to an older URL matches no branch.
    */
   private String q;
   Handler t;

   public NewFeedbackItemDetailsActivity() {
      this.c = null;
      this.d = null;
      this.e = false;
      this.f = false;
      this.g = false;
      this.h = false;
      this.i = new JSONArray();
      this.j = new String();
      this.k = null;
      this.l = false;
      this.m = true;
      this.n = new String();
      this.o = null;
      this.p_2 = null;
      this.q = new String();
      this.t = new t(this);
   }

   // requests the thread page of the feedback item
   final void h() {
      // An empty item id posts message 8 instead of sending a request. Otherwise q is built and
      // sent with empty requestData. For example, c.c() abc, c.j() 7, voted up and not flagged
      // gives b + abc?fid=7&platform=android&votedUp=1&itemFlagged=0. Exceptions are caught, and
      // no task is started.
      if(!this.c.j().equals("")) {
         JSONObject request = new JSONObject();
         this.q = b + this.c.c() + "?fid=" + this.c.j() + "&platform=android";
         this.q = this.q + (this.f?"&votedUp=1":"&votedUp=0");
         this.q = this.q + (this.g?"&itemFlagged=1":"&itemFlagged=0");
         JSONObject requestData = new JSONObject();

         try {
            request.put("requestUrl", this.q);
            request.put("requestData", requestData);
            this.k = new NewFeedbackItemDetailsActivity$b(this, request);
            this.k.execute(new Void[0]);
         } catch (JSONException ex) {
            String message = "uhhhhhh, we got an exception here: " + ex.getClass().getName();
         } catch (Exception ex) {
            String message = "uhhhhhh, we got an exception here: " + ex.getClass().getName();
         }
      } else {
         this.t.sendEmptyMessage(8);
      }

   }

   /**
    * Sets m to false and always returns false.
    */
   static boolean access$3200(NewFeedbackItemDetailsActivity activity) {
      activity.m = false;
      return false;
   }

   /**
    * Missing keys keep their empty defaults, and a JSON parse error resets all of them with
    * success false. Errors close the activity on the finish URL. Otherwise they post 17 after
    * reporting on a new thread, or 20 for aj and IOException. Unsuccessful results without an
    * error close on the finish URL, or on the thread page post 11 when deleted is 1 and 5
    * otherwise.
    */
   public final void a(JSONObject result, Exception error, boolean canceled) {
      String message = "HASH = " + this.hashCode() + ":  called onSubmissionTaskComplete().";
      new StringBuilder("entering onSubmissionTaskComplete.  TASK CANCELED = ").append(canceled?"true":"false").toString();
      this.k = null;
      JSONObject requestObject = new JSONObject();
      JSONObject requestData = new JSONObject();
      String requestUrl = new String();
      JSONObject responseObject = new JSONObject();

      boolean success;
      try {
         if(result.has("success")) {
            success = result.getBoolean("success");
         } else {
            success = false;
         }

         if(result.has("requestObject")) {
            requestObject = result.getJSONObject("requestObject");
         }

         if(requestObject.has("requestUrl")) {
            requestUrl = requestObject.getString("requestUrl");
         }

         if(requestObject.has("requestData")) {
            requestData = requestObject.getJSONObject("requestData");
         }

         if(result.has("responseObject")) {
            responseObject = result.getJSONObject("responseObject");
         }
      } catch (JSONException ex) {
         requestObject = new JSONObject();
         requestUrl = new String();
         requestData = new JSONObject();
         responseObject = new JSONObject();
         success = false;
      }

      if(error == null && success) {
         // A posted comment is mirrored locally with created_by_admin 0, the current time in
         // milliseconds as id, and uid and username from Crittercism. The thread is then reloaded.
         if(requestUrl.equals(crittercism.android.u.g)) {
            JSONObject comment = new JSONObject();

            try {
               comment.put("comment", requestData.getString("comment"));
               comment.put("created_by_admin", 0);
               comment.put("id", (new Date()).getTime());
               comment.put("uid", Crittercism.a().h());
               comment.put("username", Crittercism.a().i());
               this.i.put(comment);
            } catch (Exception ex) {
               ;
            }

            this.h();
         } else if(requestUrl.equals(crittercism.android.u.i)) {
            // A successful flag sets both flags, so the next thread URL carries itemFlagged=1.
            this.g = true;
            this.h = true;
         } else {
            int vote;
            if(requestUrl.equals(crittercism.android.u.e)) {
               try {
                  // A vote of 1 sets votedUp and any other value clears it. If getInt fails, both
                  // the vote and the toggle are skipped.
                  vote = requestData.getInt("vote");
                  if(vote == 1) {
                     this.f = true;
                  } else {
                     this.f = false;
                  }

                  new StringBuilder("BEFORE toggleSwitchHasChanged = ").append(this.e?"true":"false").toString();
                  this.e = !this.e;
                  new StringBuilder("AFTER  toggleSwitchHasChanged = ").append(this.e?"true":"false").toString();
               } catch (Exception ex) {
                  ;
               }
            } else if(requestUrl.equals(crittercism.android.u.h)) {
               try {
                  if(responseObject.has("feedback")) {
                     this.o = responseObject.getJSONObject("feedback");
                  }
               } catch (Exception ex) {
                  ;
               }

               // A successful finish request closes with RESULT_OK and includes the returned
               // feedback when present.
               this.setResult(-1, this.b(false));
               NewFeedbackItemDetailsJavascriptInterface.b();
               this.finish();
            } else if(requestUrl.equals(this.q)) {
               try {
                  if(this.p_2 != null) {
                     if(this.p_2.isShowing()) {
                        this.p_2.hide();
                     }

                     this.p_2.dismiss();
                  }

                  // The progress dialog is taken down first. html_data is then loaded with the
                  // request URL as base; without html_data the view stays as it was.
                  if(responseObject.has("html_data")) {
                     String html = responseObject.getString("html_data");
                     this.d.loadDataWithBaseURL(requestUrl, html, "text/html", "UTF-8", (String)null);
                  }
               } catch (Exception ex) {
                  ;
               }
            }
         }
      } else if(error != null) {
         String errorMessage = "ex not NULL.  ex = " + error.getClass().getName();
         // Even a failed finish request closes the activity, without feedback.
         if(requestUrl.equals(crittercism.android.u.h)) {
            this.o = null;
            this.setResult(-1, this.b(false));
            NewFeedbackItemDetailsJavascriptInterface.b();
            this.finish();
         } else {
            String sendMessage = "EXCEPTION sending data: " + error.getClass().getName();
            if(!(error instanceof crittercism.android.aj) && !(error instanceof IOException)) {
               Thread reportThread = new Thread(new ae(this, error));
               reportThread.start();
               this.t.sendEmptyMessage(17);
            } else {
               this.t.sendEmptyMessage(20);
            }
         }
      } else {
         try {
            if(requestUrl.equals(crittercism.android.u.h)) {
               this.o = null;
               this.setResult(-1, this.b(false));
               NewFeedbackItemDetailsJavascriptInterface.b();
               this.finish();
            } else if(requestUrl.equals(this.q)) {
               if(responseObject.has("deleted") && responseObject.getInt("deleted") == 1) {
                  this.t.sendEmptyMessage(11);
               } else {
                  this.t.sendEmptyMessage(5);
               }
            }
         } catch (Exception ex) {
            String failMessage = "exception in onSubmissionTaskComplete: " + ex.getClass().getName();
         }
      }

   }

   /**
    * flagValue starts at 1 and is reused. votedUp is written as 1 or -1 before flagValue drops to
    * 0 when the item is not flagged. So voted down and flagged gives votedUp -1 and itemFlagged 1.
    * userComments is added only when non-empty, and feedback only once, because o is cleared after
    * use.
    */
   private Intent b(boolean internetFail) {
      byte flagValue = 1;
      Intent intent = new Intent();
      JSONObject changes = new JSONObject();

      try {
         changes.put("feedbackId", this.c.j());
         changes.put("feedbackTitle", this.c.d());
         changes.put("toggleSwitchHasChanged", this.e);
         changes.put("votedUp", this.f?flagValue:-1);
         changes.put("userPressedFlag", this.h);
         if(!this.g) {
            flagValue = 0;
         }

         changes.put("itemFlagged", flagValue);
         if(this.i.length() > 0) {
            changes.put("userComments", this.i);
         }

         if(this.o != null) {
            changes.put("feedback", this.o);
            this.o = null;
         }
      } catch (JSONException ex) {
         ;
      }

      intent.putExtra("activity", "NewFeedbackItemDetailsActivity");
      intent.putExtra("userChanges", changes.toString());
      intent.putExtra("internetFail", internetFail);
      return intent;
   }

   // gives helper classes the result intent for a failed connection
   static Intent access$2600(NewFeedbackItemDetailsActivity activity) {
      return activity.b(true);
   }

   /**
    * Returns the started instance, or null outside onStart to onStop.
    */
   public static NewFeedbackItemDetailsActivity f() {
      return s;
   }

   public final void a(NewFeedbackItemDetailsActivity$b task) {
      this.k = task;
   }

   public final void a(String url) {
      this.j = url;
   }

   public final void a(boolean onReplyPage) {
      this.l = onReplyPage;
   }

   public final String a() {
      return this.j;
   }

   public final String b() {
      return this.n;
   }

   public final void b(String text) {
      this.n = text;
   }

   public final crittercism.android.l c() {
      return this.c;
   }

   public final NewFeedbackItemDetailsActivity$b d() {
      return this.k;
   }

   public final void e() {
      this.t.sendEmptyMessage(14);
   }

   @Override
   protected void onCreate(Bundle savedState) {
      String message = "HASH = " + this.hashCode() + ":  onCreate() called.";
      super.onCreate(savedState);
      Bundle extras = this.getIntent().getExtras();
      this.c = (crittercism.android.l)extras.getParcelable("feedbackitem");
      crittercism.android.l item = this.c;
      new JSONObject();
      // A recreated activity restores the flags from the bundle and parses userCommentsString back
      // into an array, using an empty array when it is missing or malformed; the bundle is then
      // cleared. A first start reads votedUp and itemFlagged from the userInfo JSON, where only
      // the value 1 sets a flag.
      if(savedState != null) {
         this.g = savedState.getBoolean("flagged", false);
         this.f = savedState.getBoolean("votedUp", false);
         this.e = savedState.getBoolean("toggleSwitchHasChanged", false);
         this.h = savedState.getBoolean("userPressedFlag", false);
         this.l = savedState.getBoolean("onReplyPage", false);
         new StringBuilder("this.flagged: ").append(this.g?"true":"false").toString();
         new StringBuilder("this.votedUp: ").append(this.f?"true":"false").toString();
         new StringBuilder("this.toggleSwitchHasChanged: ").append(this.e?"true":"false").toString();
         new StringBuilder("this.userPressedFlag: ").append(this.h?"true":"false").toString();

         try {
            String comments = savedState.getString("userCommentsString");
            if(comments != null) {
               this.i = new JSONArray(comments);
            } else {
               this.i = new JSONArray();
            }

            String commentsMessage = "this.userComments: " + this.i.toString();
         } catch (JSONException ex) {
            this.i = new JSONArray();
            String commentsMessage = "this.userComments: " + this.i.toString();
         }

         savedState.clear();
      } else {
         try {
            JSONObject userInfo = new JSONObject(extras.getString("userInfo"));
            if(userInfo.has("votedUp") && userInfo.getInt("votedUp") == 1) {
               this.f = true;
            }

            if(userInfo.has("itemFlagged") && userInfo.getInt("itemFlagged") == 1) {
               this.g = true;
            }
         } catch (JSONException ex) {
            ;
         }
      }

   }

   /**
    * Builds alerts for ids 1, 4, 7, 10, 13, 16 and 19 with s as context, so a started instance is
    * needed; other ids yield null.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      AlertDialog dialog = null;
      switch(id) {
      case 1:
         dialog = (new AlertDialog.Builder(s)).setMessage("Error loading page!  Please check that your device is connected to the Internet and try again later").setNeutralButton("Back to App", new u(this)).create();
         break;
      case 4:
         dialog = (new AlertDialog.Builder(s)).setMessage("Connection timed out!  Please try again later.").setNeutralButton("Back to App", new v(this)).create();
         break;
      case 7:
         dialog = (new AlertDialog.Builder(s)).setMessage("Invalid feedback item!").setNeutralButton("Back to App", new w(this)).create();
         break;
      case 10:
         dialog = (new AlertDialog.Builder(s)).setMessage("This feedback item no longer exists.").setNeutralButton("OK", new x(this)).create();
         break;
      case 13:
         dialog = (new AlertDialog.Builder(s)).setMessage("Please provide a comment before submitting.").setNeutralButton("OK", new y(this)).create();
         break;
      case 16:
         dialog = (new AlertDialog.Builder(s)).setMessage("Error sending data!  Please try again later").setNeutralButton("OK", new z(this)).create();
         break;
      case 19:
         dialog = (new AlertDialog.Builder(s)).setMessage("Error sending data!  Please check that your device is connected to the Internet and try again later").setNeutralButton("Back to App", new aa(this)).create();
      }

      return dialog;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      String message = "HASH = " + this.hashCode() + ":  onKeyDown() called.";
      String keyMessage = "KEY DOWN: " + Integer.toString(keyCode);
      boolean consumed;
      if(keyCode == 4) {
         new StringBuilder("this.webView.canGoBack() = ").append(this.d.canGoBack()?"TRUE":"FALSE").toString();
         new StringBuilder("this.onReplyPage = ").append(this.l?"TRUE":"FALSE").toString();
         // On the reply page with history, back reloads the thread and is consumed. Otherwise a
         // finish request carrying feedback_id is sent, and the outcome is handed to a(...) with
         // canceled true before finishing.
         if(this.d.canGoBack() && this.l) {
            this.h();
            this.l = false;
            consumed = true;
         } else {
            String finishMessage = "HASH = " + this.hashCode() + ":  performFinishActivity() called.";
            JSONObject request = new JSONObject();
            String finishUrl = crittercism.android.u.h;
            JSONObject requestData = new JSONObject();

            try {
               requestData.put("feedback_id", this.c.j());
               request.put("requestUrl", finishUrl);
               request.put("requestData", requestData);
            } catch (JSONException ex) {
               request = new JSONObject();
               new JSONObject();
            }

            // The extra byte argument selects a different task constructor, used here only for the
            // finish request.
            this.k = new NewFeedbackItemDetailsActivity$b(this, request, (byte)0);
            this.k.execute(new Void[0]);
            if(this.k != null) {
               JSONObject taskResult = new JSONObject();
               if(this.k.b()) {
                  try {
                     // When k.b() holds, the result is awaited for at most two seconds. A timeout
                     // or other failure leaves taskResult empty, and a(...) then finds no
                     // requestUrl.
                     taskResult = (JSONObject)this.k.get(2L, TimeUnit.SECONDS);
                     String resultMessage = "returnObject = " + taskResult.toString();
                  } catch (Exception ex) {
                     String resultMessage = "EXCEPTION IN GETTING RESULT FOR SUBMISSION TASK: " + ex.getClass().getName();
                  }
               }

               // The task is cancelled whether or not its result came back, and its a() is taken
               // as the error.
               this.k.cancel(true);
               Exception error = this.k.a();
               this.k = null;
               this.a(taskResult, error, true);
               this.finish();
            }

            // Returns false, so the back event counts as unhandled even though the activity
            // finishes.
            consumed = false;
         }
      } else {
         consumed = super.onKeyDown(keyCode, event);
      }

      return consumed;
   }

   @Override
   protected void onResume() {
      super.onResume();
      String message = "HASH = " + this.hashCode() + ":  onResume() called.";
      // Each resume builds a new full-size WebView and registers feedbackInterface before any page
      // loads. It then shows the progress dialog and requests the thread page, whose arrival
      // dismisses the dialog.
      this.d = new WebView(this);
      this.d.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
      this.d.getSettings().setJavaScriptEnabled(true);
      this.d.setWebViewClient(new ab(this));
      NewFeedbackItemDetailsJavascriptInterface.a();
      this.d.addJavascriptInterface(NewFeedbackItemDetailsJavascriptInterface.c(), "feedbackInterface");
      this.setContentView(this.d);
      this.p_2 = ProgressDialog.show(this, "", crittercism.android.p.a(29), true);
      this.h();
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      String message = "HASH = " + this.hashCode() + ":  onSaveInstanceState() called.";
      new StringBuilder("in onSaveInstanceState, and this.onReplyPage = ").append(this.l?"TRUE":"FALSE").toString();
      // Only the reply page is asked to run preserveText(). The flags and comments go to outState
      // under the keys onCreate reads back.
      if(this.l && this.d != null) {
         this.d.loadUrl("javascript:$(this)[0].preserveText()");
      }

      outState.putBoolean("flagged", this.g);
      outState.putBoolean("votedUp", this.f);
      outState.putBoolean("userPressedFlag", this.h);
      outState.putBoolean("toggleSwitchHasChanged", this.e);
      outState.putBoolean("onReplyPage", this.l);
      outState.putString("userCommentsString", this.i.toString());
   }

   @Override
   protected void onPause() {
      String message = "HASH = " + this.hashCode() + ":  onPause() called.";
      // The task is cancelled here, so its result may never arrive; onResume then requests the
      // thread again.
      if(this.k != null) {
         this.k.cancel(true);
      }

      if(this.p_2 != null) {
         if(this.p_2.isShowing()) {
            this.p_2.hide();
         }

         this.p_2.dismiss();
      }

      if(this.d != null) {
         this.d.stopLoading();
      }

      super.onPause();
   }

   @Override
   protected void onStart() {
      super.onStart();
      // s backs onCreateDialog and f(); onStop resets it to null.
      s = this;
      String message = "HASH = " + this.hashCode() + ":  onStart() called.";
   }

   @Override
   protected void onStop() {
      s = null;
      String message = "HASH = " + this.hashCode() + ":  onStop() called.";
      super.onStop();
   }
}
