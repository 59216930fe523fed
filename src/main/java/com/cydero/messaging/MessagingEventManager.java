/*
 * Shows a native alert dialog for Unity and reports back through the pending-event queue: one
 * event when the dialog is shown, and one more if the user picks the positive or negative button.
 * Each event carries the caller's payload unchanged. The dialog is built and shown on the UI
 * thread of Unity's current activity, so the method can be called from any thread. An empty string
 * as a button label leaves that button out.
 */
package com.cydero.messaging;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cydero.unity.PendingEventManager;
import com.unity3d.player.UnityPlayer;

public class MessagingEventManager {

  /**
   * Target object name sent with every event this class queues; the three callback names below
   * choose the method.
   */
  private static final String OBJ_CYDERO_MESSAGING_MANAGER = "SystemDialogNativeProxy";
  private static final String UNITY_CALLBACK_SYSTEM_DIALOG_POSITIVE_ACTION = "OnSystemDialogPositiveAction";
  private static final String UNITY_CALLBACK_SYSTEM_DIALOG_NEGATIVE_ACTION = "OnSystemDialogNegativeAction";
  private static final String UNITY_CALLBACK_SYSTEM_DIALOG_DISPLAY = "OnSystemDialogDisplay";

  public static void showSystemDialog(final String title, final String message, final String yesButtonText, final String noButtonText, final String payload) {
    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The dialog can only be dismissed without a choice when it has no buttons
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle(title).setMessage(message).setCancelable("".equals(yesButtonText) && "".equals(noButtonText));

        // Comparing against the literal "" means a null label passes this check and still adds the
        // button.
        if (!"".equals(yesButtonText)) {
          builder.setPositiveButton(yesButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              PendingEventManager.addEventsForUnity(MessagingEventManager.OBJ_CYDERO_MESSAGING_MANAGER, MessagingEventManager.UNITY_CALLBACK_SYSTEM_DIALOG_POSITIVE_ACTION, payload);
            }
          });
        }

        if (!"".equals(noButtonText)) {
          builder.setNegativeButton(noButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              PendingEventManager.addEventsForUnity(MessagingEventManager.OBJ_CYDERO_MESSAGING_MANAGER, MessagingEventManager.UNITY_CALLBACK_SYSTEM_DIALOG_NEGATIVE_ACTION, payload);
            }
          });
        }

        builder.show();
        // Queued after show() returns, so the display event comes before any button event, and it
        // is sent even if the user later dismisses without choosing.
        PendingEventManager.addEventsForUnity(MessagingEventManager.OBJ_CYDERO_MESSAGING_MANAGER, MessagingEventManager.UNITY_CALLBACK_SYSTEM_DIALOG_DISPLAY, payload);
      }
    });
  }
}
