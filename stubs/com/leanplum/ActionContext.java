// Stand-in for the Leanplum SDK's ActionContext: the arguments one run of a template sees (the
// defaults the template declared, with the values a campaign gives over them), read by name.
package com.leanplum;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ActionContext {
    private final String name;
    private final Map<String, Object> args;

    ActionContext(String name, ActionArgs args, Map<String, ?> values) {
        this.name = name;
        this.args = new HashMap<>(args != null ? args.values() : Collections.<String, Object>emptyMap());
        this.args.putAll(values);
    }

    public String stringNamed(String name) {
        Object value = args.get(name);
        return value != null ? value.toString() : null;
    }

    /**
     * A number given as text is parsed; text that is no number throws NumberFormatException.
     * A missing argument is 0.
     */
    public Number numberNamed(String name) {
        Object value = args.get(name);
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return (Number) value;
        }
        return Double.valueOf(value.toString().trim());
    }

    public boolean booleanNamed(String name) {
        Object value = args.get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /**
     * Opens the file a file argument names; null when none is named or it can't be opened.
     */
    public InputStream streamNamed(String name) {
        Object value = args.get(name);
        if (value == null) {
            return null;
        }
        try {
            return new FileInputStream(value.toString());
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Runs the template that the named action argument names, if one was defined.
     */
    public void runTrackedActionNamed(String name) {
        Object action = args.get(name);
        if (action != null) {
            Leanplum.runAction(action.toString());
        }
    }
}
