/*
 * Settings row that edits a stored string through a popup text dialog. Title, second line, hint,
 * input type and a validator code come from XML attributes read once at construction. On click the
 * dialog opens with the persisted value, and confirming passes the entry to the change listener,
 * persisting it only if the listener accepts. Callers can also open the dialog directly with their
 * own text and a hint to fall back on.
 */
package com.renvifen.core.settings.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.InputType;
import android.util.AttributeSet;

import com.renvifen.core.dialog.EditPopupDialogBuilder;
import com.renvifen.core.login.validators.EmailValidator;
import com.renvifen.core.login.validators.PasswordValidator;
import com.renvifen.core.login.validators.UsernameValidator;
import com.renvifen.core.login.validators.Validator;
import com.renvifen.dice.R;

public class EditTextDialogPreference extends Preference {
    private String dialogTitle;
    private String line2Text;
    private int validatorInt;
    private String hintText;
    private int inputType;

    public EditTextDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public EditTextDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public EditTextDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EditTextDialogPreference(Context context) {
        super(context);
        init(null);
    }

    /**
     * With null attrs, as from the one-argument constructor, every attribute takes its default:
     * the strings stay null and the ints use the given fallbacks.
     */
    public void init(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.EditTextDialogPreference, 0, 0);
        try {
            dialogTitle = ta.getString(R.styleable.EditTextDialogPreference_dialogTitle);
            line2Text = ta.getString(R.styleable.EditTextDialogPreference_line2);
            // If the attribute is absent, validator 3 falls to the default case, meaning no
            // validation.
            validatorInt = ta.getInt(R.styleable.EditTextDialogPreference_validator, 3);
            inputType = ta.getInt(R.styleable.EditTextDialogPreference_inputType, InputType.TYPE_CLASS_TEXT);
            hintText = ta.getString(R.styleable.EditTextDialogPreference_hint);
        } finally {
            ta.recycle();
        }
    }

    public Validator<String> getValidator() {
        Validator<String> validator;
        // 0 = username, 1 = password, 2 = email, anything else = no validation
        switch (validatorInt) {
            case 0:
                validator = new UsernameValidator();
                break;
            case 1:
                validator = new PasswordValidator();
                break;
            case 2:
                validator = new EmailValidator();
                break;
            default:
                validator = null;
                break;
        }
        return validator;
    }

    @Override
    protected void onClick() {
        // Opens with the current stored value, or an empty field if nothing was persisted, and
        // never substitutes the hint.
        showPopup(getPersistedString(""), hintText, false);
    }

    public void showPopup(String text, final String hint, final boolean useHintIfNoText) {

        Validator<String> validator;
        // Empty input is allowed here because it is replaced by the hint before saving; the other
        // validators are not relaxed, so an empty password or email still goes through their
        // normal check.
        if (validatorInt == 0 && useHintIfNoText) {
            validator = new NullableUsernameValidator();
        } else {
            validator = getValidator();
        }

        new EditPopupDialogBuilder(getContext()).withEditText1(text, hint, inputType, validator)
                .withTitle(dialogTitle != null ? dialogTitle : getTitle().toString())
                .withMessage(line2Text)
                .withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the wrapper exposes the typed text; any other dialog is closed
                        // without saving.
                        if (dialog instanceof EditPopupDialogBuilder.DialogInterfaceInputWrapper) {
                            String input = ((EditPopupDialogBuilder.DialogInterfaceInputWrapper) dialog).getInput();

                            // For example, with a hint of Guest and an empty field, Guest is what
                            // the listener sees and what gets stored.
                            if (useHintIfNoText && (input == null || input.equals("")))
                                input = hint;

                            // A listener returning false vetoes the change, leaving the stored
                            // value as it was.
                            if (callChangeListener(input)) {
                                persistString(input);
                            }
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Treats null or empty as valid and otherwise defers to the normal username rules.
     */
    private static class NullableUsernameValidator extends UsernameValidator {
        @Override
        public boolean isValid(String username) {
            return username == null || username.isEmpty() || super.isValid(username);
        }
    }
}
