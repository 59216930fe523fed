/*
 * Identifies a spot in a tower as a tier index plus a master challenge index, and orders spots by
 * tier first, then by challenge. computeDelta counts how many challenge steps separate two spots,
 * walking through the tower's tiers when the spots are in different tiers. equals agrees with
 * compareTo.
 */
package com.renvifen.core.dicemaster.api.models;

import android.util.Pair;

import java.io.Serializable;

public class TowerPositionDto implements Serializable, Comparable<TowerPositionDto>
{
    private int tierIndex;
    private int masterChallengeIndex;
    
    public int getTierIndex()
    {
        return tierIndex;
    }
    
    public int getMasterChallengeIndex()
    {
        return masterChallengeIndex;
    }
    
    /**
     * Sets both indices with no range check against any tower.
     */
    public static TowerPositionDto fromValues(int tierIndex, int masterChallengeIndex)
    {
        final TowerPositionDto towerPositionDto = new TowerPositionDto();
        
        towerPositionDto.tierIndex = tierIndex;
        towerPositionDto.masterChallengeIndex = masterChallengeIndex;

        return towerPositionDto;
    }
    
    /**
     * Returns the tier difference and the signed number of challenge steps from the other position
     * to this one, positive when this one is in a higher tier.
     */
    public Pair<Integer, Integer> computeDelta(TowerDto tower, TowerPositionDto towerPositionDto)
    {
        
        final int tierDelta = getTierIndex() - towerPositionDto.getTierIndex();
        
        if(tierDelta == 0)
        {
            final int challengeDelta = getMasterChallengeIndex() - towerPositionDto.getMasterChallengeIndex();
            return new Pair<Integer, Integer>(tierDelta, challengeDelta);
        }
        else
        {
            // The tiers differ here, so exactly one position is higher, and the walk starts from
            // it.
            final TowerPositionDto farTowerPosition = getTierIndex() > towerPositionDto.getTierIndex() ? this : towerPositionDto;
            final TowerPositionDto nearTowerPosition = getTierIndex() < towerPositionDto.getTierIndex() ? this : towerPositionDto;
            int towerDirectionalDelta = 0;
            
            
            int tierWalkingIndex = farTowerPosition.getTierIndex();
            int challengeWalkingIndex = farTowerPosition.getMasterChallengeIndex();
            int endTierIndex = nearTowerPosition.getTierIndex();
            int endChallengeIndex = nearTowerPosition.getMasterChallengeIndex();
        
            // Step down from the higher position one challenge at a time, crossing into lower tiers as needed
            while(tierWalkingIndex != endTierIndex || challengeWalkingIndex != endChallengeIndex)
            {
                towerDirectionalDelta++;
                
                // Stepping below challenge 0 lands on the last challenge of the tier beneath, so
                // the tower must hold every tier passed through. Example with three challenges per
                // tier: going from (2,0) to (1,1) visits (1,2) and then (1,1), giving 2.
                if(challengeWalkingIndex == 0)
                {
                    tierWalkingIndex--;
                    challengeWalkingIndex = tower.getTier(tierWalkingIndex).getMasterChallenges().size() - 1;
                }
                else
                {
                    challengeWalkingIndex--;
                }
                
            }

            towerDirectionalDelta *= tierDelta > 0 ? 1 : -1;
            return new Pair<Integer, Integer>(tierDelta, towerDirectionalDelta);
        }
    }
    
    @Override
    public int compareTo(TowerPositionDto another)
    {
        // Plain subtraction of indices, so callers should rely only on the sign.
        int result = getTierIndex() - another.getTierIndex();
        
        if(result == 0)
        {
            result = getMasterChallengeIndex() - another.getMasterChallengeIndex();
        }
        
        return result;
    }
    
    @Override
    public boolean equals(Object other)
    {
        return other != null && other instanceof TowerPositionDto ? compareTo((TowerPositionDto)other) == 0 : super.equals(other);
    }
}
