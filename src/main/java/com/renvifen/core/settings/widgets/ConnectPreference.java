/*
 * Settings row that shows a fixed drawable as its widget image, reusing the image widget layout of
 * the avatar row. Apart from picking that image it adds nothing to the base Preference, so clicks
 * and stored values follow the default behaviour.
 */
package com.renvifen.core.settings.widgets;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvifen.dice.free.R;

public class ConnectPreference extends Preference {
    public ConnectPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ConnectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ConnectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // As in the avatar row, the widget layout has to be set before the base class inflates the
        // view, or the image lookup finds nothing.
        setWidgetLayoutResource(R.layout.preference_widget);
        LinearLayout preferenceView = (LinearLayout) super.onCreateView(parent);
        ImageView avatarImageView = (ImageView) preferenceView.findViewById(R.id.preference_image);
        avatarImageView.setImageResource(R.drawable.with_buddies);
        return preferenceView;
    }
}
