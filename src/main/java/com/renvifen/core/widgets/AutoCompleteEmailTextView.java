package com.renvifen.core.widgets;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An e-mail field that suggests the addresses of the accounts on the device, from the first
 * character typed.
 */
public class AutoCompleteEmailTextView extends AutoCompleteTextView {

    public AutoCompleteEmailTextView(Context context) {
        super(context);
        init(context);
    }

    public AutoCompleteEmailTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoCompleteEmailTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setThreshold(1);
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, getAccountEmails(context)));
    }

    /**
     * Each distinct account name shaped like an e-mail address. Without the accounts permission
     * the list is empty.
     */
    private static List<String> getAccountEmails(Context context) {
        List<String> emails = new ArrayList<>();
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !emails.contains(account.name)) {
                    emails.add(account.name);
                }
            }
        } catch (SecurityException e) {
            // No permission to read the accounts: nothing to suggest.
        }
        return emails;
    }
}
