/*
 * Gives subclasses a ContentProvider over a single SQLite table whose name and column definitions
 * come from the subclass constructor. onCreate only sets up the open helper, so the database and
 * table are created on the first query or write. Every write notifies the given URI and every
 * query cursor is registered on it, so observers of that URI see each change.
 */
package oms.mmc.user;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 一张SQLite表的ContentProvider：UsersProvider和OrderProvider共用的增删改查。
 */
public abstract class TableProvider extends ContentProvider {

	private final String mDbName;
	private final String mTable;
	private final String mColumns;
	private SQLiteOpenHelper mHelper;

	/**
	 * @param columns 建表语句里的列定义
	 */
	protected TableProvider(String dbName, String table, String columns) {
		mDbName = dbName;
		mTable = table;
		mColumns = columns;
	}

	@Override
	public boolean onCreate() {
		// The table name and column text are pasted straight into the CREATE statement, so they
		// must be valid SQL.
		mHelper = new SQLiteOpenHelper(getContext(), mDbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + mTable + " (" + mColumns + ")");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = mHelper.getReadableDatabase().query(mTable, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// For example, authority a.b and table persons give
		// vnd.android.cursor.dir/vnd.a.b.persons.
		return "vnd.android.cursor.dir/vnd." + uri.getAuthority() + "." + mTable;
	}

	/** 主键相同的行已存在时整行替换 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// insertWithOnConflict returns -1 on failure, which becomes a null result instead of a URI
		// with an appended id.
		long id = mHelper.getWritableDatabase().insertWithOnConflict(mTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		getContext().getContentResolver().notifyChange(uri, null);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(mTable, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(mTable, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
