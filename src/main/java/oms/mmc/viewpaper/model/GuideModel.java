/*
 * Serializable record of one promoted app for the guide pages, filled from a JSON reply by
 * newIntance or through plain getters and setters. The drawable logo is not read from JSON and has
 * to be set separately.
 */
package oms.mmc.viewpaper.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

import oms.mmc.util.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String pakName;
	private String appVersion;
	private String appTitle;
	/**
	 * 参数 -> appname
	 */
	private String appName;
	/**
	 * 参数 -> imgurl
	 */
	private String imgUrl;
	/**
	 * 参数 -> appurl
	 */
	private String appurl;
	/**
	 * 参数 -> isenable -> 是否可用
	 */
	private int isEnable; 
	/**
	 * 参数 -> showtype -> 级别
	 */
	private int level;
	
	private Drawable drawableLogo;
	
	/**
	 * 获取Model 对象
	 * */
	public static GuideModel newIntance(String json, int type){
		try {
			L.i("json" + json);
			JSONObject jason = null;
			// Other type values, or an empty array, leave jason null: no model.
			if (type ==1) {
				JSONArray jsonArray = new JSONArray(json);
				jason = jsonArray.optJSONObject(0);
			}else if (type ==2) {
				jason = new JSONObject(json);
			}
			if (jason == null) {
				return null;
			}
			L.i("jason :" + jason.toString());
			GuideModel model = new GuideModel();
			// JSON keys are lowercase and some differ from the field names: showtype fills level,
			// isenable fills isEnable, pakname fills pakName.
			model.appName = jason.optString("appname");
			model.appTitle = jason.optString("apptitle");
			model.appurl = jason.optString("appurl");
			model.appVersion = jason.optString("appversion");
			model.imgUrl = jason.optString("imgurl");
			model.isEnable = jason.optInt("isenable");
			model.level = jason.optInt("showtype");
			model.pakName = jason.optString("pakname");
			return model;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
    public String getPakName() {
		return pakName;
	}

	public void setPakName(String pakName) {
		this.pakName = pakName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}

	public int getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(int isEnable) {
		this.isEnable = isEnable;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Drawable getDrawableLogo() {
		return drawableLogo;
	}

	public void setDrawableLogo(Drawable drawableLogo) {
		this.drawableLogo = drawableLogo;
	}
	
}
