/*
 * A purchase confirmation dialog. It reads a StoreCommodity from its arguments under
 * "DO_OVER_STATUS_KEY" and fills in the title, the cost line and the player's balance in the
 * commodity's denomination, each with an inline currency icon. The confirm button shows the cost
 * and runs a listener given through setOnConfirmButtonListener. That listener must be set before
 * the view is created, because init attaches it only once, in onViewCreated. Cancel only
 * dismisses.
 */
package com.renvifen.core.vanity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.fontain.views.FontButton;
import com.cydero.fontain.views.FontTextView;
import com.renvifen.core.Res;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.CommodityIconHelper;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.core.widgets.CostButton;
import com.renvifen.dice.free.R;

public class VanitySpendConfirmFragment extends DialogFragment {

  public static final String TAG = VanitySpendConfirmFragment.class.getName() + "TAG";

  /**
   * Held until init attaches it; a listener set after onViewCreated is stored but never attached
   * to the button.
   */
  private View.OnClickListener confirmButtonListener;

  private FontTextView titleText;
  private FontTextView inventoryBalance;
  private FontTextView spendText;
  private CostButton confirmButton;
  private FontButton cancelButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
  }

  @Override
  public View onCreateView(
      final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_spend_confirmation, null);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The title id comes from the font library's R class, not the app's.
    titleText = (FontTextView) view.findViewById(com.cydero.fontain.R.id.title);
    inventoryBalance = (FontTextView) view.findViewById(R.id.balance);
    spendText = (FontTextView) view.findViewById(R.id.spend);
    confirmButton = (CostButton) view.findViewById(R.id.confirm_button);
    cancelButton = (FontButton) view.findViewById(R.id.cancel_button);

    init();
  }

  private void init() {
    // If the arguments, the commodity or its denomination key are null, the texts and the confirm
    // button keep their layout defaults and only cancel is wired.
    if (getArguments() != null) {
      StoreCommodity storeCommodity =
          (StoreCommodity) getArguments().getSerializable("DO_OVER_STATUS_KEY");

      if (storeCommodity != null && storeCommodity.getDenominationCommodityKey() != null) {
        // Fills the "item" placeholder of the buy phrase with the commodity's title.
        titleText.setText(
            Res.phrase(R.string.spend_dialog_buy)
                .put("item", storeCommodity.getTitle().getTitleString())
                .format());

        // The price becomes a string by concatenation, for example 50 gives "50". The "commodity"
        // placeholder is a single space carrying an image span that draws the denomination's
        // inline icon.
        spendText.setText(
            Res.phrase(R.string.spend_dialog_are_you_sure)
                .put("cost", "" + storeCommodity.getPrice())
                .put(
                    "commodity",
                    Res.spanString(
                        " ",
                        new CharacterStyle[] {
                          new ScalingImageSpan(
                              Res.getDrawable(
                                  CommodityIconHelper.getInlineIconPrimaryResId(
                                      storeCommodity.getDenominationCommodityKey(), false)))
                        }))
                .put("item", storeCommodity.getTitle().getTitleString())
                .format());

        // Shows the quantity the inventory holds of the same denomination, with the same inline
        // icon as the cost line.
        inventoryBalance.setText(
            Res.phrase(R.string.triple_replay_balance)
                .put(
                    "cost", InventoryManager.getQuantity(storeCommodity.getDenominationCommodityKey()))
                .put(
                    "commodity",
                    Res.spanString(
                        " ",
                        new CharacterStyle[] {
                          new ScalingImageSpan(
                              Res.getDrawable(
                                  CommodityIconHelper.getInlineIconPrimaryResId(
                                      storeCommodity.getDenominationCommodityKey(), false)))
                        }))
                .format());

        // getPrice is narrowed to int for the button, which shows the confirm label, the
        // denomination and the cost.
        confirmButton.setCost(
            R.string.confirm,
            storeCommodity.getDenominationCommodityKey(),
            (int) storeCommodity.getPrice(),
            false);

        if (confirmButtonListener != null) {
          confirmButton.setOnClickListener(confirmButtonListener);
        }
      }
    }

    // Wired even when the arguments are missing, so the dialog can always be closed.
    cancelButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            dismiss();
          }
        });
  }

  /**
   * Call before the dialog's view is created, for example right after constructing the fragment
   * and before showing it.
   */
  public void setOnConfirmButtonListener(View.OnClickListener listener) {
    confirmButtonListener = listener;
  }
}
