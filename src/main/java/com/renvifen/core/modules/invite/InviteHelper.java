/*
 * Static helpers for the invite screen: a telephony check, sending one SMS text to many invitees,
 * and filling in a phone contact's email from the contacts provider.
 */
package com.renvifen.core.modules.invite;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import com.renvifen.core.Application;
import com.renvifen.core.modules.invite.api.v3.Invitee;
import com.renvifen.core.modules.invite.contacts.PhoneContact;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.GameContext;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class InviteHelper
{
    private static final String TAG = InviteHelper.class.getCanonicalName();

    /**
     * Reports only whether the device declares the telephony feature, and InviteFragment uses it
     * to decide whether the SMS tab exists.
     */
    public static boolean canSendSMS()
    {
        return Application.getContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
    }

    public static void dispatchSMS(List<Invitee> invitees, String message)
    {
        // A null message sends nothing and logs nothing.
        if (message != null){
            Application.getAnalytics().log(Analytics.NEW_invite_sms_created, new Params()
                    .put("sms count", invitees.size()));
            SmsManager smsManager = SmsManager.getDefault();

            int messageBytes = 0;
            try {
                messageBytes = message.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                 messageBytes = message.length();
            }
            // divideMessage applies the platform's per-part SMS limits to this text.
            ArrayList<String> messages = smsManager.divideMessage(message);
            // Sent multipart whenever the text does not fit in a single part for its encoding.
            final boolean isMultipart = messages.size() > 1;
            // Each invitee gets its own send. An IllegalArgumentException for one recipient is
            // logged and the loop goes on to the next.
            for (Invitee invitee : invitees) {
                try {
                    if (isMultipart) {
                        smsManager.sendMultipartTextMessage(invitee.getPhone(), null, messages, null, null);
                    } else {
                        smsManager.sendTextMessage(invitee.getPhone(), null, message, null, null);
                    }
                } catch (IllegalArgumentException e) {
                    GameContext.getInstance().log().e(TAG, "Recipient or text empty; SMS not sent", e);
                }
            }
        }
    }

    /**
     * Queries the email rows for this contact's id and stores only the first one. A contact
     * without an email is left unchanged.
     */
    public static void findEmail(PhoneContact phoneContact)
    {
        Cursor cursor = Application.getContext().getContentResolver()
                .query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Email.DATA },
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = "
                        + phoneContact.getId(), null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast())
        {
            phoneContact.setEmail(cursor.getString(0));
        }

        cursor.close();
    }
}
