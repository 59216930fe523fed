// Stand-in for the Leanplum SDK's ActionArgs: the arguments of a message template with their
// defaults, in the order they were declared.
package com.leanplum;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActionArgs {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public <T> ActionArgs with(String name, T defaultValue) {
        values.put(name, defaultValue);
        return this;
    }

    public ActionArgs withColor(String name, int defaultValue) {
        values.put(name, defaultValue);
        return this;
    }

    /**
     * The value is the name of the action (a defined template) the argument runs, or null.
     */
    public ActionArgs withAction(String name, String defaultValue) {
        values.put(name, defaultValue);
        return this;
    }

    /**
     * The value is the path of the file the argument opens, or null.
     */
    public ActionArgs withFile(String name, String defaultFilename) {
        values.put(name, defaultFilename);
        return this;
    }

    Map<String, Object> values() {
        return Collections.unmodifiableMap(values);
    }
}
