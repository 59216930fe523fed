/*
 * Holds the name returned after a blocklist addition, readable only through its getter.
 */
package com.renvifen.core.settings.api;

public class BlockListAddResponseDto {

    private String name;

    public String getName() {
        return name;
    }
}
