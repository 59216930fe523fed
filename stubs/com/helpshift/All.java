// Stand-in for the Helpshift SDK's All provider (the Helpshift service can't be reached here).
package com.helpshift;

public class All {
    private static final All instance = new All();

    private All() {
    }

    public static All getInstance() {
        return instance;
    }
}
