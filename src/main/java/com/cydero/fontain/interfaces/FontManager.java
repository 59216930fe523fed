package com.cydero.fontain.interfaces;

import android.graphics.Typeface;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.android.internal.util.Predicate;

import java.io.File;
import java.util.Collection;

/**
 * Manages font families.
 */
public interface FontManager {

	/**
	 * Add a custom font family.
	 */
	FontFamily addFontFamilyFromFiles(String fontFamilyName, File...
			fontFiles);

	/**
	 * Get a family by name.
	 */
	FontFamily getFontFamily(String familyName);

	/**
	 * Get font by Typeface.
	 */
	Font getFont(Typeface typeface);
	/**
	 * Get default application Font Family.
	 */
	FontFamily getDefaultFontFamily();

	/**
	 * Get all registered font families.
	 */
	Collection<FontFamily> getAllFontFamilies();


	/**
	 * Applies transformationMethod within the hierarchy rooted at v, with textViewPredicate
	 * choosing which TextViews receive it.
	 */
	void applyTransformationToViewHierarchy(final View v,
	                                        final TransformationMethod transformationMethod,
	                                        final Predicate<TextView> textViewPredicate);
}
