/*
 * Pairs a tower definition with its status as one deserialized response item.
 */
package com.renvifen.core.dicemaster.api.models;

public class TowerInfoDto
{
    private TowerDto tower;
    private TowerStatus status;

    public TowerDto getTower()
    {
        return tower;
    }
    
    public TowerStatus getStatus()
    {
        return status;
    }
}
