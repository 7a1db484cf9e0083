package oms.mmc.util;

import oms.mmc.qifumingdeng.util.MyRandom;

/**
 * 随机数工具：nextInt(int)、nextLong(long, long)，即MyRandom的实现。
 */
public class RandomUtil extends MyRandom {
}
