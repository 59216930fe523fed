/*
 * Shows the store as a single-choice list of commodities whose rows are checkable views, with a
 * buy button that purchases the checked commodity. A long press checks a row and opens the base
 * class's bundle dialog for it. The incentivized-video button follows the cap manager and is
 * rechecked whenever an incentive event arrives on the event bus, and the offer-wall button is
 * hidden when no offer wall is available. When both buttons are hidden, the buy button gets the
 * primary dark background. After each commodity load the second row is preselected.
 */
package com.renvifen.core.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.cydero.adapper.ModelDrivenListView;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.adapters.ModelDrivenListAdapter;
import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.adapper.interfaces.ItemAwareOnItemLongClickListener;
import com.cydero.ads.logging.IncentivizedVideoCapManager;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.incentivized.IncentiveCongratsDialog;
import com.renvifen.core.incentivized.IncentiveCongratsView;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.scratchers.Scratchers;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.store.StoreTabbedActivity;
import com.renvifen.core.store.views.CheckableView;
import com.renvifen.dice.free.R;

import java.util.Collections;
import java.util.List;

public class StoreCheckableFragment extends StoreFragment {

    /**
     * The same view as the base class's adapterView, kept with its model-driven type so the
     * checked rows can be read as commodities.
     */
    ModelDrivenListView<StoreCommodity> listView;

    Button buyButton;
    Button incentivizedButton;
    Button offerWallButton;

    @Override
    protected View getRoot(LayoutInflater inflater){
        return inflater.inflate(R.layout.fragment_store_checkable, null, false);
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState){
        // Builds its own adapter and registers for events instead of calling the base setup, so
        // the list uses the model-driven adapter over the shared commodities list.
        adapterView = (AdapterView) root.findViewById(R.id.storeItems);
        listView = (ModelDrivenListView)adapterView;
        ModelDrivenViewProviderImpl<StoreCommodity, ? extends View> viewProviderImpl = getModelDrivenViewProvider();
        adapter = new ModelDrivenListAdapter(getActivity(), commodities, viewProviderImpl);
        listView.setModelDrivenAdapter((ModelDrivenBaseAdapter)adapter);
        // Checks the pressed row before opening the dialog, so a later buy acts on this item. The
        // dialog only opens when the commodity has credits, but the row is checked either way.
        // Returning true consumes the long press.
        listView.setOnItemLongPressListener(new ItemAwareOnItemLongClickListener<StoreCommodity>() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id, StoreCommodity item) {
                listView.setItemChecked(position, true);
                displayBundleDialog(item);
                return true;
            }
        });

        registerForEvents();

        buyButton = (Button)root.findViewById(R.id.buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked the click does nothing; with a selection only its first
                // entry is bought.
                if (listView.getSelected().size() > 0) {
                    StoreCommodity commodity = listView.getSelected().get(0);
                    selectSku(commodity);
                }
            }
        });

        incentivizedButton = (Button) root.findViewById(R.id.storeIncentivizedButton);
        setupIncentivizedButton();
        // The label is built from the store button text, a replacement tag and the bonus-roll
        // icon, using the button's line height.
        incentivizedButton.setText(IncentiveCongratsView.getButtonIncentivizedText(getResources().getString(R.string.dialog_incentivized_video_button_store),
                getResources().getString(R.string.dialog_incentivized_bonus_roll_replaced_tag), incentivizedButton.getLineHeight(),
                R.drawable.icon_bonus_roll_primary));

        offerWallButton = (Button) root.findViewById(R.id.offerWallButton);
        offerWallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.showOfferWall();
            }
        });
        // The click handler is attached before this check, so it stays set on a hidden button.
        if (!AdManager.offerWallAvailable()) {
            offerWallButton.setVisibility(View.GONE);
        }
        offerWallButton.setText(IncentiveCongratsView.getButtonIncentivizedText(getResources().getString(R.string.dialog_incentivized_offerwall),
                getResources().getString(R.string.dialog_incentivized_bonus_roll_replaced_tag), offerWallButton.getLineHeight(),
                R.drawable.icon_bonus_roll_primary));

        // Runs after both buttons have been configured, so it sees their final visibility for this
        // creation.
        if (offerWallButton.getVisibility() == View.GONE && incentivizedButton.getVisibility() == View.GONE)
            buyButton.setBackgroundResource(R.drawable.button_primary_dark);

        Bundle bundle = getArguments();
        // Grab the param out of the bundle
        boolean showScratchersDialog = bundle.getBoolean(StoreTabbedActivity.SHOW_SCRATCHERS_DIALOG_KEY);
        if (showScratchersDialog) {
            // Needs the root's context to be a BaseActivity, since it is cast both to pass the
            // activity and to get its purchasing manager.
            Scratchers.getAndShow(((BaseActivity)root.getContext()), ((BaseActivity)root.getContext()).getPurchasingManager(), "Store", true, null);
        }
    }

    /**
     * Clears the listener as well as hiding the button, so a hidden button cannot start the
     * incentive flow. Called at creation and again on each incentive event.
     */
    public void setupIncentivizedButton() {
        if (!IncentivizedVideoCapManager.canShowIncentivized(false)) {
            incentivizedButton.setOnClickListener(null);
            incentivizedButton.setVisibility(View.GONE);
        } else {
            incentivizedButton.setVisibility(View.VISIBLE);
            incentivizedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click uses a new dialog instance tagged for the bonus roll reward.
                    new IncentiveCongratsDialog().onIncentivized(IncentiveCongratsDialog.TAG_BONUSROLL);
                }
            });
        }
    }

    @Override
    protected void onCommoditiesLoaded() {
        super.onCommoditiesLoaded();
        // Index 1 is the second row after the base class sorts the list. For example, with three
        // sorted commodities, the middle one starts out checked on every reload.
        listView.setItemChecked(1, true);
    }

    @Override
    protected ModelDrivenViewProviderImpl<StoreCommodity, ? extends View> getModelDrivenViewProvider(){
        // Every commodity uses the one checkable row layout, so getLayout ignores its argument.
        return new ModelDrivenPopulatableProvider<StoreCommodity, CheckableView>() {
            @Override
            protected List<Integer> defineLayouts() {
                return Collections.singletonList(R.layout.fragment_store_commodity_checkable);
            }

            @Override
            public int getLayout(StoreCommodity storeCommodity) {
                return R.layout.fragment_store_commodity_checkable;
            }

            @Override
            protected void onPostRecycle(CheckableView view, ViewGroup parent, StoreCommodity data) {
                super.onPostRecycle(view, parent, data);
                // Each recycled row gets a reference to this fragment.
                view.setStoreFragment(StoreCheckableFragment.this);
            }
        };
    }

    //region incentivized stuff
    public void onEventMainThread(IncentiveCongratsDialog.IncentiveCongratsEvent incentiveEvent){
        // Re-applies visibility and the click listener from the current cap check.
        setupIncentivizedButton();
    }
    //endregion
}
