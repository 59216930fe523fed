/*
 * Registry of font families by name, in registration order. Families are built from asset folders
 * or from files, with one FontImpl per readable font file: FontFileInfo supplies weight, width and
 * slope, and Typeface loads the face. A family is registered only if at least one font loaded, and
 * it replaces an older family of the same name. Lookups by name fall back to the default family,
 * which is built from the platform typefaces when no files for it were registered.
 */
package com.cydero.fontain;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.cydero.fontain.interfaces.Font;
import com.cydero.fontain.interfaces.FontFamily;
import com.cydero.fontain.interfaces.FontManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the registered font families by name. Families come from asset folders
 * (fonts/&lt;family name&gt;/ holding .ttf or .otf files) or from files given at run time; each
 * file's weight, width and slope are read from the file itself.
 */
class FontManagerImpl implements FontManager {
    private static final String TAG = FontManagerImpl.class.getCanonicalName();

    /**
     * Insertion order is kept, so getAllFontFamilies and getFont(Typeface) walk families in the
     * order they were first registered. Replacing a name keeps its original position.
     */
    private final Map<String, FontFamily> families = new LinkedHashMap<>();
    private final String defaultFamilyName;

    FontManagerImpl(String defaultFamilyName) {
        this.defaultFamilyName = defaultFamilyName;
    }

    static boolean isFontFile(String name) {
        // Only the extension counts, in any case, e.g. "Lato-Bold.TTF" is accepted and
        // "Lato-Bold.woff" is not. Locale.US keeps the lowercasing independent of the device's
        // language.
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".ttf") || lower.endsWith(".otf");
    }

    /**
     * Registers every folder under assetFolder as a family of that name.
     */
    void addFontFamiliesFromAssets(AssetManager assets, String assetFolder) {
        String[] familyNames;
        try {
            familyNames = assets.list(assetFolder);
        } catch (IOException e) {
            Log.e(TAG, "Cannot list font assets in " + assetFolder, e);
            return;
        }
        if (familyNames == null) {
            return;
        }
        // Each entry is tried as a family folder of that name. One that lists nothing or holds no
        // loadable font registers nothing.
        for (String familyName : familyNames) {
            addFontFamilyFromAssets(assets, familyName, assetFolder + "/" + familyName);
        }
    }

    FontFamily addFontFamilyFromAssets(AssetManager assets, String familyName, String folder) {
        String[] files;
        try {
            files = assets.list(folder);
        } catch (IOException e) {
            Log.e(TAG, "Cannot list font assets in " + folder, e);
            return null;
        }
        if (files == null || files.length == 0) {
            return null;
        }
        FontFamilyImpl family = new FontFamilyImpl(familyName);
        for (String file : files) {
            if (!isFontFile(file)) {
                continue;
            }
            String path = folder + "/" + file;
            try {
                // The file is opened twice: once as a stream for FontFileInfo, closed before going
                // on, and again by Typeface.createFromAsset to build the face.
                InputStream in = assets.open(path);
                FontFileInfo info;
                try {
                    info = FontFileInfo.read(in, file);
                } finally {
                    in.close();
                }
                Typeface typeface = Typeface.createFromAsset(assets, path);
                family.addFont(new FontImpl(typeface, info.weight, info.width, info.italic));
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Cannot load font asset " + path, e);
            }
        }
        // Unlike addFontFamilyFromFiles, an empty result is neither registered nor returned.
        if (family.getFonts().isEmpty()) {
            return null;
        }
        families.put(familyName, family);
        return family;
    }

    @Override
    public FontFamily addFontFamilyFromFiles(String fontFamilyName, File... fontFiles) {
        FontFamilyImpl family = new FontFamilyImpl(fontFamilyName);
        if (fontFiles != null) {
            for (File file : fontFiles) {
                // Null entries, folders and files without a .ttf or .otf name are skipped quietly,
                // so a raw directory listing can be passed in.
                if (file == null || !file.isFile() || !isFontFile(file.getName())) {
                    continue;
                }
                try {
                    InputStream in = new FileInputStream(file);
                    FontFileInfo info;
                    try {
                        info = FontFileInfo.read(in, file.getName());
                    } finally {
                        in.close();
                    }
                    Typeface typeface = Typeface.createFromFile(file);
                    family.addFont(new FontImpl(typeface, info.weight, info.width, info.italic));
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "Cannot load font file " + file, e);
                }
            }
        }
        if (!family.getFonts().isEmpty()) {
            families.put(fontFamilyName, family);
        }
        // The family is returned even when empty, but only a non-empty one was registered. A later
        // lookup of this name then gives whatever was registered before, or the default.
        return family;
    }

    /**
     * The family of that name; a name never registered gives the default family.
     */
    @Override
    public FontFamily getFontFamily(String familyName) {
        // A null name also gives the default family.
        FontFamily family = familyName == null ? null : families.get(familyName);
        return family != null ? family : getDefaultFontFamily();
    }

    @Override
    public Font getFont(Typeface typeface) {
        // Linear search over every font of every family; the first face that is the same object or
        // equal wins.
        for (FontFamily family : families.values()) {
            if (family instanceof FontFamilyImpl) {
                for (Font font : ((FontFamilyImpl) family).getFonts()) {
                    if (font.getTypeFace() == typeface || font.getTypeFace().equals(typeface)) {
                        return font;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The family named at init. If its fonts could not be loaded, the platform's default
     * typefaces stand in for it.
     */
    @Override
    public FontFamily getDefaultFontFamily() {
        FontFamily family = families.get(defaultFamilyName);
        if (family == null) {
            FontFamilyImpl system = new FontFamilyImpl(defaultFamilyName);
            system.addFont(new FontImpl(Typeface.DEFAULT, Weight.NORMAL.value, Width.NORMAL.value, false));
            system.addFont(new FontImpl(Typeface.DEFAULT_BOLD, Weight.BOLD.value, Width.NORMAL.value, false));
            system.addFont(new FontImpl(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC), Weight.NORMAL.value, Width.NORMAL.value, true));
            system.addFont(new FontImpl(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC), Weight.BOLD.value, Width.NORMAL.value, true));
            Log.e(TAG, "No font files for the default family " + defaultFamilyName + "; using the platform's");
            families.put(defaultFamilyName, system);
            family = system;
        }
        return family;
    }

    @Override
    public Collection<FontFamily> getAllFontFamilies() {
        // Returns a copy, a snapshot that later registrations do not change.
        return Collections.unmodifiableCollection(new ArrayList<>(families.values()));
    }

    /**
     * Sets transformationMethod on v if it is a TextView the predicate accepts (a null predicate
     * accepts all), and on every such TextView below it.
     */
    @Override
    public void applyTransformationToViewHierarchy(final View v,
                                                   final TransformationMethod transformationMethod,
                                                   final Predicate<TextView> textViewPredicate) {
        if (v instanceof TextView) {
            TextView textView = (TextView) v;
            // Each TextView in the subtree is visited once, parent before children, recursing one
            // level per ViewGroup.
            if (textViewPredicate == null || textViewPredicate.apply(textView)) {
                textView.setTransformationMethod(transformationMethod);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTransformationToViewHierarchy(group.getChildAt(i), transformationMethod, textViewPredicate);
            }
        }
    }
}
