/*
 * Restores previously bought lamp services from the order server on a background thread and hands
 * a success flag to a listener. getInstance keeps one shared instance built on the first Context
 * passed to it. recoverAsync stores the listener and starts an AsyncTask whose doInBackground runs
 * Recover and whose onPostExecute delivers the result on the main thread. Recover keeps its state
 * in the default SharedPreferences: a call counter and the MD5 of the last applied recovery data,
 * so the same data is not applied twice.
 */
package oms.mmc.qifumingdeng.Order;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import oms.mmc.pay.OrderAsync;
import oms.mmc.qifumingdeng.pay.QfmdBasePayVersionManager;
import oms.mmc.tools.OnPayBackListener;
import oms.mmc.tools.Umeng;
import oms.mmc.util.L;
import oms.mmc.util.Util;

public class QiFuMingDengOrderAsync {

    private static QiFuMingDengOrderAsync orderAsync;

    Context mContext;

    private SharedPreferences mSharedPreferences;

    private final String ImportType = "qifumingdeng";

    private OnPayBackListener payBackListener;// 支付同步是否成功回调

    private QiFuMingDengOrderAsync(Context context) {
        this.mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * The listener is a single field, so a second call made before the first task finishes sends
     * both results to the newer listener.
     */
    public void recoverAsync(OnPayBackListener payBackListener) {
        this.payBackListener = payBackListener;
        new OrderRecoverAsync().execute();
    }

    /**
     * Later calls ignore their Context argument; the object keeps the first one for its whole
     * lifetime.
     */
    public static QiFuMingDengOrderAsync getInstance(Context context) {
        synchronized (QiFuMingDengOrderAsync.class) {
            if (orderAsync == null) {
                orderAsync = new QiFuMingDengOrderAsync(context);
            }
        }

        return orderAsync;
    }

    private class OrderRecoverAsync extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
        	if(payBackListener!=null){
        		payBackListener.onPayBack(aBoolean);
        	}
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return Recover();
        }
    }

    /**
     * Returns true only when data was fetched and applied; it returns false both when nothing came
     * back and when the data's MD5 equals the stored one.
     */
    private boolean Recover() {
       String orderNumber = null;
       String orderToken = null;
       String devicesn = Util.getUUID(mContext);
       String productId = QfmdBasePayVersionManager.PRODUCTID;
       String channel = Umeng.getUmengChannel(mContext);
       
        // The counter rises on every call, before the fetch, whether or not recovery succeeds.
        int MDOrderCount = mSharedPreferences.getInt("MDOrderCount", 0);
        mSharedPreferences.edit().putInt("MDOrderCount", (MDOrderCount + 1)).commit();

        OrderAsync oa = OrderAsync.getInstance(mContext);
		OrderAsync.OrderRecoverData data = oa.getOrderRecoverData(orderNumber,orderToken, devicesn, productId, channel);
		if (data == null) {
			L.d("[OrderAsync]", "OrderAsync:data is null");
			return false;
		}
		if (L.Debug) {
			L.d("[OrderAsync]", "OrderAsync:data：" + data.toString());
		}

		String lastmd5 = mSharedPreferences.getString("qflast_async_key", null);
		if (lastmd5 != null && lastmd5.equals(data.getDataMD5())) {
			L.d("已经同步过。。。");
			return false;
		}
		for(OrderAsync.OrderContentData contentData : data.getOrderContentDatas()){
			if("qifumingdeng".equals(contentData.getImportType())){
				QfmdBasePayVersionManager.RePerson(mContext, contentData.getServiceContent());
			}
		}
        // The MD5 is saved after the loop, so a later call with unchanged data returns false
        // without calling RePerson again.
        mSharedPreferences.edit().putString("qflast_async_key", data.getDataMD5()).commit();
        return true;
    }
    
    public interface RecoverBackCall {

		void onSucceed();
		void onFail();
	}
    
}
