/*
 * The phone's contacts and pictures for the start and the tests (part of the host's stand-in, not of the app): a
 * content provider, set up for the contacts and the media store authorities, that answers every query with the one
 * row the last answer to the app handed over (a picked contact, or a picked or taken picture).
 */
package start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.util.Map;

public class Phone extends ContentProvider {
	private static Map<String, String> row = Map.of();

	/** The picked contact, one with a phone number. */
	public static void contact(String name, String number) {
		row = Map.of(ContactsContract.Contacts._ID, "1", ContactsContract.Contacts.HAS_PHONE_NUMBER, "1",
				ContactsContract.Contacts.DISPLAY_NAME, name, ContactsContract.CommonDataKinds.Phone.NUMBER, number);
	}

	/** The picked or taken picture, by its file's path. */
	public static void picture(String path) {
		row = Map.of(MediaStore.Images.Media.DATA, path);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String selection, String[] arguments, String order) {
		String[] names = columns != null ? columns : row.keySet().toArray(new String[0]);
		MatrixCursor cursor = new MatrixCursor(names);
		Object[] values = new Object[names.length];
		for (int i = 0; i < names.length; i++) {
			values[i] = row.get(names[i]);
		}
		cursor.addRow(values);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] arguments) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] arguments) {
		return 0;
	}
}
