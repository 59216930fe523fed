package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.net.Uri;

import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.StringUtils;
import com.renvifen.core.util.dispatch.DeepLink;

/**
 * Shows a promotion for an IAP product
 */
public class PromoResponseActionIapSale extends PromoResponseAction {

    /**
     * The query becomes e.g. "Sku=<sku>&Context=<context>". A null sku is concatenated as the text
     * "null".
     */
    private final static String TAG = PromoResponseActionIapSale.class.getCanonicalName();

    private String sku;

    @Override
    protected void init(PromoMessage pm, V3PromoResponseDto response) {
        sku = response.actionParams.sku;
    }

    @Override
    public boolean run(Activity activity) throws ExceptionPromo {
        String query = StringUtils.join(new String[] {
                "Sku=" + sku,
                "Context=" + Enums.IapContext.PROMO_SALE
        }, "&");
        Uri uri = Uri.parse("//store?" + query);
        DeepLink deeplink = new DeepLink(uri);
        // Returns false rather than throwing when the link is unsupported, has no action, or the
        // activity is not a BaseActivity. Link actions execute only against a BaseActivity.
        if (!deeplink.isSupported() || deeplink.getAction() == null || !(activity instanceof BaseActivity)) {
            return false;
        }
        BaseActivity baseActivity = (BaseActivity) activity;
        deeplink.getAction().execute(baseActivity);
        return true;
    }
}
