/*
 * Builds an alert dialog that lists store commodities, one row each, and reports a tapped row or
 * its purchase button to the select listener. An optional footer commodity is appended to the list
 * and is routed to its own click listener instead. create() builds the adapter from the list held
 * at that moment, so the commodities must be set before it is called.
 */
package com.renvifen.core.purchasing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.store.views.StoreCommodityView;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class PurchasePromptDialogBuilder extends AlertDialog.Builder {
    private static final String TAG = PurchasePromptDialogBuilder.class.getCanonicalName();

    /**
     * When footerCommodity is set, selecting it calls this handler with a null view instead of the
     * select listener.
     */
    private View.OnClickListener footerOnClickListener;
    private StoreCommodity footerCommodity;
    private String footerName;
    /**
     * Layout for every row. If it inflates to a StoreCommodityView, the row gets a purchase
     * button; otherwise a LinearLayout with name and subtitle TextViews is expected.
     */
    private int itemResource;
    private List<StoreCommodity> commodities;
    private OnCommoditySelectListener onCommoditySelectListener;
    private Context context;

    public PurchasePromptDialogBuilder(Context context) {
        super(context);

        commodities = new ArrayList<StoreCommodity>();
        // A no-op default, so create() works when no listener was set.
        onCommoditySelectListener = new OnCommoditySelectListener() {
             @Override
             public void onCommoditySelect(StoreCommodity storeCommodity) {
                 // no-op
             }
        };
        footerOnClickListener = null;
        footerCommodity = null;
        footerName = null;
        itemResource = R.layout.dialog_purchase_item;

        this.context = context;
    }

    /**
     * Keeps the caller's own list rather than a copy, and adds the footer to it when it is not
     * already present.
     */
    public PurchasePromptDialogBuilder setStoreCommodities(List<StoreCommodity> commodities) {
        this.commodities = commodities;

        if (footerCommodity != null && !commodities.contains(footerCommodity)) {
            this.commodities.add(footerCommodity);
        }

        return this;
    }

    /**
     * Wraps the listener so that a purchase-button click on the footer row goes to
     * footerOnClickListener; the footer is matched by identity here.
     */
    public PurchasePromptDialogBuilder setOnCommoditySelectListener(final OnCommoditySelectListener listener) {
        this.onCommoditySelectListener = new OnCommoditySelectListener() {
            @Override
            public void onCommoditySelect(StoreCommodity storeCommodity) {
                if (footerCommodity == storeCommodity) {
                    footerOnClickListener.onClick(null);
                } else {
                    listener.onCommoditySelect(storeCommodity);
                }
            }
        };

        return this;
    }

    @Override
    public AlertDialog create() {
        if (footerCommodity != null) {
            commodities.add(footerCommodity);
        }

        setAdapter(new ArrayAdapter<StoreCommodity>(context, itemResource, commodities) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                StoreCommodityView newView;
                if (convertView == null) {
                    LayoutInflater mInflater = (LayoutInflater)
                            getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // A row is inflated from itemResource only when no recycled view is supplied.
                    convertView = mInflater.inflate(itemResource, null);
                }

                final StoreCommodity commodity = getItem(position);

                // A StoreCommodityView receives the model and a purchase-button handler bound to
                // this row's commodity.
                if (convertView instanceof StoreCommodityView) {
                    newView = (StoreCommodityView)convertView;
                    newView.setModel(commodity);
                    newView.getPurchaseButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onCommoditySelectListener.onCommoditySelect(commodity);
                        }
                    });
                } else {
                    LinearLayout ourView = (LinearLayout) convertView;
                    final TextView nameView = (TextView) convertView.findViewById(R.id.name);
                    nameView.setText(commodity.getName());

                    final TextView subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
                    subtitleView.setText(getSubtitle(commodity));

                    convertView = ourView;
                }

                return convertView;
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (footerCommodity != null && commodities.get(which).equals(footerCommodity)) {
                    footerOnClickListener.onClick(null);
                } else {
                    onCommoditySelectListener.onCommoditySelect(commodities.get(which));
                }

                dialog.dismiss();
            }
        });

        return super.create();
    }

    /**
     * Overridable hook for the row subtitle; by default it returns the commodity's own subtitle.
     */
    public String getSubtitle(StoreCommodity item) {
        return item.getSubtitle();
    }

    public static interface OnCommoditySelectListener {
        public void onCommoditySelect(StoreCommodity storeCommodity);
    }
}
