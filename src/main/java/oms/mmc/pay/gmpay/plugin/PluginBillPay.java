/*
 * Links the app to a separately installed payment plugin and launches that plugin's purchase
 * screen. The constructor binds to the plugin service; once connected, it registers a callback
 * binder under a random per-instance key. buy first checks the plugin's presence, its version code
 * and its signature. If the service is not yet ready, the request is cached in mProductTempCache
 * and replayed by onServiceConnected. Results arrive two ways: binder callbacks, posted to the
 * main thread, and onActivityResult, which the host activity must forward; both end in the
 * OnPayLinstener. The host must call onDestroy to unregister and unbind.
 */
package oms.mmc.pay.gmpay.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.Toast;

import java.util.UUID;

import oms.mmc.R;
import oms.mmc.encryption.CertificateVerify;
import oms.mmc.pay.OnPayLinstener;
import oms.mmc.pay.gmpay.OnGmpayListener;
import oms.mmc.util.L;
import oms.mmc.util.MMCUtil;
import oms.mmc.util.PackageUtil;

public class PluginBillPay {
	public static final String BILL_PLUGIN_ACTION = "oms.mmc.pay.gmpay.plugin.PluginBillPay_ACTION";
	/**
	 * Sent as the version in getBuyIntent and in the launch intent. isInstalledPluginBill also
	 * uses it as the minimum plugin versionCode.
	 */
	public static final int BILL_PLUGIN_VERSION = 200;// 插件API版本号

	public static final String INTENT_APIVERSION = "apiversion";
	public static final String INTENT_DATA_VERSION = "bill_version";
	public static final String INTENT_DATA_PAYLOAD = "bill_payload";
	public static final String INTENT_DATA_FULLSCREEN = "bill_fullscreen";
	public static final String INTENT_DATA_SKU = "bill_sku";
	public static final String INTENT_DATA_CLASS = "activity_class";
	public static final String INTENT_DATA_PACKAGENAME = "bill_packagename";

	public static final String INTENT_DATA_CONSUMABLE_SKUS = "bill_consumable_skus";
	public static final String INTENT_DATA_NONCONSUMABLE_SKUS = "bill_nonconsumable_skus";
	public static final String INTENT_DATA_SUBSCRIBED_SKUS = "bill_subscribed_skus";
	public static final String INTENT_DATA_ERROR_CODE = "bill_error_code";

	/**
	 * Extra key under which the launch intent carries mBinderKey, the same key passed to register
	 * and unregister.
	 */
	static final String BINDER_ACTION_KEY = "oms.mmc.BINDER_ACTION_KEY";

	/**
	 * onActivityResult ignores any result whose request code is not this one.
	 */
	static final int BILL_REQUEST_CODE = 2345;

	public final String pluginPackage;
	private OnPayLinstener mOnPayLinstener;

	/**
	 * At -1 the check in goBillActivity never blocks a purchase. A plugin that reports no version
	 * yields -1 too, and -1 > -1 is false.
	 */
	private int mApiVersion = -1;
	private String[] consumableSkus;
	private String[] nonConsumableSkus;
	private String[] subscribedSkus;

	private Context mContext;
	private Handler mHandler;

	private IMMCBillingService mService;
	private boolean isInit;
	private boolean isConnecting = false;

	/**
	 * Random per instance, so each PluginBillPay registers and unregisters its own callback.
	 */
	private final String mBinderKey;

	/**
	 * Holds at most one pending purchase; a second buy before the connection is ready replaces the
	 * first.
	 */
	private ProductTemp mProductTempCache;

