/*
 * Shows a compose dialog, capped at 140 characters and prefilled with a message, and posts the
 * edited text through TwitterHelper, logging in first when the helper is not authenticated. show
 * builds a fresh helper and either calls tweet at once or waits for the login listener's
 * onSuccess; a failed login ends silently with no dialog. In tweet, one listener handles the post
 * result: it records "Tweet" achievement progress only on success and dismisses the dialog in both
 * cases.
 */
package com.renvifen.core.social.twitter;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.social.CoalescingSocialListener;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.widgets.LimitedTextComposeDialog;
import com.renvifen.jarcore.GameContext;

import org.jetbrains.annotations.Nullable;

/**
 * The job of this class is to display a tweet box with the given message and post it to the user's twitter account
 */
public class TwitterMessage {
    private static final String TAG = TwitterMessage.class.getName();

    private final String message;
    private final BaseActivity activity;

    /**
     * message may be null; tweet then substitutes the helper's default text.
     */
    public TwitterMessage(BaseActivity activity, @Nullable String message) {
        this.activity = activity;
        this.message = message;
    }

    public void show() {
        final TwitterHelper twitterHelper = new TwitterHelper();
        // The helper gets the activity before login or post, since either may need it to show a
        // web view.
        twitterHelper.setActivityForWebView(activity);
        if (!twitterHelper.isAuthenticated()) {
            CoalescingSocialListener listener = new CoalescingSocialListener() {
                @Override
                public void onSuccess() {
                    tweet(activity, twitterHelper, message);
                }

                @Override
                public void onFailure() {
                    // Do nothing
                }
            };
            // The one listener is passed for all three listener parameters of login, so whichever
            // callback fires goes to its onSuccess or onFailure.
            twitterHelper.login(activity, listener, listener, listener);
        } else {
            tweet(activity, twitterHelper, message);
        }
    }

    private void tweet(final BaseActivity activity, final TwitterHelper helper, final String message) {
        final LimitedTextComposeDialog composeDialog = LimitedTextComposeDialog.newInstance(activity);

        final CoalescingSocialListener listener = new CoalescingSocialListener() {
            @Override
            public void onSuccess() {
                AchievementManager.getInstance().track(new ProgressDto("Tweet"));
                composeDialog.dismiss();
            }

            @Override
            public void onFailure() {
                composeDialog.dismiss();
            }
        };

        final LimitedTextComposeDialog.LimitedTextComposeDialogListener limitedTextComposeDialogListener = new LimitedTextComposeDialog.LimitedTextComposeDialogListener() {
            @Override
            public void onAccept(LimitedTextComposeDialog dialog, String body) {
            GameContext.getInstance().log().d(TAG, "Sending message to Twitter helper: " + body);
            Application.getAnalytics().log(Analytics.MENU_twitter_send);
            helper.post(activity, body, listener, listener);
        }

            @Override
            public void onCancel(LimitedTextComposeDialog dialog) {
                composeDialog.dismiss();
            }
        };

        // setListener is called on the class, not on composeDialog, so the listener is set through
        // a static setter; it must be set before show so that accept and cancel reach this code.
        LimitedTextComposeDialog.setListener(limitedTextComposeDialogListener);
        composeDialog.setCharacterLimit(140);
        composeDialog.setAcceptLabel(Application.getContext().getString(R.string.tweet_));
        composeDialog.setPrompt(Application.getContext().getString(R.string.customize_your_message_and_send_));
        // A null message falls back to TwitterHelper.getTwitterMessage(), so the dialog never
        // opens with a null body.
        composeDialog.setBody(message == null ? TwitterHelper.getTwitterMessage() : message);

        composeDialog.show(activity.getSupportFragmentManager(), "tweet_compose");
    }
}
