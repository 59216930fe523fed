package com.renvifen.core.modules.settings.widgets;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class UpdatableEditTextPreference extends EditTextPreference {

    public UpdatableEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UpdatableEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpdatableEditTextPreference(Context context) {
        super(context);
    }

    /**
     * Reloads the text from storage and notifies listeners. If nothing is persisted,
     * getPersistedString returns its argument, so the text is cleared.
     */
    public void update() {
        setText(getPersistedString(null));
        super.notifyChanged();
    }
}
