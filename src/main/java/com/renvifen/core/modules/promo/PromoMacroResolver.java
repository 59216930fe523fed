/*
 * Hands MacroResolver a lookup table and the "<%" and ">" delimiters; the table is filled lazily
 * on first use.
 */
package com.renvifen.core.modules.promo;

import com.renvifen.core.Application;
import com.renvifen.core.util.MacroResolver;

import java.util.HashMap;
import java.util.Map;

/**
 * MacroResolver for promo text; resolves "storeid" to the app's package name
 */
public class PromoMacroResolver extends MacroResolver {
    private static final String PREFIX = "<%";
    private static final String SUFFIX = ">";
    /**
     * Static, so it is built on the first getMap call and then shared by every instance.
     */
    private static Map<String, String> map = null;

    private void initializeStaticMacros() {
        map = new HashMap<String, String>();
        map.put("storeid", Application.getContext().getPackageName());
    }

    @Override
    protected Map<String, String> getMap() {
        if (map == null) initializeStaticMacros();
        return map;
    }

    @Override
    protected String getPrefix() {
        return PREFIX;
    }

    @Override
    protected String getSuffix() {
        return SUFFIX;
    }
}
