// Stand-in for Google Play services auth (not served here): the stand-in's own sign-in screen.
// It shows nothing: it hands back the local account (see LocalSignIn) and finishes.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

public class LocalSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, LocalSignIn.signInLocally(this));
        finish();
    }
}
