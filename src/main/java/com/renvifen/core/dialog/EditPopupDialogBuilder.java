/*
 * Collects settings for a popup with a title, a message, up to two validated text fields, positive
 * and negative buttons, an optional footer link and a top-left image, and binds them onto an
 * inflated layout when create runs. The with* setters only record values and return the builder,
 * so they must all be called before create. On the positive button, each shown field is checked by
 * its validator and marked with a checkmark or a cross. Then either the positive listener receives
 * the entered text through DialogInterfaceInputWrapper, or an invalid-input listener is told. A
 * button without a listener just dismisses the dialog.
 */
package com.renvifen.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Res;
import com.renvifen.core.login.validators.Validator;
import com.renvifen.dice.free.R;

public class EditPopupDialogBuilder extends RootDialogBuilder {
    private static final String TAG = EditPopupDialogBuilder.class.getCanonicalName();
    private CharSequence title;
    /**
     * Controls whether the message view is visible. Both withTitle overloads and withMessage turn
     * it on, and nothing here turns it off.
     */
    private boolean showMessage;
    private CharSequence message;

    private boolean showEditText1;
    private CharSequence editTextHint1;
    private Validator<String> validator1;
    private OnInvalidInputListener invalidInputListener1;
    private CharSequence editTextDefaultValue1;

    private boolean showEditText2;
    private CharSequence editTextHint2;
    private Validator<String> validator2;
    private OnInvalidInputListener invalidInputListener2;
    private CharSequence editTextDefaultValue2;

    private CharSequence positiveButtonText;
    private boolean hideNegativeButton;
    private CharSequence negativeButtonText;
    private DialogInterface.OnClickListener positiveButtonClickListener;
    private DialogInterface.OnClickListener negativeButtonClickListener;
    /**
     * Stays false unless setCancelable(true) is called, and is applied to the dialog after the
     * base dialog is created.
     */
    private boolean cancelable;

    private View.OnClickListener footerTextListener;
    private CharSequence footerText;

    private int topLeftIconResId;
    /**
     * The footer view is made visible only when this is true; otherwise its visibility stays as
     * the layout defines it.
     */
    private boolean showFooterText = false;
    private int inputType1;
    private int inputType2;

    /**
     * Passed to the positive listener in place of the dialog whenever any field is shown, so the
     * listener can read the entered text. cancel and dismiss are forwarded to the wrapped dialog.
     */
    public static class DialogInterfaceInputWrapper implements DialogInterface {
        private Dialog dialog;
        /**
         * The text of each field at the moment of the click, or null for a field that is not
         * shown.
         */
        private String input;
        private String input2;

        public DialogInterfaceInputWrapper(Dialog dialog, String input, String input2) {
            this.dialog = dialog;
            this.input = input;
            this.input2 = input2;
        }

        @Override
        public void cancel() {
            dialog.cancel();
        }

        @Override
        public void dismiss() {
            dialog.dismiss();
        }

        public String getInput() {
            return input;
        }

        public String getInput2() {
            return input2;
        }
    }

    /**
     * Called with the dialog when the positive button is pressed and the matching field fails its
     * validator.
     */
    public interface OnInvalidInputListener {
        public void onInvalidInput(Dialog dialog);
    }

    /**
     * Sets the default OK and Cancel labels and the top-left image that create uses.
     */
    public EditPopupDialogBuilder(Context context) {
        super(context, R.style.Theme_Dialog_Bare_Full);
        positiveButtonText = Res.capsString(R.string.ok, FontViewUtils.CAPS_WORDS);
        negativeButtonText = Res.capsString(R.string.cancel, FontViewUtils.CAPS_WORDS);
        backgroundId = 0;
        topLeftIconResId = R.drawable.img_lady_rollerby;
    }

    /**
     * Makes a new listener on each call that only dismisses; it is used whenever a button has no
     * listener of its own.
     */
    private DialogInterface.OnClickListener createDefaultButtonClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    public EditPopupDialogBuilder withTitle(final CharSequence title) {
        this.title = title;
        showMessage = true;
        return this;
    }
    public EditPopupDialogBuilder withTitle(final int titleResId) {
        title = Res.capsString(titleResId, FontViewUtils.CAPS_WORDS);
        showMessage = true;
        return this;
    }

    public EditPopupDialogBuilder withMessage(CharSequence message) {
        this.message = message;
        this.showMessage = true;
        return this;
    }

    /**
     * With a null validator the field always counts as valid. inputType goes straight to
     * setInputType at create.
     */
    public EditPopupDialogBuilder withEditText1(final CharSequence editTextHint, int inputType, final Validator<String> validator) {
        showEditText1 = true;
        editTextHint1 = editTextHint;
        validator1 = validator;
        inputType1 = inputType;
        return this;
    }

    public EditPopupDialogBuilder withEditText2(final CharSequence editTextHint, int inputType, final Validator<String> validator) {
        showEditText2 = true;
        editTextHint2 = editTextHint;
        validator2 = validator;
        inputType2 = inputType;
        return this;
    }

    /**
     * The default value is stored before delegating. The three-argument overload does not clear
     * it, so it stays set through any later call.
     */
    public EditPopupDialogBuilder withEditText1(final CharSequence editTextDefaultValue, final CharSequence editTextHint, int inputType, final Validator<String> validator) {
        editTextDefaultValue1 = editTextDefaultValue;
        return withEditText1(editTextHint, inputType, validator);
    }

    public EditPopupDialogBuilder withInvalidInputListener1(OnInvalidInputListener invalidInputListener) {
        this.invalidInputListener1 = invalidInputListener;
        return this;
    }

    public EditPopupDialogBuilder withInvalidInputListener2(OnInvalidInputListener invalidInputListener) {
        this.invalidInputListener2 = invalidInputListener;
        return this;
    }

