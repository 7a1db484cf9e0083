package oms.mmc.tools;

/**
 * UrlManagerFactory中一种链接标记的处理器：标记字母与生成的点击Span
 */
public abstract class BaseUrlManager {

	/** 标记字母，紧跟在$之后 */
	public abstract String getShemeFlag();

	/**
	 * @return 设置到文字上的Span，null时不设置
	 */
	public abstract Object getUrlSpan(String shopSortId, String shopName);
}
