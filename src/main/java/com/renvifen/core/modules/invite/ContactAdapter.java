/*
 * Draws Contact rows in one of three modes. CHECKABLE rows use a checkable layout that shows their
 * checked state. SELECTABLE rows tint their background when checked and show an avatar. STATIC
 * rows show the name, the extra text and an avatar. The label strings are read once from resources
 * in the constructor, and notifyDataSetChanged sorts the given list in place before notifying.
 */
package com.renvifen.core.modules.invite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.widgets.CheckableRelativeLayout;
import com.renvifen.core.util.Avatars;

import java.util.Collections;
import java.util.List;

public class ContactAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Contact> contacts;
    private final Type type;
    
    private final String START_GAME;
    private final String DEFAULT_EXTRA;
    
    public enum Type
    {
    	CHECKABLE,
    	STATIC,
    	SELECTABLE;
	}
    
    public ContactAdapter(List<Contact> contacts, Type checkable) {
        Context context = Application.getContext();
    	inflater = LayoutInflater.from(context);
        this.contacts = contacts;
        this.type = checkable;
        
        START_GAME = context.getString(R.string.invite_start_game);
        DEFAULT_EXTRA = context.getString(R.string.invite_to_play_now_);
        
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused only if it has the name text view; otherwise a fresh layout
        // for this adapter's type is inflated.
        if(view == null || null == view.findViewById(R.id.nameText)) {
            view = loadLayout();
        }
        Contact contact = contacts.get(i);

        // The background is set on every bind because views are recycled; the invited branch below
        // can override it.
        if (type == Type.CHECKABLE || type == Type.SELECTABLE) {
            boolean isChecked = contact.isChecked();
            if (isChecked)
                view.setBackgroundColor(0xFFEFF3FB);
            else
                view.setBackgroundColor(0xFFFFFFFF);
            if (type == Type.CHECKABLE)
            	((CheckableRelativeLayout)view).setChecked(isChecked);
        }

        TextView text = (TextView) view.findViewById(R.id.nameText);
        text.setText(contact.getName());
        TextView extra = ((TextView) view.findViewById(R.id.extraText));
        extra.setText(contact.getExtra());
        
        // For a contact with a non-zero user id whose extra equals the default invite text, the
        // label is replaced by the start-game text.
        if (contact.getUserId() != 0 && contact.getExtra().equals(DEFAULT_EXTRA)) {
        	extra.setText(START_GAME);
        }
        
        // Invited rows get the grey background whatever their checked state. The current extra
        // text, including any start-game swap above, is wrapped in the invited template.
        if (contact.isInvited()) {
        	view.setBackgroundColor(0xFFEEEEEE);
        	String status = Application.getContext().getString(R.string.buddy_is_invited, extra.getText());
        	extra.setText(status);
        }
        // CHECKABLE rows never get an avatar set.
        if (type == Type.STATIC || type == Type.SELECTABLE) {
            ImageView profilePicture = (ImageView) view.findViewById(R.id.profilePicture);
            Avatars.setAvatar(profilePicture, contact.getPictureUrl());
        }
        return view;
    }
    
    @Override
    public void notifyDataSetChanged() {
    	// Sorting here keeps the list in Contact order whenever BuddyListAdapter's observer passes
    	// a change on.
    	Collections.sort(contacts);
    	super.notifyDataSetChanged();    	
    }
    
    /**
     * STATIC and SELECTABLE share one layout, and only CHECKABLE inflates the checkable one, which
     * the CheckableRelativeLayout cast in getView depends on.
     */
    private View loadLayout() {
    	View v;
        switch (type) {
            case STATIC:
                v = inflater.inflate(R.layout.invite_contact, null);
                break;
            case SELECTABLE:
                v = inflater.inflate(R.layout.invite_contact, null);
                break;
            case CHECKABLE:
            	v = inflater.inflate(R.layout.invite_contact_checkable, null);
                break;
            default:
                v = inflater.inflate(R.layout.invite_contact, null);
                break;
        }
        return v;
    }
}
