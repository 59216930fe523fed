/*
 * Supplies the row view for each achievement in the list, always from the single achievements_item
 * layout, and sets the update listener given at construction on each row.
 */
package com.renvifen.core.achievements;

import android.view.ViewGroup;

import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.dice.free.R;

import java.util.Collections;
import java.util.List;

public class AchievementListViewProvider extends ModelDrivenPopulatableProvider<AchievementWithProgressDto, AchievementsItemView> {
    /**
     * The same listener object is set on every row this provider prepares.
     */
    AchievementsItemView.OnItemUpdateListener onItemUpdateListener;

    public AchievementListViewProvider(AchievementsItemView.OnItemUpdateListener onItemUpdateListener)
    {
        this.onItemUpdateListener = onItemUpdateListener;
    }

    @Override
    protected List<Integer> defineLayouts() {
        return Collections.singletonList(R.layout.achievements_item);
    }

    @Override
    public int getLayout(AchievementWithProgressDto model) {
        return R.layout.achievements_item;
    }

    /**
     * The listener is set after the base recycle step, so a reused row view is bound to this
     * provider's listener whatever it held before.
     */
    @Override
    protected void onPostRecycle(AchievementsItemView view, ViewGroup parent, AchievementWithProgressDto model) {
        super.onPostRecycle(view, parent, model);

        view.setOnItemUpdateListener(this.onItemUpdateListener);
    }
}
