/*
 * Holds one achievement with Gson-exposed fields: tracking settings, metric, reward, price,
 * progress and status. Its helpers are used by the other classes in this package to rewrite the
 * metric, filter and sort. Progress updates compare metricProgress with metricQuantity and, once
 * that quantity is reached, move the status to a ready state that depends on the type. Equality
 * and hashing use only the id. compareTo places goals before other types and daily scope before
 * other scopes, then sorts by status and by the order field.
 */
package com.renvifen.core.modules.achievements.datasource;

import android.text.format.DateUtils;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.Enums;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class AchievementWithProgressDto implements Comparable, Serializable {
    private static final String TAG = AchievementWithProgressDto.class.getCanonicalName();

    public static final String CLIENT_METRIC_TWEET = "Tweet";
    public static final String CLIENT_METRIC_FACEBOOK_LIKE = "FacebookLike";
    public static final String CLIENT_METRIC_TWITTER_FOLLOW = "TwitterFollow";
    public static final String CLIENT_METRIC_RATE_US = "RateUs";
    public static final String CLIENT_METRIC_FB_CONNECT = "FBConnect";
    public static final String CLIENT_METRIC_TWITTER_FOLLOW_CYDERO = "CyderoTwitterFollow";
    public static final String CLIENT_METRIC_FACEBOOK_LIKE_CYDERO = "CyderoFacebookLike";
    public static final String CLIENT_METRIC_SMS_INVITES_SENT = "SMSInvitesSent";
    public static final String CLIENT_METRIC_BRAG = "Brag";
    public static final String CLIENT_METRIC_SHARE_PHOTO = "SharePhoto";
    public static final String CLIENT_METRIC_FACEBOOK_INVITES_SENT = "FacebookInvitesSent";
    public static final String CLIENT_METRIC_FACEBOOK_FRIENDS_PLAYED = "FacebookFriendsPlayed";
    public static final String CLIENT_METRIC_BOUGHT_CURRENCY = "HasBoughtCurrency";
    public static final String CLIENT_METRIC_HAS_PROFILE_PICTURE = "HasProfilePicture";

    /**
     * Prefix-free metric names that hasCoreAction matches. CLIENT_METRIC_BRAG and
     * CLIENT_METRIC_SHARE_PHOTO are not in the list.
     */
    public static final String[] CORE_ACTIONS = {
            CLIENT_METRIC_TWEET,
            CLIENT_METRIC_FACEBOOK_LIKE,
            CLIENT_METRIC_TWITTER_FOLLOW,
            CLIENT_METRIC_FACEBOOK_LIKE_CYDERO,
            CLIENT_METRIC_TWITTER_FOLLOW_CYDERO,
            CLIENT_METRIC_FB_CONNECT,
            CLIENT_METRIC_RATE_US,
            CLIENT_METRIC_SMS_INVITES_SENT,
            CLIENT_METRIC_FACEBOOK_INVITES_SENT,
            CLIENT_METRIC_BOUGHT_CURRENCY,
            CLIENT_METRIC_HAS_PROFILE_PICTURE,
            CLIENT_METRIC_FACEBOOK_FRIENDS_PLAYED
    };

    @Expose private int id;
    @Expose private Enums.AchievementTrackingMethod trackingMethod;
    @Expose private Enums.AchievementScope scope;
    @Expose private Enums.AchievementType type;
    /**
     * Starts as INCREMENT, and the class has no setter for it.
     */
    @Expose private Enums.AchievementIncrementMode incrementMode = Enums.AchievementIncrementMode.INCREMENT;
    @Expose private Enums.AchievementStatus status;
    @Expose private String metric;
    /**
     * Holds the full prefixed metric once a wrapper DTO has copied it here and shortened metric.
     */
    @Expose private String internalMetric;
    @Expose private String title;
    @Expose private String description;
    @Expose private Enums.AchievementRewardType rewardType;
    @Expose private int rewardCommodityId;
    @Expose private int order;
    @Expose private int rewardQuantity;
    @Expose private int metricProgress;
    @Expose private int metricQuantity;
    @Expose private int coinPrice;
    @Expose private Enums.Games game;
    @Expose private Date validTo;

    /**
     * Splits on periods and returns the last piece, so "x.y.Tweet" gives "Tweet" and a metric with
     * no period comes back whole. StringUtils.split drops empty pieces, so "x.y." gives "y".
     */
    public String getMetricWithoutPrefix() {
        String[] separatedByPeriod = StringUtils.split(metric, '.');
        return separatedByPeriod[separatedByPeriod.length-1];
    }

    public Enums.AchievementStatus getStatus() {
        return status;
    }

    public int getId() {
        return id;
    }

    public Enums.AchievementTrackingMethod getTrackingMethod() {
        return trackingMethod;
    }

    public Enums.AchievementScope getScope() {
        return scope;
    }

    public Enums.AchievementType getType() {
        return type;
    }

    /**
     * Stores the value, then returns true when it reaches metricQuantity. For example, with
     * quantity 5, progress 5 or 7 returns true and 4 returns false. When ready, a Goal becomes
     * ClientMarkedReadyForCompletion and any other type becomes ReadyForCompletion. A false result
     * leaves the status as it was, so the status is never moved back. A quantity of 0 makes any
     * non-negative progress ready.
     */
    public boolean setProgress(int progress) {
        boolean ready;
        this.metricProgress = progress;
        if (metricProgress >= metricQuantity) {
            ready = true;
        } else {
            ready = false;
        }

        if (ready) {
            if (getType() == Enums.AchievementType.Goal) {
                status = Enums.AchievementStatus.ClientMarkedReadyForCompletion;
            } else {
                status = Enums.AchievementStatus.ReadyForCompletion;
            }
        }
        return ready;
    }

    /**
     * Adds to the stored progress, so a negative amount lowers it. For example, progress 3 plus 2
     * with quantity 5 returns true.
     */
    public boolean addProgress(int addAmount) {
        return setProgress(this.metricProgress + addAmount);
    }

    public int getMetricProgress() {
        return metricProgress;
    }

    public int getMetricQuantity() {
        return metricQuantity;
    }

    /**
     * Two instances are equal when they are the same object or share an id, whatever their other
     * fields hold. hashCode returns the id, so equal objects hash alike.
     */
    @Override
    public boolean equals(Object object) {
        return super.equals(object)
                || (object != null && object instanceof AchievementWithProgressDto && ((AchievementWithProgressDto)object).getId() == this.getId());
    }

    @Override
    public int hashCode() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public int getRewardQuantity() {
        return rewardQuantity;
    }

    public String getMetric() {
        return metric;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    public String getInternalMetric() {
        return internalMetric;
    }

    public void setInternalMetric(String internalMetric) {
        this.internalMetric = internalMetric;
    }

    public void setStatus(Enums.AchievementStatus status) {
        this.status = status;
    }

    /**
     * Compares the prefix-free metric with each CORE_ACTIONS entry and stops at the first match.
     */
    public boolean hasCoreAction() {
        boolean hasCoreAction = false;
        for (String s : CORE_ACTIONS) {
            if (s.equals(this.getMetricWithoutPrefix())) {
                hasCoreAction = true;
                break;
            }
        }
        return hasCoreAction;
    }

    public int getPrice() {
        return coinPrice;
    }

    public Enums.AchievementRewardType getRewardType() {
        return rewardType;
    }

    public int getRewardCommodityId() {
        return rewardCommodityId;
    }

    public String getDescription() {
        return description;
    }

    public Date getValidTo() {
        return validTo;
    }

    /**
     * Formats the whole seconds left until validTo as elapsed-time text, so 90 seconds gives
     * "01:30". A past or null validTo gives zero seconds.
     */
    public String getRemainingTime() {
        return this.validTo == null ? DateUtils.formatElapsedTime(0L) : DateUtils.formatElapsedTime(Math.max(0L, (this.validTo.getTime() - new Date().getTime()) / 1000L));
    }

    public Enums.AchievementIncrementMode getIncrementMode() {
        return incrementMode;
    }

    @Override
    public int compareTo(Object another) {
        // The cast means comparing against any other class throws ClassCastException.
        AchievementWithProgressDto achievementWithProgressDto = (AchievementWithProgressDto)another;

        // Type
        if (this.type == achievementWithProgressDto.type && this.status == achievementWithProgressDto.status && this.scope == achievementWithProgressDto.scope) {
            // When type, status and scope all match, order decides. For example, orders 3 and 7
            // give -4, so the lower order sorts first.
            return this.getOrder() - achievementWithProgressDto.getOrder();
        } else if (this.type == Enums.AchievementType.Goal && achievementWithProgressDto.type != Enums.AchievementType.Goal) {
            // Otherwise a Goal sorts before any non-Goal, and the next branch handles the reverse
            // case.
            return -1;
        } else if (this.type != Enums.AchievementType.Goal && achievementWithProgressDto.type == Enums.AchievementType.Goal) {
            return 1;
        }

        // Scope
        if (this.scope == Enums.AchievementScope.Daily && achievementWithProgressDto.scope != Enums.AchievementScope.Daily) {
            // Reached only when both are Goal or both are non-Goal; then Daily scope sorts ahead
            // of any other scope.
            return -1;
        } else if (this.scope != Enums.AchievementScope.Daily && achievementWithProgressDto.scope == Enums.AchievementScope.Daily) {
            return 1;
        }

        // Completion status
        if (this.type == achievementWithProgressDto.type && this.status != achievementWithProgressDto.status) {
            // Applies only to the same type with different statuses: this sorts after an entry
            // that is ReadyForCompletion.
            if (achievementWithProgressDto.status == Enums.AchievementStatus.ReadyForCompletion) {
                return 1;
            }

            // Among ReadyForCompletion, Incomplete and Complete, this gives the order Ready, then
            // Incomplete, then Complete. Pairs these checks do not cover fall through to the order
            // difference.
            if (achievementWithProgressDto.status == Enums.AchievementStatus.Complete ||
                    (achievementWithProgressDto.status == Enums.AchievementStatus.Incomplete && this.status == Enums.AchievementStatus.ReadyForCompletion)) {
                return -1;
            } else if (achievementWithProgressDto.status == Enums.AchievementStatus.Incomplete && this.status == Enums.AchievementStatus.Complete) {
                return 1;
            }
        }

        // Fallback when no rule above decides, such as two different non-Goal types in the same
        // scope class.
        return this.getOrder() - achievementWithProgressDto.getOrder();
    }
}
