// Stand-in for the Helpshift SDK's Support: with no Helpshift service here, the FAQ screens show
// nothing; the delegate is kept and told of each support session the stand-in's Helpshift opens.
package com.helpshift.support;

import java.io.File;

public class Support {
    private static Delegate delegate;

    public static void setDelegate(Delegate delegate) {
        Support.delegate = delegate;
    }

    /** The delegate set by the app, or null (for the stand-in's Helpshift). */
    public static Delegate getDelegate() {
        return delegate;
    }

    public interface Delegate {
        void sessionBegan();

        void sessionEnded();

        void newConversationStarted(String newConversationMessage);

        void userRepliedToConversation(String newMessage);

        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

        void displayAttachmentFile(File attachmentFile);

        void didReceiveNotification(int newMessagesCount);
    }

    public enum EnableContactUs {
        AFTER_VIEWING_FAQS
    }
}
