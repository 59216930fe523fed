/*
 * Base for the buttons a promo offers. build reads the dto's action type and instantiates the
 * matching subclass by reflection. It copies the action type, next step and response key, then
 * lets the subclass init read extra dto fields. Subclasses may override run, which by default does
 * nothing and returns false. They may also override setAnalyticsParameters, which PromoAnalytics
 * calls to add their own parameters.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;

import com.renvifen.core.util.analytics.Params;

import java.io.Serializable;

public abstract class PromoResponseAction implements Serializable {
    /**
     * Maps the dto's integer action type to a subclass. The numbers are sparse, so 10 is LINK
     * while 3 throws "Invalid ActionType value 3".
     */
    public enum ActionType {
        DISMISS(0, PromoResponseActionDismiss.class),
        CANCEL(1, PromoResponseActionCancel.class),
        CONFIRM(2, PromoResponseActionConfirm.class),
        LINK(10, PromoResponseActionLink.class),
        IAP_SALE(20, PromoResponseActionIapSale.class),
        INCENTIVIZED_INVITE(30, PromoResponseActionIncentivizedInvite.class),
        REWARD(40, PromoResponseActionReward.class),
        SHARE_IMAGE(50, PromoResponseActionShareImage.class),
        NEWS_BANNER(60, PromoResponseActionNewsBanner.class),
        CAMPAIGN(120, PromoResponseActionCampaign.class);

        private int value;
        private Class<? extends PromoResponseAction> clazz;

        public Class<? extends PromoResponseAction> getClazz() throws ExceptionPromo {
            if (clazz == null) {
                throw new ExceptionPromo("Can't instantiate a ActionType of " + name());
            }
            return clazz;
        }

        ActionType(int v, Class<? extends PromoResponseAction> clazz) {
            value = v;
            this.clazz = clazz;
        }

        public static ActionType fromValue(int value) throws ExceptionPromo {
            for (ActionType d: values()) {
                if (d.value == value) {
                    return d;
                }
            }
            throw new ExceptionPromo( String.format("Invalid ActionType value %d", value) );
        }
    }

    private int actionType;
    protected String nextStep;
    protected String responseKey;

    protected abstract void init(PromoMessage pm, V3PromoResponseDto dto) throws ExceptionPromo;

    /**
     * Lets reflection exceptions through to the caller; PromoMessage.build rewraps them as
     * ExceptionPromo. init runs last, after the common fields are set.
     */
    public static PromoResponseAction build(PromoMessage pm, V3PromoResponseDto dto) throws ExceptionPromo,
            IllegalAccessException, InstantiationException {
        ActionType dp = ActionType.fromValue(dto.actionType);
        PromoResponseAction pra = (PromoResponseAction)dp.getClazz().newInstance();
        pra.actionType = dto.actionType;
        pra.nextStep = dto.nextStep;
        pra.responseKey = dto.responseKey;
        pra.init(pm, dto);
        return pra;
    }

    public boolean run(Activity activity) throws ExceptionPromo {
        return false;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getNextStep() {
        return nextStep;
    }

    public void setNextStep(String nextStep) {
        this.nextStep = nextStep;
    }

    public String getResponseKey() {
        return responseKey;
    }

    public void setResponseKey(String responseKey) {
        this.responseKey = responseKey;
    }

    public void setAnalyticsParameters(Params parameters) {
        // Nothing to set
    }

    /**
     * Value reported as ActionClicked, e.g. "WBPromoResponseActionDismiss"; renaming a subclass
     * changes the logged value.
     */
    public String getIosActionName() {
        return "WB" + this.getClass().getSimpleName();
    }
}
