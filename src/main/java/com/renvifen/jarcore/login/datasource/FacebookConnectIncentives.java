/*
 * Serializable list of prize adjustments that UserUpdateResponse reads when logging Facebook
 * connect rewards.
 */
package com.renvifen.jarcore.login.datasource;

import com.renvifen.core.inventory.models.Prize;

import java.io.Serializable;
import java.util.List;

public class FacebookConnectIncentives implements Serializable {

    private List<Prize> adjustments;

    public List<Prize> getAdjustments() {
        return adjustments;
    }
}