	public PluginBillPay(Context context, final String pluginPackageName,
						 String[] consumableSkus, String[] nonConsumableSkus, String[] subscribedSkus,
						 OnPayLinstener listener) {
		mContext = context;
		// Main-looper handler: binder callbacks arrive on a binder thread, and posting to this
		// handler moves listener calls onto the UI thread.
		mHandler = new Handler(Looper.getMainLooper());
		mOnPayLinstener = listener;
		pluginPackage = pluginPackageName;
		this.consumableSkus = consumableSkus;
		this.nonConsumableSkus = nonConsumableSkus;
		this.subscribedSkus = subscribedSkus;
		mBinderKey = UUID.randomUUID().toString();

		// Binding starts here, so a buy made right after construction usually finds mService null
		// and takes the caching path.
		connectService();
	}

	public PluginBillPay(Context context, final String pluginPackageName,
						 String[] consumableSkus, String[] nonConsumableSkus,
						 OnPayLinstener listener) {
		// Subscribed SKUs are null and go into the launch intent as null.
		this(context, pluginPackageName, consumableSkus, nonConsumableSkus,
				null, listener);
	}

	/**
	 * 设置插件API版本号，方便插件更新功能的正常使用，不设置则不判断版本号
	 */
	public void setApiVersion(int version) {
		this.mApiVersion = version;
	}

	public void buy(Activity activity, String sku, String developerpayload) {
		this.buy(activity, sku, developerpayload, false);
	}

	/**
	 * 购买某一项商品
	 */
	public void buy(Activity activity, String sku, String developerpayload,
					boolean fullscreen) {

		// 如果没有安装插件就提示安装
		if (!isInstalledPluginBill()) {
			// Nothing is cached here and the listener gets no callback; the purchase simply does
			// not start.
			showDownloadPluginDialog(activity);
		}
		// 如果没有连接成功就尝试重连
		else if (mService == null) {
			// Cached so onServiceConnected can launch it. connectService does nothing while an
			// earlier bind is still pending.
			mProductTempCache = new ProductTemp(activity, sku,
					developerpayload, fullscreen);
			connectService();
		}
		// 已经连接成功，但是没有初始化成功，就记录
		else if (!isInit) {
			mProductTempCache = new ProductTemp(activity, sku,
					developerpayload, fullscreen);
		}
		// 一切正常，尝试去启动插件里的支付界面
		else {
			goBillActivity(activity, sku, developerpayload, fullscreen);
		}
	}

