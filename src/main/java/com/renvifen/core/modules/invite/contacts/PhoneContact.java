/*
 * Models an address-book entry as a Contact, stored in the phoneContact table through ORMLite.
 * getPhoneContacts queries the Android contacts provider for phone-number rows, walks them on a
 * background thread, and posts each contact and then a completion signal to a callback on the UI
 * thread. toInvitee converts a chosen contact into an Invitee for invitation requests. Equality
 * accepts a matching ID, two missing numbers, or equal names with suffix-matching numbers. Sorting
 * is by name, case-insensitive, with null names first.
 */
package com.renvifen.core.modules.invite.contacts;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renvifen.core.modules.invite.api.v3.Invitee;

import java.util.Date;

@SuppressWarnings({"UnusedDeclaration"})
@DatabaseTable(tableName="phoneContact")
public class PhoneContact implements Contact {
    // Primary key, filled from the provider's CONTACT_ID. The query returns one row per phone
    // number, so a person with two numbers yields two contacts sharing this ID.
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String number;
    @DatabaseField
    private String homeEmail;
    @DatabaseField
    private String pictureUrl;
    @DatabaseField
    private boolean isChecked;
    @DatabaseField
    private Date invitedDate;
    // This field has no @DatabaseField, so ORMLite does not persist it and an object read back
    // from the table starts at false; invitedDate is the stored counterpart.
    private boolean isInvited;

    // No-argument constructor that ORMLite uses to instantiate rows.
    public PhoneContact() {
    }

    public PhoneContact(String name, String number, String email) {
        this.name = name;
        this.number = number;
        this.homeEmail = email;
    }


    // Setters
    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }


    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getExtra() {
        // The phone number doubles as the extra text, and equals reads the other contact's number
        // through this method.
        return number;
    }

    @Override
    public String getPictureUrl() {
        return pictureUrl;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public boolean isInvited() {
        return isInvited;
    }

    @Override
    public void setInvited(boolean isInvited) {
        this.isInvited = isInvited;
    }

    public String getEmail() {
        return homeEmail;
    }

    public void setEmail(String email) {
        this.homeEmail = email;
    }

    public Invitee toInvitee() {
        // Name, number and email are passed through. The last two Invitee arguments are always
        // empty strings.
        return new Invitee(name, number, homeEmail, "", "");
    }

    @Override
    public long getUserId() {
        // Phone contacts carry no user ID, so this always returns 0 and setUserId discards its
        // value.
        return 0;
    }

    @Override
    public void setUserId(long userId) {
        // This is necessary to fulfill Contact Interface
    }


    public Date getInvitedDate() {
        return invitedDate;
    }
    public void setInvitedDate(Date invitedDate) {
        this.invitedDate = invitedDate;
    }

    @Override
    public boolean equals(Object o) {
        boolean returnValue;

        if (o instanceof PhoneContact) {
            PhoneContact c = (PhoneContact) o;
            if (c == null) {
                returnValue = false;
            } else if (id == c.id || (number == null && c.number == null)) {
                returnValue = true;
            } else if (number != null && c.number != null) {
                // The suffix test runs one way only. Name "Ann" with "+15551234" equals "Ann" with
                // "5551234", but the reverse comparison is false unless the IDs match.
                returnValue = number.endsWith(c.getExtra()) && name != null && name.equals(c.getName()); // names match and this number ends with the other
            } else {
                returnValue = false;
            }
        } else returnValue = false;

        return returnValue;

    }

    public interface ContactCallback {
        void onContact(PhoneContact c);
        void onComplete();
    }

    /**
     * Gets all of the contacts on a user's phone
     * @param callback Callback that gets called for each contact. Should be used to update collections or UI data.
     */
    public static void getPhoneContacts(final Context context, final ContactCallback callback) {
        // The projection order fixes the column indexes read below: 0 is the name, 1 the number, 2
        // the contact ID. Rows arrive sorted by display name, ascending.
        final Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID },
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        // With no cursor there is nothing to walk, so onComplete fires immediately, here on the
        // calling thread rather than a posted one.
        if (cursor == null) {
            callback.onComplete();
        } else {
            // The context must be an Activity, because results are posted back with runOnUiThread;
            // any other Context makes the cast throw ClassCastException.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // The values are copied into finals before posting, because the cursor
                        // moves on before the posted Runnable runs.
                        final String name = cursor.getString(0);
                        final String number = cursor.getString(1);
                        final long id = cursor.getLong(2);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The email is left empty because the query reads only name,
                                // number and contact ID.
                                PhoneContact tempContact = new PhoneContact(name, number, "");
                                tempContact.setId(id);
                                callback.onContact(tempContact);
                            }
                        });

                        cursor.moveToNext();
                    }

                    // The cursor is closed only after the full walk. The posted Runnables hold
                    // plain copied values, so none of them touch the cursor afterwards.
                    cursor.close();

                    ((Activity) context).runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // This is queued after every onContact Runnable from the same thread,
                            // so the UI thread runs it after the last contact.
                            callback.onComplete();
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public int compareTo(Contact contact) {
        // Null names sort first. A null name compares 0 against another null and -1 against a real
        // name. A nameless other contact gives 1.
        if (equals(contact)) return 0;
        String otherName = contact.getName();
        if (name == null) return otherName == null ? 0 : -1;
        return otherName == null ? 1 : name.compareToIgnoreCase(otherName);
    }
}
