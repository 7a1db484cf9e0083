/*
 * Answers questions about a person's blessing period and migrates purchases saved in an older
 * preference format. Elapsed and remaining days are derived from the person's PersonQifuBeginTime
 * and PersonQifuDays values. isShowLighting combines the remaining days with the purchase state
 * from PayController. getOldPayRecords reads twelve slots from the qifumingdeng preferences, which
 * isPay turns into a yes/no answer and initOldPayRecords turns into new persons with matching
 * orders.
 */
package oms.mmc.qifumingdeng.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.numerology.LunarCalendarConvert;
import oms.mmc.order.OrderMap;
import oms.mmc.order.OrderProvider;
import oms.mmc.qifumingdeng.pay.PayController;
import oms.mmc.qifumingdeng.pay.QifuOrder;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UsersProvider;

public class QifuUtils {

	/**
	 * 判断该用户是否存在
	 * 
	 * @param context
	 * @param person
	 *            需要判断的用户
	 * @return
	 *         true：此用户已经存在<br>
	 *         false：此用户不存在
	 */
	public static boolean isPersonExist(Context context, PersonMap person) {
		// A person exists when a lookup by its ID returns a non-null record.
		PersonMap temp = UsersProvider.getPersonByID(context, person.getID());
		return temp != null;
	}


	/**
	 * 获取此用户的祈福总天数
	 * 
	 * @param person
	 * @return
	 */
	public static int getAllTime(PersonMap person) {
		int qifuDays = person.getInt("PersonQifuDays");
		return qifuDays;
	}

	/**
	 * 获取从开始祈福到现在的天数
	 * 
	 * @param person
	 * @return 已经祈福的天数
	 */
	public static int getOverTime(PersonMap person) {
		Calendar currentCalendar = Calendar.getInstance();

		long milliseconds = person.getLong("PersonQifuBeginTime");

		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.setTimeInMillis(milliseconds);
		// Days from the start time to now, as computed by daysBetween.
		int day = (int) LunarCalendarConvert.daysBetween(tempCalendar, currentCalendar);
		return day;
	}

	/**
	 * 获取剩余天数
	 * 
	 * @param person
	 * @return
	 */
	public static int getRemainingTime(PersonMap person) {
		
		
		// 当前时间
		Calendar currentCalendar = Calendar.getInstance();
		
		long milliseconds = person.getLong("PersonQifuBeginTime");
		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.setTimeInMillis(milliseconds);
		
		// 总时
		int qifuDays = person.getInt("PersonQifuDays");
		int overDays = getOverTime(person);
		// The end date is the start plus the larger of the paid days and the elapsed days; for
		// example, a person who started 10 days ago with 30 paid days ends 20 days ahead.
		if (overDays > qifuDays) {
			tempCalendar.add(Calendar.DATE, overDays);
		} else {
			tempCalendar.add(Calendar.DATE, qifuDays);
		}
		// 算出还有多少天
		int day = (int) LunarCalendarConvert.daysAccurateBetween(currentCalendar, tempCalendar);
		// Negative results are clamped, so callers never see less than 0.
		if (day < 0) day = 0;
		return day;
	}
	
	
	public static boolean isShowLighting(Context context, PersonMap person) {
		int remainningDays = getRemainingTime(person);
		PayController payController = new PayController(context);
		QifuOrder qifuOrder = payController.getPersonOrder(person);
		boolean isBuy = qifuOrder.isBuy(person.getInt("FoxiangPosition"));
		// True only when the order covers the person's FoxiangPosition and at least one day
		// remains.
		return isBuy && remainningDays> 0;
	}
	
	
	/**
	 * 获取老的项目中的清单 
	 * Map<Integer, Integer>中Key为FoxiangPosition<br>
	 * 	                  Value为当前剩余天数<br>
	 * 遍历如果Value != -1 为一个存在的购买礼品
	 * @param context
	 * @return
	 */
	public static Map<Integer, Integer> getOldPayRecords(Context context) {
		Map<Integer, Integer> payRecords = new HashMap<Integer, Integer>();
		
		final SharedPreferences preferences = context.getSharedPreferences("qifumingdeng", Context.MODE_PRIVATE);
		String yongjiuStr = "yongjiu"; // 永久
		String residuedayStr = "residueday"; // 剩余天数
		
		// Slots 0 to 11 are always filled, so the map always has 12 keys.
		for (int i=0; i<12; i++) {
			// 是否为永久
			boolean isYongjiu = preferences.getBoolean(yongjiuStr+i, false);

			if (isYongjiu) {
				// A permanent purchase is recorded as 365 days.
				payRecords.put(i, 365*1); // 永久按一年计
			} else {
				// 获取剩余时间 
				int residueday = (int) preferences.getLong(residuedayStr+i, -1);

				payRecords.put(i, residueday);
			}
		}
		return payRecords;
	}
	
	
	/**
	 * 老的项目是否有支付 
	 * @return
	 */
	public static boolean isPay(Context context) {
		Map<Integer, Integer> payRecords = getOldPayRecords(context);
		// Keys 0 to 11 always exist, so get(i) is never null; any slot other than -1 counts as
		// paid, including 0.
		for (int i=0; i<payRecords.size(); i++) {
			if ( payRecords.get(i) != -1) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 初始化以前的支付状态
	 * @param context
	 */
	public static List<PersonMap> initOldPayRecords(Context context) {
		List<PersonMap> oldPersons = new ArrayList<PersonMap>();
		
		Map<Integer, Integer> payRecords = getOldPayRecords(context);
		
		Calendar calendar = Calendar.getInstance();
		long milliseconds = calendar.getTimeInMillis();
		for (int i=0; i<payRecords.size(); i++) {
			// Each paid slot becomes a new person whose FoxiangPosition is the slot index and
			// whose days are the slot value, starting now. Nothing here checks for an earlier
			// migration, so repeated calls add more persons.
			if ( payRecords.get(i) != -1) { // 给予购买 
				int index = i;
				// 创建用户 
				PersonMap person = PersonMap.newInstance(context.getString(R.string.qifumingdeng_jiu_yonghu)+i ,  0 , 0L, 0, "QiFuMingDeng");
				person.putBoolean("PersonOldData", true); // 设置为旧用户 
				person.putLong("PersonQifuBeginTime", milliseconds);
				person.putInt("FoxiangPosition", index);
				person.putInt("PersonQifuDays", payRecords.get(i));
				UsersProvider.addPerson(context, person);
				
				// 创建订单 
				OrderMap map = OrderMap.newInstance(person.getFingerPrint(), "QiFuMingDeng");
				// The slot index selects the pay item key, so PayController.PAY_ITEM_KEYS needs an
				// entry for every paid index up to 11.
				String buyItemKey = PayController.PAY_ITEM_KEYS[index];
				map.putBoolean(buyItemKey, true);
				OrderProvider.addOrder(context, map);
				
				oldPersons.add(person);
			}
		}
		
		return oldPersons;
	}

}
