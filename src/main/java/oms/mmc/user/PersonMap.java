/*
 * Stores one user's fields as typed entries, under prefixed private keys, in the ValueMap it
 * inherits, so they travel and persist together with any extra keys callers add. newInstance
 * assigns a random UUID as the ID, which UsersProvider uses as the row key. getFingerPrint hashes
 * only the descriptive fields, so two separately created users with identical details share a
 * fingerprint but not an ID.
 */
package oms.mmc.user;

import java.util.Calendar;
import java.util.UUID;

import oms.mmc.encryption.MD5;

/**
 * 一个用户（点灯人）的资料：自身字段和调用者放入的任意键值都放在同一个表里，
 * 可随 Intent 传递（Serializable），由 UsersProvider 以 JSON 形式保存。
 */
public class PersonMap extends ValueMap {

	private static final long serialVersionUID = 1L;

	private static final String KEY_ID = "PersonMap_key_id";
	private static final String KEY_NAME = "PersonMap_key_name";
	private static final String KEY_GENDER = "PersonMap_key_gender";
	private static final String KEY_DATE_TIME = "PersonMap_key_date_time";
	private static final String KEY_TYPE = "PersonMap_key_type";
	private static final String KEY_APP_ID = "PersonMap_key_app_id";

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
		// For example, name A, gender 1, time 0, type 2 and app x hash the string A|1|0|2|x. A
		// missing name becomes the text null, and a missing gender becomes 0.
		return MD5.getMD5Str(getName() + "|" + getGender() + "|" + getLong(KEY_DATE_TIME) + "|" + getType() + "|" + getAppId());
	}
}
