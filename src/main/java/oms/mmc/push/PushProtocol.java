/*
 * Parses the custom-content JSON into protocol number, message id, action, content and icon.
 * parser returns null for empty input, bad JSON or a missing required key.
 */
package oms.mmc.push;

import oms.mmc.util.L;
import oms.mmc.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送自定义内容协议：id为消息ID，及加锁的文件名；t为协议号；ac为动作；c为内容；icon为图标。
 * 
 */
public class PushProtocol {
	int type;// 协议号
	long msgId;// 通知ID
	String content; // 内容
	String icon; // 图标
	int action;

	public PushProtocol() {
	}

	public String getIcon() {
		return icon;
	}

	public long getMsgId() {
		return msgId;
	}

	public int getType() {
		return type;
	}

	public int getAction() {
		return action;
	}

	public String getContent() {
		return content;
	}

	public static PushProtocol parser(String customContent) {
		if (Util.isEmpty(customContent)) {
			L.d("内容为空，忽略");
			return null;
		}

		try {
			JSONObject json = new JSONObject(customContent);
			// -1 marks a missing id, t or ac, so a payload that literally sends -1 is rejected the
			// same way.
			long msgId = json.optLong("id", -1);
			if (msgId == -1) {
				L.d("消息ID为空，忽略!");
				return null;
			}

			int type = json.optInt("t", -1);
			if (type == -1) {
				L.d("协议为空，忽略!");
				return null;
			}

			int action = json.optInt("ac", -1);
			if (action == -1) {
				L.d("动作为空！忽略");
				return null;
			}

			// c and icon are optional and become empty strings when absent.
			String content = json.optString("c");
			String icon = json.optString("icon");
			PushProtocol pp = new PushProtocol();
			pp.msgId = msgId;
			pp.type = type;
			pp.action = action;
			pp.content = content;
			pp.icon = icon;
			return pp;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
