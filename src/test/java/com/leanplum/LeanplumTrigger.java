package com.leanplum;

/** Test side of the Leanplum stand-in: triggers a message template the program registered, as a campaign would. */
public final class LeanplumTrigger {
    private LeanplumTrigger() {
    }

    public static boolean trigger(String template) {
        return Leanplum.runAction(template);
    }
}
