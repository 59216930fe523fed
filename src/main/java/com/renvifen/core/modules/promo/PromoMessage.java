/*
 * Models a server-sent promotion and its lifecycle. build picks the subclass from the display
 * point, copies the scalar fields and runs the subclass init. It then builds steps, responses and
 * the app lists, and marks the message INITIALIZED. qualify decides whether the promo may show
 * now. load, verify and clear pass through to every step and move the State along, while runStep
 * hands one step the message and activity.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.renvifen.core.Application;
import com.renvifen.core.util.LimitedEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class PromoMessage {
    protected abstract void init(V3PromoMessageDto dto) throws ExceptionPromo;

    /**
     * If a step throws during load, verify or clear, the exception propagates before the state
     * changes, so the state keeps its previous value.
     */
    public enum State {UNINITIALIZED, INITIALIZED, LOAD_COMPLETE, VERIFIED }

    public enum QualifiedAs {
        CAN_RUN_NOW, CANNOT_RUN_NOW, ALREADY_SHOWN, EXPIRED;

        @Override
        public String toString() {
            // Readable form for logs, e.g. CAN_RUN_NOW becomes "can run now".
            return name().replace("_", " ").toLowerCase();
        }
    }

    /**
     * Maps the dto's integer display point to the subclass that build instantiates. UNKNOWN and
     * MAIN_MENU_APP_OPEN have no class, so build rejects them through getClazz.
     */
    public enum DisplayPoint {
        UNKNOWN(0, null),
        MAIN_MENU_APP_OPEN(1, null),
        APP_ENTRY(10, PromoMessageAppEntry.class),
        END_OF_TURN(20, PromoMessageEndOfTurn.class);

        private int value;
        private Class<? extends PromoMessage> clazz;

        public Class<? extends PromoMessage> getClazz() throws ExceptionPromo {
            if (clazz == null) {
                throw new ExceptionPromo("Can't instantiate a DisplayPoint of " + name());
            }
            return clazz;
        }

        DisplayPoint(int v, Class<? extends PromoMessage> clazz) {
            value = v;
            this.clazz = clazz;
        }

        /**
         * Linear search over values(): 20 gives END_OF_TURN, while 5 throws "Invalid DisplayPoint
         * value 5".
         */
        public static DisplayPoint fromValue(int value) throws ExceptionPromo {
            for (DisplayPoint d: values()) {
                if (d.value == value) {
                    return d;
                }
            }
            throw new ExceptionPromo( String.format("Invalid DisplayPoint value %d", value) );
        }
    }

    protected int displayPoint;
    /**
     * Copied from the dto; qualify does not consult these wait limits.
     */
    protected int minimumWaitHours;
    protected int minimumWaitOpens;
    protected int minimumWaitTurns;
    protected int promoId;
    protected String campaignName;
    protected String messageId;
    protected Date expirationDate;
    protected Date modifiedDate;
    protected Date sentDate;
    protected Date scheduledDate;
    /**
     * Package names parsed by build from comma-separated dto strings; qualify checks them against
     * installed apps.
     */
    protected List<String> appExclusionList = new ArrayList<String>();
    protected List<String> appInclusionList = new ArrayList<String>();
    protected List<PromoResponseAction> responses = new ArrayList<PromoResponseAction>();
    protected List<PromoStep> steps = new ArrayList<PromoStep>();

    private State state = State.UNINITIALIZED;

    /**
     * Throws ExceptionPromo on an unknown or class-less display point, a null step or response
     * list, or a step or response that cannot be built. Reflection errors are rewrapped with their
     * message.
     */
    public static PromoMessage build(V3PromoMessageDto dto) throws ExceptionPromo {
        try {
            DisplayPoint dp = DisplayPoint.fromValue(dto.displayPoint);
            // newInstance needs an accessible no-argument constructor on the subclass, otherwise
            // it throws IllegalAccessException or InstantiationException.
            PromoMessage pm = (PromoMessage)dp.getClazz().newInstance();
            pm.campaignName = dto.campaignName;
            pm.displayPoint = dto.displayPoint;
            pm.expirationDate = dto.expirationDate;
            pm.messageId = dto.messageId;
            pm.minimumWaitHours = dto.minimumWaitHours;
            pm.minimumWaitOpens = dto.minimumWaitOpens;
            pm.minimumWaitTurns = dto.minimumWaitTurns;
            pm.modifiedDate = dto.modifiedDate;
            pm.promoId = dto.promoId;
            pm.scheduledDate = dto.scheduledDate;
            pm.sentDate = dto.sentDate;

            // Runs before steps and responses are added, so the subclass sees only the dto and
            // still-empty lists.
            pm.init(dto);

            // Only null is rejected; an empty list passes and yields a message with no steps.
            if (dto.steps == null) {
                throw new ExceptionPromo("Promotions need at least one step");
            }
            for (V3PromoStepDto stepDto: dto.steps) {
                // Each step, like each response below, receives this message while it is built.
                pm.steps.add(PromoStep.build(pm, stepDto));
            }

            if (dto.responses == null) {
                throw new ExceptionPromo("Promotions need at least one response");
            }
            for (V3PromoResponseDto responseDto: dto.responses) {
                pm.responses.add(PromoResponseAction.build(pm, responseDto));
            }

            if (dto.appExclusionList != null) {
                // Empty and all-digit entries are skipped, so "com.a,,123,com.b" keeps com.a and
                // com.b.
                for (String p : dto.appExclusionList.split(",")) {
                    if (p.length() > 0 && !StringUtils.isNumeric(p)) {
                        pm.appExclusionList.add(p);
                    }
                }
            }
            if (dto.appInclusionList != null) {
                for (String p : dto.appInclusionList.split(",")) {
                    if (p.length() > 0 && !StringUtils.isNumeric(p)) {
                        pm.appInclusionList.add(p);
                    }
                }
            }

            // Reached only when every part has been built; any exception leaves the caller with no
            // message.
            pm.state = State.INITIALIZED;
            return pm;
        } catch (ExceptionPromo exceptionPromo) {
            throw exceptionPromo;
        } catch (IllegalAccessException e) {
            throw new ExceptionPromo(e.getMessage());
        } catch (InstantiationException e) {
            throw new ExceptionPromo(e.getMessage());
        }
    }

    /**
     * Checks in this order: shown before (the LimitedEvent count for the message id is non-zero),
     * expired (now is strictly after a non-null expiration date), an excluded app installed, an
     * included app missing. The first match wins; otherwise the result is CAN_RUN_NOW.
     */
    public QualifiedAs qualify(Date now) {
        if (LimitedEvent.getCount(getMessageId()) != 0) {
            return QualifiedAs.ALREADY_SHOWN;
        }
        // A null expiration date means the promo never expires.
        if (getExpirationDate() != null && now.after(getExpirationDate())) {
            return QualifiedAs.EXPIRED;
        }

        // Any excluded app installed, or any included app missing, blocks the promo
        PackageManager pm = Application.getContext().getPackageManager();
        for (String p: appExclusionList) {
            try {
                // Finding the package means it is installed, which blocks the promo.
                // NameNotFoundException means the app is absent, and the loop moves on.
                pm.getPackageInfo(p, 0);
                return QualifiedAs.CANNOT_RUN_NOW;
            } catch (PackageManager.NameNotFoundException nnfe) {
            }
        }
        for (String p: appInclusionList) {
            try {
                // Here a failed lookup means an app the promo requires is absent.
                pm.getPackageInfo(p, 0);
            } catch (PackageManager.NameNotFoundException nnfe) {
                return QualifiedAs.CANNOT_RUN_NOW;
            }
        }

        return QualifiedAs.CAN_RUN_NOW;
    }

    /**
     * Loads the steps in list order; the state becomes LOAD_COMPLETE only if none of them throws.
     */
    public void load() throws ExceptionPromo {
        for (PromoStep ps : steps) {
            ps.load();
        }
        state = State.LOAD_COMPLETE;
    }

    /**
     * Clears every step and returns the state to INITIALIZED, ready for another load.
     */
    public void clear() throws ExceptionPromo {
        for (PromoStep ps : steps) {
            ps.clear();
        }
        state = State.INITIALIZED;
    }

    /**
     * Verifies every step and reaches VERIFIED only if all of them pass.
     */
    public void verify() throws ExceptionPromo {
        for (PromoStep ps : steps) {
            ps.verify();
        }
        state = State.VERIFIED;
    }

    public void runStep(PromoStep step, Activity activity) throws ExceptionPromo {
        step.run(this, activity);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public List<PromoStep> getSteps() {
        return steps;
    }

    public void setSteps(List<PromoStep> steps) {
        this.steps = steps;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public int getDisplayPoint() {
        return displayPoint;
    }

    public void setDisplayPoint(int displayPoint) {
        this.displayPoint = displayPoint;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMinimumWaitHours() {
        return minimumWaitHours;
    }

    public void setMinimumWaitHours(int minimumWaitHours) {
        this.minimumWaitHours = minimumWaitHours;
    }

    public int getMinimumWaitOpens() {
        return minimumWaitOpens;
    }

    public void setMinimumWaitOpens(int minimumWaitOpens) {
        this.minimumWaitOpens = minimumWaitOpens;
    }

    public int getMinimumWaitTurns() {
        return minimumWaitTurns;
    }

    public void setMinimumWaitTurns(int minimumWaitTurns) {
        this.minimumWaitTurns = minimumWaitTurns;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public int getPromoId() {
        return promoId;
    }

    public void setPromoId(int promoId) {
        this.promoId = promoId;
    }

    public List<PromoResponseAction> getResponses() {
        return responses;
    }

    public void setResponses(List<PromoResponseAction> responses) {
        this.responses = responses;
    }

    public Date getScheduledDate() {
        return scheduledDate;
    }

    public void setScheduledDate(Date scheduledDate) {
        this.scheduledDate = scheduledDate;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }
}
