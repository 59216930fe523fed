/*
 * Shows one special event, picked by id from SpecialEventManager's current events, as a
 * full-screen dialog. The id is put into the arguments bundle by withEventId before the dialog is
 * shown. onViewCreated looks it up and either fills the header, subheader, body, button and a live
 * countdown, or dismisses the dialog when no event matches. The countdown timer is kept in a field
 * so that a new one replaces the old one and onDestroyView can stop it.
 */
package com.renvifen.core.lobby.ui.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.renvifen.core.Res;
import com.renvifen.core.lobby.manager.SpecialEventManager;
import com.renvifen.core.lobby.models.Event;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.dice.free.R;

import java.util.Date;

public class EventInfoDialog extends DialogFragment {


    /**
     * Argument key, prefixed with the class's canonical name so it cannot clash with other keys in
     * the same bundle.
     */
    private static final String EVENT_ID = EventInfoDialog.class.getCanonicalName() + ".event_id";
    /**
     * Only one countdown is live at a time; setTimer cancels the previous one and onDestroyView
     * cancels the last.
     */
    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_lobby_dialog, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        button = (Button)view.findViewById(R.id.button);
        header = (TextView) view.findViewById(R.id.header);
        subHeader = (TextView) view.findViewById(R.id.subHeader);
        timerText = (TextView) view.findViewById(R.id.timer);
        body = (TextView)view.findViewById(R.id.bodyText);

        // The event is looked up again on every view creation rather than passed in, so it
        // reflects SpecialEventManager's current list; the null check below handles an id with no
        // match.
        final Event event = FP.find(new Predicate<Event>() {
            @Override
            public boolean apply(Event event) {
                return event.getId() == getArguments().getInt(EVENT_ID);
            }
        }, SpecialEventManager.getInstance().getEvents());

        if(event != null) {
            setEvent(event);
        } else {
            dismiss();
        }
    }

    private void setEvent(final Event event) {
        header.setText(event.getTitle());
        subHeader.setText(event.getSubTitle());
        // Started before the body and button are set; the first tick updates timerText as soon as
        // the timer starts.
        setTimer(event.getEndTime());
        body.setText(event.getDetailPageDescription());
        button.setText(event.getDetailPageButtonText());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the deep link is dispatched through the host
                // activity.
                dismiss();
                DeepLink.execute(getActivity(), event.getDetailPageButtonDeepLinkUrl());
            }
        });
        // Without a link the button is hidden, so its click listener is never reachable.
        if(event.getDetailPageButtonDeepLinkUrl() == null || event.getDetailPageButtonDeepLinkUrl().isEmpty()){
            button.setVisibility(View.GONE);
        }

    }
    
    /**
     * Counts down from now to endTime in one-second ticks. For an end time 90 s away, the first
     * tick shows 90 s. A past end time gives a non-positive duration, which CountDownTimer treats
     * as already finished, so the expired text appears at once.
     */
    private void setTimer(Date endTime) {
        if(timer != null) {
            timer.cancel();
        }
        if(endTime != null) {
            timer = new CountDownTimer(endTime.getTime() - System.currentTimeMillis(), 1000L) {
                @Override
                public void onTick(long l) {
                    // Integer division drops the partial second: 59 999 ms left shows as 59 s.
                    timerText.setText(Res.phrase(R.string.ends_in_x).put("time", Utils.formatElapsedTime(l / 1000)).format());
                }
                @Override
                public void onFinish() {
                    timerText.setText(R.string.fragment_dms_expiry_expired);
                }
            };
            timer.start();
        } else {
            timerText.setText("");
        }

    }
    private Button button;
    private TextView header;
    private TextView subHeader;
    private TextView timerText;
    private TextView body;


    /**
     * Reuses any existing arguments bundle so other arguments survive, and returns this for
     * chaining; call it before the dialog is shown.
     */
    public EventInfoDialog withEventId(int eventId) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putInt(EVENT_ID, eventId);
        setArguments(args);
        return this;
    }

    @Override
    public void onDestroyView() {
        // Stops ticks that would otherwise keep writing into timerText after its view is gone.
        if(timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }
}
