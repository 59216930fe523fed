/*
 * Callback that receives a config key's previous and incoming string values.
 */
package com.renvifen.core.util.config;

public interface ConfigKeyListener {
    void onKeyChanged(String oldValue, String newValue);
}
