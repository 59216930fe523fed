/*
 * Decides at session start whether the aid inbox should open automatically, then opens it the next
 * time the main menu is shown. The two event handlers share only the show flag, and nothing
 * arrives until registerForEvents has been called. The last forced show is recorded so that later
 * decisions can enforce a minimum gap.
 */
package com.renvifen.core.social.aid;

import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.home.gamelist.GameListFragment;
import com.renvifen.core.shared.SessionStartEvent;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class AidScheduler {
    private static final String TAG = AidScheduler.class.getCanonicalName();
    private static final String SESSION_START = "com.renvifen.core.social.aid.aidscheduler.sessionstart";
    private static final String AID_INBOX_FORCED = "com.renvifen.core.social.aid.aidscheduler.aidinboxforced";


    private AtomicBoolean show = new AtomicBoolean(false);

    public void registerForEvents() {
        Application.getEventBus().register(this);
    }

    /**
     * Counts the session before any check, so sessions are tallied even while auto-show is off or
     * Facebook is not authenticated.
     */
    public void onEventAsync(SessionStartEvent event) {
        LimitedEvent.State sessionStart = LimitedEvent.occur(SESSION_START);
        LimitedEvent.State lastAidInbox = LimitedEvent.getState(AID_INBOX_FORCED);
        if (Settings.getMutableBoolean(R.bool.aid_auto_show_enabled)
                && FacebookHelper.getInstance().isAuthenticated()) {
            int sessionCount = sessionStart.getCount();
            // The session must be past the offset and a multiple of the period. For example, with
            // offset 3 and period 5, sessions 5, 10 and 15 qualify, while session 3 does not.
            if (sessionCount > Settings.getMutableInt(R.integer.aid_auto_show_offset) &&
                    sessionCount % Settings.getMutableInt(R.integer.aid_auto_show_period) == 0){

                // Milliseconds since the last forced show. For example, a gap setting of 24 hours
                // requires more than 86,400,000 ms.
                long lastInboxDiff = new Date().getTime() - lastAidInbox.getLast();
                if (lastInboxDiff > Settings.getMutableInt(R.integer.aid_auto_show_min_gap_hours) * 60 * 60 * 1000)
                    show.set(true);
            }
        }
    }

    public void onEventMainThread(GameListFragment.MainMenuShownEvent event) {
        if (show.get()) {
            // Clears the flag before opening, so each positive decision opens the inbox at most
            // once.
            show.set(false);
            Intents.Builder builder = new Intents.Builder("aidInbox.VIEW")
                    .add("com.renvifen.core.social.aid.aidinboxfragment.extra.surfacedfrom",
                            AidInboxFragment.SurfacedFrom.MAIN_MAIN_AUTO_SHOW);
            event.getActivity().startActivity(builder.toIntent());
            LimitedEvent.occur(AID_INBOX_FORCED);
        }
    }
}
