/*
 * Sends a form-encoded POST to a configured endpoint and returns the response body as text. The
 * caller passes name/value pairs in order. The first pair's value is replaced by a lowercase MD5
 * digest of that value joined with a fixed salt, the second pair's value is Base64-encoded, and
 * any further pairs are sent unchanged. Each call builds its own HTTP client and shuts it down
 * afterwards, so an instance holds nothing but the target URL.
 */
package oms.mmc.push.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.encryption.Base64;
import oms.mmc.encryption.MD5;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpPostData {
    
    private String mURL = "";

    /**
     * @param url 请求地址
     */
    public HttpPostData(String url){
    	mURL = url;
    }
    
    public HttpPostData(){
    	// With no argument, the fixed default push endpoint is used.
    	this("http://push.example/api/androidPush.php");
    }
    
    /**
     * 获取API内容
     * 第一个参数的值加盐后取MD5，第二个参数的值做Base64编码，其余参数原样提交
     * @param bnvps 请求参数
     * @return 返回内容，请求失败时为null
     */
    public String getData(BasicNameValuePair... bnvps) {
    	String resultData = null;
    	HttpPost httpRequest = new HttpPost(mURL);
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	for(int i = 0 ; i < bnvps.length; i++){
    		BasicNameValuePair bnvp = bnvps[i];
    		// Position decides the treatment, not the name. If only one pair is passed, only the
    		// digest step runs. If none are passed, an empty form is posted.
    		if(i == 0){
    			bnvp = new BasicNameValuePair(bnvp.getName(), MD5.getMD5Str(bnvps[0].getValue() + "YOUR_PUSH_SALT").toLowerCase());
    		}else if(i == 1){
    			bnvp = new BasicNameValuePair(bnvp.getName(), Base64.encode(bnvps[1].getValue().getBytes()));
    		}
    		params.add(bnvp);
    	}
    	// A new client is made per request, and the finally block shuts its connection manager
    	// down whether the request succeeded or threw.
    	DefaultHttpClient httpClient = new DefaultHttpClient();
    	try {
    		httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
    		HttpResponse httpResponse = httpClient
    		.execute(httpRequest);
    		// Any status other than 200 leaves the result null, the same as any exception. Callers
    		// therefore cannot tell a bad status from a network failure.
    		if (httpResponse.getStatusLine().getStatusCode() == 200) {
    			resultData =
    				EntityUtils.toString(httpResponse.getEntity());
    		}
    	} catch (ClientProtocolException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		httpClient.getConnectionManager().shutdown();
    	}
    	
    	return resultData;
    }
}
