/*
 * Builds the analytics parameters logged when a promo button is clicked. It combines the
 * response's own fields with the step's name, its position among the promo's steps, and the
 * promo's ids.
 */
package com.renvifen.core.modules.promo;

import org.apache.commons.lang3.StringUtils;
import com.renvifen.core.util.analytics.Params;

import java.util.ArrayList;

public class PromoAnalytics {
    private static final String TAG = PromoAnalytics.class.getCanonicalName();

    /**
     * @param promo             The message being run
     * @param step              The step whose button the user clicked
     * @param response          The response they clicked
     * @return                  Parameters mapped to the appropriate analytics labels
     */
    public static Params getAnalyticsParams(PromoMessage promo, PromoStep step, PromoResponseAction response) {
        Params params = new Params();
        params.put("ActionClicked", response.getIosActionName());
        response.setAnalyticsParameters(params);
        // An unknown display type is dropped silently: the ExceptionPromo is swallowed and
        // DisplayType is left unset.
        try {
            params.put("DisplayType", PromoStep.DisplayType.fromValue(step.displayType).getIosName());
        } catch (ExceptionPromo e) {}

        // Needs at least one step, else the [0] access throws. Steps are matched by reference, not
        // by equality.
        PromoStep[] stepArray = promo.getSteps().toArray(new PromoStep[promo.getSteps().size()]);
        params.put("InitialStep", stepArray[0] == step);
        params.put("FinalStep", stepArray[stepArray.length - 1] == step);
        ArrayList<String> stepNames = new ArrayList<String>();
        for (PromoStep s : stepArray) {
            stepNames.add("\"" + s.getName() + "\"");
        }
        // Quoted names are joined into a list string, so steps A and B give ["A","B"].
        params.put("PromoSteps", "[" + StringUtils.join(stepNames, ",") + "]");
        params.put("PromoId", promo.getPromoId());
        params.put("Name", step.getName());
        params.put("MessageId", promo.getMessageId());

        return params;
    }
}
