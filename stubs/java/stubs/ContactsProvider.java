/*
 * Stand-in for the device's contacts: the ContentProvider of authority com.android.contacts, read
 * only, over /contacts.json (stubs/data). It answers what the app asks of it: the phone rows of
 * ContactsContract.CommonDataKinds.Phone.CONTENT_URI (display name, number, type), in the columns
 * of the projection, sorted by the sort order's columns (ASC/DESC, text without case).
 * Register it with Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts").
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsProvider extends ContentProvider {
	/** A row per number, keyed by column name. */
	private final List<Map<String, Object>> phones = new ArrayList<>();

	@Override
	public boolean onCreate() {
		try (InputStream in = ContactsProvider.class.getResourceAsStream("/contacts.json")) {
			JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; i < list.length(); i++) {
				JSONObject contact = list.getJSONObject(i);
				JSONArray numbers = contact.getJSONArray("phones");
				for (int j = 0; j < numbers.length(); j++) {
					Map<String, Object> row = new HashMap<>();
					row.put(Phone.DISPLAY_NAME, contact.getString("name"));
					row.put(Phone.NUMBER, numbers.getJSONObject(j).getString("number"));
					row.put(Phone.TYPE, numbers.getJSONObject(j).getInt("type"));
					phones.add(row);
				}
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only the phone URI is answered here, while the real contacts provider also serves
		// contacts, raw contacts, data and other URIs.
		if (!uri.equals(Phone.CONTENT_URI)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// selection and selectionArgs are ignored, so every phone row is returned, unlike the real
		// provider, which filters by the selection.
		List<Map<String, Object>> rows = new ArrayList<>(phones);
		if (sortOrder != null) {
			rows.sort(comparator(sortOrder));
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> row : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				if (!row.containsKey(projection[i])) {
					throw new IllegalArgumentException("Invalid column " + projection[i]);
				}
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	/** "col [ASC|DESC], ..."; text without case. */
	private static Comparator<Map<String, Object>> comparator(String sortOrder) {
		Comparator<Map<String, Object>> result = null;
		for (String key : sortOrder.trim().split("\\s*,\\s*")) {
			String[] words = key.split("\\s+");
			Comparator<Map<String, Object>> next = Comparator.comparing(row -> String.valueOf(row.get(words[0])),
					String.CASE_INSENSITIVE_ORDER);
			if (words[words.length - 1].equalsIgnoreCase("DESC")) {
				next = next.reversed();
			}
			result = result == null ? next : result.thenComparing(next);
		}
		return result;
	}

	@Override
	public String getType(Uri uri) {
		// This stub always gives null, while the real provider reports a MIME type for
		// Phone.CONTENT_URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes are refused here, whereas the real provider accepts them from apps that hold the
		// contacts write permission.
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
