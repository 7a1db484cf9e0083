package oms.mmc.user;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * 一个用户（点灯人）的资料：自身字段和调用者放入的任意键值都放在同一个表里，
 * 可随 Intent 传递（Serializable），由 UsersProvider 以 JSON 形式保存。
 */
public class PersonMap implements Serializable {

	private static final long serialVersionUID = 1L;

	static final String KEY_ID = "PersonMap_key_id";
	static final String KEY_NAME = "PersonMap_key_name";
	static final String KEY_GENDER = "PersonMap_key_gender";
	static final String KEY_DATE_TIME = "PersonMap_key_date_time";
	static final String KEY_TYPE = "PersonMap_key_type";
	static final String KEY_APP_ID = "PersonMap_key_app_id";

	private final HashMap<String, Object> mData = new HashMap<String, Object>();

	/**
	 * @param name 姓名
	 * @param gender 性别
	 * @param dateTime 出生时间（毫秒）
	 * @param type 日期类型
	 * @param appId 所属应用
	 */
	public static PersonMap newInstance(String name, int gender, long dateTime, int type, String appId) {
		PersonMap person = new PersonMap();
		person.putString(KEY_ID, UUID.randomUUID().toString());
		person.putString(KEY_NAME, name);
		person.putInt(KEY_GENDER, gender);
		person.putLong(KEY_DATE_TIME, dateTime);
		person.putInt(KEY_TYPE, type);
		person.putString(KEY_APP_ID, appId);
		return person;
	}

	public String getID() {
		return getString(KEY_ID);
	}

	public String getName() {
		return getString(KEY_NAME);
	}

	public int getGender() {
		return getInt(KEY_GENDER);
	}

	public Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getLong(KEY_DATE_TIME));
		return calendar;
	}

	public int getType() {
		return getInt(KEY_TYPE);
	}

	public String getAppId() {
		return getString(KEY_APP_ID);
	}

	/**
	 * 由姓名、性别、出生时间、日期类型和应用算出的摘要（十六进制），同一资料得到同一指纹。
	 */
	public String getFingerPrint() {
		String text = getName() + "|" + getGender() + "|" + getLong(KEY_DATE_TIME) + "|" + getType() + "|" + getAppId();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void putString(String key, String value) {
		mData.put(key, value);
	}

	public void putInt(String key, int value) {
		mData.put(key, value);
	}

	public void putLong(String key, long value) {
		mData.put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		mData.put(key, value);
	}

	/** 没有该键时返回 null */
	public String getString(String key) {
		Object value = mData.get(key);
		return value == null ? null : value.toString();
	}

	/** 没有该键时返回 0 */
	public int getInt(String key) {
		Object value = mData.get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	/** 没有该键时返回 0 */
	public long getLong(String key) {
		Object value = mData.get(key);
		return value instanceof Number ? ((Number) value).longValue() : 0L;
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object value = mData.get(key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	/** 全部键值，UsersProvider 保存用 */
	String toJson() {
		return new JSONObject(mData).toString();
	}

	/** 由 toJson 的结果还原 */
	static PersonMap fromJson(String json) throws JSONException {
		PersonMap person = new PersonMap();
		JSONObject object = new JSONObject(json);
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = object.get(key);
			if (value != JSONObject.NULL) {
				person.mData.put(key, value);
			}
		}
		return person;
	}
}
