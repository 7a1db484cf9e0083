/*
 * Keeps push-notification state for one plugin in an SQLite file under a directory on external
 * storage. The constructor takes a plugin id, and init must run next: it opens the database,
 * creating or migrating it, and loads that plugin's row into an in-memory ContentValues. The
 * getters and setters touch only that in-memory copy, and nothing reaches disk until savePushData.
 * The same table also holds marker rows, stored under a separate fixed plugin id, that record
 * which titles were already pushed. lock and unlock hold an exclusive lock on a file in the same
 * directory so that processes can take turns.
 */
package oms.mmc.push.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

import oms.mmc.util.FontConversion;
import oms.mmc.util.L;

public class PushData {
	private final static String pushTableName = "push_table";
	private final static String infoPluginId = "push_info_id";
	/**
	 * Resolved once, when the class loads.
	 */
	private static File sddir = Environment.getExternalStorageDirectory();// 获取SDCard目录
	static final String DB_LOCK_FILE = ".lock";

	private ContentValues pushDataValue;
	private SQLiteDatabase pushDatabase;
	private String pluginId;
	private String filedir = sddir.getAbsolutePath() + "/pushNotification";
	/**
	 * Values other than 1 or 2, such as the 0 that several methods pass, leave stored text
	 * unconverted.
	 */
	private int language = 1; // language = 1: 简体中文; language = 2: 繁体中文;
	private boolean firstUse = false;
	/**
	 * Only stored and returned here, with no effect on locking.
	 */
	private long lockTime = 0;

	/**
	 * The stream must stay open while fileLock is held, because closing its channel also drops the
	 * lock.
	 */
	private FileOutputStream lockFos = null;
	private FileLock fileLock = null;

	public PushData(String pluginId) {
		this.pluginId = pluginId;
	}

	/**
	 * Until this runs, pushDataValue is null, so every getter and setter fails. The database must
	 * be opened before the row query can run.
	 */
	public void init() throws Exception {
		pushDatabase = openOrCreateDatabase();
		pushDataValue = getPluginValues(pluginId);
	}

