/*
 * Builds a popup dialog from one inflated layout that has a title, two message lines, a top-left
 * icon, a positive button and an optional negative button. The chained setters only store values
 * in fields. create() inflates the layout once, lets RootDialogBuilder wrap it in a Dialog, then
 * copies every field onto the views and wires up the buttons. A button with no listener set just
 * dismisses the dialog, and setters called after create() take effect only on the next create() or
 * show().
 */
package com.renvifen.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Res;
import com.renvifen.dice.free.R;

public class PopupDialogBuilder extends RootDialogBuilder {

    private static final String TAG = PopupDialogBuilder.class.getCanonicalName();
    /**
     * Button labels default to the ok and cancel strings. Every text set here from a resource id
     * goes through Res.capsString with CAPS_WORDS, while the CharSequence setters store the text
     * as given.
     */
    private CharSequence positiveButtonText = Res.capsString(R.string.ok, FontViewUtils.CAPS_WORDS);
    private CharSequence negativeButtonText = Res.capsString(R.string.cancel, FontViewUtils.CAPS_WORDS);
    private int topLeftIconResId = R.drawable.img_lady_rollerby;
    private boolean hideNegativeButton;
    private OnClickListener negativeButtonClickListener;
    private OnClickListener positiveButtonClickListener;
    private CharSequence message1;
    private CharSequence message2;
    private CharSequence title;
    /**
     * Applied to the Dialog after super.create(). The default of true lets the back key cancel the
     * dialog, which then calls the cancel listener.
     */
    private boolean cancelable = true;

    public PopupDialogBuilder(Context context) {
        super(context, R.style.Theme_Dialog_Bare_Full);
        // Zero fails the backgroundId > 0 check in RootDialogBuilder.create(), so the inflated
        // layout keeps its own background instead of the default white.
        backgroundId = 0;
    }

    /**
     * Fallback for both buttons when no listener is set. A new instance is made on each click, and
     * it only dismisses, which does not fire the cancel listener.
     */
    private OnClickListener createDefaultButtonClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        };
    }

    public PopupDialogBuilder withTitle(final CharSequence title) {
        this.title = title;
        return this;
    }

    /**
     * Overwrites the title, the icon and the hide flag at the moment of the call, so later setters
     * win. For example, errorDialog().withTitle(x) shows x, while withTitle(x).errorDialog() shows
     * the flow_login_invalid_password_dialog_title string.
     */
    public PopupDialogBuilder errorDialog() {
        title = Res.capsString(R.string.flow_login_invalid_password_dialog_title, FontViewUtils.CAPS_WORDS);
        topLeftIconResId = R.drawable.tournament_entry_store_flow_rtdt;
        hideNegativeButton = true;
        return this;
    }

    public PopupDialogBuilder withTitle(final int titleResId) {
        this.title = Res.capsString(titleResId, FontViewUtils.CAPS_WORDS);
        return this;
    }

    public PopupDialogBuilder withPositiveButtonText(final int positiveButtonTextResId) {
        positiveButtonText = Res.capsString(positiveButtonTextResId, FontViewUtils.CAPS_WORDS);
        return this;
    }

    public PopupDialogBuilder withNegativeButtonText(final int negativeButtonTextResId) {
        negativeButtonText = Res.capsString(negativeButtonTextResId, FontViewUtils.CAPS_WORDS);
        return this;
    }

    public PopupDialogBuilder withMessageLine1(final int message1ResId) {
        message1 = Res.capsString(message1ResId, FontViewUtils.CAPS_WORDS);
        return this;
    }

    public PopupDialogBuilder withMessageLine1(final CharSequence message1) {
        this.message1 = message1;
        return this;
    }

    public PopupDialogBuilder withMessageLine2(final CharSequence message2) {
        this.message2 = message2;
        return this;
    }

    public PopupDialogBuilder withPositiveButtonClickListener(final OnClickListener clickListener) {
        positiveButtonClickListener = clickListener;
        return this;
    }

    public PopupDialogBuilder withNegativeButtonClickListener(final OnClickListener clickListener) {
        negativeButtonClickListener = clickListener;
        return this;
    }

    public PopupDialogBuilder withTopLeftIcon(final int topLeftIconResId) {
        this.topLeftIconResId = topLeftIconResId;
        return this;
    }

    /**
     * hideNegativeButton() and showNegativeButton() set the same flag, so whichever is called last
     * before create() decides.
     */
    public PopupDialogBuilder hideNegativeButton() {
        hideNegativeButton = true;
        return this;
    }

    @Override
    public PopupDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        super.setOnCancelListener(onCancelListener);
        return this;
    }

    public PopupDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public PopupDialogBuilder showNegativeButton() {
        hideNegativeButton = false;
        return this;
    }

    @Override
    public Dialog create() {
        // Inflated only on the first create(). Later calls reuse the same view tree, which
        // RootDialogBuilder detaches from the previous dialog before attaching it to the new one.
        if (root == null) {
            root = inflate(R.layout.fragment_generic_dialog);
        }
        // Must come after the inflation, because the base create() reads root for the background
        // and the content view. The findViewById calls below work only because the content view is
        // already set at this point.
        final Dialog d = super.create();
        d.setCancelable(cancelable);
        ((TextView) d.findViewById(R.id.title)).setText(title);
        ((TextView) d.findViewById(R.id.message1)).setText(message1);
        // Both message views are made visible even when their text is null, so a line that was
        // never set shows as an empty view.
        d.findViewById(R.id.message1).setVisibility(View.VISIBLE);
        ((TextView) d.findViewById(R.id.message2)).setText(message2);
        d.findViewById(R.id.message2).setVisibility(View.VISIBLE);
        ((TextView) d.findViewById(R.id.positive_button)).setText(positiveButtonText);
        // The handler reads positiveButtonClickListener when clicked, not when created, and passes
        // the dialog with BUTTON_POSITIVE. With no listener set, the click dismisses the dialog.
        d.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (positiveButtonClickListener != null) {
                    positiveButtonClickListener.onClick(d, Dialog.BUTTON_POSITIVE);
                } else {
                    createDefaultButtonClickListener().onClick(d, Dialog.BUTTON_POSITIVE);
                }
            }
        });

        // The flag is re-applied on every create(). Because the root is reused, a button shown by
        // an earlier create() becomes GONE again once the flag is set.
        if (hideNegativeButton) {
            d.findViewById(R.id.negative_button).setVisibility(View.GONE);
        } else {
            ((TextView) d.findViewById(R.id.negative_button)).setText(negativeButtonText);
            d.findViewById(R.id.negative_button).setVisibility(View.VISIBLE);
            d.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (negativeButtonClickListener != null) {
                        negativeButtonClickListener.onClick(d, Dialog.BUTTON_NEGATIVE);
                    } else {
                        createDefaultButtonClickListener().onClick(d, Dialog.BUTTON_NEGATIVE);
                    }
                }
            });
        }
        ((ImageView)d.findViewById(R.id.top_left_image)).setImageResource(topLeftIconResId);
        return d;
    }

}
