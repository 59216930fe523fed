/*
 * Serializable record of a reward the player has not yet claimed, with its prizes, memo, title and
 * type. getItemType falls back to Unknown when no type is set, and getGameId reads a game id out
 * of the metadata JSON.
 */
package com.renvifen.core.lobby.models;

import com.google.gson.JsonElement;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renvifen.core.inventory.models.Prize;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

public class UnclaimedReward implements Serializable {
    public enum RewardType {
        Unknown,
        RegularTournament,
        PremiumTournament,
        CustomerService,
        SpecialEvent,
        SitAndGo,
        CommunityEvent,
        RankedPlay,
        DoOver,
        TournamentSeason,
        EndGameReward
    }

    private String rewardId;
    private String memo;
    private List<Prize> rewards;
    private RewardType itemType;
    private JsonElement metadata;
    private String title;

    public String getRewardId() {
        return rewardId;
    }

    public String getTitle() {
        return title;
    }

    public String getMemo() {
        return memo;
    }

    public List<Prize> getRewards() {
        return rewards;
    }

    public RewardType getItemType() {
        return itemType != null ? itemType : RewardType.Unknown;
    }

    /**
     * @return The gameId string or null if there's no gameId
     */
    public String getGameId() {
        String value = null;
        if (metadata != null && metadata.isJsonPrimitive()) {
            try {
                // The metadata must be a JSON primitive whose string is itself a JSON object; for
                // example, the string {"gameId":"g1"} gives "g1". Unparsable text or a missing
                // gameId key throws JSONException, which is printed and leaves value null.
                value = JSONObjectInstrumentation.init(metadata.getAsString()).getString("gameId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