	public boolean lock() {
		File dataFile = new File(filedir);
		if (!dataFile.exists()) {
			dataFile.mkdirs();
		}
		File lockFile = new File(dataFile, DB_LOCK_FILE);
		try {
			lockFos = new FileOutputStream(lockFile);
			// This blocks until the lock is granted. An I/O failure makes the method return false,
			// and no lock is held in that case.
			fileLock = lockFos.getChannel().lock();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void unlock() {
		if (fileLock != null) {
			try {
				fileLock.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (lockFos != null) {
			try {
				lockFos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Clearing the fields makes a second unlock call do nothing.
		fileLock = null;
		lockFos = null;
	}

	/**
	 * Only the first matching row is used. If there is no row, defaults are used, with all times
	 * set to 0, and the instance is marked as first use. On any error an empty set is returned, so
	 * the time getters give 0 and getPushId gives -1.
	 */
	private ContentValues getPluginValues(String pluginId) {
		ContentValues result;
		try {
			Cursor cursor = pushDatabase.query(pushTableName, null, "pluginId=?", new String[] { pluginId }, null, null, null);
			result = new ContentValues();
			if (cursor.moveToNext()) {
				result.put("pluginId", pluginId);
				result.put("title", cursor.getString(cursor.getColumnIndex("title")));
				result.put("notificationContent", cursor.getString(cursor.getColumnIndex("notificationContent")));
				result.put("action", cursor.getString(cursor.getColumnIndex("action")));
				result.put("actionContent", cursor.getString(cursor.getColumnIndex("actionContent")));
				result.put("sendTime", cursor.getLong(cursor.getColumnIndex("sendTime")));
				result.put("soundSort", cursor.getInt(cursor.getColumnIndex("soundSort")));
				result.put("lastGetDataTime", cursor.getLong(cursor.getColumnIndex("lastGetDataTime")));
				result.put("lastNotificationTime", cursor.getLong(cursor.getColumnIndex("lastNotificationTime")));
				result.put("pushId",cursor.getInt(cursor.getColumnIndex("pushId")));
			} else {
				result.put("pluginId", pluginId);
				result.put("sendTime", 0L);
				result.put("soundSort", 0);
				result.put("lastGetDataTime", 0L);
				result.put("lastNotificationTime", 0L);
				setFirstUse(true);
			}
			cursor.close();
		} catch (Exception e) {
			L.w(e.getMessage(), e);
			result = new ContentValues();
		}

		return result;
	}

	/**
	 * A fresh file starts at version 0. The table is created without pushId, then the version
	 * check adds that column and sets version 1. On later opens both steps are skipped.
	 */
	private SQLiteDatabase openOrCreateDatabase() {
		File dataFile = new File(filedir);
		if (!dataFile.exists()) {
			dataFile.mkdirs();
		}
		SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(new File(dataFile, "push.db"), null);
		if (!tabIsExist(result, pushTableName)) {
			String sql = "CREATE TABLE " + pushTableName + " (" + "_id integer" + " primary key autoincrement," + "pluginId text not null," + "title text,"
					+ "notificationContent text," + "action text," + "actionContent text," + "sendTime long," + "soundSort integer," + "lastGetDataTime long,"
					+ "lastNotificationTime long);";
			result.execSQL(sql);
		}
		if(result.getVersion() < 1){
			final String sql = "alter table "+pushTableName+" add column pushId integer;";
			result.execSQL(sql);
			result.setVersion(1);
		}
		return result;
	}

	/**
	 * Any query error counts as the table not existing.
	 */
	private boolean tabIsExist(SQLiteDatabase db, String tabname) {
		boolean result = false;
		if (tabname == null) {
			return result;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[] { tabname.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public void savePushData() {
		int update = -1;
		try {
			update = pushDatabase.update(pushTableName, pushDataValue, "pluginId=?", new String[] { pluginId });
		} catch (Exception e) {
			L.w(e.getMessage(), e);
		}
		// An update that matches no row returns 0, and one that threw leaves -1. Either case falls
		// through to insert, for example on first use, when no row exists yet.
		if (update < 1) {
			try {
				pushDatabase.insert(pushTableName, null, pushDataValue);
			} catch (Exception e) {
				L.w(e.getMessage(), e);
			}
		}
	}

	/**
	 * 如果之前添加过相同的PushTitle，就将之前添加的清空
	 */
	public void finishSamePush() {
		// getTitle(0) gives the stored title with no conversion. A title that is null, empty or
		// the literal text "null" is skipped.
		if (getTitle(0) == null || "".equals(getTitle(0)) || "null".equals(getTitle(0))) {
			return;
		}
		ContentValues update = new ContentValues();
		update.put("title", (String) null);
		try {
			// This clears the title on every row that holds it, including marker rows and this
			// plugin's own stored row. The in-memory copy keeps its title.
			pushDatabase.update(pushTableName, update, "title=?", new String[] { getTitle(0) });
		} catch (Exception e) {
			L.w(e.getMessage(), e);
		}

	}

	public boolean isPushedTitle() {
		boolean result = false;
		try {
			// The lookup matches only marker rows, by raw title. A query error returns false.
			Cursor cursor = pushDatabase.query(pushTableName, null, "title=? and pluginId=?", new String[] { getTitle(0), infoPluginId }, null, null, null);
			result = cursor.moveToNext();
			cursor.close();
		} catch (Exception e) {
			L.w(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Upserts a marker row holding the raw title and the current send time. Title checks and
	 * update-then-insert work as in finishSamePush and savePushData.
	 */
	public void addOrUpdatePushTitle() {
		if (getTitle(0) == null || "".equals(getTitle(0)) || "null".equals(getTitle(0))) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("title", getTitle(0));
		cv.put("pluginId", infoPluginId);
		cv.put("sendTime", getSendTime());
		int update = -1;
		try {
			update = pushDatabase.update(pushTableName, cv, "title=? and pluginId=?", new String[] { getTitle(0), infoPluginId });
		} catch (Exception e) {
			L.w(e.getMessage(), e);
		}
		if (update < 1) {
			try {
				pushDatabase.insert(pushTableName, null, cv);
			} catch (Exception e) {
				L.w(e.getMessage(), e);
			}
		}
	}

	public void deletePushedTitle(long minTime, long maxTime) {
		try {
			// Bounds are inclusive. With minTime 100 and maxTime 200, marker rows at 100, 150 and
			// 200 stay, while rows at 99 and 201 are deleted. Plugin rows are never touched.
			pushDatabase.delete(pushTableName, "(sendTime<? or sendTime>?) and pluginId=?", new String[] { "" + minTime, "" + maxTime, infoPluginId });
		} catch (Exception e) {
			L.w(e.getMessage(), e);
		}
	}

	public void close() {
		try {
			pushDatabase.close();
		} catch (Exception e) {
			L.w(e.getMessage(), e);
		}
	}

	public void setLanguage(int language) {
		this.language = language;
	}


	public long getLastGetDataTime() {
		Long result = pushDataValue.getAsLong("lastGetDataTime");
		// A missing key, as after a failed load, reads as 0.
		return (result != null) ? result : 0;
	}

	public void setLastGetDataTime(long lastGetDataTime) {
		pushDataValue.put("lastGetDataTime", lastGetDataTime);
	}

	public long getLastNotificationTime() {
		Long result = pushDataValue.getAsLong("lastNotificationTime");
		return (result != null) ? result : 0;
	}

	public void setLastNotificationTime(long lastNotificationTime) {
		pushDataValue.put("lastNotificationTime", lastNotificationTime);
	}

	public String getNotificationContent() {
		String result = pushDataValue.getAsString("notificationContent");
		if (result != null) {
			// Language 1 converts Traditional text to Simplified, and language 2 does the reverse.
			if (language == 1) {
				result = FontConversion.complToSimple(result);
			} else if (language == 2) {
				result = FontConversion.simpleToCompl(result);
			}
		}
		return result;
	}

	public void setNotificationContent(String notificationContent) {
		pushDataValue.put("notificationContent", notificationContent);
	}

	public String getPluginId() {
		return pushDataValue.getAsString("pluginId");
	}

	public void setPluginId(String pluginId) {
		pushDataValue.put("pluginId", pluginId);
	}

	public String getTitle() {
		// Uses the instance's language. Pass 0 to get the raw stored title.
		return getTitle(language);
	}

	public String getTitle(int language) {
		String result = pushDataValue.getAsString("title");
		if (result != null) {
			if (language == 1) {
				result = FontConversion.complToSimple(result);
			} else if (language == 2) {
				result = FontConversion.simpleToCompl(result);
			}
		}

		return result;
	}

	public void setTitle(String title) {
		pushDataValue.put("title", title);
	}

	public String getAction() {
		return pushDataValue.getAsString("action");
	}

	public void setAction(String action) {
		pushDataValue.put("action", action);
	}

	public String getActionContent() {
		return pushDataValue.getAsString("actionContent");
	}

	public void setActionContent(String actionContent) {
		pushDataValue.put("actionContent", actionContent);
	}

	public int getSoundSort() {
		return pushDataValue.getAsInteger("soundSort");
	}

	public void setSoundSort(int soundSort) {
		pushDataValue.put("soundSort", soundSort);
	}

	public boolean isFirstUse() {
		return firstUse;
	}

	public void setFirstUse(boolean firstUse) {
		this.firstUse = firstUse;
	}

	public long getSendTime() {
		Long result = pushDataValue.getAsLong("sendTime");
		return result == null ? 0 : result;
	}

	public void setSendTime(long sendTime) {
		pushDataValue.put("sendTime", sendTime);
	}

	public long getLockTime() {
		return lockTime;
	}

	public void setLockTime(long lockTime) {
		this.lockTime = lockTime;
	}
	
	public void setPushId(int id){
		pushDataValue.put("pushId", id);
	}

	public int getPushId(){
		Integer result = pushDataValue.getAsInteger("pushId");
		// A missing key reads as -1, as after a failed load or in the defaults built for a new
		// plugin.
		return result == null ? -1 : result;
	}
}
