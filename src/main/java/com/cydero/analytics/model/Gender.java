package com.cydero.analytics.model;

/**
 * The user's gender, stored and sent as a one-letter abbreviation.
 */
public enum Gender {
    MALE("m"),
    FEMALE("f"),
    UNKNOWN("u");

    private final String abbrv;

    Gender(String abbrv) {
        this.abbrv = abbrv;
    }

    public String getAbbrv() {
        return abbrv;
    }
}
