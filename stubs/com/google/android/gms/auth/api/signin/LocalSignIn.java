// Stand-in for Google Play services auth (not served here): the stand-in's GoogleSignInApi.
// Sign-in is local: the sign-in intent opens LocalSignInActivity, which at once hands back the
// device's local account (its id kept in SharedPreferences, its email the device's first Google
// account if there is one) with a new id token.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class LocalSignIn implements GoogleSignInApi {
    static final String EXTRA_ID = "com.google.android.gms.standin.id";
    static final String EXTRA_ID_TOKEN = "com.google.android.gms.standin.idToken";
    static final String EXTRA_EMAIL = "com.google.android.gms.standin.email";
    private static final String PREFS = "com.google.android.gms.signin.standin";
    private static final String KEY_ID = "local_id";

    @Override
    public Intent getSignInIntent(GoogleApiClient client) {
        // The intent opens the local activity, not the Play services account picker, so the user
        // picks nothing.
        return new Intent(client.getContext(), LocalSignInActivity.class);
    }

    @Override
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
        }
        GoogleSignInAccount account = GoogleSignInAccount.zaa(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_EMAIL), null, null, null, null,
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + TimeUnit.HOURS.toSeconds(1),
                data.getStringExtra(EXTRA_ID), new HashSet<Scope>());
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<Status> signOut(GoogleApiClient client) {
        // Unlike Play services, nothing is cleared here: the stored id stays in SharedPreferences,
        // so the next sign-in hands back the same account.
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    /** Signs the local account in and puts it into a result intent. */
    static Intent signInLocally(Activity activity) {
        SharedPreferences prefs = preferences(activity);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = new BigInteger(64, new SecureRandom()).toString();
        }
        prefs.edit().putString(KEY_ID, id).commit();
        Intent result = new Intent();
        result.putExtra(EXTRA_ID, id);
        // The id token is a random local string that no server signed or can verify.
        result.putExtra(EXTRA_ID_TOKEN, "local." + UUID.randomUUID().toString().replace("-", ""));
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        if (accounts.length > 0) {
            result.putExtra(EXTRA_EMAIL, accounts[0].name);
        }
        return result;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
