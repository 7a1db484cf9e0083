/*
 * Checks how paid lamp orders are stored and looked up by fingerprint. The first test adds
 * OrderMaps through OrderProvider and reads them back in the order they were added, with their
 * typed values. The second test feeds a purchase JSON to QfmdBasePayVersionManager, which writes
 * the person and an order. It then counts the orders per pay item with DianDengUtil, before and
 * after restoring the purchase.
 */
package oms.mmc.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import oms.mmc.pay.MMCPayController.ServiceContent;
import oms.mmc.qifumingdeng.pay.Person;
import oms.mmc.qifumingdeng.pay.QfmdBasePayVersionManager;
import oms.mmc.qifumingdeng.util.DianDengUtil;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UsersProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Paid lamps: OrderMaps kept by OrderProvider and found by the fingerprint they were written under. */
@RunWith(RobolectricTestRunner.class)
public class OrderProviderTest {

	@Test
	public void ordersAreFoundByThePlainFingerprint() {
		Context context = RuntimeEnvironment.getApplication();
		// fp is the PersonMap fingerprint that the orders below are keyed by.
		String fp = PersonMap.newInstance("王五", 1, 0L, 0, "QiFuMingDeng").getFingerPrint();
		OrderMap first = OrderMap.newInstance(fp, "QiFuMingDeng");
		first.putBoolean("财神灯", true);
		OrderProvider.addOrder(context, first);
		OrderMap second = OrderMap.newInstance(fp, "QiFuMingDeng");
		second.putInt("pay_item", 2);
		second.putLong("time", 1400000000000L);
		OrderProvider.addOrder(context, second);
		// An order under the fingerprint plus a wish suffix must not match the plain lookup, so
		// matching is by the whole value.
		OrderProvider.addOrder(context, OrderMap.newInstance(fp + "#平安", "QiFuMingDeng"));

		List<OrderMap> orders = OrderProvider.getOrderMapListByFingerPring(context, fp);
		// Only the two orders under the plain fingerprint come back, with the first one added
		// listed first.
		assertEquals(2, orders.size());
		assertEquals(fp, orders.get(0).getFingerPrint());
		assertTrue(orders.get(0).getBoolean("财神灯"));
		assertEquals(2, orders.get(1).getInt("pay_item"));
		assertEquals(1400000000000L, orders.get(1).getLong("time"));
		assertEquals(0, OrderProvider.getOrderMapListByFingerPring(context, "nobody").size());
	}

	@Test
	public void paidAndRestoredOrdersAreFoundByTheFingerprintWithTheWish() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		JSONObject json = new JSONObject();
		json.put("name", "王五");
		json.put("gender", 1);
		json.put("birthday", 631152000L);
		json.put("datetype", 0);
		json.put("time", 1400000000000L);
		json.put("day", 21);
		json.put("wish", "平安");
		json.put("joss", 4);
		json.put("id", "person-1");
		json.put("pay_item", 1);
		ServiceContent content = new ServiceContent(1, json.toString());

		QfmdBasePayVersionManager.UpdataPerson(context, content);
		Person person = new Person(UsersProvider.getPersonByID(context, "person-1"));
		assertEquals("平安", person.getWish());
		assertEquals(4, person.getJossIndex());
		// The purchase was recorded under the person's fingerprint with pay item 1, so item 0 has
		// no order.
		assertEquals(1, DianDengUtil.getDengYouConts(context, person.getFingerPrint(), 1));
		assertEquals(0, DianDengUtil.getDengYouConts(context, person.getFingerPrint(), 0));

		// restoring the same purchase adds no second order; a new purchase time does
		QfmdBasePayVersionManager.RePerson(context, content);
		// The count is still 1: restoring the same content, with the same purchase time, matched
		// the stored order.
		assertEquals(1, DianDengUtil.getDengYouConts(context, person.getFingerPrint(), 1));
		// A new purchase time makes this a different purchase, so restoring it raises the count to
		// 2.
		json.put("time", 1500000000000L);
		QfmdBasePayVersionManager.RePerson(context, new ServiceContent(1, json.toString()));
		assertEquals(2, DianDengUtil.getDengYouConts(context, person.getFingerPrint(), 1));
	}
}
