/*
 * Fragment that only inflates the placeholder layout and keeps a reference to its closed drawer
 * handle view.
 */
package com.renvifen.core.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.shared.BaseFragment;
import com.renvifen.dice.free.R;

public class PlaceHolderFragment extends BaseFragment {

    View drawerHandle;

    /**
     * Inflates view, finds and stores relevant objects
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A null root leaves attaching the view to the fragment host, and the root's layout
        // parameters are not applied against container.
        View ret = inflater.inflate(R.layout.fragment_placeholder, null, false);

        drawerHandle = ret.findViewById(R.id.closedDrawerHandle);

        return ret;
    }
}
