/*
 * Helper queries over stored persons and orders. Persons from UsersProvider are filtered by their
 * joss index, then checked for remaining time or a purchase. Orders fetched by fingerprint are
 * counted per pay_item or matched by their time value.
 */
package oms.mmc.qifumingdeng.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.order.OrderMap;
import oms.mmc.order.OrderProvider;
import oms.mmc.qifumingdeng.pay.Person;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UsersProvider;

/**
 * 点灯相关的工具方法
 */
public class DianDengUtil {

	/**
	 * 显示更换背景按钮
	 * 
	 * @return
	 */
	public static boolean isShowSetBackgroundByFoxiang(Context context, int position) {
		// True as soon as one person at this position has days left; an empty list gives false.
		List<Person> persons = getPersonsByFoxiang(context, position);

		boolean isShow = false;
		for (Person person : persons) {
			if (person.getRemainingTime() > 0) {
				isShow = true;
				break;
			}
		}
		return isShow;
	}
	
	

	public static boolean isBuyByFoxiang(Context context, int position) {
		List<Person> persons = getPersonsByFoxiang(context, position);

		boolean isBuy = false;
		for (Person person : persons) {
			if (person.isBuy()) {
				isBuy = true;
				break;
			}
		}
		return isBuy;
	}

	/**
	 * 根据佛象位置，得到这个佛象的所有用户
	 * 
	 * @param context
	 * @param position
	 * @return
	 */
	public static List<Person> getPersonsByFoxiang(Context context, int position) {
		List<Person> list = new ArrayList<Person>();
		List<PersonMap> persons = UsersProvider.getPersons(context);
		for (PersonMap personmap : persons) {
			Person person = new Person(personmap);
			// Wraps every stored record in a Person and keeps those whose joss index equals
			// position.
			if (person.getJossIndex() == position) {
				list.add(person);
			}
		}
		return list;
	}
	
	/**
	 * 统计该用户某个支付项的订单数
	 * @param context
	 * @param fp
	 * @param payitem
	 * @return
	 */
	public static int getDengYouConts(Context context, String fp, int payitem) {
		int counts = 0;
		List<OrderMap> lists = OrderProvider.getOrderMapListByFingerPring(context, fp);
		for (OrderMap map : lists) { 
			// Counts every order of this fingerprint whose pay_item equals payitem; the result is
			// 0 when none match.
			if (map.getInt("pay_item") == payitem) {
				counts++;
			}
		}
		return counts;
	}
	
	/**判断这里订单的时间是否存在
	 * @return
	 */
	public static boolean isOrderExist(Context context, OrderMap ordermap) {
		List<OrderMap> lists = OrderProvider.getOrderMapListByFingerPring(context, ordermap.getFingerPrint());
		
		// 判断是否存在
		for (OrderMap map : lists) {
			// Two orders of the same fingerprint are treated as the same when their time values
			// are equal.
			if (map.getLong("time") == ordermap.getLong("time")) {
				return true;
			}
		}
		return false;
	} 
	
}
