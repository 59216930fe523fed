/*
 * User details record holding ids, email, names, picture URLs, demographics, a Facebook id with a
 * timeline flag, and a bonus roll count. Its getters come without setters, but the fields are
 * package-private, so classes in this package can assign them directly. The picture URL pair
 * matches the one in DicePlayerInfo and RematchCandidate.
 */
package com.renvifen.dice.api;

public class UserGetResponse {
        long userId;
        String email;
        String displayName;
        String name;
        String pictureUrlSmall;
        String pictureUrlMedium;
        DemographicInfo demographics;
        long facebookUid;
        boolean facebookTimelineEnabled;
        int bonusRollCount;

        public long getUserId() {
                return userId;
        }

        public String getName() {
                return name;
        }

        public String getEmail() {
                return email;
        }

        public String getPictureUrlSmall() {
                return pictureUrlSmall;
        }

        public String getPictureUrlMedium() {
                return pictureUrlMedium;
        }

        public long getFacebookUid() {
                return facebookUid;
        }

        public boolean isFacebookTimelineEnabled() {
                return facebookTimelineEnabled;
        }

        public DemographicInfo getDemographics() {
                return demographics;
        }

        public int getBonusRollCount() {
                return bonusRollCount;
        }
}
