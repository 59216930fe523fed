/*
 * Receives support-session callbacks and logs each one as an analytics event, and keeps the user's
 * spend bucket for tagging support requests. The bucket starts at -1 and is fetched asynchronously
 * with GetSegmentsRequest once a device token attempt finishes, and again at each session start.
 * That request writes the result back through setSpendBucket.
 */
package com.renvifen.core.help;

import com.helpshift.support.Support;
import com.renvifen.core.Application;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

import java.io.File;

public class DiceHelpshiftDelegate implements Support.Delegate {
    /**
     * Reply bodies are compared against these two exact strings to tell an accepted or rejected
     * resolution apart from an ordinary reply.
     */
    private static String acceptResolution = "User accepted the solution";
    private static String rejectedResolution = "User rejected the solution";

    /**
     * -1 means unknown; a fetched value of 0 to 5 is the lowest segment flag that is set.
     */
    private int spendBucket = -1;

    // Requests the user's spend bucket
    public void onTitanTokenRetrieved() {
        updateSpendBucket();
    }

    private void updateSpendBucket() {
        // Fills the {userId} and {apiKey} placeholders of the configured segments URL.
        String url = Settings.getMutableString(R.string.segments_url)
            .replace("{userId}", "" + Preferences.getInstance().getUserId())
            .replace("{apiKey}", Application.getInstance().getString(R.string.TITAN_API_KEY));

        // The error listener is null; on success the request calls setSpendBucket on this
        // delegate, so the bucket changes later, when the response is delivered.
        APIAsyncClient.HTTP_CLIENT.enqueue(new GetSegmentsRequest(url, null, this));
    }

    /**
     * This is protected so GetSegmentsRequest in the same package can set it; any negative value
     * reads as unavailable.
     */
    protected void setSpendBucket(int newVal) {
        spendBucket = newVal;
    }

    // Returns t/f if spend bucket is accessible for the user
    public boolean hasSpendBucket() {
        return spendBucket >=0;
    }

    // Returns spend bucket where an integer value implies bucket (eg. 0 == c0, 2 == c2, etc.)
    public int getSpendBucket() {
        return spendBucket;
    }

    @Override
    public void sessionBegan() {
        // Refresh spend bucket at the start of every session
        updateSpendBucket();
        DiceEvents.Helpshift evt = new DiceEvents.Helpshift();
        evt.faq_opened = true;
        Application.getAnalytics().log(evt);
    }

    @Override
    public void sessionEnded() {
        DiceEvents.Helpshift evt = new DiceEvents.Helpshift();
        evt.faq_closed = true;
        Application.getAnalytics().log(evt);
    }

    @Override
    public void newConversationStarted(String body) {
        DiceEvents.Helpshift evt = new DiceEvents.Helpshift();
        evt.unique_conversation_started = true;
        Application.getAnalytics().log(evt);
    }

    @Override
    public void userRepliedToConversation(String body) {
        // A null body logs nothing; any other text that matches neither resolution string counts
        // as a user reply.
        if (body != null) {
            if (body.equals(acceptResolution)) {
                DiceEvents.Helpshift evt = new DiceEvents.Helpshift();
                evt.accepted_resolution = true;
                Application.getAnalytics().log(evt);
            } else if (body.equals(rejectedResolution)) {
                DiceEvents.Helpshift evt = new DiceEvents.Helpshift();
                evt.rejected_resolution = true;
                Application.getAnalytics().log(evt);
            } else {
                DiceEvents.Helpshift evt = new DiceEvents.Helpshift();
                evt.user_responded = true;
                Application.getAnalytics().log(evt);
            }
        }
    }

    @Override
    public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {
        DiceEvents.Helpshift evt = new DiceEvents.Helpshift();
        // Only the rating is logged; the feedback text is not sent.
        evt.survery_score = rating;
        Application.getAnalytics().log(evt);
    }

    @Override
    public void displayAttachmentFile(File screenshot) {

    }

    @Override
    public void didReceiveNotification(int messageCount) {

    }
}
