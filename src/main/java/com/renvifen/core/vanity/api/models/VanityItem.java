/*
 * Models one owned vanity item: its commodity key, display name, optional JSON metadata and unlock
 * date. Instances come from inventory line items or from predefined constants, and they travel by
 * Parcel or Java serialization. getMetadataAs turns the metadata back into typed objects. Equality
 * and hashing use only the commodity key, while ordering follows the related achievement looked up
 * through VanityItemManager.
 */
package com.renvifen.core.vanity.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.dice.free.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Date;

public class VanityItem implements Parcelable, Serializable, Comparable<VanityItem> {

    public static final CommodityKey CLASSIC_DIE_COMMODITY_KEY = CommodityKey.fromString("Classic.FakeVanityDice");
    /**
     * The classic die and default frame get their display name from string resources when the
     * class loads; the social items carry no name.
     */
    public static final VanityItem CLASSIC_DIE = new VanityItem(CLASSIC_DIE_COMMODITY_KEY).withName(Res.getString(R.string.classic));
    public static final CommodityKey DEFAULT_FRAME_COMMODITY_KEY = CommodityKey.fromString("Default.VanityFrame");
    public static final VanityItem DEFAULT_FRAME = new VanityItem(DEFAULT_FRAME_COMMODITY_KEY).withName(Res.getString(R.string.classic));
    public static final CommodityKey SOCIAL_DIE_COMMODITY_KEY = CommodityKey.fromString("Social.VanityDice");
    public static final VanityItem SOCIAL_DIE = new VanityItem(SOCIAL_DIE_COMMODITY_KEY);
    public static final CommodityKey SOCIAL_FRAME_COMMODITY_KEY = CommodityKey.fromString("Social.VanityFrame.1");
    public static final VanityItem SOCIAL_FRAME = new VanityItem(SOCIAL_FRAME_COMMODITY_KEY);

    @Expose
    private String commodityName;

    @Expose
    private CommodityKey commodityKey;

    /**
     * Kept as raw JSON so its shape can differ per item; it may be a JSON object or a string
     * primitive holding JSON text.
     */
    @Expose
    private JsonElement metadata;

    /**
     * Java serialization writes metadata separately as its JSON text, since JsonElement is not
     * Serializable.
     */
    private static final ObjectStreamField[] serialPersistentFields = {
            new ObjectStreamField("commodityName", String.class),
            new ObjectStreamField("commodityKey", CommodityKey.class),
            new ObjectStreamField("unlockDate", Date.class)
    };

    /**
     * Writes the listed fields, then the metadata as JSON text or null; readObject must read them
     * in this same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(metadata != null ? metadata.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String metadataText = (String) in.readObject();
        if (metadataText != null) {
            // Parses the text back into a JSON element, so an object that was written out returns
            // as an object.
            this.metadata = JsonParser.getDeserializingInstance().fromJson(metadataText, JsonElement.class);
        }
    }

    /**
     * Included in Java serialization through serialPersistentFields but not written to a parcel,
     * so a parcelled copy has no unlock date.
     */
    private Date unlockDate;

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public String getName() {
        return commodityName;
    }

    public void setName(String commodityName) {
        this.commodityName = commodityName;
    }

    public void setMetadata(JsonElement metadata) {
        this.metadata = metadata;
    }

    public static VanityItem fromInventoryLineItem(InventoryLineItem inventoryLineItem) {
        VanityItem vanityItem = new VanityItem(inventoryLineItem.getCommodityKey());
        vanityItem.setName(inventoryLineItem.getCommodityName());
        vanityItem.setMetadata(inventoryLineItem.getMetadata());
        vanityItem.setUnlockDate(inventoryLineItem.getModifiedDate());
        return vanityItem;
    }

    public VanityItem(CommodityKey key) {
        this.commodityKey = key;
    }

    /**
     * Must read in the order writeToParcel writes: name, key, then the metadata value.
     */
    public VanityItem(Parcel source) {
        this.commodityName = source.readString();
        this.commodityKey = source.readParcelable(CommodityKey.class.getClassLoader());
        Object metadataString = source.readValue(String.class.getClassLoader());
        if (metadataString != null && metadataString instanceof String) {
            // The string is wrapped as a JSON string primitive rather than parsed, so object
            // metadata comes back as a primitive holding its JSON text; getMetadataAs handles both
            // forms.
            this.metadata = JsonParser.getDeserializingInstance().toJsonTree(metadataString);
        }

    }

    public static Parcelable.Creator<VanityItem> CREATOR = new Parcelable.Creator<VanityItem>() {

        public VanityItem createFromParcel(Parcel source) {
            return new VanityItem(source);
        }

        public VanityItem[] newArray(int size) {
            return new VanityItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(commodityName);
        dest.writeParcelable(commodityKey, flags);
        // A primitive is written as its plain string and anything else as its JSON text; null is
        // written as a null value, so the reader leaves metadata unset.
        if (metadata != null) {
            if (metadata.isJsonPrimitive()) {
                dest.writeValue(metadata.getAsString());
            } else {
                dest.writeValue(metadata.toString());
            }
        } else {
            dest.writeValue(metadata);
        }

    }

    @Override
    public boolean equals(Object o) {
        // Only the key is compared, so a named and an unnamed copy of the same commodity are
        // equal; hashCode follows the same key.
        return o instanceof VanityItem && ((VanityItem)o).getCommodityKey().equals(commodityKey);
    }

    @Override
    public int hashCode() {
        return commodityKey.hashCode();
    }

    public AchievementWithProgressDto getRelatedAchievement() {
        return VanityItemManager.getInstance().getAchievementForCommodityKey(commodityKey);
    }

    @Override
    public int compareTo(VanityItem another) {
        // Items without an achievement sort before items with one: an item with none compared to
        // one with an achievement gives -1. Each call repeats the manager lookup.
        return (this.getRelatedAchievement() == null && another.getRelatedAchievement() == null) ? 0
                : (this.getRelatedAchievement() == null) ? -1
                : (another.getRelatedAchievement() == null) ? 1
                :  this.getRelatedAchievement().compareTo(another.getRelatedAchievement());
    }

    /**
     * Convenience method for getting metadata as a particular class. Metadata could be represented as JSON or it could be a static content string.
     * @param clazz the class to deserialize said JSON or string into.
     * @param <T> The type of the input class.
     * @return The deserialized object, or null if this obj had no metadata.
     */
    public <T> T getMetadataAs(Class<T> clazz) {
        // A string primitive is treated as JSON text to parse, as after a parcel round trip;
        // otherwise the element's JSON text is parsed, or an empty string is passed when there is
        // no metadata.
        if (metadata != null && metadata.isJsonPrimitive()) {
            return JsonParser.getDeserializingInstance().fromJson(metadata.getAsString(), clazz);
        } else {
            return JsonParser.getDeserializingInstance().fromJson(metadata != null ? metadata.toString() : "", clazz);
        }
    }

    /**
     * Private and returns this, so the constants can be named inline during static initialization.
     */
    private VanityItem withName(String commodityName) {
        this.commodityName = commodityName;
        return this;
    }

    public void setUnlockDate(Date modifiedDate) {
        this.unlockDate = modifiedDate;
    }

    public Date getUnlockDate() {
        return unlockDate;
    }
}
