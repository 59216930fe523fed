/*
 * Wraps a domain key string; two domains are predefined and listed in knownDomains, and CREATOR
 * rebuilds a domain from a parcel by reading its key.
 */
package com.renvifen.core.vanity.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvifen.core.util.WrappedString;

import java.util.ArrayList;
import java.util.List;

public class VanityDomain extends WrappedString {

    public static final VanityDomain VanityDice = new VanityDomain("VanityDice");
    public static final VanityDomain VanityFrames = new VanityDomain("VanityFrames");
    /**
     * Filled in the static block after both constants exist, so it starts with exactly those two.
     */
    public static final List<VanityDomain> knownDomains = new ArrayList<>();
    static {
        knownDomains.add(VanityDice);
        knownDomains.add(VanityFrames);
    }

    public VanityDomain(String key) {
        super(key);
    }

    public static Parcelable.Creator<VanityDomain> CREATOR = new Parcelable.Creator<VanityDomain>() {
        @Override
        public VanityDomain createFromParcel(Parcel source) {
            return new VanityDomain(source.readString());
        }

        @Override
        public VanityDomain[] newArray(int size) {
            return new VanityDomain[size];
        }
    };

}
