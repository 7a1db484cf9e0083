/*
 * Chooses a single payment channel once, at construction, from the activity's locale country. CN
 * gets an AliPay, and every other country gets a PluginBillPay built from the manifest's
 * PLUGIN_PACKAGE meta-data and the two SKU lists. buyAndPay, onDestory and onActivityResult then
 * forward calls to whichever channel exists, and exactly one of the two channel fields is
 * non-null.
 */
package oms.mmc.pay;

import android.app.Activity;
import android.content.Intent;

import java.util.Locale;

import oms.mmc.pay.alipay.AliPay;
import oms.mmc.pay.gmpay.plugin.PluginBillPay;
import oms.mmc.util.MMCUtil;
import oms.mmc.util.Util;

/**
 * 双渠道支付功能
 * <ul>
 * <li>提供支付宝 (仅国内 <code>Country==CN</code>),</li>
 * <li>动态加载谷歌支付插件 ({@link PluginBillPay})</li>
 * </ul>
 */
public class DoublePay {

	private AliPay mAliPay;
	private PluginBillPay mPluginBillPay;
	private final boolean isCN;

	public DoublePay(Activity activity, String[] consumableSkus, String[] nonConsumableSkus, OnPayLinstener listener) {
		String plugin_packageName = MMCUtil.getMetaData(activity, "PLUGIN_PACKAGE");
		// The meta-data is required even in CN, where the plugin is never built. A missing or
		// empty value throws before any channel exists.
		if (Util.isEmpty(plugin_packageName)) {
			throw new NullPointerException("AndroidManifest没有定义插件包名key:PLUGIN_PACKAGE");
		}
		Locale locale = activity.getResources().getConfiguration().locale;
		String country = locale.getCountry();
		// Compares getCountry case-insensitively, so a zh_CN locale gives true and zh_TW or en_US
		// gives false.
		isCN = "CN".equalsIgnoreCase(country);
		if (isCN) {
			mAliPay = new AliPay(activity, listener);
		} else {
			mPluginBillPay = new PluginBillPay(activity, plugin_packageName, consumableSkus, nonConsumableSkus, listener);
		}
	}

	/**
	 * 创建订单并支付，回调{@link OnPayLinstener}监听。
	 * @param activity 当前界面
	 * @param action_id 商店Action
	 * @param shopName 商品名称(例如：爱情运势详批，国内用来做支付宝支付的参数)
	 * @param shopContent 商品描述(例如：爱情和婚姻注定早已埋下伏笔...)
	 * @param price 商品价格(例如：8.23f,国内用来做支付宝支付的参数)
	 * @param sku 谷歌商品编号
	 */
	public void buyAndPay(Activity activity, String action_id, String shopName, String shopContent, float price, String sku) {
		// shopName and price reach only the AliPay branch, and sku reaches only the plugin branch.
		if (isCN) {
			mAliPay.buyAndPay(activity, action_id, shopName, shopContent, price);
		} else {
			mPluginBillPay.buy(activity, sku, action_id);
		}
	}

	public void onDestory() {
		// In CN mPluginBillPay stays null, so this and onActivityResult do nothing there.
		if (mPluginBillPay != null) {
			mPluginBillPay.onDestroy();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPluginBillPay != null) {
			mPluginBillPay.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public boolean isCN() {
		return isCN;
	}
}
