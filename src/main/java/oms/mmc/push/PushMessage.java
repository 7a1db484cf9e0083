/*
 * Holds the notification settings and click action of one push, parsed from JSON. Fields keep
 * their defaults (0, clearable 1, a fresh PushActionType) when a key is missing or null.
 */
package oms.mmc.push;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息的通知设置及动作。
 * 
 */
public class PushMessage {
	/** 通知栏自定义样式 */
	int builder_id;
	/** 收到通知时是否有声响，0，无声响；1，有声响 */
	int ring;
	/** 收到通知时是否震动，0，无震动; 1,有震动 */
	int vibrate;
	/** 通知栏图标 */
	int icon;
	/** 通知ID，小于等于0时随机生成；为-1时先清除所有通知 */
	int n_id;
	/** 0,标识不能从通知栏被删除; 1，可以被删除 (默认为可清理) */
	int clearable = 1;

	/** 动作 */
	PushActionType actionType;

	public PushMessage() {
		// actionType is never null, so callers can read pm.actionType without a check.
		actionType = new PushActionType();
	}

	public int getBuilder_id() {
		return builder_id;
	}

	public int getRing() {
		return ring;
	}

	public int getVibrate() {
		return vibrate;
	}

	public int getIcon() {
		return icon;
	}

	public int getN_id() {
		return n_id;
	}

	public int getClearable() {
		return clearable;
	}

	public static PushMessage parse(String json) throws JSONException {
		PushMessage pm = new PushMessage();
		JSONObject jsObj = new JSONObject(json);

		if (!jsObj.isNull("builder_id"))
			pm.builder_id = jsObj.optInt("builder_id");

		if (!jsObj.isNull("ring"))
			pm.ring = jsObj.optInt("ring");

		if (!jsObj.isNull("vibrate"))
			pm.vibrate = jsObj.optInt("vibrate");

		if (!jsObj.isNull("icon"))
			pm.icon = jsObj.optInt("icon");

		if (!jsObj.isNull("n_id"))
			pm.n_id = jsObj.optInt("n_id");

		if (!jsObj.isNull("clearable"))
			pm.clearable = jsObj.optInt("clearable");

		// The action value is parsed into the already created actionType; its JSONException
		// propagates, so a bad action fails the whole parse.
		if (!jsObj.isNull("action")) {
			String ns = jsObj.getString("action");
			PushActionType.parse(pm.actionType, ns);
		}

		return pm;
	}

}
