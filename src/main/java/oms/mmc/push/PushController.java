/*
 * Routes push events to per-protocol handlers and keeps each message from being acted on twice.
 * Handler classes are registered by their getPushType and instantiated afresh on each lookup.
 * Before a message is shown or executed, a marker file named by its id is created and locked in a
 * directory for its protocol; an existing file means it was already handled. Also wraps
 * push-service credentials, tags and registration, and stores two on/off switches in
 * SharedPreferences.
 */
package oms.mmc.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.SparseArray;

import com.tencent.android.tpush.XGPushActivity;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

import oms.mmc.util.L;
import oms.mmc.util.Util;

/**
 * 推送控制流程的控制器
 * 
 */
public class PushController {

	final static String PUSH_MESSAGE_DIR_NAME = "Android/message/";
	/**
	 * Maps protocol number to handler class; registering a second class with the same push type
	 * replaces the first.
	 */
	private static SparseArray<Class<? extends PushAction>> mActionArray = new SparseArray<Class<? extends PushAction>>();

	/**
	 * 新增推送消息的处理handler
	 * @param clazz
	 */
	public static void putPushAction(Class<? extends PushAction> clazz) {
		try {
			// An instance is created only to read its type, so handler classes need an accessible
			// no-argument constructor; failures are logged and the class stays unregistered.
			PushAction pa = clazz.newInstance();
			mActionArray.put(pa.getPushType(), clazz);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new instance per call, or null when the protocol is unregistered or construction
	 * fails.
	 */
	static PushAction getPushAction(int protocol) {
		Class<? extends PushAction> clazz = mActionArray.get(protocol);
		if (clazz == null) return null;

		PushAction pa = null;
		try {
			pa = clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pa;
	}

	static File getMessageDir(Context context) {
		File file;
		// Uses the internal files directory when external storage isn't ready, otherwise the
		// external storage root; the directory is created if missing.
		if (!Util.isSDCardReady()) {
			// SDCard没有放置入内存中
			file = new File(context.getFilesDir(), PUSH_MESSAGE_DIR_NAME);
		} else {
			// SDCard放在外存里面
			file = new File(Environment.getExternalStorageDirectory(), PUSH_MESSAGE_DIR_NAME);
		}
		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}

	/**
	 * 为目录加锁。
	 * 检查类型目录中的消息id是否存在，如果存在则不重复添加通知。
	 * 
	 * @param dir
	 *            PUSH消息目录
	 * @param type
	 *            PUSH协议号码
	 * @param msgId
	 *            PUSH消息ID
	 * @return 是否可以操作推送消息.true:可以操作，false,不可操作
	 */
	static boolean lockMessageFile(File dir, int type, long msgId) {
		boolean ok = false;
		File file = null;
		// The marker path is dir/type/msgId, e.g. type 0 and id 1700 give dir/0/1700.
		File typeDir = new File(dir, String.valueOf(type));
		if (!typeDir.exists()) typeDir.mkdirs();

		file = new File(typeDir, String.valueOf(msgId));
		if (file.exists()) {
			// 文件已经存在
			L.d("文件已经存在，不再处理消息");
		} else {
			// 文件不存在，继续，然后加文件锁，如果文件锁加锁成功，则可以继续处理，如果加锁失败，说明另一个应用正在处理
			FileOutputStream fos = null;
			FileLock fl = null;
			try {
				// Opening the stream creates the marker, so later calls see it as existing even if
				// the lock below fails.
				fos = new FileOutputStream(file);
				// tryLock returns null instead of waiting when another process holds the lock.
				fl = fos.getChannel().tryLock();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (fl == null) {
				// 加锁失败
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				L.d("目录已经被其它应用加锁");
			} else {
				// The stream is left open on success, so the lock lasts as long as its channel
				// stays open.
				ok = true;
			}
		}

		return ok;
	}

	/**
	 * 接收到了通知
	 */
	static void handleNotifationShowAction(Context context, Intent intent, long msgId, int type) {
		PushAction action = null;
		// The public type needs no handler; any other type must be registered, or the message is
		// dropped before a marker file is created.
		if (type != BasePublicPushAction.PUBLIC_PUSH_TYPE) {
			action = PushController.getPushAction(type);
			if (action == null) {
				L.d("没有解析该协议的解析器!不处理");
				return;
			}
		}

		// 文件加锁。外部调试是否加锁过
		File pushMessageDir = getMessageDir(context);
		boolean ok = lockMessageFile(pushMessageDir, type, msgId);
		if (!ok) return;

		// 对于所有消息来说，处理方式都是一样的，就是弹出一个消息通知。
		PushAction publicAction = getPushAction(BasePublicPushAction.PUBLIC_PUSH_TYPE);
		if (publicAction != null && publicAction instanceof PublicPushAction) {
			PublicPushAction ppa = (PublicPushAction) publicAction;
			ppa.setPushAction(action);
			ppa.onNotifationShowAction(context, intent);
		}
	}

	/**
	 * 处理点击通知动作
	 * 
	 * @param context
	 * @param msgId
	 *            msgId消息ID
	 * @param type
	 *            消息协议
	 * @param result
	 *            是否点击清除
	 * @param custom_content
	 *            自定义内容
	 */
	static void handleNotifationClickAction(Context context, long msgId, int type, int result, String custom_content) {
		// Clicks take no marker lock and are ignored for unregistered types.
		PushAction action = PushController.getPushAction(type);
		if (action != null) {
			action.onNotifactionClickAction(context, msgId, result, custom_content);
		}
	}

	/**
	 * 处理应用内动作
	 */
	static void handleExecuteAction(Context context, long msgId, int type, String customContent) {
		// 文件加锁。外部调试是否加锁过
		File pushMessageDir = getMessageDir(context);
		// Uses the same marker as handleNotifationShowAction, so a given type and id is acted on
		// only once, by one of the two paths.
		boolean ok = lockMessageFile(pushMessageDir, type, msgId);
		if (ok) {
			PushAction action = PushController.getPushAction(type);
			if (action != null) {
				action.onExecuteAction(context, customContent);
			}
		}
	}

	/** 设置信鸽accessId和accessKey */
	public static void setupXGConfig(Context context, long accessId, String accessKey) {
		XGPushConfig.setAccessId(context, accessId);
		XGPushConfig.setAccessKey(context, accessKey);
	}

	/** 添加标签 */
	public static void addTag(Context context, String tag) {
		if (!Util.isEmpty(tag)) {
			XGPushManager.setTag(context, tag);
		}
	}

	/** 移除标签 */
	public static void removeTag(Context context, String tag) {
		if (!Util.isEmpty(tag)) {
			XGPushManager.deleteTag(context, tag);
		}
	}

	/** 注册服务 */
	public static void registerPush(Context context) {
		// Each channel registers only when its switch is on; the self channel is started through
		// RemindReceiver with an empty Intent.
		if (isEnableXGPush(context)) {
			XGPushManager.registerPush(context);
		}
		if (isEnableSelfPush(context)) {
			RemindReceiver.remind(context, new Intent());
		}
	}

	/** 注册服务 */
	public static void registerPush(Context context, String account) {
		if (isEnableXGPush(context)) {
			// Turns the push service's activity and this receiver back on first, in case they were
			// disabled.
			enableComponentIfNeeded(context, XGPushActivity.class.getName());
			enableComponentIfNeeded(context, PushReceiver.class.getName());
			XGPushManager.registerPush(context, account);
		}
		if (isEnableSelfPush(context)) {
			RemindReceiver.remind(context, new Intent());
		}
	}

	/** 反注册 */
	public static void unregisterPusn(Context context) {
		// Unregisters from the push service whatever its switch says; the self channel is sent
		// isOpen=0 only when its switch is off.
		XGPushManager.unregisterPush(context);

		// 自動推送功能關閉
		if (!PushController.isEnableSelfPush(context)) {
			Intent intent = new Intent();
			intent.putExtra("isOpen", 0);
			RemindReceiver.remind(context, intent);
		}
	}

	final static String PUSH_SETTING_FILE = "messages_settings";
	final static String ENABLE_XG_PUSH_KEY = "enable_xg";

	/**
	 * 是否打开信鸽推送功能
	 * @param context
	 * @param isOpen
	 */
	public static void enableXGPush(Context context, boolean isOpen) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_SETTING_FILE, Context.MODE_PRIVATE);
		sp.edit().putBoolean(ENABLE_XG_PUSH_KEY, isOpen).commit();
	}
	
	final static String ENABLE_SELF_PUSH_KEY = "enable_self";
	/** 
	 * 是否打开自动推送功能
	 */
	public static void enableSelfPush(Context context, boolean isOpen) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_SETTING_FILE, Context.MODE_PRIVATE);
		sp.edit().putBoolean(ENABLE_SELF_PUSH_KEY, isOpen).commit();
	}

	/** 是否打开信鸽推送功能 */
	public static boolean isEnableXGPush(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_SETTING_FILE, Context.MODE_PRIVATE);
		// Both switches default to true, so push stays on until enableXGPush or enableSelfPush
		// writes false.
		return sp.getBoolean(ENABLE_XG_PUSH_KEY, true);
	}

	/** 是否打开自动推送功能 */
	public static boolean isEnableSelfPush(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_SETTING_FILE, Context.MODE_PRIVATE);
		return sp.getBoolean(ENABLE_SELF_PUSH_KEY, true);
	}

	private static void enableComponentIfNeeded(Context context, String className) {
		PackageManager pmManager = context.getPackageManager();
		if (pmManager != null) {
			ComponentName cnComponentName = new ComponentName(context.getPackageName(), className);
			int status = pmManager.getComponentEnabledSetting(cnComponentName);
			// Any state other than explicitly enabled, including the default state, is
			// overwritten; DONT_KILL_APP keeps the running process alive.
			if (status != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
				pmManager.setComponentEnabledSetting(cnComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
			}
		}
	}
}
