package oms.mmc.http;

/**
 * FinalHttp请求的回调，均在主线程调用：成功时onSuccess，失败时onFailure，最后都会调用onFinished。
 *
 * @param <T> 结果类型：get/post为String，download为File
 */
public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	/**
	 * @param t       异常
	 * @param errorNo HTTP状态码，没有响应时为0
	 * @param strMsg  错误信息
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

	/**
	 * Runs after onSuccess or onFailure even if that call throws, so cleanup belongs here.
	 */
	public void onFinished() {
	}
}
