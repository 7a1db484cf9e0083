/*
 * Posts the guide-page request and turns its reply into a BaseData for the caller's
 * OnDataCallBack. init must run first to set the static instance. getGuideImage posts the appkey
 * and apptype parameters through a new FinalHttp, and a BaseAjaxCallBack keeps the success or
 * failure result and hands it over in onFinished.
 */
package oms.mmc.viewpaper.http;

import android.content.Context;

import oms.mmc.http.AjaxCallBack;
import oms.mmc.http.AjaxParams;
import oms.mmc.http.FinalHttp;
import oms.mmc.util.L;
import oms.mmc.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求模块管理
 *
 */
public class NetWorkController {
	public static final String ERROR_MESSAGE_EMPTY = "Empty Error";
	/** URL 地址 **/
	public static final String URL_GUIDE_API = "http://wap.guide.example/api/System_GetSlideList"; 						// Url 地址
	public static final String PARAMS_KEY_APP_KEY = "appkey"; 															// appkey 参数
	public static final String PARAMS_KEY_TYPE = "apptype"; 															// 移动App 类型
	public static final String PARAMS_KEY_ANNDROID = "0"; 																// Android -> 0

	static NetWorkController current ;
	
	private Context mContext;
	
	/**
	 * NetWorkController 初始化
	 * */
	public static void init(Context context) {
		// Each call replaces the previous instance and its context.
		synchronized (NetWorkController.class) {
			current = new NetWorkController(context);
		}
	}
	
	/**
	 * 获取单例
	 * */
	public static NetWorkController getInstance() {
		synchronized (NetWorkController.class) {
			if (current == null) {
				new NullPointerException("please first init NetWorkController");
			}
			return current;
		}
	}
	
	private NetWorkController(Context context) {
		mContext = context; 
	}
	
	/**
	 * A new client is made for every request rather than shared.
	 */
	protected FinalHttp getCurrentFinalHttp(){
		return new FinalHttp();
	}
	
	private static FinalHttp getFinalHttp() {
		synchronized (NetWorkController.class) {
			NetWorkController controller = NetWorkController.getInstance();
			return controller.getCurrentFinalHttp();
		}
	}
	
	/**
	 * <b>请求数据：</b><br/>
	 * <li>appkey : 关键词</li>
	 * <li>apptype : 移动App 类型  ->  Android 传入 0</li><br/>
	 * 
	 * <b>数据说明：</b><br/>
	 * <li>返回数据存储类型为：JSON 类型</li><br/>
	 * 
	 * <b>获取引导页数据</b>
	 * @param appKey 关键字
	 * @param ndo OnDataCallBack -> 回调处理
	 * */
	public static void getGuideImage(String appKey, final OnDataCallBack<BaseData> ndo){
		StringBuilder url = new StringBuilder();
		url.append(URL_GUIDE_API);
		getFinalHttp().post(url.toString(), getGuideParams(appKey), new BaseAjaxCallBack(ndo));
	}

	/**
	 * 获取相对应的参数
	 * */
	public static AjaxParams getGuideParams(String appKey) {
		AjaxParams params = new AjaxParams();
		params.put(PARAMS_KEY_APP_KEY, appKey);
		params.put(PARAMS_KEY_TYPE, PARAMS_KEY_ANNDROID);
		return params;
	}
	
	private static class BaseAjaxCallBack extends AjaxCallBack<String> {
		/**
		 * Keeps the result from onFailure or onSuccess until onFinished passes it on; if neither
		 * ran, the callback receives null.
		 */
		BaseData temp = null;
		OnDataCallBack<BaseData> callback;
		BaseAjaxCallBack(OnDataCallBack<BaseData> nCallback) {
			callback = nCallback;
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// A failure becomes status 0 with the library's error message as content.
			temp = new BaseData(); 
			temp.setStatus(0);
			temp.setContent(strMsg);
		}
		
		@Override
		public void onSuccess(String t) {
			temp = getBaseData(t);
		}
		
		@Override
		public void onFinished() {
			if (callback != null) {
				callback.onCallBack(temp);
			}
		}
	}
	
	/**
	 * When Util.isEmpty reports the reply empty, the result is status 0 with ERROR_MESSAGE_EMPTY.
	 * Valid JSON has its status and content copied. Any JSONException, including a missing field,
	 * gives status 0 with the raw text. For example {"status":1,"content":"x"} yields 1 and x,
	 * while abc yields 0 and abc.
	 */
	private static BaseData getBaseData(String nData) {
		BaseData mBaseData = null;
		if (Util.isEmpty(nData)) {
			mBaseData = new BaseData();
			mBaseData.setStatus(0);
			mBaseData.setContent(ERROR_MESSAGE_EMPTY);
		} else {
			JSONObject json;
			try {
				json = new JSONObject(nData);
				mBaseData = new BaseData();
				mBaseData.setStatus(json.getInt("status"));
				mBaseData.setContent(json.getString("content"));
			} catch (JSONException mJSONException) {
				L.w(mJSONException.getMessage(), mJSONException);
				mBaseData = new BaseData();
				mBaseData.setStatus(0);
				mBaseData.setContent(nData);
			}
		}
		return mBaseData;
	}
}
