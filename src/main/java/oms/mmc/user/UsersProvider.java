package oms.mmc.user;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存所有用户（PersonMap）：一张表，每行为用户 ID 和其全部键值的 JSON。
 * 静态方法通过 ContentResolver 访问本 Provider。
 */
public class UsersProvider extends ContentProvider {

	public static final String AUTHORITY = "oms.mmc.fortunetelling.hexagramssign.qifumingdeng.user";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/persons");

	private static final String DB_NAME = "users.db";
	private static final String TABLE = "persons";
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_DATA = "data";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " TEXT PRIMARY KEY, " + COLUMN_DATA + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE;
	}

	/** 同一 ID 的用户已存在时整行替换 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(uri, values.getAsString(COLUMN_ID));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	public static void addPerson(Context context, PersonMap person) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, person.getID());
		values.put(COLUMN_DATA, person.toJson());
		context.getContentResolver().insert(CONTENT_URI, values);
	}

	public static void updatePerson(Context context, PersonMap person) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_DATA, person.toJson());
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
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, new String[]{COLUMN_DATA}, selection, selectionArgs, "rowid");
		if (cursor == null) {
			return persons;
		}
		try {
			while (cursor.moveToNext()) {
				persons.add(PersonMap.fromJson(cursor.getString(0)));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return persons;
	}
}
