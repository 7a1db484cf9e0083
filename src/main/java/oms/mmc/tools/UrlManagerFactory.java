/*
 * Parses markers of the form "$", scheme letter, sort id, "#label#", any text, "$" and resolves
 * each one through the manager registered for its letter. getTextSpannableString puts each
 * marker's label in its place and attaches that manager's span. getFuMapsFromText collects sort id
 * to label pairs for the FuZhou manager's letter only.
 */
package oms.mmc.tools;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.HashMap;
import java.util.Map;

import oms.mmc.util.Util;

public class UrlManagerFactory {
	HashMap<String, BaseUrlManager> managerMap;
	MarketUrlManager marketManager;
    FuZhouUrlManager fuzhouManager;
	/**
	 * Built once under the class lock; later getInstance calls ignore their context.
	 */
	static UrlManagerFactory current;
	static final String FLAG_START = "$";
	static final String FLAG_TEXT = "#";

	public static UrlManagerFactory getInstance(Context mContext) {
		synchronized (UrlManagerFactory.class) {
			if (current == null) {
				current = new UrlManagerFactory(mContext);
			}
			return current;
		}
	}

	public UrlManagerFactory(Context context) {
		marketManager = new MarketUrlManager(context);
		fuzhouManager = new FuZhouUrlManager(context);
		managerMap = new HashMap<String, BaseUrlManager>();
		managerMap.put(marketManager.getShemeFlag(), marketManager);
        managerMap.put(fuzhouManager.getShemeFlag(), fuzhouManager);
	}

	/**
	 * 获取指定的秀内容字符串
	 * 
	 * @param text
	 * @return
	 */
	public SpannableStringBuilder getTextSpannableString(String text) {
		SpannableStringBuilder ssb;

		if (!Util.isEmpty(text)) { // 内容不为空
			ssb = new SpannableStringBuilder(text);
			int start = 0; // 开始标识的位置
			// Example "a$T3#Shop#$b": start 1, flag "T", its 4, ite 9, end 10, id "3". Indexes 1
			// to 10 become "Shop", giving "aShopb", with the span on 1 to 5. An unclosed marker
			// ends the scan.
			while ((start = text.indexOf(FLAG_START, start)) != -1
					&& text.length() > start + 1) {
				String flag = String.valueOf(text.charAt(start + 1));
				BaseUrlManager m = managerMap.get(flag);
				if (m != null) {
					int its = text.indexOf(FLAG_TEXT, start + 1);
					if (its != -1) {
						int ite = text.indexOf(FLAG_TEXT, its + 1);
						if (ite != -1) {
							int end = text.indexOf(FLAG_START, ite + 1);
							if (end != -1) {
								String shopText = text
										.substring(its + FLAG_TEXT.length(), ite);
								String shopSortId = text.substring(start
										+ flag.length() + FLAG_START.length(),
										its);
								ssb.replace(start, end + FLAG_START.length(),
										shopText);
								Object urlSpan = m.getUrlSpan(shopSortId, shopText);
								if (urlSpan != null) {
									ssb.setSpan(urlSpan, start,
											start + shopText.length(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
								// text is re-read so later indexes match the shorter string, and
								// start moves past the label so any "$" inside it is not parsed
								// again.
								text = ssb.toString();
								// 跳过已替换的文字
								start += shopText.length();
							} else {
								break;
							}
						} else {
							break;
						}
					} else {
						break;
					}
				} else {
					// An unknown letter moves on by one character and leaves that "$" as plain
					// text.
					start++;
				}
			}
		} else {
			ssb = new SpannableStringBuilder("");
		}
		return ssb;
	}
	
	public Map<String, String> getFuMapsFromText(String text) {
		Map<String, String> maps = new HashMap<String, String>();
		int start = 0; // 开始标识的位置
        String fuFlag = fuzhouManager.getShemeFlag();
		while ((start = text.indexOf(FLAG_START, start)) != -1
				&& text.length() > start + 1) {
			String flag = String.valueOf(text.charAt(start + 1));
			if (flag.equals(fuFlag)) {
				int its = text.indexOf(FLAG_TEXT, start + 1);
				if (its != -1) {
					int ite = text.indexOf(FLAG_TEXT, its + 1);
					if (ite != -1) {
						int end = text.indexOf(FLAG_START, ite + 1);
						if (end != -1) {
							String shopText = text
									.substring(its + FLAG_TEXT.length(), ite);
							String shopSortId = text.substring(start
									+ flag.length() + FLAG_START.length(),
									its);
							// The text is not changed here, so the scan jumps past the closing
							// "$". A repeated id overwrites the earlier label.
							start = end + FLAG_START.length();
							maps.put(shopSortId, shopText);
						} else {
							break;
						}
					} else {
						break;
					}
				} else {
					break;
				}
			} else {
				start++;
			}
		}
		
		return maps;
	}

}
