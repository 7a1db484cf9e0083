/*
 * Maps a pair of stem indices to one of ten labels through a fixed 10x10 table, returning either
 * the table value or the matching string-resource entry.
 */
package oms.mmc.numerology;

import android.content.Context;
import android.content.res.Resources;

import oms.mmc.R;

/**
 * 十神再比较
 */
public class ShiShen {
    /**
     * 十神二维数组
     */
    static final int[][] SHISHEN = new int[][]{
        {0, 1, 3, 2, 5, 4, 7, 6, 9, 8},
        {1, 0, 2, 3, 4, 5, 6, 7, 8, 9},
        {9, 8, 0, 1, 3, 2, 5, 4, 7, 6},
        {8, 9, 1, 0, 2, 3, 4, 5, 6, 7},
        {7, 6, 9, 8, 0, 1, 3, 2, 5, 4},
        {6, 7, 8, 9, 1, 0, 2, 3, 4, 5},
        {5, 4, 7, 6, 9, 8, 0, 1, 3, 2},
        {4, 5, 6, 7, 8, 9, 1, 0, 2, 3},
        {3, 2, 5, 4, 7, 6, 9, 8, 0, 1},
        {2, 3, 4, 5, 6, 7, 8, 9, 1, 0}
    };

    /**
     * 获取十神在数组中的下标
     */
    public static int getShiShenIndex(int rizhu, int tiangan) {
        // Both indices must be 0-9; the diagonal is 0, so equal indices give entry 0, and rizhu 2
        // with tiangan 0 gives 9.
        return SHISHEN[rizhu][tiangan];
    }

    /**
     * 获取十神字符串
     *
     * @param context
     * @param rizhu
     * @param tiangan
     * @return
     */
    public static String getShiShen(Context context, int rizhu, int tiangan) {
        return getShiShen(context.getResources(), rizhu, tiangan);
    }

    /**
     * 获取十神字符串
     *
     * @param res
     * @param rizhu
     * @param tiangan
     * @return
     */
    public static String getShiShen(Resources res, int rizhu, int tiangan) {
        // Fetches the whole string array on every call and returns the entry chosen by the same
        // table lookup.
        return res.getStringArray(R.array.oms_mmc_shishen)[SHISHEN[rizhu][tiangan]];
    }
}
