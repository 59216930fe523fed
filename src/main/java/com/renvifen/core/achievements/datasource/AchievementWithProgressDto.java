/*
 * Models one achievement together with the user's progress on it, as read from the achievements
 * API through its @Expose fields. setProgress and addProgress move the status to a
 * ready-for-completion value once progress reaches the required quantity. Derived values are
 * computed on demand. The unprefixed metric is cached after first use, and the metadata string is
 * parsed on every getMetadataAs call. Remaining time and seasonal activity are measured against
 * the current clock. compareTo passes seven static comparators, starting with type, scope and
 * status, to Utils.multiDimensionalCompare.
 */
package com.renvifen.core.achievements.datasource;

import com.android.internal.util.Predicate;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.cydero.functional.FP;
import com.cydero.io.StringUtils;
import com.renvifen.core.achievements.AchievementGroupMetadata;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.util.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * DTO that represents the Achievement object for requests to the v4 achievements APIs.
 * Represents a single achievement/goal along with that users progress.
 */
public class AchievementWithProgressDto implements Serializable, Comparable {
    private static final String TAG = AchievementWithProgressDto.class.getCanonicalName();

    @Expose private int id;
    @Expose private Enums.Games game;
    @Expose private String title;
    @Expose private Enums.AchievementStatus status;
    @Expose private Enums.AchievementType type;
    @Expose private Enums.AchievementScope scope;
    @Expose private Enums.AchievementTrackingMethod trackingMethod;
    @Expose private String metric;
    @Expose private String internalMetric;
    @Expose private int order;
    @Expose private int metricQuantity;
    @Expose private int metricProgress;
    @Expose private Date validTo;
    @Expose private Date startDate;
    @Expose private Date endDate;
    @Expose private int coinPrice;
    @Expose private String description;
    /**
     * These defaults apply when the JSON omits the field, since Gson builds the object through the
     * implicit no-arg constructor before setting the fields that are present.
     */
    @Expose private boolean showProgress = true;
    @Expose private Enums.AchievementIncrementMode incrementMode = Enums.AchievementIncrementMode.INCREMENT;

    /**
     * Raw JSON text; getMetadataAs parses it again on every call into whatever class is requested.
     */
    @Expose private String metadata;
    // Used to find properties about an achievement.
    private transient String metricWithoutPrefix;
    // So that we don't have to deserialization the metadata every time we need to parse the metadata.
    private GoogleAchievementMetadataDto googleMetadata;
    private LevelAchievementMetadataDto levelMetadata;
    @Expose private List<AchievementRewardDto> achievementRewards;

    private AchievementGroupMetadata groupMetadata;

