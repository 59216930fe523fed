/*
 * Tracks one tower: its definition and the player's status, from which it resolves the current
 * tier, challenge, level and game. setStatus is the update path. It replaces the status, restarts
 * a one-shot timer that posts a change event when an entry opens, reschedules local notifications,
 * and saves the controller under the tower id. The timer and notification controller are
 * transient, so a reloaded instance needs setLocalNotificationController before setStatus can
 * schedule alarms.
 */
package com.renvifen.core.dicemaster.api.models;

import android.app.PendingIntent;
import android.os.CountDownTimer;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.game.manager.impls.MasterGameManager;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.notification.LocalNotificationController;
import com.renvifen.core.notification.model.DelayedNotification;
import com.renvifen.core.settings.SettingsController;
import com.renvifen.dice.free.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TowerController implements Serializable {

    private TowerDto towerDto;
    private TowerStatus status;

    /**
     * Kept apart from status; setStatus neither reads nor changes it.
     */
    private TowerStatus pendingStatus;

    /**
     * Not serialized. At most one timer runs per controller, because setStatus cancels the old
     * timer before starting another.
     */
    private transient CountDownTimer nextMasterCountdown;

    /**
     * Not serialized; on a reloaded controller, reattach it with setLocalNotificationController
     * before calling setStatus, since setAlarms calls it.
     */
    private transient LocalNotificationController controller;

    public TowerController(TowerDto towerDto, TowerStatus status, LocalNotificationController controller) {
        this.towerDto = towerDto;
        this.status = status;
        this.controller = controller;
    }

    public TowerDto getTowerDto() {
        return towerDto;
    }
    public TowerStatus getTowerStatus() {
        return status;
    }

    public TowerSkin getTowerSkin() {
        return towerDto.getSkin();
    }

    public void setStatus(final TowerStatus status) {
        // A null status is ignored: no timer is started, no alarms are set and nothing is saved.
        if (status != null) {
            this.status = status;

            if (nextMasterCountdown != null) {
                nextMasterCountdown.cancel();
            }
            Date gameStartTime = status.getEntryStartTime();
            // A timer is started only for a challenge that is not started and whose entry opens
            // after the current device time.
            if (gameStartTime != null && gameStartTime.after(new Date())
                    && status.getMasterChallengeStatus() == MasterChallengeStatus.NotStarted) {
                long duration = gameStartTime.getTime() - new Date().getTime();
                // The interval equals the duration, so the timer fires once. With the entry 90 s
                // away, onFinish runs after 90000 ms and posts the change event for this tower.
                nextMasterCountdown = new CountDownTimer(duration, duration) {
                    @Override
                    public void onTick(long millisUntilFinished) { }

                    @Override
                    public void onFinish() {
                        Application.getEventBus().post(new DiceMasterManager.DMSChangedEvent(towerDto.getId()));
                    }
                };
                nextMasterCountdown.start();
            }

            // Found through the tier and challenge indices; an index out of range throws here,
            // before alarms are set and before saving.
            String master = towerDto.getTier(status.getTierIndex())
                    .getMasterChallenge(status.getMasterChallengeIndex()).getMaster().getName();
            setAlarms(status, master);
            save();
        }
    }

    private void setAlarms(TowerStatus status, String master) {
        // Does nothing while notifications are disabled. Otherwise it first cancels both keyed
        // notifications, so each call replaces the previous schedule instead of adding to it.
        if (SettingsController.areNotificationsEnabled()) {
            controller.cancel("com.renvifen.core.dicemaster.DiceMasterManager.new_challenge");
            controller.cancel("com.renvifen.core.dicemaster.DiceMasterManager.not_started_warning");

            // Make sure the status is valid.
            if (status.getMasterChallengeStatus() == MasterChallengeStatus.NotStarted &&
                status.getEntryStartTime() != null && status.getEntryStartTime().before(new Date())) {

                // Reached when the entry has already opened by the device clock and the challenge
                // has not started.
                Date lastEntryTime = status.getEntryEndTime();

                // Make sure the status entry end time is not null and not past the warning time.
                if (lastEntryTime != null && lastEntryTime.getTime() - DiceMasterManager.WARNING_TIME_OFFSET > System.currentTimeMillis() + DiceMasterManager.getServerTimeOffset()) {
                    // getServerTimeOffset is added to device time to compare against server times,
                    // and subtracted here to turn the server warning moment into device time.
                    // Example: entry ends at 10:00 server time, with a 60-minute warning offset
                    // and a +2 minute server offset, giving 08:58 on the device clock. If that
                    // moment has passed, no warning is scheduled.
                    long warningTime = lastEntryTime.getTime() - DiceMasterManager.WARNING_TIME_OFFSET - DiceMasterManager.getServerTimeOffset();
                    String title = Res.getString(R.string.fragment_dms_notif_not_started_warning_title);
                    String body = Res.phrase(R.string.fragment_dms_notif_not_started_warning_body)
                            .putOptional("master", master)
                            .format().toString();
                    // Tapping the notification opens the tower view with this tower's id attached;
                    // the new-challenge notification builds the same intent.
                    PendingIntent intent = PendingIntent.getActivity(Application.getContext(), 0,
                            new Intents.Builder("diceMasterTower.VIEW")
                                    .add("DMS_TOWER_ID", (towerDto.getId()))
                                    .toIntent(), 0);
                    // Set up the warning notification ahead of the entry end time.
                    controller.schedule("com.renvifen.core.dicemaster.DiceMasterManager.not_started_warning", warningTime,
                            new DelayedNotification(title, body, intent));
                }
            }

            // Separate check: the new-challenge notice is scheduled only when the entry opens
            // after the server-adjusted current time.
            if (status.getMasterChallengeStatus() == MasterChallengeStatus.NotStarted
                    && status.getEntryStartTime() != null && status.getEntryStartTime().after(new Date(System.currentTimeMillis() + DiceMasterManager.getServerTimeOffset()))) {
                // Uses the entry start time as received, with no server offset subtracted.
                long newChallengeTime = status.getEntryStartTime().getTime();
                String title = Res.getString(R.string.fragment_dms_notif_new_challenge_title);
                String body = Res.phrase(R.string.fragment_dms_notif_new_challenge_body)
                        .putOptional("master", master)
                        .format().toString();
                PendingIntent intent = PendingIntent.getActivity(Application.getContext(), 0,
                        new Intents.Builder("diceMasterTower.VIEW")
                                .add("DMS_TOWER_ID", (towerDto.getId()))
                                .toIntent(), 0);
                controller.schedule("com.renvifen.core.dicemaster.DiceMasterManager.new_challenge", newChallengeTime,
                        new DelayedNotification(title, body, intent));
            }
        }
    }

    public Master getCurrentMaster() {
        // Null when the status or the tower definition is missing.
        return status != null && towerDto != null && getCurrentMasterChallenge() != null
                ? getCurrentMasterChallenge().getMaster()
                : null;
    }

    public MasterChallenge getCurrentMasterChallenge() {
        // Same null rule as getCurrentMaster; indices out of range throw instead of returning
        // null.
        return (status != null && towerDto != null)
                ? towerDto.getTier(status.getTierIndex()).getMasterChallenges().get(status.getMasterChallengeIndex())
                : null;
    }

    public int getLevelForCurrentMaster() {
        int level;

        // Level is 0 when there is no status. Otherwise levels count down within the tier, so with
        // four challenges, index 1 gives level 3.
        if (status == null) {
            level = 0;
        } else {
            int masterChallengeIndex = status.getMasterChallengeIndex();
            Tier tier = getCurrentTier();
            MasterChallenge challenge = tier.getMasterChallenges().get(masterChallengeIndex);
            level = tier.getMasterLevel(challenge);
        }
        return level;
    }

    public Tier getCurrentTier() {
        if (towerDto == null || status == null) {
            return null;
        }

        int tierIndex = status.getTierIndex();
        return towerDto.getTier(tierIndex);
    }

    public boolean hasBeatenTower() {
        boolean result = false;
        if (towerDto != null && status != null) {
            // The tower counts as beaten only when the highest defeated position equals the last
            // challenge of the last tier. With three tiers whose last has five challenges, that is
            // tier 2, challenge 4. A null highest position counts as not beaten.
            int highestPossibleTierIndex = (towerDto.getTiers().size() - 1);
            int highestPossibleMasterChallengeIndex = towerDto.getTier(highestPossibleTierIndex)
                    .getMasterChallenges().size() - 1;
            TowerPositionDto highestPossiblePosition = TowerPositionDto.fromValues(
                    highestPossibleTierIndex,
                    highestPossibleMasterChallengeIndex);
            if (status.getHighestDefeatedTowerPosition() != null && status.getHighestDefeatedTowerPosition().equals(highestPossiblePosition)) {
                result = true;
            }
        }

        return result;
    }

    public DiceGame getCurrentGame() {
        // Looks up the game by the status's current game id; returns null without a status.
        return status != null
            ? MasterGameManager.getGame(status.getCurrentGameId())
            : null;
    }


    public TowerPositionDto getCurrentPosition() {
        // The status object itself serves as the position.
        return status;
    }

    public void setPendingStatus(TowerStatus pendingStatus) {
        this.pendingStatus = pendingStatus;
    }

    public TowerStatus getPendingStatus() {
        return pendingStatus;
    }

    @Override
    public boolean equals(Object that) {
        // Equality depends only on the tower id; the status and pending status are ignored.
        return that instanceof TowerController && ((TowerController)that).getTowerDto().getId().equals(getTowerDto().getId());
    }

    public void cancelTimer() {
        if (nextMasterCountdown != null) {
            nextMasterCountdown.cancel();
            // Nulling the field lets a later setStatus skip cancelling a timer that has already
            // stopped.
            nextMasterCountdown = null;
        }
    }

    public void save() {
        // Overwrites any earlier entry stored under the same tower id.
        Application.getStorage().put(towerDto.getId(), this);
    }

    public void setLocalNotificationController(LocalNotificationController localNotificationController) {
        this.controller = localNotificationController;
    }

    public int getStreakCount() {
        // Returns 0 when there is no status.
        return getTowerStatus() != null ? getTowerStatus().getStreakCount() : 0;
    }

    public List<TimedChestReward> getDynamicChestRewards() {
        // Returns an empty list when there is no tower definition.
        return getTowerDto() != null ? getTowerDto().getDynamicChestRewards() :
                new ArrayList<TimedChestReward>();
    }

    public Enums.StreakChestTier getStreakChestTier() {
        // Needs a non-null status; passes the current streak count to the overload.
        return getStreakChestTier(getTowerStatus().getStreakCount());
    }

    public Enums.StreakChestTier getStreakChestTier(int streak) {
        // Starts at BLUE. It stays BLUE for a streak of 0 or less, a null reward list, or when no
        // threshold is reached. Only the first set whose validUntil is after the device time is
        // used, and within it the chest with the highest threshold not above the streak wins.
        // Example: thresholds 3, 5 and 10 with a streak of 7 give the rank of the 5 chest.
        Enums.StreakChestTier currentChestTier = Enums.StreakChestTier.BLUE;

        if (getTowerDto().getDynamicChestRewards() != null && streak > 0) {
            int currentStreakCount = 0;

            Date currentDate = new Date();
            for (TimedChestReward tmpCurrentReward : getTowerDto().getDynamicChestRewards()) {
                if (tmpCurrentReward.getValidUntil() != null && currentDate.before(tmpCurrentReward.getValidUntil())) {
                    for (StreakChestReward streakChest : tmpCurrentReward.getStreakRewards()) {
                        // Using <= lets a later chest with an equal threshold replace an earlier
                        // one.
                        if (streak >= streakChest.getStreakCount() && currentStreakCount <= streakChest.getStreakCount()) {
                            currentChestTier = streakChest.getChestRank();
                            currentStreakCount = streakChest.getStreakCount();
                        }
                    }

                    // Stops after the first valid set, so later sets are ignored even when they
                    // are also valid.
                    break;
                }
            }
        }

        return currentChestTier;
    }

    public List<StreakChestReward> getTimeIntervalRewardList() {
        // Unlike getStreakChestTier, this looks at every set regardless of validUntil and adds
        // each set's highest reached chest. Sets where the streak reaches no threshold are left
        // out, so the list can be shorter than the number of sets.
        List<StreakChestReward> currentStreakChestRewardList = new ArrayList<>();

        for (TimedChestReward tmpTimeChestReward : getDynamicChestRewards()) {
            int currentStreakCount = 0;
            StreakChestReward currentStreakChestReward = null;
            for (StreakChestReward streakChest : tmpTimeChestReward.getStreakRewards()) {
                if (getStreakCount() >= streakChest.getStreakCount() && currentStreakCount <= streakChest.getStreakCount()) {
                    currentStreakChestReward = streakChest;
                    currentStreakCount = streakChest.getStreakCount();
                }
            }

            if (currentStreakChestReward != null) {
                currentStreakChestRewardList.add(currentStreakChestReward);
            }
        }

        return currentStreakChestRewardList;
    }

    public StreakChestReward getFirstStreakReward() {
        // Returns the first non-null streak chest across the sets in list order, without checking
        // the streak or validity; returns null if there is none.
        for(TimedChestReward dynamicChest : getDynamicChestRewards())
        {
            for(StreakChestReward streakReward : dynamicChest.getStreakRewards())
            {
                if(streakReward != null) {
                    return streakReward;
                }
            }
        }

        return null;
    }
}
