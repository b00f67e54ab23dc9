/*
 * Loads every phone number from the contacts provider in the background and installs the result as
 * the search screen's list. doInBackground queries the provider, builds one entry per row and
 * flags names that have several numbers. onPostExecute, back on the UI thread, stores the list in
 * the activity, wraps it in a ContactListAdapter and registers the activity as the click listener.
 */
package nl.ixrorel.phonemanager.activities;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.LayoutInflater;

import java.util.ArrayList;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.dtos.ContactEntry;
import nl.ixrorel.phonemanager.utils.IndexableListView;

/**
 * Reads the phone's numbers off the UI thread, one entry per number in name order, then hands them
 * to the activity's contacts and shows them in its list. A name with several numbers gets the
 * type label on each of its rows.
 */
class LoadContactsTask extends AsyncTask<Void, Void, ArrayList<ContactEntry>> {

    final SearchPhoneBookActivity activity;

    LoadContactsTask(SearchPhoneBookActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList<ContactEntry> doInBackground(Void... params) {
        // The projection order fixes the column indexes read below: 0 is the name, 1 the number, 2
        // the type.
        Cursor cursor = activity.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE
                },
                null,
                null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        ArrayList<ContactEntry> entries = new ArrayList<ContactEntry>();
        // An empty result makes moveToFirst false, so the list stays empty.
        if (cursor.moveToFirst()) {
            do {
                entries.add(new ContactEntry(cursor.getString(0), cursor.getString(1),
                        ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                activity.getResources(), cursor.getInt(2), null).toString()));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Sorted by name, so the numbers of one name are neighbours. ContactEntry equals by name.
        for (int i = 1; i < entries.size(); i++) {
            // Example: for rows Anna, Anna, Anna, Bob, i = 1 flags rows 0 and 1, i = 2 flags rows
            // 1 and 2, and Bob is left as it was.
            if (entries.get(i).equals(entries.get(i - 1))) {
                entries.get(i - 1).setShowTypeLabel(true);
                entries.get(i).setShowTypeLabel(true);
            }
        }
        return entries;
    }

    /**
     * The list's positions are the indexes of contacts, which onItemClick reads.
     */
    @Override
    protected void onPostExecute(ArrayList<ContactEntry> entries) {
        // Stored before the adapter is set, so a click always indexes the same list the rows show.
        activity.contacts = entries;
        IndexableListView listView = (IndexableListView) activity.findViewById(R.id.listView);
        listView.setAdapter(new ContactListAdapter(entries,
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)));
        listView.setOnItemClickListener(activity);
    }
}
