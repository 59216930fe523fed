/*
 * Hosts a ViewPager of child fragments inside a full dialog and pages through them one step at a
 * time. onCreate asks the subclass for its pages once and keeps them in a list. onCreateView
 * inflates the layout and attaches an adapter that reads that list. So onCreate must run before
 * the view exists, and onPrevious and onNext need the view already created.
 */
package com.renvifen.core.widgets;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewPagerDialogFragment extends DialogFragment implements Tabbed {

    /**
     * Filled once in onCreate. The adapter reads it directly, so it serves the same list
     * getFragments returns.
     */
    private List<Fragment> mFragments;

    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
        mFragments = new ArrayList<Fragment>();
        // The dialog is passed in so the created pages can refer back to it, for example to call
        // onNext.
        mFragments.addAll(createFragments(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutResId(), null);
        // Uses the child fragment manager so the pages are nested inside this dialog rather than
        // the hosting activity.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return mFragments.get(i);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        // The layout returned by getLayoutResId must contain a ViewPager with the id from
        // getViewPagerResId, or this cast or the next call fails.
        mViewPager = (ViewPager) root.findViewById(getViewPagerResId());
        mViewPager.setAdapter(pagerAdapter);
        return root;
    }

    public void onPrevious() {
        // On the first page this asks for index -1, which ViewPager clamps to 0; the same clamping
        // stops onNext at the last page.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
    }

    public void onNext() {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
    }

    protected List<Fragment> getFragments() {
        return mFragments;
    }

    protected int getLayoutResId() {
        return R.layout.fragment_view_pager_tabbed;
    }

    protected int getViewPagerResId() {
        return R.id.pager;
    }

    protected abstract List<Fragment> createFragments(ViewPagerDialogFragment dialog);
}
