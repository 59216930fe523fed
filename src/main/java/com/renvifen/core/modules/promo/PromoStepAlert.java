/*
 * Shows a step as a two-button system alert dialog. init copies the title, the message, and the
 * button texts with their response keys from the record's alert section. run builds the
 * AlertDialog and reports the button the user picks, or the back key, as a response key through
 * stepCompleteHandler.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public class PromoStepAlert extends PromoStep {

    private String title;
    private String message;
    private List<Button> buttons;

    /**
     * Accepts every alert; buttons are checked only when run is called.
     */
    public void verify() throws ExceptionPromo {
        return;
    }

    /**
     * Requires dto.alert and its button list to be non-null; button order is kept, and run depends
     * on it.
     */
    protected void init(PromoMessage pm, V3PromoStepDto dto) throws ExceptionPromo {
        title = dto.alert.title;
        message = dto.alert.message;
        buttons = new ArrayList<Button>(dto.alert.buttons.size());
        for (V3PromoStepAlertButtonDto b : dto.alert.buttons) {
            buttons.add(new Button(b.text, b.responseKey));
        }
    }

    @Override
    public void run(PromoMessage promoMessage, final Activity activity) throws ExceptionPromo {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setMessage(message);

        final List<Button> buttonList = buttons;
        // With fewer than two buttons, it throws ExceptionPromo and shows nothing; buttons past
        // the second are ignored. The first becomes the negative button and the second the
        // positive one.
        if (buttonList != null && buttonList.size() >= 2) {
            builder.setNegativeButton(buttonList.get(0).text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    stepCompleteHandler.stepComplete(activity, buttonList.get(0).responseKey);
                }
            });
            builder.setPositiveButton(buttonList.get(1).text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    stepCompleteHandler.stepComplete(activity, buttonList.get(1).responseKey);
                }
            });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back on key release reports the first button's key. Returning false leaves
                    // the default back handling in place, so the dialog is still cancelled.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                stepCompleteHandler.stepComplete(activity, buttonList.get(0).responseKey);
                                break;
                        }
                    }
                    return false;
                }
            });
            builder.show();
        } else {
            throw new ExceptionPromo("Buttons for alert not defined");
        }
    }

    public class Button {
        public String text;
        public String responseKey;

        public Button(String text, String responseKey) {
            this.text = text;
            this.responseKey = responseKey;
        }
    }

}
