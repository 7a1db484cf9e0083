package oms.mmc.order;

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
 * 保存所有订单（OrderMap）：一张表，每行为用户指纹、应用和订单键值的 JSON。
 * 静态方法通过 ContentResolver 访问本 Provider。
 */
public class OrderProvider extends ContentProvider {

	public static final String AUTHORITY = "oms.mmc.fortunetelling.hexagramssign.qifumingdeng.order";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/orders");

	private static final String DB_NAME = "orders.db";
	private static final String TABLE = "orders";
	private static final String COLUMN_FINGER_PRINT = "finger_print";
	private static final String COLUMN_APP_ID = "app_id";
	private static final String COLUMN_DATA = "data";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ COLUMN_FINGER_PRINT + " TEXT, " + COLUMN_APP_ID + " TEXT, " + COLUMN_DATA + " TEXT)");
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

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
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

	public static void addOrder(Context context, OrderMap order) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_FINGER_PRINT, order.getFingerPrint());
		values.put(COLUMN_APP_ID, order.getAppId());
		values.put(COLUMN_DATA, order.toJson());
		context.getContentResolver().insert(CONTENT_URI, values);
	}

	/** 该指纹下的全部订单，按保存先后；没有时为空表 */
	public static List<OrderMap> getOrderMapListByFingerPring(Context context, String fingerPrint) {
		List<OrderMap> orders = new ArrayList<OrderMap>();
		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
				new String[]{COLUMN_FINGER_PRINT, COLUMN_APP_ID, COLUMN_DATA},
				COLUMN_FINGER_PRINT + "=?", new String[]{fingerPrint}, "_id");
		if (cursor == null) {
			return orders;
		}
		try {
			while (cursor.moveToNext()) {
				orders.add(OrderMap.fromJson(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return orders;
	}
}
