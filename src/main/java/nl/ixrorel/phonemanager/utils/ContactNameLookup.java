package nl.ixrorel.phonemanager.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import nl.ixrorel.phonemanager.dtos.ContactEntry;

public class ContactNameLookup {
	    
		/**
		 * Matches by exact string equality with each stored NUMBER, so formatting must agree:
		 * "0612345678" does not find a contact saved as "+31 6 1234 5678". All phone rows are read
		 * into memory first; among several matches the first by display name wins. Returns "" when
		 * none matches.
		 */
		public static String findContactName(String phone, ContentResolver cr) {

			Cursor contacts = cr.query( 
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
					new String[] {
					  ContactsContract.Data.DISPLAY_NAME, 
					  ContactsContract.CommonDataKinds.Phone.NUMBER, 
					},
					null,
					null,
					ContactsContract.Data.DISPLAY_NAME + " ASC");
				
						
			List<ContactEntry> contactList = new ArrayList<ContactEntry>();
				
			String name;
			String number;
			// Get the column position within the Cursor for each data item
			int nameColumnPosition = contacts.getColumnIndex( ContactsContract.Data.DISPLAY_NAME );
			int numberColumnPosition = contacts.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER );
				 
			// iterate through the cursor, adding all contacts to contact list
			if (contacts.moveToFirst()) {
			 do {
			     // Get the field values
			     name = contacts.getString( nameColumnPosition );
			     number = contacts.getString( numberColumnPosition );
			     				     
			     // add contact to contactlist
			     contactList.add( new ContactEntry( name, number ) );
			 } while ( contacts.moveToNext() );
			}
				
			// Close the cursor
			contacts.close();
				
			// Return the name of the first contact with a matching number
			for (int i = 0; i < contactList.size(); i++) {
				if ( phone.equals( contactList.get( i ).getNumber() ) ) 
				     return contactList.get( i ).getName();
			}
			
			return "";

			}
				
} // end class
