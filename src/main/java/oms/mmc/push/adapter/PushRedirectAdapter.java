/*
 * Handles a tapped push. It opens the wrapped enter_intent at once, then on a background thread
 * posts a click record with the push id, plugin id and device id. It finishes the host after that
 * post whatever the result.
 */
package oms.mmc.push.adapter;

import android.content.Context;
import android.content.Intent;

import oms.mmc.push.TrendsAdapter;
import oms.mmc.push.data.HttpPostData;
import oms.mmc.util.DeviceUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PushRedirectAdapter extends RedirectAdapter {
	public PushRedirectAdapter() {
	}

	@Override
	protected void onInit() {
		redirect();
		new Thread(new Runnable() {
			private Intent enterIntent;

			@Override
			public void run() {
				enterIntent = getEnterIntent();
				String mobileId = DeviceUtil.getIMEI(getTrendsComponent(), true);
				try {
					HttpPostData hpd = new HttpPostData();
					JSONObject jb = new JSONObject();
					// -1 is sent when the push carried no push_id.
					jb.put("id", enterIntent.getIntExtra("push_id", -1));
					jb.put("pluginId", enterIntent.getStringExtra("pluginId"));
					jb.put("mobileid", mobileId);

					BasicNameValuePair secretKey = new BasicNameValuePair("secretKey", "AndroidNotice_tjClick");
					BasicNameValuePair data = new BasicNameValuePair("data", jb.toString());
					BasicNameValuePair action = new BasicNameValuePair("action", "AndroidNotice_tjClick");

					String result = hpd.getData(secretKey, data, action);
					JSONObject json = new JSONObject(result);
					// A reply that is not JSON or has no status throws into the catch, which only
					// logs.
					json.getInt("status");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after either success or a caught exception.
				getTrendsComponent().finish();
			}

		}).start();
	}

	public static void setPostIntent(Context context, Intent intent) {
		intent.putExtra("class_name", PushRedirectAdapter.class.getName());
		TrendsAdapter.setPostIntent(context, intent);
	}


}
