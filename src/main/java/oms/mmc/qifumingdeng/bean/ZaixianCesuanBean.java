/*
 * Plain data holder with public title, image resource id and url fields, and no behaviour.
 */
package oms.mmc.qifumingdeng.bean;

/**
 * 在线测算的一格：标题、图标和地址
 */
public class ZaixianCesuanBean {
	public String title;
	public int imgId;
	public String url;
}
