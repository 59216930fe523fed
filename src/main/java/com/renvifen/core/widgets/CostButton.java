/*
 * Button whose label combines a title string resource with a cost in some commodity, either as a
 * second line or placed into a phrase next to the commodity's icon. An amount of zero or less
 * shows the "free" string instead. Both setters do nothing in the layout editor preview, where
 * isInEditMode is true.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.spans.WeightSpan;
import com.cydero.fontain.views.FontButton;
import com.renvifen.core.Res;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.util.CenteredImageSpan;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.dice.free.R;

public class CostButton extends FontButton {

    public CostButton(Context context) {
        super(context);
    }

    public CostButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CostButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCostAsSubtitle(int titleStringRsc, CommodityKey commodity, int amount) {
        if (!isInEditMode()) {
            CharSequence subTitle;

            CharSequence title = Res.getString(titleStringRsc);
            if (amount > 0) {
                subTitle = CommoditySequenceBuilder.getSharedInstance().withCommodity(null, commodity, amount).build();
            } else {
                subTitle = Res.getString(R.string.free);
            }

            // The combined text gets a 0.75 relative size span and a book weight span before title
            // and subtitle are joined with a line break.
            TitleSubtitle titleSubtitle = new TitleSubtitle(title, subTitle)
                    .applySpan(null, new RelativeSizeSpan(.75f))
                    .applySpan(null, new WeightSpan(Weight.BOOK));

            setText(titleSubtitle.getText(TitleSubtitle.LINE_BREAK));
        }
    }

    public void setCost(int titleStringRsc, CommodityKey commodity, int amount, boolean large) {
        if (!isInEditMode()) {
            Drawable drawable = CommoditySequenceBuilder.getDrawable(true, commodity, null);
            if (amount > 0) {
                // An ImageSpan draws its drawable within the drawable's bounds, so they are set to
                // the intrinsic size here.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                CenteredImageSpan is = new CenteredImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                // The image span covers a single space; inserting the amount and a space in front
                // shifts the span along, so an amount of 25 yields "25 " followed by the icon.
                SpannableStringBuilder sb = new SpannableStringBuilder(" ");
                sb.setSpan(is, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.insert(0, String.valueOf(amount) + " ");
                // The title resource must contain a "cost" placeholder for the phrase to fill.
                setText(Res.phrase(titleStringRsc).put("cost", sb).format());
            } else {
                setText(Res.phrase(titleStringRsc).put("cost", Res.getString(R.string.free)).format());
            }
        }
    }
}
