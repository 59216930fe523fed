/*
 * A leaderboard row read through Gson (fields marked @Expose), with ordering and display
 * formatting. Entries sort by rank ascending, and ties fall back to the players' display names
 * through null-tolerant comparisons. equals and hashCode use rank alone. process must run with a
 * DecimalFormat before the formatted getters return anything but null.
 */
package com.renvifen.core.leaderboards.models;

import com.google.gson.annotations.Expose;
import com.cydero.functional.Function;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.util.Utils;

import java.text.DecimalFormat;
import java.util.Comparator;

public class LeaderboardEntry implements Comparable<LeaderboardEntry>
{
    /**
     * Maps an entry to its player's medium picture URL; an entry whose player is null throws
     * NullPointerException here.
     */
    public static final Function<LeaderboardEntry, String> GET_AVATAR_URL_FUNCTION = new Function<LeaderboardEntry, String>()
    {
        @Override
        public String evaluate(final LeaderboardEntry leaderboardEntry)
        {
            return leaderboardEntry.getPlayer().getPictureUrlMedium();
        }
    };

    @Expose
    private long userId;

    @Expose
    private long rank;

    @Expose
    private Long displayRank;

    @Expose
    private long score;

    @Expose
    private boolean invited;

    @Expose
    private User player;

    private String rankFormatted;
    private String scoreFormatted;

    public long getUserId()
    {
        return userId;
    }

    public long getRank()
    {
        return rank;
    }

    public long getScore()
    {
        return score;
    }

    public User getPlayer()
    {
        return player;
    }

    public boolean isInvited()
    {
        return invited;
    }

    public void setInvited(final boolean invited)
    {
        this.invited = invited;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (o instanceof LeaderboardEntry)
        {
            final LeaderboardEntry leaderboardEntry = (LeaderboardEntry) o;
            // Equal whenever ranks match, regardless of player, score or invited flag.
            result = rank == leaderboardEntry.rank;
        }
        return result;
    }

    @Override
    public int compareTo(LeaderboardEntry entry)
    {
        int result;
        if (rank > entry.rank)
        {
            result = 1;
        }
        else if (rank < entry.rank)
        {
            result = -1;
        }
        else
        {
            // Only reached on equal ranks, e.g. two entries at rank 3: players are compared with
            // nulls tolerated, then their display names the same way.
            result = Utils.nullableCompare(player, entry.getPlayer(), new Comparator<User>()
            {
                @Override
                public int compare(final User lhs, final User rhs)
                {
                    return Utils.nullableCompare(lhs.getDisplayName(), rhs.getDisplayName(), false);
                }
            }, false);
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        // Built from rank alone, as equals is. Standard long folding: the high 32 bits are XORed
        // into the low 32 before the cast to int.
        return (int) (rank ^ (rank >>> 32));
    }

    public void process(final DecimalFormat format)
    {
        // With a grouping pattern such as #,### in an English locale, a score of 1234567 becomes
        // 1,234,567.
        rankFormatted = format.format(rank);
        scoreFormatted = format.format(score);
    }

    public String getRankFormatted()
    {
        return rankFormatted;
    }

    public String getScoreFormatted()
    {
        return scoreFormatted;
    }
}
