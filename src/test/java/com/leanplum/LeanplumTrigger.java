package com.leanplum;

import java.util.Map;

/** Test side of the Leanplum stand-in: triggers a message template the program registered, as a campaign would. */
public final class LeanplumTrigger {
    private LeanplumTrigger() {
    }

    public static boolean trigger(String template) {
        return Leanplum.runAction(template);
    }

    /** With the campaign's values for some of the template's arguments (file arguments: a path). */
    public static boolean trigger(String template, Map<String, ?> values) {
        return Leanplum.runAction(template, values);
    }
}
