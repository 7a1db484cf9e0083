package oms.mmc.widget.graphics.anim;

import android.graphics.Canvas;

import java.util.HashMap;

/**
 * 抽象类，单个绘制元素
 */

public abstract class ElementDraw {

	/**
	 * Starts as an empty string, so elements without setId never match a non-empty id in
	 * DrawManager.getDraw(String).
	 */
	private String id = "";
	private HashMap<String, Object> dataMap;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

    /**
     * 根据Key值获取一个对象
     * @param key
     * @param <T>
     * @return
     */
	public <T> T getData(String key) {
		return (T) getDataMap().get(key);
	}

    /**
     * 根据Key值获取一个对象，如果对象为空，则返回默认值
     * @param key
     * @param defautValue 默认值
     * @param <T>
     * @return
     */
	public <T> T getData(String key, T defautValue) {
		// Returns the default both for a missing key and for a key stored with null.
		return getData(key) != null ? getData(key) : defautValue;
	}

    /**
     * 存储一个数据到内存中
     * @param key
     * @param value
     */
	public void putData(String key, Object value) {
		getDataMap().put(key, value);
	}

	/**
	 * The map is created on first use, so elements that never store data hold none.
	 */
	private HashMap<String, Object> getDataMap() {
		if (dataMap == null) {
			dataMap = new HashMap<String, Object>();
		}
		return dataMap;
	}

    /**
     * 单个元素的绘制
     * @param canvas 画布
     */
	protected abstract void draw(Canvas canvas);
}
