/*
 * Shows one contact as a list row with an avatar, a name and a check indicator. onFinishInflate
 * looks up the three child views. setModel and setActivated then use them, so both depend on the
 * view having been inflated from a layout with those ids. setModel fills the avatar and name from
 * an FBContact, and setActivated switches the indicator image. ViewProvider gives every item the
 * same row layout.
 */
package com.renvifen.core.social.aid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.interfaces.Populatable;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.invite.api.FBContact;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.dice.free.R;

import java.util.Collections;
import java.util.List;

/**
 * Facebook contact list row
 */
public class AidSuggestionView extends LinearLayout implements Populatable<FBContact> {
    private static final String TAG = AidSuggestionView.class.getCanonicalName();

    private ImageView avatar;
    private TextView textView;

    private FBContact facebookContact;

    private ImageView button;

    public AidSuggestionView(Context context) {
        super(context);
    }

    public AidSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AidSuggestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // If the view is built by a constructor and never inflated, these lookups never run and
        // the fields stay null. A later setModel or setActivated call would then throw a
        // NullPointerException.
        avatar = (ImageView) findViewById(R.id.avatar);
        textView = (TextView) findViewById(R.id.textView);
        button = (ImageView) findViewById(R.id.button);
    }

    @Override
    public void setModel(FBContact item) {
        // The name is read back from this stored field, which is the same object as item.
        facebookContact = item;
        // The avatar combines the contact's picture url with the default vanity item for the
        // frames domain.
        avatar.setImageDrawable(new AvatarDrawable.Builder(getContext(), false)
                .withAvatarImageUri(item.getPictureUrl())
                .withVanityItem(VanityItemManager.getInstance().getDefaultVanityItemForDomain(VanityDomain.VanityFrames))
                .build());
        String title = facebookContact.getName();
        textView.setText(title);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        // For example, activated true shows circle_check_indicator and false shows
        // circle_check_indicator_blank.
        if (activated) {
            getButton().setImageResource(R.drawable.circle_check_indicator);
        } else {
            getButton().setImageResource(R.drawable.circle_check_indicator_blank);
        }
    }

    public ImageView getAvatar() {
        return avatar;
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getButton() {
        return button;
    }


    public static class ViewProvider extends ModelDrivenPopulatableProvider<FBContact, AidSuggestionView> {
        @Override
        protected List<Integer> defineLayouts() {
            // This list should contain every layout that getLayout can return.
            return Collections.singletonList(R.layout.view_list_row_aid_suggestion);
        }

        @Override
        public int getLayout(FBContact item) {
            // The item is ignored, so every row uses the same layout.
            return R.layout.view_list_row_aid_suggestion;
        }
    }
}
