package com.cydero.fontain.transformationmethods;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import com.cydero.fontain.utils.FontViewUtils;

/**
 * Shows a view's text capitalized: WORD capitalizes the first letter of every word, CHARACTER
 * every character. The text itself is left unchanged.
 */
public class CapsTransformationMethod implements TransformationMethod {

    public static final CapsTransformationMethod WORD = new CapsTransformationMethod(FontViewUtils.CAPS_WORDS);
    public static final CapsTransformationMethod CHARACTER = new CapsTransformationMethod(FontViewUtils.CAPS_CHARACTERS);

    private final int capsMode;

    private CapsTransformationMethod(int capsMode) {
        this.capsMode = capsMode;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return FontViewUtils.capitalizeCharSequence(source, capsMode);
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                               Rect previouslyFocusedRect) {
    }
}
