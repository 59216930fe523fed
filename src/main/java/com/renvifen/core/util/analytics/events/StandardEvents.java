/*
 * Defines the common analytics events as final subclasses of Event. Each passes its EventType to
 * the superclass and exposes its details as public fields. Viral and LevelUp are built from
 * arguments and hide their no-argument constructors, so their fields must be given together. The
 * others are created empty and filled in by the caller. Connect also turns a free-text gender into
 * the Gender enum.
 */
package com.renvifen.core.util.analytics.events;

import com.cydero.analytics.model.Gender;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;

import java.util.Date;

public class StandardEvents
{
    public static final class AppOpen extends Event
    {
        public AppOpen()
        {
            super(EventType.appOpen);
        }
    }

    public static final class FteFlow extends Event
    {
        public int step;
        public boolean skipped;
        public int duration;
        public boolean complete;

        public FteFlow()
        {
            super(EventType.fteFlow);
        }
    }

    public static final class Registration extends Event
    {
        public boolean isNew;
        public String email;
        public String type;

        /**
         * Registration is created empty, and isNew, email and type keep their defaults until the
         * caller sets them.
         */
        public Registration()
        {
            super(EventType.registration);
        }
    }

    public static final class Viral extends Event
    {
        public String type;
        public int count;
        public boolean incentivized;
        public String context;

        public Viral(String type, int count, boolean incentivized, String context)
        {
            // Calls the private constructor first so the EventType is set, then copies each
            // argument.
            this();
            this.type = type;
            this.count = count;
            this.incentivized = incentivized;
            this.context = context;
        }

        private Viral()
        {
            super(EventType.viral);
        }
    }

    public static final class Promo extends Event
    {
        public String promoId;
        public String type;
        public String action;

        public Promo()
        {
            super(EventType.promo);
        }
    }

    public static final class LevelUp extends Event
    {
        public String level;
        public String previousLevel;

        /**
         * In the signature, level comes first and previousLevel second. The order of the
         * assignments below has no effect.
         */
        public LevelUp(String level, String previousLevel)
        {
            this();
            this.previousLevel = previousLevel;
            this.level = level;
        }

        private LevelUp()
        {
            super(EventType.levelUp);
        }
    }

    public static final class Payment extends Event
    {
        public String gameSku;
        /**
         * Stored as an int, so fractional amounts cannot be held.
         */
        public int amountUs;
        public String storeSku;
        public String storefront;
        public String context;
        public boolean success;
        public String error;

        public Payment()
        {
            super(EventType.payment);
        }
    }

    public static final class Achievement extends Event
    {
        public String achievementId;
        public String title;
        public String metric;
        public int requiredQuantity;
        public int rewardQuantity;
        public CommodityKey rewardCommodityKey;

        public Achievement()
        {
            super(EventType.achievement);
        }
    }

    public static final class Connect extends Event
    {
        public String id;
        public String connection;
        public String email;
        public String firstName;
        public String lastName;
        /**
         * Filled through setGender when the source is a string, though the field can also be
         * assigned directly.
         */
        public Gender gender;
        public Date dateOfBirth;

        public Connect()
        {
            super(EventType.connect);
        }

        /**
         * Matching ignores case, so "Male", "MALE" and "male" all give MALE. Null or any other
         * text gives UNKNOWN, so every call replaces any earlier value.
         */
        public void setGender(String genderStr)
        {
            if (genderStr == null) {
                this.gender = Gender.UNKNOWN;
            } else if (genderStr.equalsIgnoreCase("male")) {
                this.gender = Gender.MALE;
            } else if (genderStr.equalsIgnoreCase("female")) {
                this.gender = Gender.FEMALE;
            } else {
                this.gender = Gender.UNKNOWN;
            }
        }
    }
}
