/*
 * Persists users as rows holding an id and the JSON of the user's whole map, in the persons table
 * of users.db. The static helpers build ContentValues from a PersonMap and go through the
 * ContentResolver to this provider. query rebuilds each PersonMap by feeding the stored JSON into
 * an empty map.
 */
package oms.mmc.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存所有用户（PersonMap）：一张表，每行为用户 ID 和其全部键值的 JSON。
 * 静态方法通过 ContentResolver 访问本 Provider。
 */
public class UsersProvider extends TableProvider {

	public static final String AUTHORITY = "oms.mmc.fortunetelling.hexagramssign.qifumingdeng.user";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/persons");

	private static final String COLUMN_ID = "id";
	private static final String COLUMN_DATA = "data";

	public UsersProvider() {
		super("users.db", "persons", COLUMN_ID + " TEXT PRIMARY KEY, " + COLUMN_DATA + " TEXT");
	}

	public static void addPerson(Context context, PersonMap person) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, person.getID());
		// Because the provider inserts with replace on conflict, adding a person whose ID already
		// exists overwrites that row.
		values.put(COLUMN_DATA, person.toJson());
		context.getContentResolver().insert(CONTENT_URI, values);
	}

	public static void updatePerson(Context context, PersonMap person) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_DATA, person.toJson());
		// Only the data column changes; the row is matched by ID, and an unknown ID updates
		// nothing.
		context.getContentResolver().update(CONTENT_URI, values, COLUMN_ID + "=?", new String[]{person.getID()});
	}

	public static void removePerson(Context context, PersonMap person) {
		context.getContentResolver().delete(CONTENT_URI, COLUMN_ID + "=?", new String[]{person.getID()});
	}

	/** 没有该 ID 的用户时返回 null */
	public static PersonMap getPersonByID(Context context, String id) {
		List<PersonMap> persons = query(context, COLUMN_ID + "=?", new String[]{id});
		return persons.isEmpty() ? null : persons.get(0);
	}

	/** 全部用户，按保存先后 */
	public static List<PersonMap> getPersons(Context context) {
		return query(context, null, null);
	}

	private static List<PersonMap> query(Context context, String selection, String[] selectionArgs) {
		List<PersonMap> persons = new ArrayList<PersonMap>();
		// Only the data column is read, and sorting by SQLite's implicit rowid returns rows in the
		// order they were stored.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, new String[]{COLUMN_DATA}, selection, selectionArgs, "rowid");
		if (cursor == null) {
			return persons;
		}
		try {
			while (cursor.moveToNext()) {
				PersonMap person = new PersonMap();
				person.putJson(cursor.getString(0));
				persons.add(person);
			}
		} catch (JSONException e) {
			// Stored text that is not valid JSON becomes an unchecked IllegalStateException, and
			// the finally block still closes the cursor.
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return persons;
	}
}
