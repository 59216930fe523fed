package com.renvifen.core.modules.game.api.v3;

/**
 * The state of a round as Unity keeps it: the raw JSON text, which Java only carries.
 */
public class GenericRoundState {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
