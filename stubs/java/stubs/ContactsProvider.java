/*
 * Stand-in for the device's contacts: the ContentProvider of authority com.android.contacts, read
 * only, over /contacts.json (stubs/data). It answers ContactsContract.CommonDataKinds.Phone.CONTENT_URI
 * (and Data.CONTENT_URI) with a row per number, Contacts.CONTENT_URI with a row per contact and
 * PhoneLookup.CONTENT_FILTER_URI/<number> with a row per matching number. It honours the projection,
 * a selection of "column op value" terms joined by AND (op =, !=, <>, LIKE, IS NULL, IS NOT NULL;
 * value ?, 'text' or a number) and a sort order of columns with ASC/DESC (text without case).
 * Register it with Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts").
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsProvider extends ContentProvider {
	private static final int PHONES = 1, CONTACTS = 2, LOOKUP = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
	}
	private static final String[] PHONE_COLUMNS = { Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER,
			Phone.TYPE, Phone.LABEL, Phone.MIMETYPE, Phone.HAS_PHONE_NUMBER };
	private static final String[] CONTACT_COLUMNS = { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER };
	private static final String[] LOOKUP_COLUMNS = { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER,
			PhoneLookup.TYPE, PhoneLookup.LABEL };
	private static final Pattern TERM = Pattern.compile("(?i)\\s*(\\w+)\\s*(=|!=|<>|LIKE|IS NOT|IS)\\s*(\\?|'[^']*'|-?\\d+|NULL)\\s*");

	/** A row per number, with PHONE_COLUMNS. */
	private final List<Map<String, Object>> phones = new ArrayList<>();
	/** A row per contact, with CONTACT_COLUMNS. */
	private final List<Map<String, Object>> contacts = new ArrayList<>();

	public ContactsProvider() {
	}

	@Override
	public boolean onCreate() {
		try (InputStream in = ContactsProvider.class.getResourceAsStream("/contacts.json")) {
			JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			long dataId = 0;
			for (int i = 0; i < list.length(); i++) {
				JSONObject contact = list.getJSONObject(i);
				JSONArray numbers = contact.getJSONArray("phones");
				long id = contact.getLong("id");
				String name = contact.getString("name");
				contacts.add(row(CONTACT_COLUMNS, id, name, numbers.length() > 0 ? 1 : 0));
				for (int j = 0; j < numbers.length(); j++) {
					JSONObject phone = numbers.getJSONObject(j);
					phones.add(row(PHONE_COLUMNS, ++dataId, id, name, phone.getString("number"), phone.getInt("type"),
							null, Phone.CONTENT_ITEM_TYPE, 1));
				}
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns;
		List<Map<String, Object>> rows;
		switch (MATCHER.match(uri)) {
			case PHONES:
				columns = PHONE_COLUMNS;
				rows = phones;
				break;
			case CONTACTS:
				columns = CONTACT_COLUMNS;
				rows = contacts;
				break;
			case LOOKUP:
				columns = LOOKUP_COLUMNS;
				rows = new ArrayList<>();
				for (Map<String, Object> phone : phones) {
					if (PhoneNumberUtils.areSamePhoneNumber((String) phone.get(Phone.NUMBER), uri.getLastPathSegment(), "nl")) {
						rows.add(row(LOOKUP_COLUMNS, phone.get(Phone.CONTACT_ID), phone.get(Phone.DISPLAY_NAME),
								phone.get(Phone.NUMBER), phone.get(Phone.TYPE), phone.get(Phone.LABEL)));
					}
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		List<String[]> terms = parseSelection(selection, selectionArgs, columns);
		List<Map<String, Object>> result = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			if (matches(row, terms)) {
				result.add(row);
			}
		}
		if (sortOrder != null && !sortOrder.trim().isEmpty()) {
			result.sort(comparator(sortOrder, columns));
		}
		String[] names = projection == null ? columns : projection;
		for (String name : names) {
			column(name, columns);
		}
		MatrixCursor cursor = new MatrixCursor(names);
		for (Map<String, Object> row : result) {
			Object[] values = new Object[names.length];
			for (int i = 0; i < names.length; i++) {
				values[i] = row.get(names[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	/** Each term as {column, operator, value}; a ? takes the next selection argument. */
	private static List<String[]> parseSelection(String selection, String[] args, String[] columns) {
		List<String[]> terms = new ArrayList<>();
		if (selection == null || selection.trim().isEmpty()) {
			return terms;
		}
		int arg = 0;
		for (String part : selection.split("(?i)\\s+AND\\s+")) {
			Matcher m = TERM.matcher(part);
			if (!m.matches()) {
				throw new IllegalArgumentException("Unsupported selection: " + part);
			}
			String value = m.group(3);
			if (value.equals("?")) {
				value = args[arg++];
			} else if (value.startsWith("'")) {
				value = value.substring(1, value.length() - 1);
			} else if (value.equalsIgnoreCase("NULL")) {
				value = null;
			}
			terms.add(new String[] { column(m.group(1), columns), m.group(2).toUpperCase(), value });
		}
		return terms;
	}

	private static boolean matches(Map<String, Object> row, List<String[]> terms) {
		for (String[] term : terms) {
			Object cell = row.get(term[0]);
			String text = cell == null ? null : String.valueOf(cell);
			boolean ok;
			switch (term[1]) {
				case "=":
					ok = text != null && text.equals(term[2]);
					break;
				case "!=":
				case "<>":
					ok = text != null && term[2] != null && !text.equals(term[2]);
					break;
				case "LIKE":
					ok = text != null && term[2] != null && like(text, term[2]);
					break;
				case "IS":
					ok = text == null;
					break;
				default: // IS NOT
					ok = text != null;
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	/** SQL LIKE: % any run, _ one character, case ignored. */
	private static boolean like(String text, String pattern) {
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
	}

	/** "col [COLLATE x] [ASC|DESC], ..."; nulls first, numbers by value, text without case. */
	private static Comparator<Map<String, Object>> comparator(String sortOrder, String[] columns) {
		Comparator<Map<String, Object>> result = null;
		for (String key : sortOrder.trim().split("\\s*,\\s*")) {
			String[] words = key.split("\\s+");
			String column = column(words[0], columns);
			Comparator<Map<String, Object>> next = (a, b) -> compare(a.get(column), b.get(column));
			if (words[words.length - 1].equalsIgnoreCase("DESC")) {
				next = next.reversed();
			}
			result = result == null ? next : result.thenComparing(next);
		}
		return result;
	}

	private static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
		}
		return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a), String.valueOf(b));
	}

	private static String column(String name, String[] columns) {
		if (!Arrays.asList(columns).contains(name)) {
			throw new IllegalArgumentException("Invalid column " + name);
		}
		return name;
	}

	private static Map<String, Object> row(String[] columns, Object... values) {
		Map<String, Object> row = new HashMap<>();
		for (int i = 0; i < columns.length; i++) {
			row.put(columns[i], values[i]);
		}
		return row;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only stand-in");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only stand-in");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only stand-in");
	}
}
