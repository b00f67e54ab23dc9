/*
 * Feeds the phone book list and its fast-scroll index. Each row shows a contact's name and number,
 * plus the type label when the contact is flagged. The letter list is built once in the
 * constructor from the list as given, and all three SectionIndexer methods rely on it. For
 * example, names "anna", "Bob", "Alex" give ["A", "B"]: the first row of "A" is 0, and row 2 falls
 * in section 0.
 */
package nl.ixrorel.phonemanager.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.dtos.ContactEntry;

/**
 * Rows of the phone book, in the order of the given list. The sections are the first letters of
 * the names, upper-cased, in the order they first occur; SectionIndexScroller casts them to
 * String[].
 */
class ContactListAdapter extends BaseAdapter implements SectionIndexer {

    private final ArrayList<ContactEntry> contacts;
    private final LayoutInflater inflater;
    private final ArrayList<String> letters = new ArrayList<String>();

    ContactListAdapter(ArrayList<ContactEntry> contacts, LayoutInflater inflater) {
        this.contacts = contacts;
        this.inflater = inflater;
        for (ContactEntry contact : contacts) {
            if (!letters.contains(letterOf(contact))) {
                letters.add(letterOf(contact));
            }
        }
    }

    /**
     * Names need at least one character for substring(0, 1). The same function both builds the
     * sections and looks them up, so the two always agree.
     */
    private static String letterOf(ContactEntry contact) {
        return contact.getName().substring(0, 1).toUpperCase();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.contact_row, parent, false);
        }
        ContactEntry contact = contacts.get(position);
        ((TextView) row.findViewById(R.id.contact_name)).setText(contact.getName());
        ((TextView) row.findViewById(R.id.contact_number)).setText(contact.getNumber());
        TextView type = (TextView) row.findViewById(R.id.contact_type);
        type.setText(contact.getType());
        // Visibility is set both ways because a recycled row may still carry another contact's
        // setting.
        type.setVisibility(contact.getShowTypeLabel() ? View.VISIBLE : View.GONE);
        return row;
    }

    @Override
    public Object[] getSections() {
        // Passing a String array makes the runtime type String[], so the scroller's cast works;
        // the no-argument toArray would give Object[].
        return letters.toArray(new String[letters.size()]);
    }

    /**
     * The first row of the section.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < contacts.size(); i++) {
            if (letterOf(contacts.get(i)).equals(letters.get(section))) {
                return i;
            }
        }
        // Reached only when no row has the section's letter, which cannot happen for a section
        // taken from getSections.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return letters.indexOf(letterOf(contacts.get(position)));
    }
}
