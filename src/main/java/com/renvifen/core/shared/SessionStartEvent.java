/*
 * Bus event carrying the activity in which a new session started.
 */
package com.renvifen.core.shared;

public class SessionStartEvent {
    private BaseActivity activity;

    public SessionStartEvent(BaseActivity activity) {
        this.activity = activity;
    }
}
