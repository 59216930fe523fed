/*
 * Implements the analytics library's Logger by writing to Timber and by showing on-screen toasts.
 */
package com.renvifen.core.util.analytics.recipients;

import android.widget.Toast;

import com.cydero.analytics.Logger;
import com.renvifen.core.util.SafeToast;

import timber.log.Timber;

public class TitanLogger implements Logger {
    public TitanLogger() {
    }

    @Override
    public void log(String string) {
        // The TITAN prefix marks these lines in debug output.
        Timber.d("TITAN " + string);
    }

    @Override
    public void logException(Throwable throwable) {
        Timber.e("TITAN logged exception", throwable);
    }

    @Override
    public void visibleLog(String string) {
        // visibleLog shows the text to the user as a long toast.
        SafeToast.show(string, Toast.LENGTH_LONG);
    }
}
