package oms.mmc.qifumingdeng.util;

import java.util.Random;

/**
 * 类名：MyRandom <br>
 * 功能：以全局变动的种子生成随机数<br>
 * 使用：MyRandom.nextInt(9); <br>
 *
 */
public class MyRandom {

	private static int maxran = 9999999; // 最大的随机值

	/**
	 * The seed state is shared by all callers. It starts in the range [0, 9999999).
	 */
	private static int ran = new Random().nextInt(maxran);

	/**
	 * 获取0到sl之间的随机值
	 * 
	 * @param sl
	 *            上限（不包含）
	 * @return
	 */
	public static final int nextInt(int sl) {
		changeRan();
		// A new Random is seeded from ran on each call, so results follow the ran sequence.
		Random rd = new Random(ran);
		return rd.nextInt(sl);
	}

	/**
	 * 获取一个long型的数字
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static final long nextLong(long start, long end) {
		changeRan();
		Random rd = new Random(ran);
		long rdl = rd.nextLong();
		// end must be greater than start. If they are equal, the modulo divides by zero.
		return Math.abs(rdl % (end - start)) + start;
	}

	/**
	 * 让元素在随机表的数据有所变动
	 */
	private static void changeRan() {
		if (ran < maxran) {
			// Steps by 734196 until it passes maxran, then reseeds randomly.
			ran += 734196;
		} else {
			ran = new Random().nextInt(maxran);
		}
	}

}
