/*
 * Groups one-off analytics events. Each is a subclass of Event whose constructor passes its own
 * EventType to the superclass, and public fields hold the event's details. PurchasePrompt has only
 * a no-argument constructor, so its caller sets the fields afterwards. PushOpen is also Parcelable
 * so it can travel in an Intent or Bundle, and it writes and reads only pushId.
 */
package com.renvifen.core.util.analytics.events;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;

import java.util.List;

// Miscellaneous/One-off events
public class OtherEvents
{
    public static class Install extends Event
    {
        public Install()
        {
            super(EventType.install);
        }
    }

    /**
     * Keeps the receiving Context and the install Intent as they are, so whatever consumes the
     * event can read the referrer and other extras itself.
     */
    public static class AttributedInstall extends Event
    {
        public Context context;
        public Intent intent;

        public AttributedInstall()
        {
            super(EventType.attributedInstall);
        }

        /**
         * Chains to the no-argument constructor so the EventType is set before the two references
         * are assigned.
         */
        public AttributedInstall(Context context, Intent intent)
        {
            this();
            this.context = context;
            this.intent = intent;
        }
    }

    public static class PushOpen extends Event implements Parcelable
    {
        public String pushId;

        public PushOpen(String pushId)
        {
            this();
            this.pushId = pushId;
        }

        public PushOpen()
        {
            super(EventType.pushOpen);
        }

        /**
         * Returns 0 because the parcel holds no file descriptors.
         */
        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * Only pushId is written and nothing from Event is, so on the reading side the type comes
         * back through the no-argument constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(pushId);
        }

        public static final Parcelable.Creator<PushOpen> CREATOR = new Parcelable.Creator<PushOpen>()
        {
            public PushOpen createFromParcel(Parcel in)
            {
                return new PushOpen(in);
            }

            public PushOpen[] newArray(int size)
            {
                return new PushOpen[size];
            }
        };

        /**
         * Must read in the same order writeToParcel wrote. It delegates to PushOpen(String), which
         * in turn sets the EventType.
         */
        private PushOpen(Parcel in)
        {
            this(in.readString());
        }
    }

    public static class GameOver extends Event
    {
        public String gameId;

        public GameOver(String gameId)
        {
            super(EventType.gameOver);
            this.gameId = gameId;
        }
    }

    /**
     * All three fields are final, so a posted turn's details are fixed once it is constructed.
     */
    public static class TurnPosted extends Event
    {
        public final boolean isLosing;
        public final String gameId;
        public final int turnNumber;

        public TurnPosted(String gameId, int turnNumber, boolean isLosing)
        {
            super(EventType.turnSubmitted);
            this.gameId = gameId;
            this.turnNumber = turnNumber;
            this.isLosing = isLosing;
        }
    }

    public static class ScreenShown extends Event
    {
        public Screen screen;

        public ScreenShown(Screen screen)
        {
            super(EventType.screenShown);
            this.screen = screen;
        }
    }

    public static class ScratcherRedeem extends Event
    {
        public List<StoreCommodity> credited;

        public ScratcherRedeem(List<StoreCommodity> credited)
        {
            super(EventType.scratcherRedeem);
            this.credited = credited;
        }
    }

    public static class PurchasePrompt extends Event
    {
        public String context;
        public String response;
        public String storeFrontName;

        public PurchasePrompt()
        {
            super(EventType.purchasePrompt);
        }
    }

    public enum Screen
    {
        GAMELIST,
        NEW_GAME_MENU,
        GAMEBOARD,
        CHAT,
        STORE,
        TOURNAMENTS,
        ACHIEVEMENTS,
        BIGGEST_WINNER,
        STATS,
        SCRATCHERS,
        AID
    }
}
