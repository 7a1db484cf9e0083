/*
 * Stand-in for the Alipay payment app (package com.eg.android.AlipayGphone) that
 * oms.mmc.pay.alipay.AliPay hands a signed order to. The real app is not available here:
 * this one records each order it is given and answers "cancelled" (unpaid). Only a test's own
 * call to setNextResultPaid(true) makes the next order come back paid.
 */
package com.eg.android.AlipayGphone;

import java.util.ArrayList;
import java.util.List;

public final class AlipayApp {

	/** 用户付款成功 */
	public static final int RESULT_PAID = 1;
	/** 用户取消(没有付款) */
	public static final int RESULT_CANCELLED = 0;
	/** 订单无法支付 */
	public static final int RESULT_FAILED = -1;

	private static final List<String> sOrders = new ArrayList<String>();
	private static boolean sNextPaid = false;

	private AlipayApp() {
	}

	/**
	 * Pays one order, blocking like the app's payment screen does.
	 *
	 * @param orderInfo the order string (with its sign)
	 * @return RESULT_PAID only when a test asked for it, else RESULT_CANCELLED;
	 *         RESULT_FAILED for an empty order
	 */
	public static synchronized int pay(String orderInfo) {
		if (orderInfo == null || orderInfo.length() == 0) {
			return RESULT_FAILED;
		}
		sOrders.add(orderInfo);
		if (sNextPaid) {
			sNextPaid = false;
			return RESULT_PAID;
		}
		return RESULT_CANCELLED;
	}

	/** For tests only: the next order this app receives is paid (true) or not (false). */
	public static synchronized void setNextResultPaid(boolean paid) {
		sNextPaid = paid;
	}

	/** For tests: the orders received so far, oldest first. */
	public static synchronized List<String> getReceivedOrders() {
		return new ArrayList<String>(sOrders);
	}

	/** For tests: forget the received orders and the paid switch. */
	public static synchronized void reset() {
		sOrders.clear();
		sNextPaid = false;
	}
}
