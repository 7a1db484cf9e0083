/*
 * Starts lamp purchases through an AliPay instance and records each successful purchase as an
 * order for the buyer. buy joins the person's fingerprint and the item key with '#' into an action
 * code. The success callback expects a code of that form, splits it, stores an OrderMap with the
 * item key set true, and then notifies the registered OnQifuPayChangeListener. getPersonOrder
 * rebuilds a QifuOrder from the stored orders for one fingerprint. The constructor casts its
 * Context to Activity, so it must be given an Activity.
 */
package oms.mmc.qifumingdeng.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.List;

import oms.mmc.order.OrderMap;
import oms.mmc.order.OrderProvider;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.OnPayLinstener;
import oms.mmc.pay.alipay.AliPay;
import oms.mmc.user.PersonMap;
import oms.mmc.util.L;
import oms.mmc.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PayController {

	/**
	 * 移动MMpay的支付ID
	 */
	public static final String[] MMPAY_CODE = new String[]{
			"30000281505901",//2
			"30000281505902",//5
			"30000281505903",//15
			"30000281505904",//20
			"30000281505906" //30
			};
	/**
	 * 国内支付宝价格
	 */
	public static final float[] PRICES = new float[]{2f,5f,15f,20f,30f};
	/**
	 * 购买信息
	 */
	public static final String[] PAY_ITEM_KEYS = new String[]{
		"大日如来守护灯",
		"财神灯",
		"准提佛母守护灯",
		"大黑天菩萨财运灯",
		"爱染明王守护灯",
		"文殊灯",
		"孔雀明王守护灯",
		"地藏灯",
		"马头明王守护灯",
		"药师灯",
		"不动明王守护灯",
		"观音菩萨光明灯"
	};
	public static final String[] consumableSkus_new = new String[]{
		"qifumingdeng_deng_1_day",
		"qifumingdeng_deng_21_day",
		"qifumingdeng_deng_49_day",
		"qifumingdeng_deng_72_day",
		"qifumingdeng_deng_365_day"
	 };

	private Context mContext;
	private AliPay mAliPay; // 国内支付，支付宝
	/**
	 * The only receiver of pay results; while it is null, onPaySuccessed and onPayFailture do
	 * nothing.
	 */
	private OnQifuPayChangeListener mOnQifuPayChangeListener;
	
	public PayController(Context context){
		mContext = context;
		// Instance field initializers run before the constructor body, so mAliPayListener is
		// already assigned when AliPay receives it here.
		mAliPay = new AliPay((Activity)mContext, mAliPayListener);
	}
	
	/**
	 * <p>购买和支付</p>
	 * @param qifuOrder order
	 * @param buyItemKey 购买的灯的Key，{@link #PAY_ITEM_KEYS}
	 * @param shopName shopName
	 * @param shopContent shopContent
	 * @param price price
	 * @param isMMPay 是否使用MMPay
	 * @param qifuDayIndex 选择几天的下标，对应{@link #PRICES}和{@link #MMPAY_CODE}
	 */
	public void buy(QifuOrder qifuOrder,String buyItemKey, String shopName, String shopContent, float price,boolean isMMPay,int qifuDayIndex){
		// For fingerprint "abc" and key "财神灯" this gives "abc#财神灯", the form the success callback
		// splits at '#'.
		String action_code = qifuOrder.getPerson().getFingerPrint() + "#" + buyItemKey;

		if(isMMPay){
			String code = MMPAY_CODE[qifuDayIndex];
		}else{
			// The amount charged comes from PRICES by index, so qifuDayIndex 2 gives 15f; an index
			// outside 0–4 throws ArrayIndexOutOfBoundsException.
			float payPrice = PRICES[qifuDayIndex];
			if(L.Debug){
				// Debug builds charge 0.01 whatever day count was chosen.
				payPrice = 0.01f;
			}
			mAliPay.buyAndPay(action_code, shopName, shopContent, payPrice);
		}
	}
	
	private OnPayLinstener mAliPayListener = new OnPayLinstener() {
		@Override
		public void onPaySuccessed(String code) {
			// An empty code stores nothing and notifies no listener.
			if(!Util.isEmpty(code)){
				String[] datas = code.split("#");
				String fingerprint = datas[0];
				String buyItemKey = datas[1];
				
				// The order is stored under the fingerprint from the code, which is the key
				// getPersonOrder later looks orders up by.
				OrderMap orderMap =	OrderMap.newInstance(fingerprint, "QiFuMingDeng");
				orderMap.putBoolean(buyItemKey, true);
				
				OrderProvider.addOrder(mContext, orderMap);
				
				// The listener is called only after the order is persisted, so a reload from
				// inside the callback already sees the new item.
				PayController.this.onPaySuccessed();
			}
		}
		
		@Override
		public void onPayFailture(String developerpayload, String code) {
			Log.i("info", "OnPayLinstener.onPayFailture");
			PayController.this.onPayFailture();
		}
		
		@Override
		public void onPayCancel(String developerpayload) {
			Log.i("info", "OnPayLinstener.onPayCancel");
			// A cancel is reported through the same failure callback, so listeners cannot tell a
			// cancel from a failure.
			PayController.this.onPayFailture();
		}
		
		@Override
		public void onInitFinished() {
			
		}
	};
	
	public QifuOrder getPersonOrder(PersonMap person){
		Context context = mContext;
		List<OrderMap> orderMapList = OrderProvider.getOrderMapListByFingerPring(context, person.getFingerPrint());
		
		QifuOrder qifuOrder = new QifuOrder(person);
		
		// Every stored order is tested against each of the twelve item keys, so an item counts as
		// bought if any order has it set true; buyItem can run more than once for the same key.
		for (OrderMap orderMap : orderMapList) {
			if(orderMap.getBoolean("大日如来守护灯")){
				qifuOrder.buyItem("大日如来守护灯");
			}
			if(orderMap.getBoolean("财神灯")){
				qifuOrder.buyItem("财神灯");
			}
			if(orderMap.getBoolean("准提佛母守护灯")){
				qifuOrder.buyItem("准提佛母守护灯");
			}
			if(orderMap.getBoolean("大黑天菩萨财运灯")){
				qifuOrder.buyItem("大黑天菩萨财运灯");
			}
			if(orderMap.getBoolean("爱染明王守护灯")){
				qifuOrder.buyItem("爱染明王守护灯");
			}
			if(orderMap.getBoolean("文殊灯")){
				qifuOrder.buyItem("文殊灯");
			}
			if(orderMap.getBoolean("孔雀明王守护灯")){
				qifuOrder.buyItem("孔雀明王守护灯");
			}
			if(orderMap.getBoolean("地藏灯")){
				qifuOrder.buyItem("地藏灯");
			}
			if(orderMap.getBoolean("马头明王守护灯")){
				qifuOrder.buyItem("马头明王守护灯");
			}
			if(orderMap.getBoolean("药师灯")){
				qifuOrder.buyItem("药师灯");
			}
			if(orderMap.getBoolean("不动明王守护灯")){
				qifuOrder.buyItem("不动明王守护灯");
			}
			if(orderMap.getBoolean("观音菩萨光明灯")){
				qifuOrder.buyItem("观音菩萨光明灯");
			}
		}
		
		return qifuOrder;
	}
	
	public void setQifuPayChangeListener(OnQifuPayChangeListener l){
		mOnQifuPayChangeListener = l;
	}
	
	protected void onPaySuccessed(){
		if(mOnQifuPayChangeListener != null){
			mOnQifuPayChangeListener.onPaySuccessed();
		}
	}
	protected void onPayFailture(){
		if(mOnQifuPayChangeListener != null){
			mOnQifuPayChangeListener.onPayFailture();
		}
	}
	
	
	/**********************
	 * {
		    "name": "姓名",
		    "gender": 2,
		    "birthday": 1437634006,
		    "day": 21,
		    "pay_item": "大日如来守护灯",
		    "time": 1437634006,
		    "joss": 1
		}
	 ****************/
	public static MMCPayController.ServiceContent getServiceContent(PersonMap person,String paycode,long payTime,int jossindex,String wish,int day){
		// Times go out in seconds: a birthday of 1437634006000 ms becomes 1437634006.
		JSONObject json = new JSONObject();
		try {
			json.put("name", person.getName());		// 姓名
			json.put("gender", person.getGender()); // 性别
			long birthday = person.getCalendar().getTimeInMillis() / 1000L;
			json.put("birthday", birthday); 		// 出生时间
			json.put("day", day);					// 多少天
			json.put("time", payTime / 1000L);		// 购买时间
			json.put("pay_item", paycode);			// 购买的哪个灯
			json.put("joss", jossindex);			// 佛像下标
			json.put("wish", wish);					// 为什么而祈福
			
		} catch (JSONException e) {
			// A JSONException is only printed, and the content is still built from the fields
			// added before the failure.
			e.printStackTrace();
		}
		
		MMCPayController.ServiceContent sc = new MMCPayController.ServiceContent(1, json.toString());
		return sc;
	}
	
	
	/**
	 * Implemented by callers of setQifuPayChangeListener to hear the outcome of each AliPay
	 * payment.
	 */
	public static interface OnQifuPayChangeListener{
		void onPaySuccessed();
		void onPayFailture();
	}
	
	
}
