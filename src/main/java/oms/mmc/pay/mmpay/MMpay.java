/*
 * Wraps the MM purchase SDK singleton. The constructor sets the app credentials and starts SDK
 * initialization. order and query then submit requests, and every SDK callback passes through an
 * inner adapter to a caller-supplied OnMMpayListener. Each adapter carries an action code, the
 * developer code for orders or the order id for queries, so the success and failure callbacks
 * report which request finished. A private preference flag limits the SDK cache clear to
 * constructions where that flag is still unset or true.
 */
package oms.mmc.pay.mmpay;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import oms.mmc.util.L;
import oms.mmc.util.Util;

/**
 * 移动MM支付
 */
public class MMpay {
    /**
     * Assigned from the SDK singleton in the constructor; order and query both use it, so the
     * constructor must have run first.
     */
    private Purchase purchase;
    /**
     * The adapter's billing toast uses this constructor context, not the context passed to order.
     */
    private Context mContext;

    /**
     * 构造函数
     *
     * @param context  Context
     * @param appid    应用ID
     * @param appkey   应用Key
     * @param listener 支付监听接口
     */
    public MMpay(Context context, String appid, String appkey, OnMMpayListener listener) {
        mContext = context;
        // The "first" key defaults to true when absent, so the cache is cleared on the first
        // construction after the app's data is created.
        SharedPreferences sp = context.getSharedPreferences("mm_clear_file", Context.MODE_PRIVATE);
        boolean first = sp.getBoolean("first", true);
        try {
            purchase = Purchase.getInstance();
            if (first) {// 仅在首次初始化时清除一次支付缓存
                purchase.clearCache(context);
                // commit writes synchronously, so the flag is stored before init starts.
                sp.edit().putBoolean("first", false).commit();
            }
            purchase.setAppInfo(appid, appkey);
            // Init callbacks belong to no particular request, so this adapter gets a null action
            // code.
            purchase.init(context, new MyMMpayListener(null, listener)); // 初始化购买过程。
        } catch (Exception e) {
            // SDK exceptions are only printed; the object is still built, and the listener may
            // never get init callbacks.
            e.printStackTrace();
        }
    }

    /**
     * 构建Order
     *
     * @param context     Context
     * @param developcode 拓展信息，同时作为回调中的标识
     * @param appcode     计费代码
     * @param listener    支付监听器
     */
    public void order(Context context, String developcode, String appcode, OnMMpayListener listener) {
        try {
            // Quantity is fixed at 1; developcode goes to the SDK as extra info and also becomes
            // the action code echoed by onPaySuccessed and onPayFailture.
            purchase.order(context, appcode, 1, developcode, false, new MyMMpayListener(developcode, listener));
        } catch (Exception e) {
            // An exception here is only logged, and no listener callback fires for it.
            L.w(e.getMessage(), e);
        }
    }

    /**
     * 查询Order
     *
     * @param context    Context
     * @param orderId    查询order id
     * @param pMMpayListener 监听器
     */
    public void query(Context context, String orderId, OnMMpayListener pMMpayListener) {
        // There is no try/catch here, so SDK exceptions reach the caller; orderId becomes the
        // action code.
        purchase.query(context, orderId, new MyMMpayListener(orderId, pMMpayListener));
    }

    /**
     * 获取支付对象
     * @return Purchase
     */
    public Purchase getPurchase() {
        return purchase;
    }

    /**
     * 简单监听
     *
     */
    public static class SimpleMMpayListener implements OnMMpayListener {

        /**
         * Every callback is empty, so callers can subclass and override only the events they care
         * about.
         */
        @Override
        public void onBeforeDownload() {

        }

        @Override
        public void onAfterDownload() {

        }

        @Override
        public void onBeforeApply() {

        }

        @Override
        public void onAfterApply() {

        }

        @Override
        public void onBillingFinish(int code, HashMap arg1) {

        }

        @Override
        public void onQueryFinish(int code, HashMap arg1) {

        }

        @Override
        public void onUnsubscribeFinish(int code) {

        }

        @Override
        public void onInitFinish(int code) {

        }

        @Override
        public void onInitFinished() {

        }

        @Override
        public void onPaySuccessed(String actionCode) {

        }

        @Override
        public void onPayCancel(String actionCode) {

        }

        @Override
        public void onPayFailture(String actionCode, String message) {

        }

    }

    /**
     * MM支付监听
     *
     */
    private class MyMMpayListener implements OnPurchaseListener {
        private OnMMpayListener mListener;
        private String mActionCode;

        /**
         * Each adapter binds one listener to one action code; the listener may be null, and every
         * forwarding method checks for that.
         */
        public MyMMpayListener(String actionCode, OnMMpayListener listener) {
            mActionCode = actionCode;
            this.mListener = listener;
        }

        @Override
        public void onAfterApply() {
            if (mListener != null) {
                mListener.onAfterApply();
            }
        }

        @Override
        public void onAfterDownload() {
            if (mListener != null) {
                mListener.onAfterDownload();
            }
        }

        @Override
        public void onBeforeApply() {
            if (mListener != null) {
                mListener.onBeforeApply();
            }
        }

        @Override
        public void onBeforeDownload() {
            if (mListener != null) {
                mListener.onBeforeDownload();
            }
        }

        @Override
        public void onBillingFinish(int code, HashMap arg1) {
            // The SDK description is toasted whenever it is non-empty, even when no listener is
            // set.
            String result = Purchase.getDescription(code);
            L.d("MM支付结果:" + result);
            if (!Util.isEmpty(result)) {
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
            }
            if (mListener != null) {
                mListener.onBillingFinish(code, arg1);
                // The raw result is always forwarded first. Codes 102 and 104 then count as
                // success, and every other code becomes a failure whose message carries the SDK
                // reason. Example: code 102 gives onBillingFinish(102, map), then
                // onPaySuccessed(developcode).
                if (code == 102 || code == 104) {
                    mListener.onPaySuccessed(mActionCode);
                } else {
                    result = "订购结果：" + Purchase.getReason(code);
                    mListener.onPayFailture(mActionCode, result);
                }
            }
        }

        @Override
        public void onInitFinish(int code) {
            if (mListener != null) {
                // Both init callbacks fire in this order for any code, not only for success.
                mListener.onInitFinish(code);
                mListener.onInitFinished();
            }
        }

        @Override
        public void onQueryFinish(int code, HashMap arg1) {
            if (mListener != null) {
                mListener.onQueryFinish(code, arg1);
            }
        }

        @Override
        public void onUnsubscribeFinish(int code) {
            if (mListener != null) {
                mListener.onUnsubscribeFinish(code);
            }
        }

    }

}
