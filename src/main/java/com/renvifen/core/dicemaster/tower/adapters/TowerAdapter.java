/*
 * Shows one tower's challenges grouped under tier headers. getList flattens each tier's master
 * challenges into ChallengeTuples. The group comparator maps each tuple back to its tier, which
 * becomes the header. Tiers, and challenges within a tier, come out in reverse of the tower's own
 * order. The current tower and status sit in towerTuple: setStatus replaces it, and
 * notifyDataSetChanged rebuilds the rows from it in place. No row or header can be selected.
 */
package com.renvifen.core.dicemaster.tower.adapters;

import android.content.Context;

import com.cydero.adapper.adapters.GroupableAdapter;
import com.cydero.adapper.impls.GroupComparatorImpl;
import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.interfaces.GroupComparator;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.dicemaster.api.models.MasterChallenge;
import com.renvifen.core.dicemaster.api.models.Tier;
import com.renvifen.core.dicemaster.api.models.TowerStatus;
import com.renvifen.core.dicemaster.tower.views.ChallengeView;
import com.renvifen.core.dicemaster.tower.views.TierHeaderView;
import com.renvifen.core.dicemaster.util.ChallengeTuple;
import com.renvifen.core.dicemaster.util.TowerTuple;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TowerAdapter extends GroupableAdapter<ChallengeTuple, ChallengeView, Tier, TierHeaderView> {

    private TowerTuple towerTuple;
    /**
     * This is the same list object passed to the base constructor, so notifyDataSetChanged can
     * clear and refill it.
     */
    private List<ChallengeTuple> list;
    /**
     * Only the private constructor sets this, and the public one passes false. The flag is copied
     * into every ChallengeTuple built by getList.
     */
    private boolean forEogo = false;

    /**
     * Every challenge row uses a single layout whatever the tuple holds.
     */
    private static final ModelDrivenViewProvider<? super ChallengeTuple, ? extends ChallengeView> provider = new ModelDrivenPopulatableProvider<ChallengeTuple, ChallengeView>()
    {
        @Override
        protected List<Integer> defineLayouts()
        {
            return Collections.singletonList(R.layout.view_list_row_dms_challenge);
        }

        @Override
        public int getLayout(ChallengeTuple challengeTuple)
        {
            return R.layout.view_list_row_dms_challenge;
        }
    };

    /**
     * Tier headers likewise use one fixed layout.
     */
    private static final ModelDrivenViewProvider<Tier, TierHeaderView> categoryProvider = new ModelDrivenPopulatableProvider<Tier, TierHeaderView>()
    {
        @Override
        protected List<Integer> defineLayouts()
        {
            return Collections.singletonList(R.layout.view_list_row_dms_tier);
        }

        @Override
        public int getLayout(Tier tierTuple)
        {
            return R.layout.view_list_row_dms_tier;
        }
    };

    /**
     * The constructor is private so the rows always come from getList for the given tower.
     */
    private TowerAdapter(Context context, TowerTuple tower, List<ChallengeTuple> list, boolean isEogo)
    {
        super(context, list, provider, getGroupComparator(tower), categoryProvider);
        this.towerTuple = tower;
        this.list = list;
        this.forEogo = isEogo;
    }

    public TowerAdapter(Context context, TowerTuple tower)
    {
        this(context, tower, getList(tower, false), false);
    }

    /**
     * The comparator keeps the tower given at construction. setStatus keeps the same towerDto, so
     * tier lookups here match later rebuilds.
     */
    private static GroupComparator<ChallengeTuple, Tier> getGroupComparator(final TowerTuple towerTuple)
    {
        return new GroupComparatorImpl<ChallengeTuple, Tier>()
        {
            @Override
            public Tier getGroup(ChallengeTuple challengeTuple)
            {
                // This returns null when no tier of the captured tower lists the challenge.
                Tier rtrn = null;

                for (Tier tier : towerTuple.towerDto.getTiers())
                {
                    // The first tier containing the challenge wins, and the break stops the
                    // search.
                    if(tier.getMasterChallenges().contains(challengeTuple.challenge))
                    {
                        // The header tier gets the skin of the tuple's own tower.
                        rtrn = Tier.withTowerSkin(tier, challengeTuple.towerDto.getSkin());
                        break;
                    }
                }

                return rtrn;
            }

            @Override
            protected int groupCompare(Tier tier, Tier tier2)
            {
                // The index difference is negated: tiers at indexes 0 and 2 give -(0-2)=2, so the
                // later tier sorts first.
                return -(towerTuple.towerDto.getTiers().indexOf(tier) - towerTuple.towerDto.getTiers().indexOf(tier2));
            }

            @Override
            protected int itemCompare(ChallengeTuple o1, ChallengeTuple o2)
            {
                Tier tier =  getGroup(o1);
                // Both challenges are looked up in o1's tier. Positions 1 and 4 give -(1-4)=3,
                // putting the later challenge first.
                return -(tier.getIndex(o1.challenge) - tier.getIndex(o2.challenge));
            }
        };
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Returning false here, and false for every position below, makes no row or header
        // selectable.
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }

    public void setStatus(TowerStatus status)
    {
        // Only the status changes. Tuples already in the list keep the old status until
        // notifyDataSetChanged rebuilds them.
        towerTuple = new TowerTuple(towerTuple.towerDto, status);
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The rows are rebuilt from the current towerTuple and forEogo before the base adapter is
        // told, so a new status reaches every row.
        list.clear();
        list.addAll(getList(towerTuple, forEogo));
        super.notifyDataSetChanged();
    }

    private static List<ChallengeTuple> getList(final TowerTuple towerTuple, final boolean forEogo)
    {
        final ArrayList<ChallengeTuple> rtrn = new ArrayList<>();

        // Rows follow tier order, then challenge order within each tier, before the comparator
        // re-sorts them.
        for (final Tier tier : towerTuple.towerDto.getTiers())
        {
            List<ChallengeTuple> evaluate = FP.map(new Function<MasterChallenge, ChallengeTuple>()
            {
                @Override
                public ChallengeTuple evaluate(MasterChallenge masterChallenge)
                {
                    // Each tuple carries the tower, the status at build time, its tier, the
                    // challenge and the forEogo flag.
                    return new ChallengeTuple(towerTuple.towerDto, towerTuple.status, tier, masterChallenge, forEogo);
                }
            },tier.getMasterChallenges());

            rtrn.addAll(evaluate);
        }

        return rtrn;
    }
}
