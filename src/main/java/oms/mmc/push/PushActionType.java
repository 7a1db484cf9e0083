/*
 * Holds the click action of a push message and fills it from JSON. parse mutates the given
 * instance, so any key that is absent or null keeps its default.
 */
package oms.mmc.push;

import oms.mmc.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息的动作描述
 */
public class PushActionType {
	/**
	 * Default 1 means open an Activity, matching case 1 of getBasiceIntent.
	 */
	public int actionType = 0x01;

	/** 打开Activity的全名 */
	public String activity = "";
	public String intent = "";
	public String browser = "";
	public String url = "";

	public AtyAttr atyAttr = new AtyAttr();
	
	public static final class AtyAttr{
		/** Activity intent flags */
		public int if_;

		/** Activity PendingIntent flags */
		public int pf_;
	}

	public int confirm = 1;

	public PushActionType() {
	}

	public static PushActionType parse(PushActionType mat, String json) throws JSONException {
		JSONObject jsObj = new JSONObject(json);

		if (!jsObj.isNull("action_type")){
			mat.actionType = jsObj.getInt("action_type");
		}

		if (!jsObj.isNull("activity")){
			mat.activity = jsObj.getString("activity");
		}

		if(!jsObj.isNull("aty_attr")){
			// aty_attr is read as text and re-parsed; malformed inner JSON is only logged, leaving
			// if_ and pf_ unchanged.
			String aty_attr_str = jsObj.optString("aty_attr");
			if(!Util.isEmpty(aty_attr_str)){
				try {
					JSONObject atyAttr = new JSONObject(aty_attr_str);
					mat.atyAttr.if_ = atyAttr.optInt("if");
					mat.atyAttr.pf_ = atyAttr.optInt("pf");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (!jsObj.isNull("intent")){
			mat.intent = jsObj.getString("intent");
		}

		if (!jsObj.isNull("browser")) {
			mat.browser = jsObj.getString("browser");
			// browser holds nested JSON; if it fails to parse, the JSONException propagates to the
			// caller.
			JSONObject bObj = new JSONObject(mat.browser);
			if (!bObj.isNull("url")) {
				mat.url = bObj.getString("url");
			}

			if (!bObj.isNull("confirm")) {
				mat.confirm = bObj.getInt("confirm");
			}
		}

		return mat;
	}
}
