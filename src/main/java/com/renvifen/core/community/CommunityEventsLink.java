/*
 * Turns a link's parameters into an Intent for community events. It opens the event named by
 * "eventkey" when that event's content is available locally. Otherwise it opens the only ready
 * event if there is exactly one and it has content. Failing both, it goes to the event lobby when
 * credentials exist, or to the splash screen when they do not.
 */
package com.renvifen.core.community;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.community.fragments.CommunityEventFragment;
import com.renvifen.core.community.models.CommunityEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommunityEventsLink extends LinkAction {

    public CommunityEventsLink(Map<String, String> params) {
        super(params);
    }

    @Override
    public Intent toIntent() {
        Intent intent;
        String eventKey = params.get("eventkey");

        // A non-null getContent means the event's content directory and metadata exist locally, so
        // the event screen can show it.
        if(eventKey != null && CommunityEventManager.getInstance().getContent(eventKey) != null) {
            intent = startCommunityEvent(eventKey);
        } else {
            // Copied into a list for indexed access. Asking for the instance here may build it,
            // which starts a fetch.
            List<CommunityEvent> readyEvents = new ArrayList<CommunityEvent>();
            readyEvents.addAll(CommunityEventManager.getInstance().getReadyEvents());

            if(readyEvents.size() == 1 && CommunityEventManager.getInstance().getContent(readyEvents.get(0).getKey()) != null) {
                intent = startCommunityEvent(readyEvents.get(0).getKey());
            } else {
                if(Preferences.haveCredentials()) {
                    intent = startEventLobby();
                } else {
                    intent = new Intents.Builder("splash.VIEW").toIntent();
                }
            }
        }
        return intent;
    }

    private Intent startEventLobby() {
        return new Intents.Builder("eventLobby.VIEW").toIntent();
    }

    private Intent startCommunityEvent(String eventKey) {
        // The event key travels as an extra under the fragment's KEY.
        return new Intents.Builder("communityEvent.VIEW").toIntent().putExtra(CommunityEventFragment.KEY, eventKey);
    }
}
