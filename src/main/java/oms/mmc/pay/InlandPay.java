/*
 * Runs one domestic purchase across up to four channels, all created and run through one
 * MMCPayController that reports back to this object as its OnOrderResult. AliPay is always
 * requested, while WXPay, Unionpay and MMpay are optional. buy picks a channel automatically from
 * region, installed apps and configured channels. buyTipDialog instead checks the network and
 * shows a channel picker, unless AliPay is the only channel. Both first store the product fields,
 * which the private channel methods and the picker reuse later. The first failure or cancel after
 * a purchase starts reopens the picker, and later results go to the caller's listener.
 */
package oms.mmc.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import oms.mmc.R;
import oms.mmc.app.MMCApplication;
import oms.mmc.pay.alipay.AliPay;
import oms.mmc.pay.mmpay.MMpay;
import oms.mmc.pay.unionpay.Unionpay;
import oms.mmc.pay.wxpay.OnWXPayEntryaCallBack;
import oms.mmc.pay.wxpay.WXPay;
import oms.mmc.util.DeviceUtil;
import oms.mmc.util.L;
import oms.mmc.util.MMCUtil;
import oms.mmc.util.NetUtil;
import oms.mmc.widget.InlandPayDialog;
import oms.mmc.widget.NetWordDialog;

public class InlandPay implements MMCPayController.OnOrderResult {

	private final static String TAG = "InlandPay";

	/**
	 * Records the channel the current purchase took. It is set by buy's selection or by a picker
	 * click.
	 */
	private enum Flow { /* 支付宝、微信、移动、银联、无 */
		ALIPAY, WECHAT, MMPAY, UNIONPAY, NONE
	}

	private MMCPayController mMMController;
	private AliPay mAliPay;
	private WXPay mWXPay;
	private MMpay mMPay;
	private Unionpay mUnionPay;

	private String mProductid;
	private String mServerid;
	private String mAppcode;
	private MMCPayController.ServiceContent mServiceContent;
	private float mProductPrice;
	private String mProductName;
	private String mProductContent;
	/**
	 * Filled by InterOrderCallBack and read when WeChat reports success. While it is empty, a
	 * WeChat success triggers no order check.
	 */
	private String mWechatPreOrderId;

	private MMCPayController.OnOrderResult mOnOrderResult;
	private Activity mActivity;

	private Flow mFlow = Flow.NONE; /* 默认无支付方式 */
	private boolean isFirstPay = true;/*
									 * 点击购买时，赋值为true；
									 * 首次支付结果返回后，赋值为false
									 */

	private Map<Integer, Integer> mPaymentMap = new HashMap<Integer, Integer>();

