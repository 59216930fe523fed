package com.cydero.fontain;

import android.app.Application;
import android.text.method.TransformationMethod;
import android.view.View;

import com.cydero.fontain.interfaces.FontFamily;
import com.cydero.fontain.interfaces.FontManager;

import java.io.File;

/**
 * Entry point of the font library. init registers the families found in the app's assets under
 * fonts/&lt;family name&gt;/ (TrueType or OpenType files; each file's weight, width and slope are
 * read from the file) and names the default family. Fonts are then looked up by family, weight,
 * width and slope.
 */
public class Fontain {
    /**
     * Asset folder holding one folder per family.
     */
    public static final String FONTS_ASSET_FOLDER = "fonts";

    private static FontManagerImpl fontManager;

    private Fontain() {
    }

    public static synchronized void init(Application application, String defaultFontFamilyName) {
        FontManagerImpl manager = new FontManagerImpl(defaultFontFamilyName);
        manager.addFontFamiliesFromAssets(application.getAssets(), FONTS_ASSET_FOLDER);
        fontManager = manager;
    }

    public static boolean isInitialized() {
        return fontManager != null;
    }

    private static FontManager manager() {
        if (fontManager == null) {
            throw new IllegalStateException("Fontain.init has not been called");
        }
        return fontManager;
    }

    public static FontManager getFontManager() {
        return manager();
    }

    public static FontFamily getDefaultFontFamily() {
        return manager().getDefaultFontFamily();
    }

    /**
     * The family of that name, or the default family if none has that name.
     */
    public static FontFamily getFontFamily(String familyName) {
        return manager().getFontFamily(familyName);
    }

    /**
     * Registers the font files in dir as the family of that name (replacing one of the same name).
     */
    public static FontFamily addFontFamilyFromDir(String familyName, File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        return manager().addFontFamilyFromFiles(familyName, files);
    }

    public static void applyTransformationToViewHierarchy(View view, TransformationMethod transformationMethod) {
        manager().applyTransformationToViewHierarchy(view, transformationMethod, null);
    }
}
