/*
 * Renders one aid-inbox row for any FBContact: an avatar, a name with a subtitle, and an action
 * button. The row's section is kept in a private Mode. The providers' reset methods switch that
 * mode and relabel the button, and setModel reads the mode to pick the subtitle, so the mode
 * should be set before setModel for the two to match. Every provider uses the same layout, so one
 * inflated view can move between sections and be relabeled on the way.
 */
package com.renvifen.core.social.aid;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.interfaces.Populatable;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.invite.api.FBContact;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.social.aid.api.dto.AcceptedDto;
import com.renvifen.core.social.aid.api.dto.RequestedDto;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.dice.free.R;

import java.util.Collections;
import java.util.List;

public class AidInboxView extends ShadowedLinearLayout implements Populatable<FBContact> {
    private static final String TAG = AidInboxView.class.getCanonicalName();

    /**
     * Bound in onFinishInflate, so they stay null until the layout has been inflated, and setModel
     * or the getters cannot be used before then.
     */
    private ImageView avatar;
    private TextView textView;
    private Button button;

    private enum Mode { ACCEPTED, REQUESTED }

    private FBContact facebookContact;

    /**
     * Starts out null and changes only through setMode, which the providers' reset methods call.
     */
    private Mode mode;

    public AidInboxView(Context context) {
        super(context);
    }

    public AidInboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AidInboxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatar = (ImageView) findViewById(R.id.avatar);
        textView = (TextView) findViewById(R.id.textView);
        button = (Button) findViewById(R.id.button);
    }

    /**
     * Stores the contact, then builds the avatar from its picture URL framed with the default
     * vanity-frame item, and combines the contact's name with a subtitle chosen by mode.
     */
    @Override
    public void setModel(FBContact facebookContact) {
        this.facebookContact = facebookContact;
        avatar.setImageDrawable(new AvatarDrawable.Builder(getContext(), false)
                .withAvatarImageUri(facebookContact.getPictureUrl())
                .withVanityItem(VanityItemManager.getInstance()
                        .getDefaultVanityItemForDomain(VanityDomain.VanityFrames))
                .build());
        String title = this.facebookContact.getName();
        String subtitle;
        // Only ACCEPTED gets the sent-you-aid subtitle; REQUESTED and a still-null mode both fall
        // to the needs-aid text.
        if (mode == Mode.ACCEPTED) {
            subtitle = Settings.getMutableString(R.string.framgnet_aid_sent_you_aid);
        } else {
            subtitle = Settings.getMutableString(R.string.fragment_aid_needs_aid);
        }
        TitleSubtitle text = new TitleSubtitle(title, subtitle);
        // Both spans go through TitleSubtitle.applySpan with a null second argument; the text is
        // then taken from it in one piece.
        text.applySpan(new RelativeSizeSpan(1.4F), null);
        text.applySpan(new StyleSpan(Typeface.BOLD), null);
        textView.setText(text.getText());
    }

    public ImageView getAvatar() {
        return avatar;
    }

    public TextView getTextView() {
        return textView;
    }

    public Button getButton() {
        return button;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Base provider shared by every section: reset hands the view back untouched, and
     * defineLayouts and getLayout name the same single layout for every model.
     */
    public static class ViewProvider<T extends FBContact> extends ModelDrivenPopulatableProvider<T, AidInboxView> {

        @Override
        public AidInboxView reset(AidInboxView aidInboxView) {
            return aidInboxView;
        }

        @Override
        protected List<Integer> defineLayouts() {
            return Collections.singletonList(R.layout.view_list_row_aid_inbox_item);
        }

        @Override
        public int getLayout(T t) {
            return R.layout.view_list_row_aid_inbox_item;
        }
    }

    public static class AcceptedViewProvider extends ViewProvider<AcceptedDto> {
        public AcceptedViewProvider() {
            super();
        }

        @Override
        public AidInboxView reset(AidInboxView aidInboxView) {
            // Relabels only when the mode differs, so a view already in ACCEPTED mode is returned
            // as is, while a fresh view (mode null) or one reused from a requested or suggested
            // row gets the accept-and-thank label.
            if (aidInboxView.getMode() != Mode.ACCEPTED) {
                Button button = aidInboxView.getButton();
                button.setText(R.string.fragment_aid_button_accept_and_thank);
                aidInboxView.setMode(Mode.ACCEPTED);
            }
            return super.reset(aidInboxView);
        }
    }

    /**
     * Private common parent of the requested and suggested providers, so both kinds of row share
     * REQUESTED mode and the help-and-ask label.
     */
    private static class BaseSuggestedViewProvider<T extends FBContact> extends ViewProvider<T> {
        private BaseSuggestedViewProvider() {
            super();
        }

        @Override
        public AidInboxView reset(AidInboxView aidInboxView) {
            // Same change-only-on-switch rule as the accepted provider, here moving views into
            // REQUESTED mode.
            if (aidInboxView.getMode() != Mode.REQUESTED) {
                Button button = aidInboxView.getButton();
                button.setText(R.string.fragment_aid_button_help_and_ask);
                aidInboxView.setMode(Mode.REQUESTED);
            }
            return super.reset(aidInboxView);
        }
    }

    /**
     * Adds nothing to its parent; the reset override only delegates.
     */
    public static class RequestedViewProvider extends BaseSuggestedViewProvider<RequestedDto> {
        public RequestedViewProvider() {
            super();
        }

        @Override
        public AidInboxView reset(AidInboxView aidInboxView) {
            return super.reset(aidInboxView);
        }
    }

    /**
     * Typed for plain FBContact, so suggested contacts are rendered in REQUESTED mode just like
     * incoming requests.
     */
    public static class SuggestedViewProvider extends BaseSuggestedViewProvider<FBContact> {
        public SuggestedViewProvider() {
            super();
        }

        @Override
        public AidInboxView reset(AidInboxView aidInboxView) {
            return super.reset(aidInboxView);
        }
    }
}
