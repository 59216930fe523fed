// Stand-in for the Helpshift SDK's Support: with no Helpshift session possible here, the delegate
// is accepted and never called.
package com.helpshift.support;

import java.io.File;

public class Support {
    public static void setDelegate(Delegate delegate) {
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
