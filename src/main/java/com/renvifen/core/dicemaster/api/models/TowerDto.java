/*
 * Holds one tower event as deserialized data: its tiers of master challenges, its active window,
 * an optional weekly recurrence, its skin and two sources of prizes. Whether a tier is unlocked is
 * decided from the caller's highest defeated TowerPositionDto and the size of each tier's master
 * challenge list. Prize lookup prefers the timed chest rewards: it picks the still-valid one that
 * expires soonest, then the streak step that best fits the caller's streak. It falls back to the
 * first flat tower reward only when no timed rewards exist at all.
 */
package com.renvifen.core.dicemaster.api.models;

import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TowerDto implements Serializable
{
    private String id;
    private String name;
    /**
     * List order matters: a tier's position here is the tier index that TowerPositionDto and the
     * unlock check refer to.
     */
    private List<Tier> tiers;
    
    private Date startDate;
    private Date endDate;
    private RecurringSetting recurringSetting;
    
    private TowerSkin skin;
    private List<TowerReward> towerRewards;
    
    /**
     * May be absent in the data; read it through getDynamicChestRewards, which substitutes an
     * empty list and sorts the stored one.
     */
    private List<TimedChestReward> dynamicChestRewards;
    
    public String getId()
    {
        return id;
    }
    
    public String getName()
    {
        return name;
    }
    
    public List<Tier> getTiers()
    {
        return tiers;
    }
    
    /**
     * No range check is done here, so an index outside the list throws IndexOutOfBoundsException.
     */
    public Tier getTier(int tierIndex)
    {
        return tiers.get(tierIndex);
    }
    
    /**
     * Gives -1 when the tier is not in the list; matching relies on Tier's equals.
     */
    public int getIndex(Tier tier)
    {
        return tiers.indexOf(tier);
    }
    
    /**
     * The first tier is always unlocked; a later one once the last master of the tier beneath it has
     * been defeated.
     */
    public boolean hasUnlockedTier(Tier tier, TowerPositionDto highestDefeated)
    {
        final int index = getIndex(tier);
        if (index <= 0)
        {
            return index == 0;
        }
        if (highestDefeated == null)
        {
            return false;
        }
        // Example: for tier index 2, below is 1; if tier 1 holds 4 masters, the tier is unlocked
        // when the highest defeated position is in tier 2 or above, or is in tier 1 at master
        // index 3.
        final int below = index - 1;
        return highestDefeated.getTierIndex() > below
                || (highestDefeated.getTierIndex() == below
                    && highestDefeated.getMasterChallengeIndex() >= getTier(below).getMasterChallenges().size() - 1);
    }

    public Date getStartDate()
    {
        return startDate;
    }
    
    public Date getEndDate()
    {
        return endDate;
    }
    
    public boolean isRecurring()
    {
        return recurringSetting != null;
    }
    
    /**
     * Call only when isRecurring is true, since recurringSetting is read without a null check.
     * Visibility needs a non-empty weekday list, a non-negative start time, today's full US
     * English day name in that list, and the current epoch milliseconds between startTime and
     * endTime inclusive.
     */
    public boolean isRecurringVisible()
    {
        boolean visible = false;
        
        if(recurringSetting.getWeekdayIndices().isEmpty() == false && recurringSetting.getStartTime() >= 0)
        {
            final Calendar timeNow = Calendar.getInstance();
            final long currentTimeInMillis = timeNow.getTimeInMillis();
            final String dayOfWeek = timeNow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
            if(recurringSetting.getWeekdayIndices().contains(dayOfWeek) && currentTimeInMillis >= recurringSetting.getStartTime() && currentTimeInMillis <= recurringSetting.getEndTime())
            {
                visible = true;
            }
        }
        
        return visible;
    }
    
    public TowerSkin getSkin()
    {
        return skin;
    }
    
    public List<TowerReward> getTowerRewards()
    {
        return towerRewards;
    }
    
    /**
     * Sorts the stored list in place on every call, soonest expiry first by
     * timedChestRewardComparator. When nothing is stored, a fresh empty list is returned and
     * anything added to it is not kept.
     */
    public List<TimedChestReward> getDynamicChestRewards()
    {
        
        if (dynamicChestRewards != null)
        {
            Collections.sort(dynamicChestRewards, timedChestRewardComparator);
        }
        return (dynamicChestRewards != null) ? dynamicChestRewards : new ArrayList<TimedChestReward>();
    }
    
    public List<Prize> getStreakRewards(int streak)
    {
        List<Prize> currentStreakRewards = null;

        // Flat rewards apply only when there are no timed rewards at all; if timed rewards exist
        // but none is current, the result is null.
        if (getDynamicChestRewards().isEmpty())
        {
            if (getTowerRewards() != null && !getTowerRewards().isEmpty())
            {
                currentStreakRewards = getTowerRewards().get(0).getRewards();
            }
        }
        else
        {
            TimedChestReward currTimedReward = null;
            // Keeps the still-valid reward with the earliest expiry; entries without an expiry
            // date are skipped.
            for (TimedChestReward reward : getDynamicChestRewards())
            {
                if (reward != null && reward.getValidUntil() != null)
                {
                    Date now = new Date();
                    if (reward.getValidUntil().after(now))
                    {
                        if (currTimedReward == null || currTimedReward.getValidUntil() == null
                                || reward.getValidUntil().before(currTimedReward.getValidUntil()))
                        {
                            currTimedReward = reward;
                        }
                    }
                }
            }
            if (currTimedReward != null)
            {
                StreakChestReward currStreakReward = null;
                // Takes the highest streak threshold not above the caller's streak. Example: with
                // thresholds 0, 3 and 5, streak 4 selects 3 and streak 2 selects 0; if every
                // threshold is above the streak, the result stays null.
                for (StreakChestReward streakReward : currTimedReward.getStreakRewards())
                {
                    if (streakReward.getStreakCount() <= streak)
                    {
                        if (currStreakReward == null || streakReward.getStreakCount() > currStreakReward.getStreakCount())
                        {
                            currStreakReward = streakReward;
                        }
                    }
                }
                if (currStreakReward != null)
                {
                    currentStreakRewards = currStreakReward.getRewards();
                }
            }
        }
        return currentStreakRewards;
    }
    
    /**
     * Orders by validUntil, comparing non-null dates chronologically; null dates are handled by
     * Utils.nullableCompare with false as its last argument.
     */
    public static Comparator<TimedChestReward> timedChestRewardComparator = new Comparator<TimedChestReward>()
    {

        @Override
        public int compare(TimedChestReward lhs, TimedChestReward rhs)
        {
            Date lhsDate = lhs.getValidUntil();
            Date rhsDate = rhs.getValidUntil();

            return Utils.nullableCompare(lhsDate, rhsDate, new Comparator<Date>()
            {

                @Override
                public int compare(Date lhs, Date rhs)
                {
                    return lhs.compareTo(rhs);
                }
            }, false);

        }
    };
}
