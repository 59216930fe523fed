/*
 * Flattens several ContactAdapter sections into one list, each shown as a header row followed by
 * its contacts. Sections sit in an insertion-ordered map keyed by header text, and a parallel
 * ArrayAdapter of header strings draws the header rows; addSection keeps the two in step. populate
 * rebuilds both from a contact list. getItem, getItemViewType and getView each walk the sections
 * in order, subtracting each section's size (its contacts plus one header) from the position until
 * the position falls inside one. A data set observer passes every change on this adapter down to
 * the sections.
 */
package com.renvifen.core.modules.invite;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.invite.contacts.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BuddyListAdapter extends BaseAdapter implements ListAdapter {
    private static String TAG = BuddyListAdapter.class.getName();

    /**
     * Keyed by header text; LinkedHashMap keeps the order in which sections were added, and that
     * is the order they appear in the list.
     */
    public final Map<String, ContactAdapter> sections = new LinkedHashMap<String, ContactAdapter>();
    /**
     * Holds header strings in the same order as sections, so the n-th section's header is item n
     * here, which getView relies on.
     */
    public final ArrayAdapter<String> headers;
    public static final int TYPE_SECTION_HEADER = 0;
    public Context context;

    public BuddyListAdapter(Context context) {
    	headers = new ArrayAdapter<String>(context, R.layout.invite_list_header);
        this.context = context;
        // Notifying this adapter notifies each section adapter too, and
        // ContactAdapter.notifyDataSetChanged re-sorts its contacts.
        registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                Iterator<ContactAdapter> i = sections.values().iterator();
                while (i.hasNext()) {
                	ContactAdapter obj = i.next();
                    obj.notifyDataSetChanged();
                }
            }
        });
    }

    public void addSection(String section, ContactAdapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
    }

    /**
     * Sorts the given list in place. Contacts with a positive id form one buddies section, or are
     * dropped when showYourBuddies is false. All other contacts are grouped under the upper-cased
     * first letter of their name. Callers pass the whole list each time, so the sections are
     * built again from it.
     */
    public void populate(List<Contact> original, boolean showYourBuddies, boolean selectable) {
        sections.clear();
        headers.clear();
        Map<String, ArrayList<Contact>> lists = new LinkedHashMap<String, ArrayList<Contact>>();
        // Sorting first means each letter group and the buddies list come out in Contact order,
        // and letter sections are added in the order their first contact appears in the sorted
        // list.
        Collections.sort(original);

        ArrayList<Contact> wbContacts = new ArrayList<Contact>();
        Iterator<Contact> iterator = original.iterator();

        while(iterator.hasNext()) {
            Contact c = iterator.next();
            if ((c.getId() > 0)) {
                if (showYourBuddies){
                    wbContacts.add(c);
                }
                continue;
            }
            // The key is the first character upper-cased, so "anna" and "Alex" both land under
            // "A". An empty name makes charAt(0) throw.
            String key = c.getName().charAt(0) + "";
            key = key.toUpperCase();
            if (lists.containsKey(key)) {
                lists.get(key).add(c);
            } else {
                ArrayList<Contact> mList = new ArrayList<Contact>();
                mList.add(c);
                lists.put(key, mList);
            }
        }

        // All sections built here share one type, so populate never builds CHECKABLE sections.
        ContactAdapter.Type type = selectable ? ContactAdapter.Type.SELECTABLE : ContactAdapter.Type.STATIC;

        // The buddies section is added before the letter sections, so it sits above them, and it
        // is left out when it has no contacts.
        if (wbContacts.size() > 0) {
            ContactAdapter adapter = new ContactAdapter(wbContacts, type);
            addSection(Application.getContext().getString(R.string.your_buddies), adapter);
        }
        Iterator<String> it = lists.keySet().iterator();
        while(it.hasNext()) {
        	String key = it.next();
            ContactAdapter adapter = new ContactAdapter(lists.get(key), type);
            addSection(key, adapter);
        }
        // This also fires the observer registered in the constructor, so each new section adapter
        // is notified and sorts its list.
        notifyDataSetChanged();
    }

    /**
     * Returns the header string for a header row or the Contact for a contact row. For example,
     * with sections of 2 and 3 contacts, position 4 minus the first section's size of 3 leaves 1,
     * which is the first contact of the second section. A position past the end gives null.
     */
    @Override
    public Object getItem(int position) {
        Object ret = null;

        String key = null;
        Iterator<String> it = sections.keySet().iterator();
        while(it.hasNext()) {
        	key = it.next();
        	ContactAdapter adapter = sections.get(key);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                ret = key;
                break;
            }
            if (position < size) {
                ret = adapter.getItem(position - 1);
                break;
            }
            position -= size;
        }
        return ret;
    }

    @Override
    public int getCount() {
        // Each section adds its contacts plus one header row; with no sections the count is 0.
        int total = 0;
        for (ContactAdapter adapter : sections.values()) {
            total += adapter.getCount()+1;
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // One type for headers plus the types each section reports, so each section gets its own
        // range of type numbers.
        int total = 1;
        for (ContactAdapter adapter : sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Numbering starts at 1 because 0 is the header type, and each section passed moves the
        // base up by its type count. With one type per section, a contact in the second section
        // gets 1 + 1 + 0 = 2. A position past the end gives -1.
        int type = 1;
        int ret = -1;
        for (String key : sections.keySet()) {
            ContactAdapter adapter = sections.get(key);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                ret = TYPE_SECTION_HEADER;
                break;
            }
            if (position < size) {
                ret = type + adapter.getItemViewType(position - 1);
                break;
            }
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return ret;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows can't be clicked; a position past the end gives -1, which counts as enabled.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = null;
        
        int sectionnum = 0;
        for (String key : sections.keySet()) {
            ContactAdapter adapter = sections.get(key);
            int size = adapter.getCount() + 1;
            if (position == 0){
                // Header rows never reuse convertView. Contact rows do get it, and ContactAdapter
                // checks whether the recycled view fits.
                ret = headers.getView(sectionnum, null, parent);
                break;
            }
            if (position < size) {
                ret = adapter.getView(position - 1, convertView, parent);
                break;
            }
            position -= size;
            sectionnum++;
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so the same contact can get a different id after populate.
        return position;
    }
}
