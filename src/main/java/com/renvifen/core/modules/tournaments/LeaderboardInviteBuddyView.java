/*
 * A leaderboard row showing one buddy's display name and medium avatar next to an invite button.
 * onFinishInflate caches the child views, and setModel then binds an entry and wires the button. A
 * click reports the buddy's user id to the listener given through setInviteBuddyListener. It also
 * marks both the row and the entry as invited, so the button stays disabled when the entry is
 * bound again.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.R;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.widgets.ComplexShiftingButtonLayout;

public class LeaderboardInviteBuddyView extends LinearLayout {

    private TextView name;
    private ComplexShiftingButtonLayout inviteButton;
    private ImageView profilePicture;
    private LeaderboardsFragment.InviteBuddyListener inviteBuddyListener;

    public LeaderboardInviteBuddyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The child lookups happen here, so setModel must only be called after inflation finishes;
        // before that the fields are still null.
        super.onFinishInflate();
        name = (TextView) findViewById(R.id.name);
        inviteButton = (ComplexShiftingButtonLayout) findViewById(R.id.inviteButton);
        profilePicture = (ImageView) findViewById(R.id.profilePicture);
    }

    public void setModel(final LeaderboardEntry buddy) {
        name.setText(buddy.getPlayer().getDisplayName());
        Avatars.setAvatar(profilePicture, buddy.getPlayer().getPictureUrlMedium());
        setInvited(buddy.isInvited());
        inviteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so one set after setModel still
                // gets the invite. With no listener set, the row is still marked invited.
                if (inviteBuddyListener != null) {
                    inviteBuddyListener.invite(buddy.getUserId());
                }
                setInvited(true);
                // Writing the flag back to the entry lets setModel restore the disabled state when
                // a reused row binds this entry again.
                buddy.setInvited(true);
            }
        });
    }

    public void setInviteBuddyListener(LeaderboardsFragment.InviteBuddyListener inviteBuddyListener) {
        this.inviteBuddyListener = inviteBuddyListener;
    }

    /**
     * An invited button is disabled and its background drawn at alpha 60 out of 255. Otherwise it
     * is enabled at full opacity.
     */
    private void setInvited(boolean selected) {
        inviteButton.setEnabled(!selected);
        if (selected) {
            inviteButton.getBackground().setAlpha(60);
        } else {
            inviteButton.getBackground().setAlpha(255);
        }
    }

}