	/**
	 * 初始化
	 *
	 * @param activity             上下文actviiy
	 * @param appid                移动MM支付的APPID
	 * @param appckey              移动MM支付的APPKEY
	 * @param isSupportWx          是否支持微信支付(如果支持，请在 <i>AndroidManifest.xml</i> 文件配置支付页面，如下) <br/>
	 *                             * <code>
	 *                             <activity android:exported="true" android:name=".wxapi.WXPayEntryActivity" />
	 *                             </code><br/>
	 *                             *
	 * @param isSupportUnionPay    是否支持银联
	 * @param onOrderResult        下单结果监听器
	 */
	public InlandPay(Activity activity, String appid, String appckey, boolean isSupportWx, boolean isSupportUnionPay, MMCPayController.OnOrderResult onOrderResult) {

		this.mActivity = activity;
		// ===========================================
		// 实例化支付
		// ===========================================
		mMMController = new MMCPayController(activity, null, this);
		mAliPay = mMMController.getAliPay(mActivity); /* 支付宝 */

		// With WeChat enabled, the controller's order callback becomes InterOrderCallBack so the
		// pre-order id is captured, and WeChat entry results are routed to
		// InterWXPayEntryaCallBack.
		if (isSupportWx) {
			mWXPay = mMMController.getWXPay(mActivity); /* 微信支付 */
			mMMController.setOnOrderCallBack(new InterOrderCallBack());

            MMCApplication.setupWXPayCallBack(activity, new InterWXPayEntryaCallBack());
		}

		if (isSupportUnionPay) {
			mUnionPay = mMMController.getUnionPay(mActivity); /* 银联 */
		}

		this.mOnOrderResult = onOrderResult;

		// MMpay exists only when both appid and appckey are non-empty. The two-argument
		// constructor passes null for both, so it never gets MMpay.
		if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(appckey)) {
			mMPay = mMMController.getMMPay(activity,appid, appckey);/* 移动MM支付 */
		}

	}

	public void onDestroy() {
		mMMController.onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mMMController.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化
	 *
	 * @param activity      上下文actviiy
	 * @param onOrderResult 下单结果监听器
	 */
	public InlandPay(Activity activity, MMCPayController.OnOrderResult onOrderResult) {
		// Delegates with WeChat, UnionPay and MMpay all off, leaving AliPay as the only channel.
		this(activity, null, null, false, false, onOrderResult);
	}

	/**
	 * 购买商品.
	 * <p/>
	 * <p/>
	 * 如果需要提示框，请使用 <code>buyTipDialog</code>
	 *
	 * @param productid             产品id
	 * @param serverid              服务id
	 * @param appcode               (移动MM支付业务计费编号)
	 * @param sc                    自定义非必须传递的字段
	 * @param price                 商品价格
	 * @param productName           产品名称(例如：爱情运势详批，国内用来做支付宝支付的参数，默认传)
	 * @param productContent        产品描述(例如：爱情和婚姻注定早已埋下伏笔...)
	 */
	public void buy(String productid, String serverid, String appcode, MMCPayController.ServiceContent sc, float price, String productName, String productContent) {

		// Stored even though this method passes its arguments directly, because a later failure or
		// cancel opens the picker, and its channel methods read these fields.
		this.mProductid = productid;
		this.mServerid = serverid;
		this.mAppcode = appcode;
		this.mServiceContent = sc;
		this.mProductPrice = price;
		this.mProductName = productName;
		this.mProductContent = productContent;

		this.isFirstPay = true; /* 支付状态，验证了再说。 */
		this.mFlow = Flow.NONE;
		
		// Inside the region the priority is: Alipay app installed, then WeChat installed with API
		// support, then DeviceUtil.isCMCC with MMpay, and otherwise a fallback to Alipay. For
		// example, no Alipay app but WeChat installed and enabled selects WECHAT. Outside the
		// region Alipay is always used.
		if (DeviceUtil.isCN(mActivity)) { /* 大陆区域 */
            L.d(TAG, "大陆区域");
			if (MMCUtil.isInstallAlipay(mActivity) && mAliPay != null) {
                L.d(TAG, "支付宝");
				mFlow = Flow.ALIPAY;
			} else if (MMCUtil.isInstallWeixin(mActivity) && mWXPay != null && mWXPay.isSupportAPI()) {
                L.d(TAG, "微信支付");
				mFlow = Flow.WECHAT;
			} else if (DeviceUtil.isCMCC(mActivity) && mMPay != null) {
                L.d(TAG, "移动话费支付");
				mFlow = Flow.MMPAY;
			} else {
				if (mAliPay == null) {
					throw new IllegalArgumentException("Alipay, WXPay, MMPay需要至少指定一个");
				} else {
                    L.d(TAG, "默认走支付");
					mFlow = Flow.ALIPAY;
				}
			}
		} else { /* 海外区域 */
            L.d(TAG, "海外区域");
            L.d(TAG, "默认走支付宝");
			if (mAliPay == null) {
				throw new IllegalArgumentException("Alipay, WXPay, MMPay需要至少指定一个");
			} else {
				mFlow = Flow.ALIPAY;
			}
		}

		// Every path above sets a flow or throws, so the final else handles ALIPAY.
		if (mFlow == Flow.MMPAY) {
			mMMController.mmpay(mActivity, mMPay, productid, serverid, sc, appcode);
		} else if (mFlow == Flow.WECHAT) {
			mMMController.wxpay(mActivity, mWXPay, productid, serverid, sc, productName, productContent);
		} else if (mFlow == Flow.UNIONPAY) {
			mMMController.unionPay(mActivity, mUnionPay, productid, serverid, sc, productName, productContent);
		} else { /* 默认支付宝 */
			mMMController.alipay(mActivity, mAliPay, productid, serverid, sc, price, productName, productContent);
		}

	}

	/**
	 * 购买
	 *
	 * @param productid      产品id
	 * @param serverid       服务id
	 * @param appcode        移动MM支付业务计费编号
	 * @param sc             自定义非必须传递的字段
	 * @param price          国内用来做支付宝支付的参数，默认传
	 * @param productName    国内用来做支付宝支付的参数，默认传
	 * @param productContent 产品描述
	 */
	public void buyTipDialog(String productid, String serverid, String appcode, MMCPayController.ServiceContent sc, float price, String productName, String productContent) {
		this.mProductid = productid;
		this.mServerid = serverid;
		this.mAppcode = appcode;
		this.mServiceContent = sc;
		this.mProductPrice = price;
		this.mProductName = productName;
		this.mProductContent = productContent;

		this.isFirstPay = true; /* 支付状态，验证了再说。 */
		this.mFlow = Flow.NONE;

		// Offline, a NetWordDialog is shown instead, with this object registered as its
		// OnOrderResult.
		if (!NetUtil.hasNetWorkStatus(mActivity, false)) {
			NetWordDialog netWordDialog = new NetWordDialog(mActivity, R.style.OMSMMCDialog);
			netWordDialog.setOnOrderResult(this);
			netWordDialog.show();
		} else if (mAliPay != null && mUnionPay == null && mMPay == null && mWXPay == null) { /* 直接走支付宝 */
			aliPay();
		} else {
			showDialog();
		}
	}

	/** 支付宝支付 */
	private void aliPay() {
		// Each private channel method uses the fields stored by buy or buyTipDialog, so one of
		// those must run first.
		mMMController.alipay(mActivity, mAliPay, mProductid, mServerid, mServiceContent, mProductPrice, mProductName, mProductContent);
	}

	/**
	 * 微信支付
	 */
	private void wxPay() {
		mMMController.wxpay(mActivity, mWXPay, mProductid, mServerid, mServiceContent, mProductName, mProductContent);
	}

	/** 移动MM支付 */
	private void mmPay() {
		// MMpay is charged by mAppcode and receives no price or product name.
		mMMController.mmpay(mActivity, mMPay, mProductid, mServerid, mServiceContent, mAppcode);
	}

	/** 银联支付 */
	private void unionPay() {
		mMMController.unionPay(mActivity, mUnionPay, mProductid, mServerid, mServiceContent, mProductName, mProductContent);
	}

	/** 创建支付界面 */
	private Dialog createDialog() {
        L.d("DeviceUtil1");
		// A new dialog is built on each call and replaces the field, so the listeners below
		// dismiss the dialog currently shown.
		mInlandPayDialog = new InlandPayDialog(mActivity, R.style.OMSMMCDialog);

		// Each channel click sets mFlow, logs an analytics event under UMENG_PAY_FLAG with the
		// channel label as value, dismisses the dialog, then starts that channel.
		mInlandPayDialog.setAliPayOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFlow = Flow.ALIPAY;
				MobclickAgent.onEvent(mActivity, UMENG_PAY_FLAG, "支付宝支付");
				mInlandPayDialog.dismiss();
				aliPay();
			}
		});
		mInlandPayDialog.setWxPayOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // 没有安装微信,就引导
				if (MMCUtil.isInstallWeixin(mActivity)) {
					MobclickAgent.onEvent(mActivity, UMENG_PAY_FLAG, "微信支付");
					mFlow = Flow.WECHAT;
					mInlandPayDialog.dismiss();
					wxPay();
				} else {
					MobclickAgent.onEvent(mActivity, "remind_weixin_number");
					installWechat();
				}
			}
		});
		mInlandPayDialog.setMmPayOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFlow = Flow.MMPAY;
				MobclickAgent.onEvent(mActivity, UMENG_PAY_FLAG, "移动支付");
				mInlandPayDialog.dismiss();
				mmPay();
			}
		});
		mInlandPayDialog.setUnionPayOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFlow = Flow.UNIONPAY;
				MobclickAgent.onEvent(mActivity, UMENG_PAY_FLAG, "银联支付");
				mInlandPayDialog.dismiss();
				unionPay();
			}
		});
		// The cancel button and back-key cancel both report onPayCancel straight to the caller,
		// without going through isFirstPay.
		mInlandPayDialog.setPayCancel(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, UMENG_PAY_FLAG, "取消支付");
				mInlandPayDialog.dismiss();
				mOnOrderResult.onPayCancel(mProductid, mServerid, mServiceContent);
			}
		});
		mInlandPayDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mOnOrderResult.onPayCancel(mProductid, mServerid, mServiceContent);
			}
		});

		// Hides buttons for channels that are not configured. WeChat is also hidden when its app
		// is absent, and MMpay when DeviceUtil.isCMCC is false.
		if (mAliPay == null) {
			mInlandPayDialog.setHideAliPay();
		}
		if (mWXPay == null || !MMCUtil.isInstallWeixin(mActivity)) {
			mInlandPayDialog.setHideWxPay();
		}
		if (mUnionPay == null) {
			mInlandPayDialog.setHideUnionPay();
		}
		if (mMPay == null || !DeviceUtil.isCMCC(mActivity)) {
            L.d("DeviceUtil2");
			mInlandPayDialog.setHideMMPay();
		} else {
            L.d("DeviceUtil1");
        }
		return mInlandPayDialog;
	}

	private InlandPayDialog mInlandPayDialog;

	/**
	 * Shared analytics event id for every picker action; the value passed with it names the
	 * action.
	 */
	public static final String UMENG_PAY_FLAG = "pay_type";
	/** 显示界面 */
	private void showDialog() {
		Dialog dialog = createDialog();
		dialog.show();
	}
	
	/** 去安装微信 */
	private void installWechat(){
		// Only the neutral install button acts, passing the WeChat package id to MMCUtil.goMark.
		// The negative button just closes the prompt.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_NEUTRAL) {
					MMCUtil.goMark(mActivity, "com.tencent.mm");
				}
			}
		};
		
		builder.setTitle("提示！");
		builder.setMessage("安装微信？");
		builder.setNeutralButton("安装", listener);
		builder.setNegativeButton("取消", listener);
		
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}

	// -------------------------------------------------------------------------
	// --- (Method) 实现下单结果回调
	// -------------------------------------------------------------------------
	@Override
	public final void onPaySuccessed(String productid, String serverid, MMCPayController.ServiceContent sc) {
		L.d("InlandPay", "支付成功");
		// Clearing the flag means any later failure or cancel of the same purchase goes straight
		// to the caller.
		this.isFirstPay = false;
		mOnOrderResult.onPaySuccessed(productid, serverid, sc);
	}

	@Override
	public final void onPayFailture(String productid, String serverid, MMCPayController.ServiceContent sc) {
		// Gives one retry through the picker. For example, Alipay fails and the picker opens; the
		// user picks WeChat, and if that also fails the caller's onPayFailture runs.
		if (this.isFirstPay) {
			this.isFirstPay = false;
			L.d("InlandPay", "支付失败, 弹出支付列表选择框");
			showDialog();
		} else if (mOnOrderResult != null) {
			L.d("InlandPay", "支付失败");
			mOnOrderResult.onPayFailture(productid, serverid, sc);
		}
	}

	@Override
	public final void onPayCancel(String productid, String serverid, MMCPayController.ServiceContent sc) {
		// Same one-retry rule as failure: the first cancel reopens the picker, and later cancels
		// reach the caller.
		if (this.isFirstPay) {
			this.isFirstPay = false;
			L.d("InlandPay", "用户取消, 弹出支付列表选择框");
			showDialog();
		} else if (mOnOrderResult != null) {
			L.d("InlandPay", "用户取消");
			mOnOrderResult.onPayCancel(productid, serverid, sc);
		}
	}

	/** 微信支付结果监听 */
	private class InterWXPayEntryaCallBack implements OnWXPayEntryaCallBack {

		@Override
		public void onInitFinished() {

		}

		@Override
		public void onPayCancel(String developerpayload) {
			// 支付取消
            L.d(TAG, "wechat pay cancel, developerpayload=" + developerpayload);
			// WeChat cancel and failure are forwarded to mWXPay, which reports through the
			// controller.
			if (mWXPay != null) {
				mWXPay.onPayCancel(developerpayload);
			}
		}

		@Override
		public void onPaySuccessed(String developerpayload) {
			// 支付成功
			if (!TextUtils.isEmpty(mWechatPreOrderId) && mWXPay != null) {
				mWXPay.onPaySuccessed(mWechatPreOrderId);
				/* 校验订单 */
				mWXPay.checkOrder(mWechatPreOrderId, mProductid, mServerid);
			}

		}

		@Override
		public void onPayFailture(String developerpayload, String code) {
            // 支付失败
            L.d(TAG, "wechat pay failture, developerpayload=" + developerpayload + ", code=" + code);
			if (mWXPay != null) {
				mWXPay.onPayFailture(developerpayload, code);
			}
		}

	}

	private class InterOrderCallBack implements MMCPayController.OnOrderCallBack {

		@Override
		public void callback(String result, int status) {
			// The result is stored whatever the status, and each new order overwrites the previous
			// id.
			mWechatPreOrderId = result;
		}

	}
}
