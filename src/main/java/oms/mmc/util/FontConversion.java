/*
 * Converts between simplified and traditional Chinese with ICU transliterators from API level 29.
 * Below that level, on empty input, or on any ICU failure (which is logged), the text comes back
 * unchanged.
 */
package oms.mmc.util;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * 简繁转换（用系统ICU的简繁转写规则；系统没有时原样返回）
 */
public class FontConversion {

	/** 简体转繁体 */
	public static String simpleToCompl(String text) {
		return transliterate("Simplified-Traditional", text);
	}

	/** 繁体转简体 */
	public static String complToSimple(String text) {
		return transliterate("Traditional-Simplified", text);
	}

	@TargetApi(29)
	private static String transliterate(String id, String text) {
		if (Util.isEmpty(text) || Build.VERSION.SDK_INT < 29) {
			return text;
		}
		try {
			return android.icu.text.Transliterator.getInstance(id).transliterate(text);
		} catch (Exception e) {
			L.w(e.getMessage(), e);
			return text;
		}
	}
}
