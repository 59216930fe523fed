package com.renvifen.core.widgets;

import android.content.DialogInterface;

/** This class handles a difference between the DialogInterface.OnCancelListener and DialogInterface.OnClickListener.
 *  DialogInterface.OnCancelListener doesn't pass the button id into the function,
 *    which it does for DialogInterface.OnClickListener.
 */
public abstract class OnNegativeResponseListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    /**
     * Both methods are final so that cancelling and clicking any button always reach the same
     * single callback.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        onNegativeResponse(dialog);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        onNegativeResponse(dialog);
    }

    /**
     * The button id from onClick is dropped, so this cannot tell which button was pressed.
     */
    public abstract void onNegativeResponse(DialogInterface dialog);
}