	private void goBillActivity(final Activity activity, final String sku,
			final String developerpayload, boolean fullscreen) {
		Bundle buyIntentBundle;
		try {
			// The plugin answers with the activity to launch and the API version it supports.
			buyIntentBundle = mService.getBuyIntent(BILL_PLUGIN_VERSION,
					activity.getPackageName(), sku, developerpayload);
		} catch (RemoteException e) {
			L.w(e.getMessage(), e);
			Toast.makeText(activity, R.string.pay_plugin_remote_error,
					Toast.LENGTH_LONG).show();
			// A remote failure reaches the listener as a failure with a null error code.
			onPayFailture(developerpayload, null);
			return;
		}

		//判断当前的支付插件是否支持需要的Api版本
		int apiversion = buyIntentBundle.getInt(INTENT_APIVERSION, -1);
		// Example: setApiVersion(3) with a plugin reporting 2 gives 3 > 2, so the download dialog
		// appears instead of the purchase and the listener is not called.
		if (mApiVersion > apiversion) {
			L.d("插件api版本号过小");
			showDownloadPluginDialog(activity);
		} else {
			Intent intent = new Intent();

			String packagename = buyIntentBundle
					.getString(INTENT_DATA_PACKAGENAME);
			String clazz = buyIntentBundle.getString(INTENT_DATA_CLASS);

			// Both package and class come from the plugin's bundle, not from pluginPackage.
			intent.setClassName(packagename, clazz);
			intent.putExtra(INTENT_DATA_VERSION, BILL_PLUGIN_VERSION);
			intent.putExtra(INTENT_DATA_SKU, sku);
			intent.putExtra(INTENT_DATA_FULLSCREEN, fullscreen);
			intent.putExtra(INTENT_DATA_PAYLOAD, developerpayload);
			intent.putExtra(INTENT_DATA_CONSUMABLE_SKUS, consumableSkus);
			intent.putExtra(INTENT_DATA_NONCONSUMABLE_SKUS, nonConsumableSkus);
			intent.putExtra(INTENT_DATA_SUBSCRIBED_SKUS, subscribedSkus);
			intent.putExtra(BINDER_ACTION_KEY, mBinderKey);

			try{
				// A start failure is reported to the listener as a failure with a null error code.
				activity.startActivityForResult(intent, BILL_REQUEST_CODE);
			} catch (Exception e){
				e.printStackTrace();
				onPayFailture(developerpayload, null);
			}

		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == BILL_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// 现在什么都不做，界面返回cancel 是未支付或者支付失败，买成功与否以服务端返回为准

			} else {

				// Any result other than RESULT_OK counts as a cancel. The payload is null when the
				// plugin returned no intent.
				String developerpayload = data != null ? data.getStringExtra(INTENT_DATA_PAYLOAD) : null;
				onPayCancel(developerpayload);
			}
		}
	}

	public void onDestroy() {
		this.disConnectService();
	}

	private class ProductTemp {

		Activity activity;
		String sku;
		String developerpayload;
		boolean fullscreen;

		public ProductTemp(Activity activity, String sku, String developerpayload,
				boolean fullscreen) {
			this.activity = activity;
			this.sku = sku;
			this.developerpayload = developerpayload;
			this.fullscreen = fullscreen;
		}

	}

	public void setOnPayLinstener(OnPayLinstener listener) {
		this.mOnPayLinstener = listener;
	}

	/**
	 * This success form reaches only an OnGmpayListener; any other listener gets just a debug log.
	 */
	protected void onPaySuccessed(String developerpayload, int responseCode,
			String content, String sign) {
		if (mOnPayLinstener != null
				&& mOnPayLinstener instanceof OnGmpayListener) {
			final OnGmpayListener gmpayListener = (OnGmpayListener) mOnPayLinstener;
			gmpayListener.onPaySuccessed(developerpayload, responseCode,
					content, sign);

		} else {
			L.d("onPaySuccessed--> mOnPayLinstener != null && mOnPayLinstener instanceof OnGmpayListener");
		}
	}

	protected void onPaySuccessed(String developerpayload) {
		if (mOnPayLinstener != null) {
			mOnPayLinstener.onPaySuccessed(developerpayload);
		}
	}

	protected void onPayFailture(String developerpayload, String error_code) {
		if (mOnPayLinstener != null) {
			mOnPayLinstener.onPayFailture(developerpayload, error_code);
		}
	}

	protected void onPayCancel(String developerpayload) {
		if (mOnPayLinstener != null) {
			mOnPayLinstener.onPayCancel(developerpayload);
		}
	}

	protected void onInitFinished() {
		if (mOnPayLinstener != null) {
			mOnPayLinstener.onInitFinished();
		}
	}

	/**
	 * 判断是否安装了插件，并做签名校验
	 */
	protected boolean isInstalledPluginBill() {

		// A plugin counts as installed only when all three checks pass: package found, versionCode
		// at least BILL_PLUGIN_VERSION, and its signature verified.
		PackageInfo info = PackageUtil.getPackageInfo(mContext, pluginPackage);
		if (info == null) {
			L.d("没有安装插件");
			return false;
		} else {
			// Example: versionCode 150 < 200, so buy treats the plugin as missing and offers the
			// download.
			if (info.versionCode < BILL_PLUGIN_VERSION) {
				L.d("版本号少于所需要的");
				return false;
			} else {
				// Only the first signature of the package is checked.
				boolean result = CertificateVerify.verify(mContext,
						info.signatures[0]);
				if (result) {
					return true;
				} else {
					L.w("插件签名验证失败!");
					return false;
				}
			}
		}
	}

	protected void connectService() {
		// Guards against overlapping bindService calls; the flag is cleared by the connection
		// callbacks, or at once when the bind fails, so a later buy tries again.
		if (!isConnecting) {
			isConnecting = true;
			//start connect Service

			final Intent service = new Intent(BILL_PLUGIN_ACTION);
			service.setPackage(pluginPackage);
			try {
				if (!mContext.bindService(service, mServiceConn,
						Context.BIND_AUTO_CREATE)) {
					isConnecting = false;
				}
			} catch (Exception e) {
				L.w(e.getMessage(), e);
				isConnecting = false;
			}
		}
	}

	/**
	 * Unregisters the callback with the service, then unbinds. mService is cleared even if
	 * unbinding throws, so a later buy rebinds.
	 */
	protected void disConnectService() {
		if (mService != null) {
			try {
				mService.unregister(mBinderKey, mIMMCBillListener);
			} catch (RemoteException e) {
				L.w(e.getMessage(), e);
			}
		}

		try {
			mContext.unbindService(mServiceConn);
		} catch (Exception e) {
			L.w(e.getMessage(), e);
		}
		mService = null;
	}

	private ServiceConnection mServiceConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			// Resets the state so the next buy takes the reconnect path. The listener is told of a
			// cancel with a null payload.
			isInit = false;
			isConnecting = false;
			L.w("服务已经停止");
			mService = null;
			onPayCancel(null);
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			L.d("连接远程服务成功!");
			mService = IMMCBillingService.Stub.asInterface(service);

			try {
				// A failed registration is only logged. isInit still becomes true, so purchases go
				// ahead without the callback registered.
				mService.register(mBinderKey, mIMMCBillListener);
			} catch (RemoteException e) {
				L.w(e.getMessage(), e);
			}

			isInit = true;
			isConnecting = false;

			// The cached request is replayed once and cleared, so a later reconnection does not
			// relaunch the same purchase.
			if (mProductTempCache != null) {
				goBillActivity(mProductTempCache.activity, mProductTempCache.sku,
						mProductTempCache.developerpayload, mProductTempCache.fullscreen);
				mProductTempCache = null;
			}
		}
	};

	/**
	 * Callback binder given to the plugin service. Each method posts to mHandler, so listener code
	 * runs on the main thread. onPayInit's payload is not passed on to onInitFinished.
	 */
	private IMMCBillListener.Stub mIMMCBillListener = new IMMCBillListener.Stub() {

		@Override
		public void onPayInit(final String developerpayload)
				throws RemoteException {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					onInitFinished();
				}
			});
		}

		@Override
		public void onPayCancel(final String developerpayload)
				throws RemoteException {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					PluginBillPay.this.onPayCancel(developerpayload);
				}
			});
		}

		@Override
		public void onPaySuccessed(final String developerpayload)
				throws RemoteException {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					PluginBillPay.this.onPaySuccessed(developerpayload);
				}
			});
		}

		@Override
		public void onPayFailture(final String developerpayload,
				final String error_code) throws RemoteException {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					PluginBillPay.this.onPayFailture(developerpayload,
							error_code);
				}
			});
		}

		@Override
		public void onPaySuccessed2(final String developerpayload,
				final int responseCode, final String content, final String sign)
				throws RemoteException {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Goes to the four-argument onPaySuccessed, which is delivered only to an
					// OnGmpayListener.
					PluginBillPay.this.onPaySuccessed(developerpayload,
							responseCode, content, sign);
				}
			});
		}

	};

	protected void showDownloadPluginDialog(final Activity activity) {
		// The confirm button opens the store page for pluginPackage. If MMCUtil.goGooglePlay
		// returns false, a toast says the store is not available.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.pay_plugin_download_title);
		builder.setMessage(R.string.pay_plugin_download_message);
		builder.setPositiveButton(R.string.pay_plugin_download_confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean result = MMCUtil.goGooglePlay(activity,
														pluginPackage);
						if (!result) {
							Toast.makeText(activity, R.string.pay_plugin_no_google_play,
									Toast.LENGTH_LONG).show();
						}
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
