/*
 * Second MM-pay wrapper that is itself the SDK purchase listener and keeps local purchase state in
 * the "MMfile" preferences under the current pay name. The context constructor calls init, which
 * sets the app info, opens the preferences and starts SDK initialization. buyAndpay or buyDingYue
 * then submit orders, and onBillingFinish records the outcome under strPayName before reporting it
 * to OnpayListener2. One preference key holds both the boolean purchase flag and the int counter,
 * and SharedPreferences throws ClassCastException when a value is read back as the other type.
 */
package oms.mmc.pay.mmpay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import oms.mmc.R;

/**
 * 移动MM支付2
 */
public class MMpay2 implements OnPurchaseListener {

    static MMpay2 mmpay;
    private Purchase purchase;
    /**
     * Receives every result; callbacks call it without a null check, so it must be set before any
     * SDK callback arrives.
     */
    private OnpayListener2 OpayListeners;
    private boolean InitOk = false;
    private SharedPreferences sharedPre;

    /**
     * Serves as the preference key and the name reported to payFinish; set it before ordering so
     * the billing result is stored under the right name.
     */
    private String strPayName = "default";
    public static final String MMFILE = "MMfile";
    private Context con;
    private String APPCODE; //代码1，代码2，代码3。执行支付功能

    /**
     *
     * @param context Context
     * @param APPID app id
     * @param APPKEY app key
     * @param payListerer2 支付接口
     */
    public MMpay2(Context context, String APPID, String APPKEY, OnpayListener2 payListerer2) {
        con = context;
        OpayListeners = payListerer2;
        init(APPID, APPKEY);
    }

    public MMpay2() {
    }

    /**
     * 设置信息
     * @param APPID appid
     * @param APPKEY appkey
     */
    public void setInfor(String APPID, String APPKEY) {
        init(APPID, APPKEY);
    }

    /**
     * 初始化
     * @param APPID app id
     * @param APPKEY app key
     */
    public void init(String APPID, String APPKEY) {
        purchase = Purchase.getInstance();
        purchase.setAppInfo(APPID, APPKEY);
        // init reads con, which only the context constructor sets. The preference methods need
        // this assignment to have run.
        sharedPre = con.getSharedPreferences(MMFILE,Context.MODE_PRIVATE);
        // Passing this routes every SDK callback to this object's overrides.
        purchase.init(con, this);
    }

    /**
     * 下单支付
     * @param paycode 支付code
     * @return true成功，false失败
     */
    public boolean buyAndpay(String paycode) {
        APPCODE = paycode;
        Log.i("MMPAY", "onInitFinish:" + InitOk);
        // true only means the order call did not throw; the payment result arrives later through
        // onBillingFinish.
        ProgressDialog pd = new ProgressDialog(con);
        pd.setMessage(con.getString(R.string.oms_mmc_network_wait));
        pd.show();
        try {
            purchase.order(con, paycode, this);
            pd.dismiss();
            return true;
        } catch (Exception e) {
            pd.dismiss();
            e.printStackTrace();
        }

        return false;

    }

    /**
     * 订阅支付
     * @param paycode 支付code
     * @param orderCount 订单数量
     * @param nextCycle nextCycle
     * @return true成功，false失败
     */
    public boolean buyDingYue(String paycode, int orderCount, boolean nextCycle) {
        ProgressDialog pd = new ProgressDialog(con);
        pd.setMessage(con.getString(R.string.oms_mmc_network_wait));
        pd.show();
        try {
            // orderCount and nextCycle go straight to the SDK; an exception is swallowed and
            // yields false.
            purchase.order(con, paycode, orderCount, nextCycle, this);
            pd.dismiss();
            return true;
        } catch (Exception e) {
            pd.dismiss();
        }
        return false;
    }


    //返回剩余次数
    public int getTimes() {
        // Returns 0 when nothing is stored under the current pay name.
        return sharedPre.getInt(getStrPayName(), 0);
    }

    //返回玩家购物标识
    public boolean isBuy() {
        return sharedPre.getBoolean(getStrPayName(), false);
    }

    //操作剩余次数
    public void setTimes(int times) {
        // Adds a delta instead of replacing the value. For example, with 3 stored, setTimes(-1)
        // stores 2.
        int count = sharedPre.getInt(getStrPayName(), 0);
        times = count + times;
        sharedPre.edit().putInt(getStrPayName(), times).commit();
    }

    @Override
    public void onBeforeDownload() {}

    @Override
    public void onAfterDownload() {}

    @Override
    public void onBeforeApply() {}

    @Override
    public void onAfterApply() {}

    @Override
    public void onBillingFinish(int code, HashMap arg1) {
        //finish支付状况
        if (code == 102 || code == 104) {
            // Codes 102 and 104 set the purchase flag to true and then report success.
            Log.i("BillingFinish:", "OK");
            sharedPre.edit().putBoolean(getStrPayName(), true).commit();
            //返回支付结果
            OpayListeners.payFinish(true, getStrPayName());
        } else if (code == 401) {
            // Code 401 reports failure but leaves the stored flag unchanged.
            Log.i("BillingFinish:", "FAIL1");
            OpayListeners.payFinish(false, getStrPayName());
        } else if (code == 115) {
            // Code 115 shows only a network-error toast; the listener gets no payFinish.
            Toast.makeText(con, con.getString(R.string.oms_mmc_network_error),
                    Toast.LENGTH_SHORT).show();
        } else if (code != 104) {
            // Any other code reports failure and clears the flag. For example, code 200 leads to
            // payFinish(false, name) and isBuy() returning false.
            OpayListeners.payFinish(false, getStrPayName());//返回支付结果
            sharedPre.edit().putBoolean(getStrPayName(), false).commit();
        }

    }

    /**
     * 设置支付code
     * @param aPPCODE 代码1，代码2，代码3
     */
    public void setAPPCODE(String aPPCODE) {
        APPCODE = aPPCODE;
    }

    /**
     * 设置支付name
     * @param strPayName 支付名称
     */
    public void setStrPayName(String strPayName) {
        this.strPayName = strPayName;
    }

    /**
     * 获取支付name
     * @return name
     */
    public String getStrPayName() {
        return strPayName;
    }

    /**
     * 获取sharedPre
     * @return SharedPreferences
     */
    public SharedPreferences getSharedPre() {
        return sharedPre;
    }

    @Override
    public void onInitFinish(int code) {
        // Reports true whatever code the SDK returned.
        OpayListeners.onInitFinish(true);
    }

    @Override
    public void onQueryFinish(int code, HashMap arg1) {
        // The query result code and map are dropped, and true is always reported.
        OpayListeners.onQueryFinish(true);
    }

    @Override
    public void onUnsubscribeFinish(int code) {
    }

    /**
     * 支付完成监听
     */
    public interface OnpayListener2 {
        /**
         *finish支付状况
         * @param isSuccess true成功，false失败
         * @param payName name
         */
        public void payFinish(boolean isSuccess, String payName);

        /**
         * 初始化完成
         * @param isSuccess true成功，false失败
         */
        public void onInitFinish(boolean isSuccess);

        /**
         * query完成
         * @param isSuccess true成功，false失败
         */
        public void onQueryFinish(boolean isSuccess);
    }
}
