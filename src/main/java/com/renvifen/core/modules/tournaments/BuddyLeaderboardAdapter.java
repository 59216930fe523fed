/*
 * Lists a tournament's buddy leaderboard: a header row, the players already playing, a second
 * header, then the buddies who can still be invited. update fetches all four lists in one call and
 * replaces them. getItemViewType maps each row position onto those sections, so getView can pick a
 * layout and an index. Header texts come from messages, and invite rows forward taps through the
 * listener given to setInviteBuddyListener.
 */
package com.renvifen.core.modules.tournaments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvifen.core.R;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardsGetResponse;

import java.util.ArrayList;
import java.util.List;

public class BuddyLeaderboardAdapter extends LeaderboardBaseAdapter {
    protected static final int TYPE_INVITE_MORE_HEADER = 2;
    protected static final int TYPE_INVITE_BUDDY = 3;
    protected static final int TYPE_PLAYING_HEADER = 4;

    private LeaderboardsFragment.InviteBuddyListener inviteBuddyListener;
    private List<LeaderboardEntry> friends = new ArrayList<LeaderboardEntry>();
    private List<String> messages = new ArrayList<String>();

    public BuddyLeaderboardAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public int getCount() {
        // Each non-empty list adds one header row, and with both lists empty a single row remains
        // for the no-entries placeholder. Example: 3 entries and 2 friends give 3 + 2 + 2 = 7
        // rows.
        int adjustedNumberOfFriends = friends.size() + entries.size();

        if (friends.size() > 0) {
            adjustedNumberOfFriends++;
        }

        if (entries.size() > 0) {
            adjustedNumberOfFriends++;
        }

        if (adjustedNumberOfFriends == 0) {
            adjustedNumberOfFriends = 1;
        }

        return adjustedNumberOfFriends;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getViewTypeCount() {
        // Types 0 to 4 are used, so the count must be five for view recycling to accept
        // TYPE_PLAYING_HEADER.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        int result = 0;
        int currentFriendCount = friends.size();
        // h1 and h2 are 1 when the entries or friends section, and so its header, exists. With 3
        // entries and 2 friends, row 0 is the playing header, rows 1 to 3 are entries, row 4 is
        // the invite header and rows 5 and 6 are buddies. With no entries, row 0 is the invite
        // header. With both lists empty the result stays 0, TYPE_NO_ENTRIES.
        if (currentFriendCount + entries.size() != 0) {
            int h1 = entries.isEmpty() ? 0 : 1;
            int h2 = friends.isEmpty() ? 0 : 1;

            if (position == 0 && h1 == 1) {
                result = TYPE_PLAYING_HEADER;
            } else if (position < (entries.size() + h1)) {
                result = TYPE_ENTRY;
            } else if (position == (entries.size() + h1) && h2 == 1) {
                result = TYPE_INVITE_MORE_HEADER;
            } else if (position >= (entries.size() + h1 + h2) && h2 == 1) {
                result = TYPE_INVITE_BUDDY;
            }
        }

        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        
        int offset = (friends.isEmpty() ? 0 : 1) + (entries.isEmpty() ? 0 : 1);
        switch (getItemViewType(position)) {
            case TYPE_ENTRY:
                // Skip the playing header row
                result = super.getView(position - 1, convertView, parent);
                break;
            case TYPE_INVITE_MORE_HEADER:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.tournaments_leaderboard_invite_prompt_bottom, null);
                }
                // Header text is set only when messages has that element; otherwise the view keeps
                // the text it already has.
                if (messages.size() > 1) {
                    String text = messages.get(1);
                    ((TextView) convertView).setText(text);
                }
                result = convertView;
                break;
            case TYPE_INVITE_BUDDY:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.tournaments_leaderboard_invite_buddy, null);
                }

                LeaderboardInviteBuddyView eView = (LeaderboardInviteBuddyView) convertView;
                // Subtracting the entries and both header rows gives the buddy index: in the
                // 3-and-2 example, row 5 maps to friends.get(0).
                eView.setModel(friends.get(position - (entries.size() + offset)));
                eView.setInviteBuddyListener(this.inviteBuddyListener);

                result = convertView;
                break;
            case TYPE_PLAYING_HEADER:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.tournaments_leaderboard_invite_prompt, null);
                }
                if (messages.size() > 0) {
                    String text = messages.get(0);
                    ((TextView) convertView).setText(text);
                }
                result = convertView;
                break;
            // Reached only for TYPE_NO_ENTRIES, where the base class draws the placeholder row.
            default:
                result = super.getView(position, convertView, parent);
        }
        return result;
    }

    @Override
    public void update() {
        isLoading = true;
        controller.getTournamentLeaderboardBuddies(tournament, new TournamentController.LeaderboardsListener() {
            @Override
            public void onReceive(LeaderboardsGetResponse leaderboard) {
                // All four lists are replaced before notifyDataSetChanged, so row counts and types
                // come from a single response.
                entries = leaderboard.getLeaderboard();
                standings = leaderboard.getStandings();
                friends = leaderboard.getInviteList();
                messages = leaderboard.getMessages();
                notifyDataSetChanged();
                isLoading = false;
            }
        });
    }

    public void setInviteBuddyListener(LeaderboardsFragment.InviteBuddyListener inviteBuddyListener) {
        this.inviteBuddyListener = inviteBuddyListener;
    }
}
