/*
 * Gathers identities from the accounts registered on the device through AccountManager. A single
 * lazily built instance fills its collections when it is constructed and again on each
 * refreshIdentities call. Accounts whose name is an email address become EmailAddress identities,
 * and Google-type ones also go into a separate set. Facebook-type accounts are kept so they can be
 * counted, and the getters read whatever the last refresh stored.
 */
package com.renvifen.jarcore.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Patterns;

import com.renvifen.core.Application;
import com.renvifen.jarcore.login.datasource.IdentityPostResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Responsible for collecting account information from the device
 */
public class IdentityController {

    private Set<IdentityPostResponse.Identity> googleIdentities = new HashSet<IdentityPostResponse.Identity>();
    /**
     * Counts accounts per email name. For example, one address used by both a Google and a
     * Facebook account maps to 2.
     */
    private Map<String, Integer> accountEmailCount = new HashMap<String, Integer>();
    private Set<Account> facebookAccounts = new HashSet<Account>();

    private Set<IdentityPostResponse.Identity> identities = new HashSet<IdentityPostResponse.Identity>();

    private static IdentityController sInstance;

    private IdentityController() {
        refreshIdentities();
    }

    public static IdentityController getInstance() {
        // The instance is built on the first call, and the constructor already runs a refresh, so
        // the first caller gets filled collections.
        if(sInstance == null) {
            sInstance = new IdentityController();
        }
        return sInstance;
    }

    /**
     * Should we be automatically calling this every time a login is needed?
     */
    public void refreshIdentities() {
        // A refresh reflects the accounts on the device now, so earlier counts start over.
        googleIdentities.clear();
        accountEmailCount.clear();
        facebookAccounts.clear();
        identities.clear();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(Application.getContext()).getAccounts();
        for(Account account : accounts){
            Timber.d("type %s name %s", account.type, account.name);

            // The type is checked before the email test, so a Facebook account is counted whatever
            // its name looks like.
            if("com.facebook.auth.login".equals(account.type)) {
                facebookAccounts.add(account);
            }

            // Only account names that match the email pattern become identities or enter the
            // count.
            if(emailPattern.matcher(account.name).matches()) {
                if(accountEmailCount.containsKey(account.name)) {
                    int count = accountEmailCount.get(account.name);
                    accountEmailCount.put(account.name, count + 1);
                } else {
                    accountEmailCount.put(account.name, 1);
                }

                IdentityPostResponse.Identity identity = new IdentityPostResponse.Identity(IdentityPostResponse.IdentityType.EmailAddress, account.name);
                identities.add(identity);
                // The same Identity object goes into both sets, so googleIdentities is always a
                // subset of identities.
                if(account.type.equals("com.google")) {
                    googleIdentities.add(identity);
                }
            }
        }
    }

    public String getGoogleEmailAddress() {
        // HashSet defines no iteration order, so when there are several Google addresses, which
        // one comes back is not fixed. null means no Google email account was found.
        return googleIdentities.isEmpty() ? null : googleIdentities.iterator().next().getEmail();
    }

    public int getTotalFacebookAccounts() {
        return facebookAccounts.size();
    }
}
