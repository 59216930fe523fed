/*
 * Three-page first-run dialog for one community event. withEventKey stores the event key in the
 * arguments, and onCreate uses that key to look up the event and its content. When the three info
 * pages build their views, they read both back through getContent and getFtueStrings. Each page's
 * done button opens either the event screen or the event lobby, then closes the dialog.
 */
package com.renvifen.core.community.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvifen.core.Intents;
import com.renvifen.core.community.CommunityEventManager;
import com.renvifen.core.community.content.CommunityEventContent;
import com.renvifen.core.community.models.CommunityEvent;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.core.widgets.ViewPagerDialogFragment;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class CommunityEventFtueFragment extends ViewPagerDialogFragment {
    private static final String EVENT_KEY = CommunityEventFtueFragment.class.getName() + ".key";
    public static final String TAG = CommunityEventFtueFragment.class.getName() + ".tag";
    CommunityEventContent content;
    CommunityEvent.FtueStrings ftueStrings;
    private String key;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This requires the arguments bundle that withEventKey sets before the dialog is shown.
        key = getArguments().getString(EVENT_KEY);
        content = CommunityEventManager.getInstance().getContent(key);
        CommunityEvent event = CommunityEventManager.getInstance().getEvent(key);
        // When either lookup fails, the dialog closes and ftueStrings stays null, which the pages
        // check before filling themselves in.
        if(content == null || event == null) {
            dismiss();
        } else {
            ftueStrings = event.getFtueStrings();
        }
    }

    @Override
    protected List<Fragment> createFragments(ViewPagerDialogFragment targetFragment) {
        List<Fragment> fragments = new ArrayList<Fragment>();
        // Page order here matches the ordinals the pages set (0, 1 and 2 of 3). Each page is
        // handed this dialog, which it later casts back to read the content and strings.
        fragments.add(new CommunityEventInfoFragment1().withTargetFragment(targetFragment));
        fragments.add(new CommunityEventInfoFragment2().withTargetFragment(targetFragment));
        fragments.add(new CommunityEventInfoFragment3().withTargetFragment(targetFragment));
        return fragments;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The casts rely on every page being an InfoFragment, as all three built in
        // createFragments are.
        for (Fragment fragment : getFragments()) {
            ((InfoFragment) fragment).setDoneButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a key, the dialog's own arguments are reused as extras with the key
                    // added under CommunityEventFragment.KEY. For key "abc", the extras carry it
                    // under both EVENT_KEY and KEY.
                    if(key != null) {
                        Intents.Builder newGame = new Intents.Builder("communityEvent.VIEW");
                        Bundle arguments = getArguments();
                        if(arguments == null){
                            arguments = new Bundle();
                        }
                        arguments.putString(CommunityEventFragment.KEY, key);
                        startActivity(newGame.toIntent().putExtras(arguments));
                    }
                    else {
                        Intents.Builder newGame = new Intents.Builder("eventLobby.VIEW");
                        startActivity(newGame.toIntent());
                    }
                    // The dialog closes after either launch.
                    dismiss();
                }
            });
            ((InfoFragment) fragment).setDoneButtonText(R.string.fragment_ngm_tutorial_done_button);
        }
    }

    public CommunityEventContent getContent() {
        return content;
    }

    /**
     * Call this before showing the dialog. It keeps any existing arguments, adds the key, and
     * returns this for chaining.
     */
    public CommunityEventFtueFragment withEventKey(String key) {
        Bundle arguments = getArguments();
        if(arguments == null) {
            arguments = new Bundle();
        }
        arguments.putString(EVENT_KEY, key);
        setArguments(arguments);
        return this;
    }

    public CommunityEvent.FtueStrings getFtueStrings() {
        return ftueStrings;
    }
}
