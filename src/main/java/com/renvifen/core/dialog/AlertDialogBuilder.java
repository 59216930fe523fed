package com.renvifen.core.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The builder for the app's plain system alerts, so they all share the light device-default alert
 * theme whatever the calling activity's theme is.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    public AlertDialogBuilder(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }
}
