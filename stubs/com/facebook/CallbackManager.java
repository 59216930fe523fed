// Stand-in for the Facebook Android SDK (not served here): only the members this app calls.
// The stand-in's login and dialogs answer their callbacks directly, so no activity result
// needs routing here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
