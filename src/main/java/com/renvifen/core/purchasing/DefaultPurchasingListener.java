/*
 * Default user-facing reaction to purchase outcomes, where each callback shows a toast. After a
 * success, commodities whose metadata carries their own message show that text instead of the
 * generic success message.
 */
package com.renvifen.core.purchasing;

import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.purchasing.api.CommodityStringParser;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.SafeToast;
import com.renvifen.dice.free.R;

import java.util.List;

public class DefaultPurchasingListener extends GenericPurchasingListener {
    private static final String TAG = DefaultPurchasingListener.class.getCanonicalName();

    @Override
    public void onPurchasingSupported(boolean supported) {
        if (!supported) {
            SafeToast.show(R.string.flow_purchasing_not_supported, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSuccess(List<StoreCommodity> commodities) {
        // Cleared as soon as any commodity supplies its own message, so the generic toast appears
        // only when none did; two commodities with messages produce two toasts.
        boolean showDefaultToast = true;
        for (StoreCommodity commodity : commodities) {
            String message = Application.getContext().getString(R.string.flow_purchasing_success);

            CommodityPurchaseMessageMetaData md = commodity.getMetadataAs(CommodityPurchaseMessageMetaData.class);
            final String metadataMessage = md.getMessage();

            if (metadataMessage != null) {
                showDefaultToast = false;
                message = metadataMessage;

                // The metadata text goes through the app-wide string processor first, and then
                // through a parser bound to this particular commodity.
                message = Application.getInstance().getStringProcessor().process(message);
                message = new CommodityStringParser(commodity).process(message);
                SafeToast.show(message, Toast.LENGTH_SHORT);
            }
        }

        if (showDefaultToast) {
            SafeToast.show(R.string.flow_purchasing_success, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onError() {
        Toast.makeText(Application.getContext(), R.string.flow_purchasing_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the given message text as is, instead of falling back to the generic error text as the
     * base class does.
     */
    @Override
    public void onError(int errorCode, String message) {
        Toast.makeText(Application.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(Application.getContext(), R.string.flow_purchasing_canceled, Toast.LENGTH_SHORT).show();
    }
}