    public String getMetricWithoutPrefix() {
        if (metricWithoutPrefix == null) {
            // Keeps the last piece of metric split on '.', so "a.b.Tweet" yields "Tweet". The
            // field is transient, so it is not serialized and is recomputed after the object is
            // read back.
            String[] pieces = StringUtils.split(metric, '.');
            metricWithoutPrefix = pieces[pieces.length - 1];
        }
        return metricWithoutPrefix;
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
     * Updates the progress metric.  If the progress has reached the required quantity,
     * marks the achievement as ready for completion and returns true.  Otherwise, false.
     *
     * @param progress the new progress value
     * @return true if the progress has reached the required quantity.
     */
    public boolean setProgress(int progress) {
        this.metricProgress = progress;
        // Uses >=, so overshooting still completes, and a quantity of 0 completes on any
        // non-negative progress. It returns true on every call while progress is at or above the
        // quantity, not only the first time. Status is never lowered when progress drops.
        boolean newlyCompleted = (this.metricProgress >= this.metricQuantity);
        if (newlyCompleted) {
            // Goals get ClientMarkedReadyForCompletion; every other type gets ReadyForCompletion.
            this.status = getType() == Enums.AchievementType.Goal ?
                    Enums.AchievementStatus.ClientMarkedReadyForCompletion :
                    Enums.AchievementStatus.ReadyForCompletion;
        }
        return newlyCompleted;
    }

    public boolean addProgress(int progress) {
        // Example: with quantity 5 and progress 3, addProgress(2) calls setProgress(5) and returns
        // true.
        return setProgress(this.metricProgress + progress);
    }

    public int getMetricProgress() {
        return metricProgress;
    }

    public int getMetricQuantity() {
        return metricQuantity;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is checked first, then equal ids for any other AchievementWithProgressDto,
        // which keeps equals consistent with hashCode returning the id.
        return super.equals(o) || (o != null && o instanceof AchievementWithProgressDto &&
                ((AchievementWithProgressDto) o).getId() == getId());
    }

    @Override
    public int hashCode() {
        // Equal instances share an id, so the returned hash is the id alone.
        return id;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public String getMetric() {
        return metric;
    }

    public void setStatus(Enums.AchievementStatus status) {
        this.status = status;
    }

    public boolean hasCoreAction() {
        // True when FP.find returns a non-null entry of CORE_ACTIONS for the predicate that
        // FP.CHARACTERISTIC_PREDICATE_FUNCTION builds from the unprefixed metric.
        return FP.find(FP.CHARACTERISTIC_PREDICATE_FUNCTION.evaluate(getMetricWithoutPrefix()), CORE_ACTIONS) != null;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public Date getValidTo() {
        return validTo;
    }

    public String getRemainingTime(){
        // Formats the time left as whole hours and minutes. Two hours five minutes left shows "2h 5m",
        // and 26 hours shows "26h 0m". A null or past validTo shows "0h 0m".
        SimpleDateFormat sdf = new SimpleDateFormat("m'm'");
        // UTC keeps the minute field equal to the span's own minutes; a local zone with a
        // half-hour offset would shift it by 30.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date d = new Date();

        if(validTo == null) {
            d.setTime(0);
        } else {
            // Clamped at 0, so an expired deadline shows no time left instead of a negative span.
            d.setTime(Math.max(0, validTo.getTime() - (new Date()).getTime()));
        }

        // Hours come straight from the milliseconds, so they are not capped at 24 the way a
        // formatted hour field would be.
        return (d.getTime() / 3600000) + "h " + sdf.format(d);
    }

    public Enums.AchievementIncrementMode getIncrementMode(){
        return incrementMode;
    }

    public <T> T getMetadataAs(Class<T> clazz) {
        Gson gson = JsonParser.getDeserializingInstance();
        String metadata = this.metadata;
        // Both branches parse the metadata text into clazz with the shared deserializing instance
        // and build a new object on every call. The googleMetadata and levelMetadata fields are
        // only set from outside.
        return gson instanceof Gson
                ? GsonInstrumentation.fromJson(gson, metadata, clazz)
                : gson.fromJson(metadata, clazz);
    }



    private static final Predicate<AchievementRewardDto> CURRENCY_PREDICATE = new Predicate<AchievementRewardDto>() {
        @Override public boolean apply(AchievementRewardDto achievementRewardDto) {
            // Calling equals on the constant means a reward with a null key simply fails to match.
            return CommodityKey.BonusRolls.equals(achievementRewardDto.getCommodityKey());
        }
    };

    public boolean awardsCurrency() {
        // A null reward list counts as awarding no currency.
        return achievementRewards != null && FP.find(CURRENCY_PREDICATE, achievementRewards) != null;
    }

    /**
     * @return A non-null list of rewards.
     */
    public List<AchievementRewardDto> getAchievementRewards() {
        // When no rewards were parsed, every call returns a new empty list that is not stored, so
        // adding to it changes nothing here.
        return achievementRewards != null ? achievementRewards : new ArrayList<AchievementRewardDto>();
    }

    /**
     * Metrics of achievements that are tied to core actions.
     */
    public static final String[] CORE_ACTIONS = {
            "Tweet",
            "FacebookLike",
            "TwitterFollow",
            "CyderoFacebookLike",
            "CyderoTwitterFollow",
            "FBConnect",
            "RateUs",
            "SharePhoto",
            "FacebookInvitesSent",
            "HasBoughtCurrency",
            "HasProfilePicture",
            "FacebookFriendsPlayed"
    };

    /**
     * Goals sort before any other type, and two different non-Goal types compare equal.
     */
    static final Comparator<AchievementWithProgressDto> TYPE_COMPARATOR = new Comparator<AchievementWithProgressDto>() {
        @Override
        public int compare(AchievementWithProgressDto lhs, AchievementWithProgressDto rhs) {
            int comp = 0;
            if (lhs.getType() != rhs.getType()) {
                if (lhs.getType() == Enums.AchievementType.Goal) {
                    comp = -1;
                } else if (rhs.getType() == Enums.AchievementType.Goal) {
                    comp = 1;
                }
            }
            return comp;
        }
    };

    /**
     * Daily sorts before any other scope, and other differing scopes compare equal.
     */
    static final Comparator<AchievementWithProgressDto> SCOPE_COMPARATOR = new Comparator<AchievementWithProgressDto>() {
        @Override public int compare(AchievementWithProgressDto lhs, AchievementWithProgressDto rhs) {
            int comp = 0;
            if(lhs.getScope() != rhs.getScope()) {
                if (lhs.getScope() == Enums.AchievementScope.Daily) {
                    comp = -1;
                } else if (rhs.getScope() == Enums.AchievementScope.Daily) {
                    comp = 1;
                }
            }
            return comp;
        }
    };

    /**
     * Ranks ClientMarkedReadyForCompletion first, then ReadyForCompletion, then Incomplete, then
     * all other statuses, which tie with each other. Example: ReadyForCompletion against
     * Incomplete gives -1. Incomplete against ClientMarkedReadyForCompletion falls through to the
     * last branch and gives 1.
     */
    static final Comparator<AchievementWithProgressDto> STATUS_COMPARATOR = new Comparator<AchievementWithProgressDto>() {
        @Override public int compare(AchievementWithProgressDto lhs, AchievementWithProgressDto rhs) {
            int comp = 0;
            if (lhs.getStatus() == rhs.getStatus()) {
                // No action
            } else if (lhs.getStatus() == Enums.AchievementStatus.ClientMarkedReadyForCompletion) {
                comp = -1;
            } else if (lhs.getStatus() == Enums.AchievementStatus.ReadyForCompletion &&
                    rhs.getStatus() != Enums.AchievementStatus.ClientMarkedReadyForCompletion) {
                comp = -1;
            } else if (lhs.getStatus() == Enums.AchievementStatus.Incomplete &&
                    rhs.getStatus() != Enums.AchievementStatus.ClientMarkedReadyForCompletion &&
                    rhs.getStatus() != Enums.AchievementStatus.ReadyForCompletion) {
                comp = -1;
            } else if (rhs.getStatus() == Enums.AchievementStatus.ClientMarkedReadyForCompletion ||
                    rhs.getStatus() == Enums.AchievementStatus.ReadyForCompletion ||
                    rhs.getStatus() == Enums.AchievementStatus.Incomplete) {
                comp = 1;
            }
            return comp;
        }

    };

    /**
     * Ascending by order: 2 against 5 gives -3, so the achievement with order 2 comes first.
     */
    public static final Comparator<AchievementWithProgressDto> ORDER_COMPARATOR = new Comparator<AchievementWithProgressDto>() {
        @Override public int compare(AchievementWithProgressDto lhs, AchievementWithProgressDto rhs) {
            return lhs.getOrder() - rhs.getOrder();
        }
    };

    /**
     * Achievements that show progress come before those that hide it.
     */
    static final Comparator<AchievementWithProgressDto> SHOW_PROGRESS_COMPARATOR = new Comparator<AchievementWithProgressDto>() {
        @Override
        public int compare(AchievementWithProgressDto lhs, AchievementWithProgressDto rhs) {
            if (lhs.isShowProgress() == rhs.isShowProgress()) {
                return 0;
            } else if (lhs.isShowProgress()) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    /**
     * Puts the higher completed fraction first, and a quantity of 0 counts as 0 progress instead
     * of dividing by zero. Example: 3/4 = 0.75 against 1/2 = 0.5 gives -1, putting the 3/4
     * achievement first.
     */
    static final Comparator<AchievementWithProgressDto> PROGRESS_COMPARATOR = new Comparator<AchievementWithProgressDto>() {
        @Override
        public int compare(AchievementWithProgressDto lhs, AchievementWithProgressDto rhs) {
            float lhsProgressPercentage = 0f;
            if (lhs.getMetricQuantity() != 0) {
                lhsProgressPercentage = ((float)lhs.getMetricProgress()) / ((float)lhs.getMetricQuantity());
            }
            float rhsProgressPercentage = 0f;
            if (rhs.getMetricQuantity() != 0) {
                rhsProgressPercentage = ((float)rhs.getMetricProgress()) / ((float)rhs.getMetricQuantity());
            }

            if (lhsProgressPercentage == rhsProgressPercentage) {
                return 0;
            } else if (lhsProgressPercentage < rhsProgressPercentage) {
                return 1;
            } else {
                return -1;
            }
        }
    };

    /**
     * The inner comparator orders group metadata by ascending group sort order; null metadata is
     * left to Utils.nullableCompare with its false flag.
     */
    public static final Comparator<AchievementWithProgressDto> GROUP_COMPARATOR = new Comparator<AchievementWithProgressDto>() {
        @Override
        public int compare(AchievementWithProgressDto lhs, AchievementWithProgressDto rhs) {
            AchievementGroupMetadata lhsMetadata = lhs.getGroupMetadata();
            AchievementGroupMetadata rhsMetadata = rhs.getGroupMetadata();

            return Utils.nullableCompare(lhsMetadata, rhsMetadata, new Comparator<AchievementGroupMetadata>() {
                @Override
                public int compare(AchievementGroupMetadata lhs, AchievementGroupMetadata rhs) {
                    return lhs.getGroupSortOrder() - rhs.getGroupSortOrder();
                }
            }, false);
        }
    };


    public int compareTo(Object another) {
        // Any argument that is not an AchievementWithProgressDto throws ClassCastException here.
        final AchievementWithProgressDto other = (AchievementWithProgressDto) another;
        // The comparators are passed in this sequence: type, scope, status, group, order, show
        // progress, progress.
        return Utils.multiDimensionalCompare(this, other,
                TYPE_COMPARATOR,
                SCOPE_COMPARATOR,
                STATUS_COMPARATOR,
                GROUP_COMPARATOR,
                ORDER_COMPARATOR,
                SHOW_PROGRESS_COMPARATOR,
                PROGRESS_COMPARATOR);
    }

    public boolean isActive() {
        boolean active = true;

        // Only achievements with both dates are time-limited; any other achievement counts as
        // active.
        if(isSeasonal()) {
            Date d = new Date();
            // Both bounds are exclusive, so at exactly startDate or endDate the achievement is
            // inactive.
            active = d.after(startDate) && d.before(endDate);
        }
        return active;
    }

    public boolean isSeasonal() {
        return (startDate != null && endDate != null);
    }

    public AchievementGroupMetadata getGroupMetadata() {
        return groupMetadata;
    }

    public void setGroupMetadata(AchievementGroupMetadata meta) {
        groupMetadata = meta;
    }

    /**
     * @return The primary reward for this achievement. May be null.
     */
    public AchievementRewardDto getPrimaryReward(){
        List<AchievementRewardDto> rewards = getAchievementRewards();
        // getAchievementRewards never returns null, so an empty list is what yields null here;
        // otherwise the first listed reward is the primary one.
        return rewards != null && !rewards.isEmpty() ? rewards.get(0) : null;
    }

    public void setGoogleMetadata(GoogleAchievementMetadataDto googleMetadata) {
        this.googleMetadata = googleMetadata;
    }

    public void setLevelMetadata(LevelAchievementMetadataDto levelMetadata) {
        this.levelMetadata = levelMetadata;
    }

    public GoogleAchievementMetadataDto getGoogleMetadata() {
        return googleMetadata;
    }

    public LevelAchievementMetadataDto getLevelMetadata() {
        return levelMetadata;
    }

    public void setAchievementRewards(List<AchievementRewardDto> achievementRewards) {
        this.achievementRewards = achievementRewards;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(Enums.AchievementType type) {
        this.type = type;
    }
}
