// Stand-in for the Leanplum SDK's Var: with no server to change it, a variable's value is its
// default.
package com.leanplum;

public class Var<T> {
    private final T defaultValue;

    private Var(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public static <T> Var<T> define(String name, T defaultValue) {
        return new Var<T>(defaultValue);
    }

    public T value() {
        return defaultValue;
    }
}