    public EditPopupDialogBuilder withPositiveButtonText(int positiveButtonTextResId) {
        this.positiveButtonText = Res.capsString(positiveButtonTextResId, FontViewUtils.CAPS_WORDS);
        return this;
    }

    public EditPopupDialogBuilder withPositiveButtonText(CharSequence positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
        return this;
    }

    public EditPopupDialogBuilder withPositiveButtonClickListener(DialogInterface.OnClickListener clickListener) {
        this.positiveButtonClickListener = clickListener;
        return this;
    }

    /**
     * Also makes the footer visible at create. Without a footer listener, the footer is given a
     * null click listener.
     */
    public EditPopupDialogBuilder withFooterText(int footerTextResId) {
        footerText = Res.capsString(footerTextResId, FontViewUtils.CAPS_WORDS);
        showFooterText = true;
        return this;
    }

    public EditPopupDialogBuilder withFooterTextListener(View.OnClickListener footerListener) {
        footerTextListener = footerListener;
        return this;
    }


    public EditPopupDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public EditPopupDialogBuilder hideNegativeButton() {
        hideNegativeButton = true;
        return this;
    }

    @Override
    public Dialog create() {
        // Inflates the layout only when no root view is set yet, so super.create works on that
        // root.
        if (root == null) {
            root = inflate(R.layout.fragment_edit_dialog);
        }
        // The findViewById lookups below rely on these ids being present in the inflated layout.
        final Dialog d = super.create();
        d.setCancelable(cancelable);

        ((TextView) d.findViewById(R.id.title)).setText(title);

        final TextView editText1 = (TextView) d.findViewById(R.id.dialog_edit_text1);
        if (showEditText1) {
            editText1.setVisibility(View.VISIBLE);
            editText1.setHint(editTextHint1);
            editText1.setInputType(inputType1);
            // append adds the default after any text the view already holds.
            if (editTextDefaultValue1 != null) {
                editText1.append(editTextDefaultValue1);
            }
        } else {
            editText1.setVisibility(View.GONE);
        }

        final TextView editText2 = (TextView) d.findViewById(R.id.dialog_edit_text2);
        if (showEditText2) {
            editText2.setVisibility(View.VISIBLE);
            editText2.setHint(editTextHint2);
            editText2.setInputType(inputType2);
            if (editTextDefaultValue2 != null) {
                editText2.append(editTextDefaultValue2);
            }
        } else {
            editText2.setVisibility(View.GONE);
        }
        d.findViewById(R.id.message).setVisibility(showMessage ? View.VISIBLE : View.GONE);
        if (showMessage) {
            ((TextView) d.findViewById(R.id.message)).setText(message);
        }

        if (showFooterText) {
            ((TextView) d.findViewById(R.id.footer_text)).setText(footerText);
            d.findViewById(R.id.footer_text).setOnClickListener(footerTextListener);
            d.findViewById(R.id.footer_text).setVisibility(View.VISIBLE);
        }

        ((TextView) d.findViewById(R.id.positive_button)).setText(positiveButtonText);
        d.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field that is hidden or has no validator counts as valid. For example, if
                // field 1 is shown with a validator that rejects empty text and is left empty,
                // isValid1 is false and field 1 gets a cross badge.
                boolean isValid1 = true, isValid2 = true;
                if (showEditText1 && validator1 != null) {
                    isValid1 = validator1.isValid(editText1.getText().toString());
                }
                if (showEditText2 && validator2 != null) {
                    isValid2 = validator2.isValid(editText2.getText().toString());
                }

                // The badges are refreshed on every press, so a corrected field switches from a
                // cross to a checkmark.
                editText1.setCompoundDrawablesWithIntrinsicBounds(0, 0, isValid1 ? R.drawable.badge_checkmark : R.drawable.badge_cross, 0);
                editText2.setCompoundDrawablesWithIntrinsicBounds(0, 0, isValid2 ? R.drawable.badge_checkmark : R.drawable.badge_cross, 0);

                if (isValid1 && isValid2) {
                    if (positiveButtonClickListener != null) {
                        String input = null;
                        String input2 = null;
                        if (showEditText1) {
                            input = editText1.getText().toString();
                        }
                        if (showEditText2) {
                            input2 = editText2.getText().toString();
                        }
                        // With no field shown, the plain dialog is passed. When a positive
                        // listener is set, it must dismiss the dialog itself, since nothing here
                        // does.
                        DialogInterface intf = d;
                        if (showEditText1 || showEditText2) {
                            intf = new DialogInterfaceInputWrapper(d, input, input2);
                        }
                        positiveButtonClickListener.onClick(intf, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        createDefaultButtonClickListener().onClick(d, DialogInterface.BUTTON_POSITIVE);
                    }
                } else if (invalidInputListener1 != null && !isValid1) {
                    invalidInputListener1.onInvalidInput(d);
                } else if (invalidInputListener2 != null && !isValid2) {
                    invalidInputListener2.onInvalidInput(d);
                }
            }
        });
        // When hidden, the negative button gets no text and no click listener.
        if (hideNegativeButton) {
            d.findViewById(R.id.negative_button).setVisibility(View.GONE);
        } else {
            ((TextView) d.findViewById(R.id.negative_button)).setText(negativeButtonText);
            d.findViewById(R.id.negative_button).setVisibility(View.VISIBLE);
            d.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeButtonClickListener != null) {
                        negativeButtonClickListener.onClick(d, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        createDefaultButtonClickListener().onClick(d, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
        }
        ((ImageView) d.findViewById(R.id.top_left_image)).setImageResource(topLeftIconResId);
        return d;
    }
}
