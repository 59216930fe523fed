/*
 * Abstract fragment that shows two child fragments in a ViewPager, with two buttons that switch
 * pages and mark the current one as selected. Subclasses supply the pair of fragments and the pair
 * of button titles; first goes to the left button and page 0, second to the right button and page
 * 1. Views are bound in onCreateView, and onRootCreated then wires the adapter and page listener
 * and opens page 0.
 */
package com.renvifen.core.widgets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvifen.core.shared.BaseFragment;
import com.renvifen.dice.free.R;

import java.util.ArrayList;

public abstract class FragmentPair extends BaseFragment {

    private ViewPager mViewPager;
    private Button showLeft;
    private Button showRight;
    private ArrayList<BaseFragment> mFragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pair, container, false);
        showLeft = (Button) root.findViewById(R.id.btn_left);
        showRight = (Button) root.findViewById(R.id.btn_right);

        showLeft.setOnClickListener(getClickListener(0));
        showRight.setOnClickListener(getClickListener(1));

        mViewPager = (ViewPager) root.findViewById(R.id.fragment_root);

        return root;
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);
        // Needs the buttons and pager bound in onCreateView; a new list and adapter are built on
        // each call.
        mFragments = new ArrayList<BaseFragment>();
        Pair<BaseFragment, BaseFragment> fragments = getFragments();
        Pair<String, String> titles = getTitles();
        mFragments.add(fragments.first);
        mFragments.add(fragments.second);
        showLeft.setText(titles.first);
        showRight.setText(titles.second);

        // Uses the child fragment manager, so both pages are nested in this fragment; getItem
        // hands back the same instances held in mFragments.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });

        // Keeps the button states in step when the user swipes instead of tapping.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtonStates();
            }
        });

        // Jumps to the first page without animation and selects the left button.
        showFragment(0);
    }

    protected abstract Pair<BaseFragment, BaseFragment> getFragments();

    protected abstract Pair<String, String> getTitles();

    private void showFragment(int index) {
        mViewPager.setCurrentItem(index, false);
        updateButtonStates();
    }

    /**
     * Button selection follows the pager's current item. It is updated through showFragment and
     * when the pager's page changes.
     */
    private void updateButtonStates() {
        showLeft.setSelected(mViewPager.getCurrentItem() == 0);
        showRight.setSelected(mViewPager.getCurrentItem() == 1);
    }

    /**
     * Index 0 is the left page and 1 the right, matching the order the fragments were added.
     */
    private View.OnClickListener getClickListener(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(index);
            }
        };
    }
}
