/*
 * Hosts the invite screen as two pages in a ViewPager with a title indicator: the Facebook
 * contacts tab and the start-game tab. onCreate builds the page fragments and their titles in
 * matching order. onCreateView attaches them through a pager adapter backed by the child fragment
 * manager. onBundle picks the visible page from the incoming bundle. onBundle uses mViewPager and
 * mFragments, so it depends on both lifecycle methods having run first.
 */
package com.renvifen.core.invite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.cydero.fontain.utils.FontViewUtils;
import com.viewpagerindicator.TitlePageIndicator;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.widgets.Tabbed;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class InviteTabbedFragment extends BaseFragment implements Tabbed {
    private static final String TAG = InviteTabbedFragment.class.getCanonicalName();

    /**
     * Page fragments and titles are parallel lists: index 0 is the Facebook tab and index 1 is the
     * start-game tab.
     */
    List<Fragment> mFragments;
    List<String> mTitles;
    ViewPager mViewPager;

    @Override
    protected void onBundle(Bundle bundle, boolean fromLaunch, String action) {
        // A missing invite.type counts as 2. Types 1 and 2 open page 0, type 3 opens page 1, and
        // any other value leaves the current page unchanged.
        switch(bundle.getInt("invite.type", 2)) {
            case 2:
                mViewPager.setCurrentItem(0);
                Enums.FbConnectContext fb_context = (Enums.FbConnectContext) bundle.getSerializable("fb_context");
                if(fb_context != null) {
                    Bundle args = new Bundle();
                    args.putSerializable("fb_context", fb_context);
                    // fb_context is forwarded only for type 2 and only when present, as the
                    // Facebook tab's arguments, where that tab's onBundle reads the same key.
                    mFragments.get(0).setArguments(args);
                }
                break;
            case 3:
                mViewPager.setCurrentItem(1);
                break;
            case 1:
                mViewPager.setCurrentItem(0);
                break;
            default: break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragments = new ArrayList<Fragment>();
        mFragments.add(new FacebookTabFragment());
        mFragments.add(new StartGameTabFragment());

        mTitles = new ArrayList<>();
        mTitles.add(Res.capsString(R.string.fragment_invite_tab_facebook, FontViewUtils.CAPS_WORDS));
        mTitles.add(Res.capsString(R.string.start_game, FontViewUtils.CAPS_WORDS));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_invite_tabbed, container, false);
        mViewPager = (ViewPager) root.findViewById(R.id.pager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        IncentivizedMultiInviteTabbedFragmentPagerAdapter adapter = new IncentivizedMultiInviteTabbedFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        TitlePageIndicator titleIndicator = (TitlePageIndicator)root.findViewById(R.id.titles);
        titleIndicator.setViewPager(mViewPager);
        titleIndicator.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.NORMAL, Width.NORMAL, Slope.NORMAL).getTypeFace());
        return root;
    }

    /**
     * Serves pages from mFragments and titles from mTitles by position, so the two lists must keep
     * the same length and order.
     */
    public class IncentivizedMultiInviteTabbedFragmentPagerAdapter extends FragmentPagerAdapter {
        public IncentivizedMultiInviteTabbedFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }
}
