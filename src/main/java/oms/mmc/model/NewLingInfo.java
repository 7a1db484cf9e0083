/*
 * Holds one promotion entry described by a server JSON record: its version, type, image URL,
 * target package, minimum version code, enable flag, the raw JSON text and the local file the
 * image is cached in. Instances are built from the JSON string, then filled through the setters;
 * getV and getVc read version and versionCode.
 */
package oms.mmc.model;

import android.graphics.Bitmap;

import java.io.File;

public class NewLingInfo {

	private int version;
	private int type;
	private String imageUrl;
	private String pkg;
	private int versionCode;
	/**
	 * Defaults to true, so an entry built from the content-only constructor counts as enabled
	 * until setEnable is called.
	 */
	private boolean enable = true;
	/**
	 * Keeps the whole JSON text unchanged; the display logic stores it as the "last shown" key, so
	 * equality is on the exact string.
	 */
	private String content;
	
	private File imageFile;
	
	/**
	 * This constructor leaves content and imageFile null and does not keep the Bitmap argument.
	 */
	public NewLingInfo(int version, int type, String imageUrl, String pkg,
			int versionCode, boolean enable,Bitmap imageV) {
		this.version = version;
		this.type = type;
		this.imageUrl = imageUrl;
		this.pkg = pkg;
		this.versionCode = versionCode;
		this.enable = enable;
	}

	public NewLingInfo(String content) {
		this.content = content;
	}


	public File getImageFile() {
		return imageFile;
	}

	public void setImageFile(File imageFile) {
		this.imageFile = imageFile;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public int getV() {
		return version;
	}

	public void setV(int version) {
		this.version = version;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public int getVc() {
		return versionCode;
	}

	public void setVc(int versionCode) {
		this.versionCode = versionCode;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

}
