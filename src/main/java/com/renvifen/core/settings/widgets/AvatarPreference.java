/*
 * Shows the stored user's avatar as the widget image of a settings row. When the row's view is
 * created, it inflates the shared image widget layout and draws an AvatarDrawable built from the
 * stored medium image URL, the user id and the equipped frame vanity item. The image is rebuilt
 * only when the view is created again.
 */
package com.renvifen.core.settings.widgets;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.dice.free.R;

public class AvatarPreference extends Preference {
    private static final String TAG = AvatarPreference.class.getCanonicalName();
    private ImageView avatarImageView;

    public AvatarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AvatarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Must come before super.onCreateView, which inflates the widget layout into the row; set
        // afterwards, the image view would not exist yet for the lookup below.
        setWidgetLayoutResource(R.layout.preference_widget);

        LinearLayout preferenceView = (LinearLayout) super.onCreateView(parent);
        avatarImageView = (ImageView) preferenceView.findViewById(R.id.preference_image);
        updateAvatar();
        return preferenceView;
    }

    private void updateAvatar() {
        avatarImageView.setImageDrawable(new AvatarDrawable.Builder(getContext(), false)
                        .withAvatarImageUri(Preferences.getInstance().getMediumUrl())
                        .withPlayerId(Preferences.getInstance().getUserId())
                        .withVanityItem(VanityItemManager.getInstance().getEquippedVanityItem(VanityDomain.VanityFrames))
                        .build()
        );
    }

    /**
     * Null until onCreateView has run.
     */
    public ImageView getAvatarImageView() {
        return avatarImageView;
    }
}
