/*
 * Runs a Taiwan Mobile in-app purchase as a chain of callbacks. buy logs in through TWMAuth SSO
 * unless already logged in, and a successful login starts the "aa" step. An "aa" result with rcode
 * "0" starts "billing", and a "billing" result with "0" reports success to OnOrderResult. rcode
 * "9301" at either step reports a cancel, and other codes report failure. Each step uses a fresh
 * IapApp whose onReturnResult continues the chain and stores the transaction id in tid.
 */
package oms.mmc.pay.twmpay;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.taiwanmobile.pt.iap.inAppPurchase;
import com.twm.android.ssoutil.LoginData;
import com.twm.android.ssoutil.TWMAuth;
import com.twm.android.ssoutil.TWMAuthListener;

import oms.mmc.pay.MMCPayController;
import oms.mmc.util.L;

public class TWMpay {
    private Activity mContext;

    private TWMAuth mTWMsso;
    private boolean isLogin = false;

    private LoginData mLoginData = null;
    private IapApp mInApp = null;
    private String mContentId;
    private String tid = "";
    private String uid = "";
    private String status = "";

    private String mNetworktype = "";

    private MMCPayController.OnOrderResult mOnOrderResult;

    private TelephonyManager mTelephonyManager;

    private static final boolean DEBUG = true;

    public TWMpay(Activity context, MMCPayController.OnOrderResult orderListener) {
        mContext = context;
        mOnOrderResult = orderListener;
        mTWMsso = new TWMAuth(600);

        // 取得電話管理器的服務
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // The network type is computed once here; later connectivity changes are not reflected in
        // buy.
        chkNetwork();

    }

    public void buy(String contentId) {
        // Stored because login completes asynchronously and callAA reads it later.
        mContentId = contentId;

        if (!isLogin) {//未登入時先取得登入資料
            mTWMsso.getLoginData(mContext, new TwmListener(), mNetworktype);
        } else {
            callAA();
        }
    }

    private void callAA() {
        mInApp = new IapApp();
        mInApp.getIAPInfo(mContext, mLoginData, mContentId, "0", "");
    }

    private void callBilling() {
        mInApp = new IapApp();
        // tid holds the transaction id recorded by the preceding "aa" result.
        mInApp.getBillingInfo(mContext, mLoginData, tid);
    }

    private void callCheck() {
        mInApp = new IapApp();
        mInApp.getCheckInfo(mContext, tid);
    }

    private void onUserCanceled(String iapType, String rcode) {
        if (mOnOrderResult != null) {
            // Every result callback passes empty strings and null, so the listener cannot tell
            // which content was bought.
            mOnOrderResult.onPayCancel("", "", null);
        }

    }

    private void onPayFailed() {
        if (mOnOrderResult != null) {
            mOnOrderResult.onPayFailture("", "", null);
        }
    }

    private void chkNetwork() {
        ConnectivityManager mgrConnectivity =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = mgrConnectivity.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // On mobile data, a SIM matching one of the three listed operator codes gives "0".
                // Other operators or a non-mobile connection give "1", and no active network gives
                // "3".
                if (mTelephonyManager.getSimOperator().equals("46697") ||
                        mTelephonyManager.getSimOperator().equals("46699") ||
                        mTelephonyManager.getSimOperator().equals("46693")) {
                    mNetworktype = "0";
                } else {
                    mNetworktype = "1";
                }
            } else {
                mNetworktype = "1";
            }
        } else {
            mNetworktype = "3";
        }
    }

    /**
     * 登入TWM SSO後所回來的結果
     */
    private class TwmListener implements TWMAuthListener {
        public void onComplete(LoginData logindata) {
            mLoginData = logindata;
            // Login counts as successful only when the return code is "0"; anything else is
            // reported as a payment failure.
            isLogin = logindata.getRetCode().equals("0");
            if (isLogin) {
                callAA();
            } else {
                onPayFailed();
            }
        }
        public void onError(int error_type, String error_description, Throwable t) {
            isLogin = false;
            onPayFailed();
        }

        public void onLogout(int ret_code) {
            // Only the flag is cleared, so the next buy goes through login again.
            isLogin = false;
        }
    }

    /**
     * 一般計費API super 抽象類別的回傳結果
     */
    private class IapApp extends inAppPurchase {
        public IapApp() {
            // nothing to do
        }

        public void onReturnResult() {
            String iAPtype = getIAPType();
            String rcode = getRCode();
            String desc = getRDesc();
            // Overwritten on every result, so the billing step reads the id returned by the "aa"
            // step.
            tid = getTransId();

            L.d("[tmpay] iap type= " + iAPtype + ", rcode= " + rcode + ", desc= " + desc);

            if (iAPtype.equals("aa")) {
                if ("0".equals(rcode)) {
                    L.d("[tmpay] End AA, next billing, calling...");
                    callBilling();
                } else if ("9301".equals(rcode)) {
                    onUserCanceled(iAPtype, rcode);
                } else {
                    onPayFailed();
                }
            } else if (iAPtype.equals("billing")) {
                if ("0".equals(rcode)) {
                    L.d("[tmpay] End Billing, pay success.");
                    if (mOnOrderResult != null) {
                        mOnOrderResult.onPaySuccessed("", "", null);
                    }
                } else if ("9301".equals(rcode)) {
                    onUserCanceled(iAPtype, rcode);
                } else {
                    onPayFailed();
                }
            } else if (iAPtype.equals("check")) {
                // A "check" result only records uid and status; no listener callback fires.
                uid = getUid();
                status = getStatus();
            }
        }
    }


}
