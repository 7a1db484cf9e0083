/*
 * Keeps orders in one table through TableProvider and offers static helpers that write and read it
 * through the ContentResolver at CONTENT_URI. Each row holds the fingerprint and the app id as
 * columns and the rest of the order as the JSON from toJson, which reading restores with putJson.
 */
package oms.mmc.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.user.TableProvider;

/**
 * 保存所有订单（OrderMap）：一张表，每行为用户指纹、应用和订单键值的 JSON。
 * 静态方法通过 ContentResolver 访问本 Provider。
 */
public class OrderProvider extends TableProvider {

	public static final String AUTHORITY = "oms.mmc.fortunetelling.hexagramssign.qifumingdeng.order";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/orders");

	private static final String COLUMN_FINGER_PRINT = "finger_print";
	private static final String COLUMN_APP_ID = "app_id";
	private static final String COLUMN_DATA = "data";

	public OrderProvider() {
		// _id is AUTOINCREMENT, so sorting by it returns rows in insert order.
		super("orders.db", "orders", "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_FINGER_PRINT + " TEXT, " + COLUMN_APP_ID + " TEXT, " + COLUMN_DATA + " TEXT");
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
				// Column indexes follow the projection: 0 is the fingerprint, 1 the app id and 2
				// the JSON data.
				OrderMap order = OrderMap.newInstance(cursor.getString(0), cursor.getString(1));
				order.putJson(cursor.getString(2));
				orders.add(order);
			}
		} catch (JSONException e) {
			// A row whose JSON can't be parsed aborts the whole read with an unchecked exception,
			// and the finally still closes the cursor.
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return orders;
	}
}
