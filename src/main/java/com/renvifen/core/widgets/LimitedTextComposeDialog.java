/*
 * Shows a frameless dialog where the user types a message capped at a character count, with a live
 * remaining-character counter, an optional recipient-count line and a send button. Callers create
 * it with newInstance, configure it through the setters and register the shared static listener
 * with setListener before the view is built. Settings survive recreation through
 * onSaveInstanceState and onCreate. Pressing send shows a spinner, disables the button and hands
 * the text to the listener's onAccept, while cancelling calls onCancel. The dialog does not
 * dismiss itself on send.
 */
package com.renvifen.core.widgets;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvifen.core.R;

public class LimitedTextComposeDialog extends DialogFragment {

  private static final String TAG = LimitedTextComposeDialog.class.getCanonicalName();
  private static final int LAYOUT = R.layout.social_limited_text_compose;
  /**
   * Static, so one listener is shared by every instance and must be set before onCreateView, which
   * throws otherwise; it outlives recreation, while the instance fields rely on the bundle.
   */
  static LimitedTextComposeDialogListener mListener;

  private View rootView;

  /**
   * Zero disables the limit: the counter is hidden and the watcher does no truncation.
   */
  private int characterLimit = 140;
  private String acceptLabel = "Send";
  private String defaultBody;
  private String prompt = "Write your message";
  private int numberOfRecipients = 0;

  public static LimitedTextComposeDialog newInstance(Activity createActivity) {
    LimitedTextComposeDialog d = new LimitedTextComposeDialog();
    d.setStyle(STYLE_NO_FRAME, 0);
    return d;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restores the fields written under the same keys in onSaveInstanceState; on a fresh instance
    // the values from the setters stay.
    if (savedInstanceState != null) {
      characterLimit = savedInstanceState.getInt("characterLimit");
      acceptLabel = savedInstanceState.getString("acceptLabel");
      defaultBody = savedInstanceState.getString("defaultBody");
      prompt = savedInstanceState.getString("prompt");
      numberOfRecipients = savedInstanceState.getInt("numberOfRecipients");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("characterLimit", characterLimit);
    outState.putString("acceptLabel", acceptLabel);
    outState.putString("defaultBody", defaultBody);
    outState.putString("prompt", prompt);
    outState.putInt("numberOfRecipients", numberOfRecipients);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (mListener == null) {
      throw new IllegalStateException("Listener must be set before creating dialog!");
    }

    rootView = inflater.inflate(LAYOUT, null);

    final TextView                readCharLimit   = (TextView) rootView.findViewById(R.id.charLimit);
    final EditText                tweetText       = (EditText) rootView.findViewById(R.id.tweet);
    TextView                      promptView      = (TextView) rootView.findViewById(R.id.composePrompt);
    final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.sendSpinner);

    promptView.setText(prompt);
    // setBody must have been called with a non-null body, because its length is read here; a limit
    // of 140 with a 20-character body shows 120.
    readCharLimit.setText("" + (characterLimit - defaultBody.length()));
    if (characterLimit == 0) {
      readCharLimit.setVisibility(View.GONE);
    }

    if (numberOfRecipients > 0) {
      rootView.findViewById(R.id.recipientsText).setVisibility(View.VISIBLE);
      TextView recipients = (TextView) rootView.findViewById(R.id.recipients);
      recipients.setVisibility(View.VISIBLE);
      // One recipient gives "1 recipient" and three give "3 recipients".
      recipients.setText("" + numberOfRecipients + " " + (numberOfRecipients == 1 ? "recipient" : "recipients"));
    }

    final Button sendButton = (Button) rootView.findViewById(R.id.composeSend);

    tweetText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        String fullTextMessage = tweetText.getText().toString();
        if (characterLimit != 0) {
          // Text past the limit is cut back and the cursor is moved to the end; the setText call
          // re-runs this watcher, which then finds the length exactly at the limit.
          if (fullTextMessage.length() > characterLimit) {
            fullTextMessage = fullTextMessage.substring(0, characterLimit);
            tweetText.setText(fullTextMessage);
            tweetText.setSelection(characterLimit);
          }

          int remainingCharacters = characterLimit - fullTextMessage.length();
          readCharLimit.setText("" + remainingCharacters);
          if (remainingCharacters < 0) {
            readCharLimit.setTextColor(0xffff0000);
            sendButton.setEnabled(false);
          } else {
            sendButton.setEnabled(true);
            readCharLimit.setTextColor(0xff000000);
          }
        }
      }
    });

    // Set after the watcher is attached, so the counter and the send button state are computed for
    // the initial body.
    tweetText.setText(defaultBody);
    sendButton.setText(acceptLabel);
    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The spinner and the disabled button stay until the listener acts; the dialog neither
        // dismisses nor resets itself here.
        progressBar.setVisibility(View.VISIBLE);
        sendButton.setEnabled(false);

        mListener.onAccept(LimitedTextComposeDialog.this, tweetText.getText().toString());
      }
    });

    tweetText.requestFocus();

    return rootView;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    // Forwards the cancellation to the shared listener after the framework's own handling.
    mListener.onCancel(this);
  }

  public static void setListener(LimitedTextComposeDialogListener listener) {
    mListener = listener;
  }

  public void setCharacterLimit(int limit) {
    characterLimit = limit;
  }

  public void setAcceptLabel(String label) {
    this.acceptLabel = label;
  }

  public void setBody(String body) {
    this.defaultBody = body;
  }

  public void setPrompt(String prompt) {
    this.prompt = prompt;
  }

  public void setNumberOfRecipients(int recipientCount) {
    numberOfRecipients = recipientCount;
  }

  public static interface LimitedTextComposeDialogListener {
    void onAccept(LimitedTextComposeDialog dialog, String body);

    void onCancel(LimitedTextComposeDialog dialog);
  }
}
