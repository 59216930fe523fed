/*
 * Shows one contact as a list row with avatar, name, presence mark, a subtext line and a selection
 * checkmark, and lets the list check, uncheck or disable it. The nested provider supplies the
 * single row layout and, in reset, sets the shared subtext and disabled text on a row.
 * onFinishInflate must run before setModel, setChecked, setSubtext or setEnabled, since they all
 * use the child views it looks up. setModel fills the row from a Contact and picks the avatar
 * frame by whether the contact is a WBContact.
 */
package com.renvifen.core.invite.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.interfaces.Populatable;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.invite.contacts.Contact;
import com.renvifen.core.invite.contacts.WBContact;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.widgets.ShadowedRelativeLayout;
import com.renvifen.dice.free.R;

import java.util.Collections;
import java.util.List;

public class ContactView extends ShadowedRelativeLayout implements
        Checkable, Populatable<Contact> {
    private static final String TAG = ContactView.class.getCanonicalName();

    private ImageView avatar;
    private TextView name;
    private TextView extraText;
    private ImageView selectedCheckmark;

    private boolean checked;
    private String disabledText;

    /**
     * Creates rows of one layout for any Contact subtype T; the subtext is fixed per provider, and
     * disabledText is always null because the only constructor sets it so.
     */
    public static class ContactViewProvider<T extends Contact> extends ModelDrivenPopulatableProvider<T, ContactView> {
        private final String text;
        private final String disabledText;
    
        public ContactViewProvider(String subText) {
            this.text = subText;
            disabledText = null;
        }
    
        /**
         * Sets the provider's subtext again, which undoes a subtext that setEnabled(false)
         * replaced, and hands the row its disabled text.
         */
        @Override
        public ContactView reset(ContactView contactView) {
            contactView.setSubtext(text);
            contactView.setDisabledText(disabledText);
            return contactView;
        }
    
        @Override
        protected List<Integer> defineLayouts() {
            return Collections.singletonList(R.layout.view_list_row_contact);
        }
    
        @Override
        public int getLayout(T t) {
            return R.layout.view_list_row_contact;
        }
    }
    
    public ContactView(Context context) {
        super(context);
    }
    
    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    

    public ContactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatar = (ImageView)findViewById(R.id.profilePicture);
        name = (TextView)findViewById(R.id.nameText);
        extraText = (TextView)findViewById(R.id.extraText);
        selectedCheckmark = (ImageView)findViewById(R.id.selected_checkmark);
    }

    
    public void setModel(Contact contact) {
        name.setText(contact.getName());
    
        if (contact.getPresence() != null) {
            contact.getPresence().addPresenceIndicator(name);
        } else {
            // Clears any compound drawable that an earlier setModel call left on the name when
            // this contact has no presence.
            name.setCompoundDrawables(null, null, null, null);
        }

        // A WBContact gets its player id and that player's equipped frame; any other contact gets
        // the default frame and no player id.
        if (contact instanceof WBContact) {
            avatar.setImageDrawable(
                    new AvatarDrawable.Builder(getContext(), false)
                    .withAvatarImageUri(contact.getPictureUrl())
                    .withPlayerId(((WBContact) contact).getRenviFenId())
                    .withVanityItem(VanityItemManager.getInstance().getEquippedVanityItemForUserId(
                            ((WBContact) contact).getRenviFenId(),
                            VanityDomain.VanityFrames))
                    .build()
            );
        }
        else {
            avatar.setImageDrawable(
                    new AvatarDrawable.Builder(getContext(), false)
                    .withAvatarImageUri(contact.getPictureUrl())
                            .withVanityItem(VanityItemManager.getInstance().getDefaultVanityItemForDomain(VanityDomain.VanityFrames))
                            .build()
            );
        }
    }
    public void setDisabledText(String disabledText) {
        this.disabledText = disabledText;
    }
    
    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // INVISIBLE rather than GONE keeps the checkmark's space, so the row layout does not shift
        // when selection changes.
        if(checked)
            selectedCheckmark.setVisibility(VISIBLE);
        else
            selectedCheckmark.setVisibility(INVISIBLE);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    public void setSubtext(CharSequence text) {
        extraText.setText(text);
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling hides the checkmark and swaps the subtext for disabledText without touching
        // the checked flag; enabling again restores neither, so the checkmark comes back only
        // through setChecked(true) and the subtext through setSubtext or the provider's reset.
        if (!enabled) {
            selectedCheckmark.setVisibility(INVISIBLE);
            extraText.setText(disabledText);
        }
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
    }
}
