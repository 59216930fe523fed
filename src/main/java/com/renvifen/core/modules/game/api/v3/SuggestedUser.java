/*
 * Describes a suggested opponent, built from a User by fromUser or read from JSON. The two Gson
 * adapters store SuggestedUserType as its ordinal number and must be registered with the Gson
 * instance for that form to apply. The view is transient, so Gson skips it. Users sort by type,
 * then by display name.
 */
package com.renvifen.core.modules.game.api.v3;

import android.view.View;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.renvifen.core.home.api.v3.User;

import java.lang.reflect.Type;
import java.util.Date;

public class SuggestedUser implements Comparable<SuggestedUser> {
    /**
     * Writes the constant's ordinal, so BUDDY becomes 2.
     */
    public static JsonSerializer<SuggestedUserType> suggestedUserTypeSerializer = new JsonSerializer<SuggestedUserType>() {
        @Override
        public JsonElement serialize(SuggestedUserType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.ordinal());
        }
    };
    /**
     * Reads an int and indexes values(), so 3 gives BOT. A number outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException, and a value that cannot be read as an int makes getAsInt
     * throw.
     */
    public static JsonDeserializer<SuggestedUserType> suggestedUserTypeDeserializer = new JsonDeserializer<SuggestedUserType>() {
        @Override
        public SuggestedUserType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return SuggestedUserType.values()[json.getAsInt()];
        }
    };
    /**
     * Declaration order fixes both the numbers on the wire and the sort order, so reordering or
     * inserting constants changes what stored numbers mean.
     */
    public static enum SuggestedUserType { UNKNOWN, FACEBOOK, BUDDY, BOT }
    private long id;
    private String name;
    private String displayName;
    private String pictureSmall;
    private String pictureMedium;
    private String pictureLarge;
    /**
     * Gson leaves transient fields out by default, so the view is never serialized and is null
     * after parsing.
     */
    private transient View view;
    private Date lastLoginDate;
    private SuggestedUserType type;
    
    /**
     * Copies display name, name, medium and large pictures, and id. Sets the type to UNKNOWN.
     * pictureSmall and lastLoginDate stay null.
     */
    public static SuggestedUser fromUser(User user){
        SuggestedUser suggestedUser = new SuggestedUser();
        suggestedUser.setDisplayName(user.getDisplayName());
        suggestedUser.setName(user.getName());
        suggestedUser.setPictureMedium(user.getPictureUrlMedium());
        suggestedUser.setPictureLarge(user.getPictureUrlLarge());
        suggestedUser.setType(SuggestedUserType.UNKNOWN);
        suggestedUser.setId(user.getUserId());
        return suggestedUser;
    }

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getPictureSmall() {
        return pictureSmall;
    }
    public void setPictureSmall(String pictureSmall) {
        this.pictureSmall = pictureSmall;
    }
    public String getPictureMedium() {
        return pictureMedium;
    }
    public void setPictureMedium(String pictureMedium) {
        this.pictureMedium = pictureMedium;
    }
    public String getPictureLarge() {
        return pictureLarge;
    }
    public void setPictureLarge(String pictureLarge) {
        this.pictureLarge = pictureLarge;
    }
    public Date getLastLoginDate() {
        return lastLoginDate;
    }
    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }
    public SuggestedUserType getType() {
        return type;
    }
    public void setType(SuggestedUserType type) {
        this.type = type;
    }

    /**
     * Same type: case-sensitive String order of displayName, which must be non-null. Otherwise the
     * ordinal difference, so FACEBOOK (1) against BUDDY (2) gives -1, and UNKNOWN sorts first.
     * type must be non-null.
     */
    @Override
    public int compareTo(SuggestedUser another) {
        if ( another.type == this.type )
            return this.displayName.compareTo(another.displayName);
        else
            return this.type.ordinal() - another.type.ordinal();
    }
    public View getView() {
        return view;
    }
    public void setView(View view) {
        this.view = view;
    }
}
