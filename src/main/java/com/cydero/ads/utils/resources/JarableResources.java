package com.cydero.ads.utils.resources;

import android.content.Context;
import android.content.res.Resources;

/**
 * Finds the app's resources by name rather than through an R class, so the ads library works the
 * same when packaged as a plain jar. A name that is not found gives 0 (ids) or null (strings).
 */
public class JarableResources {

    private final Resources resources;
    private final String packageName;

    public JarableResources(Context context) {
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
    }

    public String getString(String name) {
        int id = getResId(name, "string");
        return id != 0 ? resources.getString(id) : null;
    }

    /**
     * Reads a bool resource; a missing one gives defaultValue.
     */
    public boolean getBoolean(String name, boolean defaultValue) {
        int id = getResId(name, "bool");
        return id != 0 ? resources.getBoolean(id) : defaultValue;
    }

    /**
     * Reads an integer resource; a missing one gives defaultValue.
     */
    public int getInteger(String name, int defaultValue) {
        int id = getResId(name, "integer");
        return id != 0 ? resources.getInteger(id) : defaultValue;
    }

    public int getIdResId(String name) {
        return getResId(name, "id");
    }

    public int getLayoutResId(String name) {
        return getResId(name, "layout");
    }

    public int getStyleResId(String name) {
        return getResId(name, "style");
    }

    private int getResId(String name, String type) {
        return resources.getIdentifier(name, type, packageName);
    }
}
