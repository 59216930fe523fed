/*
 * Hosts a web form for creating a feedback item and reports the outcome to the calling activity as
 * a result intent. onCreate reads the category extra, and every onResume rebuilds the WebView,
 * registers the shared NewFeedbackCreateJavascriptInterface and loads that category's add page. A
 * task stored through a(NewFeedbackCreateActivity$b) ends in a(JSONObject, Exception), which
 * either finishes with a result or posts a message to the handler j. The static h points at the
 * started instance and is the context for each alert dialog, while the static i selects which
 * dialog onResume asks the handler to release.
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

import com.crittercism.app.Crittercism;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFeedbackCreateActivity extends Activity {
   /**
    * Base of every form URL: the value of z.a() followed by /mobile/. onResume appends the
    * category path and ?platform=android to it.
    */
   private static final String a = crittercism.android.z.a() + "/mobile/";

   // instance between onStart() and onStop()
   static NewFeedbackCreateActivity h = null;
   // alert dialog to release again on resume
   static int i = 0;
   /**
    * URL stored by a(String) and read back by a(); nothing in this class loads it.
    */
   private String b;
   WebView c;
   /**
    * Submission task in flight, set through a(NewFeedbackCreateActivity$b) and cleared as soon as
    * its result is handled.
    */
   private NewFeedbackCreateActivity$b d;
   /**
    * Feedback category from the intent extra; onResume calls equals on it, so it must not be null.
    */
   private String e;
   /**
    * Feedback object from the last successful response, reset to an empty object on failure;
    * a(boolean) puts it into the result.
    */
   private JSONObject f;
   /**
    * Progress dialog shown on every onResume and taken down in onPause.
    */
   ProgressDialog g;
   Handler j;

   public NewFeedbackCreateActivity() {
      this.b = new String();
      this.c = null;
      this.d = null;
      this.e = new String();
      this.f = new JSONObject();
      this.g = null;
      this.j = new a_2(this);
   }

   /**
    * A missing success key or a JSON parse failure counts as failure. Success finishes with the
    * returned feedback and internetFail false. Failure without an exception finishes with empty
    * feedback and internetFail true. Both use result code 0 (RESULT_CANCELED). An exception keeps
    * the activity open: it posts message 11 after reporting the error on a new thread, or message
    * 14 when the error is an aj or an IOException.
    */
   public final void a(JSONObject result, Exception error) {
      // The task is cleared first, so c() no longer returns a finished task.
      this.d = null;
      JSONObject feedback = new JSONObject();
      JSONObject response = new JSONObject();
      boolean success = false;

      try {
         if(result.has("success")) {
            success = result.getBoolean("success");
         }

         if(result.has("responseObject")) {
            response = result.getJSONObject("responseObject");
            if(response.has("feedback")) {
               feedback = response.getJSONObject("feedback");
            }
         }
      } catch (JSONException ex) {
         success = false;
      }

      if(error == null && success) {
         this.f = feedback;
         this.setResult(0, this.a(false));
         NewFeedbackCreateJavascriptInterface.b();
         this.finish();
      } else {
         this.f = new JSONObject();
         if(error != null) {
            String message = "EXCEPTION sending data: " + error.getClass().getName();
            if(!(error instanceof crittercism.android.aj) && !(error instanceof IOException)) {
               Thread reportThread = new Thread(new j(this, error));
               reportThread.start();
               this.j.sendEmptyMessage(11);
            } else {
               this.j.sendEmptyMessage(14);
            }
         } else {
            this.setResult(0, this.a(true));
            NewFeedbackCreateJavascriptInterface.b();
            this.finish();
         }
      }
   }

   /**
    * Builds the result intent with extras activity, internetFail and userChanges. userChanges is a
    * JSON string holding empty false plus the feedback when l.a(f) is non-null, and empty true
    * otherwise. Exceptions while filling it are swallowed, so it may be incomplete.
    */
   private Intent a(boolean internetFail) {
      Intent intent = new Intent();
      JSONObject changes = new JSONObject();

      try {
         if(crittercism.android.l.a(this.f) == null) {
            changes.put("empty", true);
         } else {
            changes.put("empty", false);
            changes.put("feedback", this.f);
         }
      } catch (Exception ex) {
         ;
      }

      intent.putExtra("activity", "NewFeedbackCreateActivity");
      intent.putExtra("internetFail", internetFail);
      intent.putExtra("userChanges", changes.toString());
      return intent;
   }

   // gives helper classes the result intent for a failed connection
   static Intent access$2500(NewFeedbackCreateActivity activity) {
      return activity.a(true);
   }

   /**
    * Returns the started instance, or null outside onStart to onStop.
    */
   public static NewFeedbackCreateActivity e() {
      return h;
   }

   public final void a(NewFeedbackCreateActivity$b task) {
      this.d = task;
   }

   public final void a(String url) {
      this.b = url;
   }

   public final String a() {
      return this.b;
   }

   public final String b() {
      return this.e;
   }

   public final NewFeedbackCreateActivity$b c() {
      return this.d;
   }

   public final void d() {
      this.j.sendEmptyMessage(8);
   }

   /**
    * Builds the alert for ids 1, 4, 7, 10 and 13 with h as context, so it needs a started
    * instance; any other id yields null.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      AlertDialog dialog = null;
      switch(id) {
      case 1:
         dialog = (new AlertDialog.Builder(h)).setMessage("Error loading page!  Please check that your device is connected to the Internet and try again later").setNeutralButton("Back to App", new b(this)).create();
         break;
      case 4:
         dialog = (new AlertDialog.Builder(h)).setMessage("Connection timed out!  Please try again later.").setNeutralButton("Back to App", new c(this)).create();
         break;
      case 7:
         dialog = (new AlertDialog.Builder(h)).setMessage("A title is required to send feedback.").setNeutralButton("OK", new d(this)).create();
         break;
      case 10:
         dialog = (new AlertDialog.Builder(h)).setMessage("Error sending data!  Please try again later").setNeutralButton("OK", new e(this)).create();
         break;
      case 13:
         dialog = (new AlertDialog.Builder(h)).setMessage("Error sending data!  Please check that your device is connected to the Internet and try again later").setNeutralButton("Back to App", new f(this)).create();
      }

      return dialog;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Key code 4 is KEYCODE_BACK. The activity finishes with RESULT_OK and internetFail false,
      // and the event still goes on to super.
      if(keyCode == 4) {
         this.setResult(-1, this.a(false));
         NewFeedbackCreateJavascriptInterface.b();
         this.finish();
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   protected void onCreate(Bundle savedState) {
      super.onCreate(savedState);
      this.e = this.getIntent().getExtras().getString("category");
   }

   @Override
   protected void onResume() {
      super.onResume();
      String issueSuffix = Crittercism.a().g();

      try {
         String message;
         // Each stored dialog id maps to a handler message two above it, so i = 10 sends 12. An id
         // of 0 or any unlisted id sends nothing.
         switch(i) {
         case 0:
            message = "HASH = " + this.hashCode() + ":  releaseAlertDialogs(): NO ALERT DIALOG.";
            break;
         case 1:
            message = "HASH = " + this.hashCode() + ":  releaseAlertDialogs(): NO INTERNET ALERT DIALOG.";
            this.j.sendEmptyMessage(3);
            break;
         case 4:
            message = "HASH = " + this.hashCode() + ":  releaseAlertDialogs(): CONNECTION TIMEOUT ALERT DIALOG.";
            this.j.sendEmptyMessage(6);
            break;
         case 7:
            message = "HASH = " + this.hashCode() + ":  releaseAlertDialogs(): EMPTY FEEDBACK ALERT DIALOG";
            this.j.sendEmptyMessage(9);
            break;
         case 10:
            message = "HASH = " + this.hashCode() + ":  releaseAlertDialogs(): SUBMISSION ERROR ALERT DIALOG";
            this.j.sendEmptyMessage(12);
            break;
         case 13:
            message = "HASH = " + this.hashCode() + ":  releaseAlertDialogs(): SUBMISSION ERROR NO INTERNET ALERT DIALOG";
            this.j.sendEmptyMessage(15);
            break;
         default:
            break;
         }
      } catch (Exception ex) {
         ;
      }

      // Each resume builds a fresh WebView, so the previous one is destroyed first.
      if(this.c != null) {
         this.c.destroy();
      }

      this.c = new WebView(this);
      this.c.getSettings().setJavaScriptEnabled(true);
      this.c.setWebViewClient(new g(this));
      String path = new String();
      new String();
      String url = null;
      // bug adds issue_add/ plus the suffix from Crittercism; idea and question add their own
      // segment; any other category adds none. For example, idea yields a +
      // idea_add/?platform=android.
      if(this.e.equals("bug")) {
         url = a + "issue_add/" + issueSuffix;
      } else {
         if(this.e.equals("idea")) {
            path = "idea_add/";
         } else if(this.e.equals("question")) {
            path = "question_add/";
         }

         url = a + path;
      }

      url = url + "?platform=android";
      // a() runs on the interface class before c() is fetched and exposed as
      // feedbackCreateInterface; both happen before loadUrl, so the page can reach the interface.
      NewFeedbackCreateJavascriptInterface.a();
      this.c.addJavascriptInterface(NewFeedbackCreateJavascriptInterface.c(), "feedbackCreateInterface");
      this.c.loadUrl(url);
      String message = "in onResume, and feedbackAsOfRotation  = " + NewFeedbackCreateJavascriptInterface.c().d().toString();
      this.setContentView(this.c);
      this.g = ProgressDialog.show(this, "", crittercism.android.p.a(29), true);
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      // Asks the loaded page to run its preserveText() script before state is saved; nothing is
      // written into outState.
      if(this.c != null) {
         this.c.loadUrl("javascript:preserveText()");
      }

   }

   @Override
   protected void onPause() {
      // The progress dialog is hidden and then dismissed, and the page load is stopped, so neither
      // continues while paused.
      if(this.g != null) {
         if(this.g.isShowing()) {
            this.g.hide();
         }

         this.g.dismiss();
      }

      if(this.c != null) {
         this.c.stopLoading();
      }

      super.onPause();
   }

   @Override
   protected void onStart() {
      super.onStart();
      // h backs onCreateDialog and e(); onStop sets it back to null.
      h = this;
   }

   @Override
   protected void onStop() {
      h = null;
      super.onStop();
   }
}
