/*
 * Opens the system Google account chooser and reports the chosen account name as an email in the
 * step's result bundle. This needs a BaseActivity, because the result comes back through a
 * listener registered with that activity under the request code used to launch the chooser. With
 * any other activity, or when the chooser returns anything but RESULT_OK, the step fails.
 */
package com.renvifen.core.login.steps;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.AccountPicker;
import com.cydero.services.util.OnActivityResultListener;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.login.flow.LoginStep;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.analytics.events.StandardEvents;

public class GoogleAccountPickerStep extends LoginStep {

    public GoogleAccountPickerStep(LoginFlow flow) {
        super(flow);
    }

    @Override
    public void execute(Bundle params, StandardEvents.Registration flowEvent) {
        final Activity activity = mLoginFlow.getActivity();

        if (activity instanceof BaseActivity) {
            // The filter allows only accounts of type "com.google", and the true argument makes
            // the chooser prompt even when there is just one account.
            Intent accountPickerIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
            final int GOOGLE_ACCOUNT_PICKER_CODE = 12315;
            // The listener below is registered under the same request code, so the chooser's
            // result reaches this step.
            activity.startActivityForResult(accountPickerIntent, GOOGLE_ACCOUNT_PICKER_CODE);
            ((BaseActivity) activity).registerOnActivityResultListener(GOOGLE_ACCOUNT_PICKER_CODE, new OnActivityResultListener() {

                @Override
                public void onActivityResult(int result, Intent data) {
                    if (result == Activity.RESULT_OK) {
                        // AccountManager returns the account name under KEY_ACCOUNT_NAME, and this
                        // step passes it on as the email.
                        String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                        GoogleAccountPickerStep.this.onSuccess(wrapEmailInBundle(null, email));
                    } else {
                        GoogleAccountPickerStep.this.onFailure();
                    }
                }
            });
        } else {
            GoogleAccountPickerStep.this.onFailure();
        }
    }

}
