/*
 * Registry that maps string keys to manager classes and builds a new manager on each lookup.
 * Callers register a class with putVersionManager or a typed setter, then fetch an instance bound
 * to a context through getVersionManager or a typed getter, which casts to the expected base type.
 * Nothing is cached, so every get call returns a separate instance.
 */
package oms.mmc.versionhelper;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MMCVersionHelper {
	
	public static final String UI_VERSION_MANAGER_KEY = "ui_version_manager_key";
	public static final String MAIN_UI_VERSION_MANAGER_KEY = "main_ui_version_manager_key";
	public static final String PAY_VERSION_MANAGER_KEY = "pay_version_manager_key";
	
	Map<String, Class<? extends BaseVersionManager>> mVersionManagerMap;
	
	public MMCVersionHelper() {
		mVersionManagerMap = new HashMap<String, Class<? extends BaseVersionManager>>();
	}
	
	/**
	 * Returns null when the key has no class or reflection fails. The class needs an accessible
	 * no-argument constructor because newInstance is used. The context is set before return, so
	 * BaseMainUIVersionManager and BasePayVersionManager throw IllegalArgumentException here for a
	 * non-Activity context.
	 */
	public BaseVersionManager getVersionManager(Context nContext, String nKey) {
		BaseVersionManager nBaseVersionManager = null;
		Class<? extends BaseVersionManager> nClass = mVersionManagerMap.get(nKey);
		if (nClass != null) {
			try {
				nBaseVersionManager = nClass.newInstance();
				nBaseVersionManager.setConext(nContext);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return nBaseVersionManager;
	}
	
	/**
	 * Registering the same key again replaces the earlier class.
	 */
	public void putVersionManager(String nKey, Class<? extends BaseVersionManager> nVersionManager){
		mVersionManagerMap.put(nKey, nVersionManager);
	}
	
	public void setUIVersionManager(Class<? extends BaseUIVersionManager> nBaseUIVersionManagerClazz) {
		putVersionManager(UI_VERSION_MANAGER_KEY, nBaseUIVersionManagerClazz);
	}
	
	public void setMainUIVersionManager(Class<? extends BaseMainUIVersionManager> nBaseMainUIVersionManagerClazz) {
		putVersionManager(MAIN_UI_VERSION_MANAGER_KEY, nBaseMainUIVersionManagerClazz);
	}
	
	public void setPayVersionManager(Class<? extends BasePayVersionManager> nBasePayVersionManagerClazz) {
		putVersionManager(PAY_VERSION_MANAGER_KEY, nBasePayVersionManagerClazz);
	}
	
	public BaseUIVersionManager getUIVersionManager(Activity nContext) {
		return (BaseUIVersionManager) getVersionManager(nContext, UI_VERSION_MANAGER_KEY);
	}
	
	public BaseMainUIVersionManager getMainUIVersionManager(Activity nContext) {
		return (BaseMainUIVersionManager) getVersionManager(nContext, MAIN_UI_VERSION_MANAGER_KEY);
	}
	
	public BasePayVersionManager getPayVersionManager(Activity nContext) {
		return (BasePayVersionManager) getVersionManager(nContext, PAY_VERSION_MANAGER_KEY);
	}
}
