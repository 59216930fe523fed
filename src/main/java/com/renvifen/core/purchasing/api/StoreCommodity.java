/*
 * Models one item offered in the store, filled from JSON fields or an Android Parcel, with its
 * price, quantity, category, SKU, bundle credits and free-form JSON metadata. Display and purchase
 * behaviour, such as quantity text, images, button text and state, and preview and unpurchasable
 * actions, is not worked out here: each such method passes the commodity, after the shared
 * StoreCommodityParser preprocesses it, to that parser. Price text, discount percentages and the
 * gift-only and purchasable checks are computed locally from the fields. Sorting puts bonus-roll
 * items first and then higher sort orders, while equality and hashing depend only on the SKU.
 * Every constructor fetches the parser from the Application instance, so that instance must exist
 * before any commodity is built.
 */
package com.renvifen.core.purchasing.api;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.StoreCommodityParser;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.InlineDisplayableCommodity;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.store.views.StoreCommodityView;
import com.renvifen.core.util.Duration;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class StoreCommodity implements Parcelable, InlineDisplayableCommodity, Serializable, Cloneable, Comparable<StoreCommodity> {
    private int increase;
    private int discount;
    @Expose
    private List<StoreCommodity> credits;
    @Expose
    private CommodityCategoryKey categoryKey;
    @Expose
    private CommodityKey commodityKey;
    @Deprecated
    @Expose
    private int commodityId;
    @Expose
    private int commodityPriceId;
    @Expose
    private float subscriptionLengthDays;
    @Expose
    private String name;
    @Expose
    private String subtitle;
    @Expose
    private int quantity;
    @Expose
    private int sortOrder;
    /**
     * The commodity this one's price is expressed in; defaults to Dollar
     */
    @Expose
    private CommodityKey denominationCommodityKey;
    @Expose
    private int denominationCommodityId;
    @Expose
    private CommodityCategoryKey denominationCommodityCategoryKey;
    @Expose
    private float price;
    private String originalLocalizedPrice;
    @Expose
    private int priceCategory;

    @Expose
    @SerializedName("IAPSku")
    private String iapSku;
    @Expose
    private int bannerType;
    @Expose
    private String bannerText;
    @Expose
    private boolean isOnSale;
    @Expose
    private Enums.CommodityItemType itemType;
    @Expose
    protected String sku;
    @Expose
    private boolean isConsumable;
    @Expose
    private String localizedPrice;
    @Expose
    private int rechargeAmount;
    @Expose
    private Duration rechargeTime;

    @Expose
    private JsonElement metadata;
    /**
     * Taken from the Application instance in the no-argument constructor and never written to the
     * parcel, so an unparcelled copy gets whatever parser the Application holds at that time.
     */
    private final StoreCommodityParser storeCommodityParser;

    /**
     * Defaults: subscription length -1 and a Dollar denomination with id 1; unparcelling runs this
     * first, so any field the parcel does not carry keeps these defaults.
     */
    public StoreCommodity() {
        storeCommodityParser = Application.getInstance().getStoreCommodityParser();
        subscriptionLengthDays = -1;
        denominationCommodityKey = CommodityKey.Dollar;
        denominationCommodityId = 1;
    }

    /**
     * Sets both sku and iapSku, so getIapSku returns this SKU until iapSku is changed.
     */
    public StoreCommodity(String sku) {
        this();
        this.sku = sku;
        this.iapSku = sku;
    }

    @Override
    public int compareTo(StoreCommodity storeCommodity) {
        // Passes two comparators in order to Utils.multiDimensionalCompare: the first puts a
        // BonusRolls category ahead of any other category and treats two non-bonus categories as
        // equal; the second compares sort orders.
        return Utils.multiDimensionalCompare( this, storeCommodity,
                new Comparator<StoreCommodity>() {
                    @Override
                    public int compare(StoreCommodity lhs, StoreCommodity rhs) {
                        return new Comparator<CommodityCategoryKey>() {
                            @Override
                            public int compare(CommodityCategoryKey lhs, CommodityCategoryKey rhs) {
                                boolean lhsIsBonusRolls = CommodityCategoryKey.BonusRolls.equals(lhs);
                                boolean rhsIsBonusRolls = CommodityCategoryKey.BonusRolls.equals(rhs);
                                if ((lhsIsBonusRolls && rhsIsBonusRolls) || (!lhsIsBonusRolls && !rhsIsBonusRolls)) {
                                    return 0;
                                } else if (lhsIsBonusRolls) {
                                    return -1;
                                } else {
                                    return 1;
                                }
                            }
                        }.compare(lhs.getCommodityCategoryKey(), rhs.getCommodityCategoryKey());
                    }
                },
                new Comparator<StoreCommodity>() {
                    @Override
                    public int compare(StoreCommodity lhs, StoreCommodity rhs) {
                        // Higher sort order comes first: lhs 5 and rhs 3 give 3 - 5 = -2, so lhs
                        // sorts earlier.
                        return rhs.getSortOrder() - lhs.getSortOrder();
                    }
                }
        );
    }

    @Override
    public CommodityCategoryKey getCommodityCategoryKey() {
        return categoryKey;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getQuantity() {
        return quantity;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public float getPrice() {
        return price;
    }

    public String getIapSku() {
        // Falls back to the plain sku when no IAPSku value was set.
        return iapSku != null ? iapSku : sku;
    }

    public String getBannerText() {
        return bannerText;
    }

    public boolean isOnSale() {
        return isOnSale;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return this.sku;
    }

    public float getSubscriptionLengthDays() {
        return this.subscriptionLengthDays;
    }

    public TitleSubtitle getTitle() {
        return new TitleSubtitle(getName(), getSubtitle());
    }

    public TitleSubtitle getQuantityText() {
        return storeCommodityParser.getQuantityText(storeCommodityParser.preProcessCommodity(this));
    }

    /**
     * Only runs when both commodities share a commodity key; otherwise the stored percentages stay
     * unchanged. Example: this is 50 units for 4.00 (unit 0.08), and the reference is 10 units for
     * 1.00 (unit 0.10); discount = 1 - 0.10/0.08 = -0.25, and increase = (1/0.08)/(1/0.10) - 1 =
     * 0.25. These are stored as about -25 and 25, and float rounding before truncation can lose
     * one point.
     */
    public void setDiscountReference(StoreCommodity discountReference) {
        if (discountReference.getCommodityKey().equals(getCommodityKey())) {
            float price = discountReference.getPrice();
            float unitPrice = price / (float) discountReference.getQuantity();
            float myUnitPrice = getPrice() / (float) getQuantity();
            float discount = 1 - (unitPrice / myUnitPrice);
            //inverse of above percentage
            float increase = (1 / myUnitPrice) / (1 / unitPrice) - 1;
            this.discount = (int) (discount * 100);
            this.increase = (int) (increase * 100);
        }
    }

    public int getIncrease() {
        return increase;
    }

    /**
     * Formats the truncated increase percentage into the store banner phrase under the key
     * quantity.
     */
    public String getIncreaseText() {
        return Res.phrase(R.string.store_banner_percent_more)
                .put("quantity", getIncrease())
                .format()
                .toString();
    }

    public JsonElement getMetadata() {
        return metadata;
    }

    /**
     * Parses the raw metadata JSON into the requested class on every call, with no caching;
     * getLocalImageName and the original quantity, SKU and price getters each use it with their
     * own metadata type.
     */
    public <T> T getMetadataAs(Class<T> classs) {
        Gson gson = JsonParser.getDeserializingInstance();
        JsonElement metadata = getMetadata();
        return !(gson instanceof Gson) ? gson.fromJson(metadata, classs) : GsonInstrumentation.fromJson(gson,metadata, classs);
    }

    public Enums.CommodityItemType getItemType() {
        return itemType;
    }

    /**
     * A non-empty localizedPrice always wins. Otherwise the float is printed with String's %s, so
     * a price of 2 with the dollar-sign setting on becomes "$2.0", and 1.99 with it off becomes
     * "1.99".
     */
    public String getPriceText() {
        if (localizedPrice != null && !localizedPrice.isEmpty()) {
            return localizedPrice;
        } else {
            boolean showDollar = Settings.getMutableBoolean(R.bool.ab_iap_show_dollar_sign);
            return String.format("%s%s", showDollar ? Res.getString(R.string.dollar_sign) : "", getPrice());
        }
    }

    /**
     * A list of commodities that this commodity transforms to
     * Can be null
     */
    public List<StoreCommodity> getCredits() {
        return credits;
    }

    public void setCredits(List<StoreCommodity> credits) {
        this.credits = credits;
    }

    /**
     * A single credit is not a bundle; a bundle needs two or more credits.
     */
    public boolean isBundle() {
        return getCredits() != null && getCredits().size() > 1;
    }

    @Override
    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public void getDrawable(CommodityImageListener imageLoadListener) {
        storeCommodityParser.getDrawable(
                storeCommodityParser.preProcessCommodity(this),
                imageLoadListener
        );
    }

    public CommodityKey getDenominationCommodityKey() {
        return denominationCommodityKey;
    }

    public int getCommodityPriceId() {
        return commodityPriceId;
    }

    public boolean isPurchasable() {
        // True when any one of these holds: the category is PowerUps, the item is consumable,
        // every credit is a gift, or the inventory holds zero or fewer of this commodity key.
        return CommodityCategoryKey.PowerUps.equals(categoryKey) || isConsumable || isGiftOnly() || InventoryManager.getQuantity(getCommodityKey()) <= 0;
    }

    /**
     * Gift only commodities are all those items that end up only as GIFT commodities
     */
    public boolean isGiftOnly() {
        // An empty, non-null credits list leaves this true, because the loop never runs; only a
        // null list gives false without checking any types.
        boolean isGiftOnly;
        if (getCredits() != null) {
            isGiftOnly = true;
            for (StoreCommodity credit : getCredits()) {
                if (!credit.getItemType().equals(Enums.CommodityItemType.GIFT)) {
                    isGiftOnly = false;
                    break;
                }
            }
        } else {
            isGiftOnly = false;
        }
        
        return isGiftOnly;
    }

    public String getPurchaseButtonText() {
        return storeCommodityParser.getPurchaseButtonText(
                storeCommodityParser.preProcessCommodity(this)
        );
    }

    public Runnable getUnpurchaseableAction(BaseFragment parent, CommodityRunnableListener commodityRunnableListener) {
        return storeCommodityParser.getUnpurchaseableAction(
                storeCommodityParser.preProcessCommodity(this),
                parent,
                commodityRunnableListener
        );
    }

    public StoreCommodityView.PurchaseButtonState getPurchaseButtonState() {
        return storeCommodityParser.getPurchaseButtonState(
                storeCommodityParser.preProcessCommodity(this)
        );
    }

    public View.OnClickListener getPreviewButtonAction(Activity activity) {
        return storeCommodityParser.getPreviewButtonAction(
                storeCommodityParser.preProcessCommodity(this),
                activity
        );
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each value is written in the exact order that the Parcel constructor reads it back; adding,
     * removing or reordering a field in one place without the other shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(credits);
        parcel.writeParcelable(categoryKey, flags);
        parcel.writeParcelable(commodityKey, flags);
        parcel.writeInt(commodityId);
        parcel.writeInt(commodityPriceId);
        parcel.writeFloat(subscriptionLengthDays);
        parcel.writeString(name);
        parcel.writeString(subtitle);
        parcel.writeInt(quantity);
        parcel.writeInt(sortOrder);
        parcel.writeParcelable(denominationCommodityKey, flags);
        parcel.writeFloat(price);
        parcel.writeString(iapSku);
        parcel.writeInt(bannerType);
        parcel.writeString(bannerText);
        parcel.writeByte((byte) (isOnSale ? 1 : 0));
        parcel.writeParcelable(itemType, flags);
        parcel.writeString(sku);
        parcel.writeByte((byte) (isConsumable ? 1 : 0));
        parcel.writeString(localizedPrice);
        parcel.writeInt(rechargeAmount);
        parcel.writeParcelable(rechargeTime, flags);
        // Metadata travels as a JSON string and is parsed back into a JsonElement on the reading
        // side.
        Gson gson = JsonParser.getSerializingInstance();
        JsonElement metadata = this.metadata;
        String jsonElementAsString = !(gson instanceof Gson) ? gson.toJson(metadata) : GsonInstrumentation.toJson(gson,metadata);
        parcel.writeString(jsonElementAsString);
        parcel.writeInt(increase);
        parcel.writeInt(discount);
    }

    public static Parcelable.Creator<StoreCommodity> CREATOR = new Parcelable.Creator<StoreCommodity>() {
        public StoreCommodity createFromParcel(Parcel in) {
            return new StoreCommodity(in);
        }

        public StoreCommodity[] newArray(int size) {
            return new StoreCommodity[size];
        }
    };

    /**
     * Fields the parcel does not carry, namely denominationCommodityId,
     * denominationCommodityCategoryKey, originalLocalizedPrice and priceCategory, keep the
     * constructor defaults or their zero and null values.
     */
    public StoreCommodity(Parcel in) {
        this();
        // A fresh list is filled, so credits is a list after unparcelling, and nested commodities
        // are rebuilt through this same CREATOR.
        credits = new ArrayList<>();
        in.readTypedList(credits, StoreCommodity.CREATOR);
        categoryKey = in.readParcelable(CommodityCategoryKey.class.getClassLoader());
        commodityKey = in.readParcelable(CommodityKey.class.getClassLoader());
        commodityId = in.readInt();
        commodityPriceId = in.readInt();
        subscriptionLengthDays = in.readFloat();
        name = in.readString();
        subtitle = in.readString();
        quantity = in.readInt();
        sortOrder = in.readInt();
        denominationCommodityKey = in.readParcelable(CommodityKey.class.getClassLoader());
        price = in.readFloat();
        iapSku = in.readString();
        bannerType = in.readInt();
        bannerText = in.readString();
        isOnSale = in.readByte() != 0;
        itemType = in.readParcelable(Enums.CommodityItemType.class.getClassLoader());
        sku = in.readString();
        isConsumable = in.readByte() != 0;
        localizedPrice = in.readString();
        rechargeAmount = in.readInt();
        rechargeTime = in.readParcelable(Duration.class.getClassLoader());
        Gson gson = JsonParser.getDeserializingInstance();
        String json = in.readString();
        metadata = !(gson instanceof Gson) ? gson.fromJson(json, JsonElement.class) : GsonInstrumentation.fromJson(gson,json, JsonElement.class);
        increase = in.readInt();
        discount = in.readInt();
    }


    /**
     * Reads the icon name from metadata parsed as CommodityImageMetadata.
     */
    public String getLocalImageName() {
        return getMetadataAs(CommodityImageMetadata.class).getItemIconName();
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public interface CommodityImageListener {
        void onDrawableLoaded(Drawable drawable);
    }

    /**
     * Declares no methods; getUnpurchaseableAction only passes it to the parser.
     */
    public interface CommodityRunnableListener {
    }

    public void setOriginalLocalizedPrice(String originalLocalizedPrice) {
        this.originalLocalizedPrice = originalLocalizedPrice;
    }

    public CommodityCategoryKey getDenominationCommodityCategoryKey() {
        return denominationCommodityCategoryKey;
    }

    public int getPriceCategory() {
        return priceCategory;
    }

    public void setPriceCategory(int priceCategory) {
        this.priceCategory = priceCategory;
    }

    public int getOriginalQuantity() {
        return getMetadataAs(CommodityOriginalQuantityMetadata.class).getOriginalQuantity();
    }

    public String getOriginalSku() {
        return getMetadataAs(CommodityOriginalSkuMetadata.class).getOriginalSku();
    }

    /**
     * Parses the metadata again on each call; getOriginalPriceText can call it twice.
     */
    public float getOriginalPrice() {
        return getMetadataAs(CommodityOriginalPriceMetadata.class).getOriginalPrice();
    }

    /**
     * A non-empty originalLocalizedPrice wins. Otherwise a non-zero original price is formatted
     * like getPriceText does, and an original price of exactly 0 yields null.
     */
    public String getOriginalPriceText() {
        String originalPriceText;
        if (originalLocalizedPrice != null && !originalLocalizedPrice.isEmpty()) {
            originalPriceText = originalLocalizedPrice;
        } else if (getOriginalPrice() != 0.0f){
            boolean showDollar = Settings.getMutableBoolean(R.bool.ab_iap_show_dollar_sign);
            originalPriceText = String.format("%s%s", showDollar ? Res.getString(R.string.dollar_sign) : "", getOriginalPrice());
        } else {
            originalPriceText = null;
        }

        return originalPriceText;
    }

    public void setLocalizedPrice(String localizedPrice) {
        this.localizedPrice = localizedPrice;
    }

    /**
     * The copy is shallow, so it shares the credits list, the metadata element and the parser with
     * this object.
     */
    @Override
    protected StoreCommodity clone() throws CloneNotSupportedException {
        StoreCommodity shallowCopy;
        try {
            shallowCopy = (StoreCommodity) super.clone();
        } catch (CloneNotSupportedException e) {
            shallowCopy = null;
        }

        return shallowCopy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StoreCommodity)) {
            return false;
        }
        // Equality ignores every field except the SKU: two commodities with the same SKU but
        // different prices are equal, and two with null SKUs are equal too.
        String otherSku = ((StoreCommodity) o).getSku();
        return this.sku == null ? otherSku == null : this.sku.equals(otherSku);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the SKU, with 0 for a null SKU.
        return sku != null ? sku.hashCode() : 0;
    }
}
