/*
 * Drives MainActivity's entry flows: the UserDialog, the day choice, the pay dialog and the orders
 * AlipayApp records, the entry strip, the details screen and restore through OrderServer. Each
 * test starts with lamp 3 chosen, AlipayApp reset and the QiFuMingDengOrderAsync singleton
 * cleared; launch builds the home screen and drops any activity it starts. Payment results and
 * strip rebuilds arrive from background threads, so pay and waitFor poll, then settle runs the
 * main looper for a further 1.5 s. cell renders one strip entry as name, status and " lit" when
 * its fire shows, so a test compares a single string.
 */
package oms.mmc.qifumingdeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.eg.android.AlipayGphone.AlipayApp;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.pay.service.SaveOrderService;
import oms.mmc.qifumingdeng.Order.QiFuMingDengOrderAsync;
import oms.mmc.qifumingdeng.util.SharedPreferencesUtils;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UsersProvider;
import oms.mmc.widget.InlandPayDialog;
import stubserver.OrderServer;

/**
 * From the home screen: add an entry and pay, re-enter a migrated
 * entry, the entry details with a top-up, and restoring purchases from the order server.
 */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

	/**
	 * Index of the chosen lamp, also used to look up the lamp title on the details screen.
	 */
	private static final int LAMP = 3;
	private Context app;
	private MainActivity main;
	/**
	 * Started only by the restore test; tearDown stops it when set.
	 */
	private OrderServer server;

	@Before
	public void setUp() throws Exception {
		// Reset before and after, so recorded orders and a pending paid result never carry into
		// another test.
		AlipayApp.reset();
		app = RuntimeEnvironment.getApplication();
		// The lamp is chosen before any activity reads it.
		prefs().edit().putInt("dengposition", LAMP).commit();
		forgetRestoreSingleton();
	}

	@After
	public void tearDown() throws Exception {
		AlipayApp.reset();
		forgetRestoreSingleton();
		if (server != null) {
			server.stop();
		}
	}

	/** QiFuMingDengOrderAsync keeps the first context for the process: each test is a new app. */
	private static void forgetRestoreSingleton() throws Exception {
		Field f = QiFuMingDengOrderAsync.class.getDeclaredField("orderAsync");
		f.setAccessible(true);
		// Nulling the private static field makes the next use build the singleton with this test's
		// context.
		f.set(null, null);
	}

	private android.content.SharedPreferences prefs() {
		return app.getSharedPreferences("qifumingdeng", Context.MODE_PRIVATE);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the background threads (payment result, strip rebuild) finish. */
	private static void settle() throws InterruptedException {
		// A fixed 1.5 s of 50 ms sleeps and idles, with no early exit.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			idle();
		}
	}

	private void launch() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the first-run guide
		}
	}

	/** Fills UserDialog (birthday through the picker, today) and confirms. */
	private void fillUser(String name, String wish) {
		Dialog user = ShadowDialog.getLatestDialog();
		((EditText) user.findViewById(R.id.personName_editText_userDialog)).setText(name);
		((EditText) user.findViewById(R.id.personWish_editText_userDialog)).setText(wish);
		// The birthday button opens the lunar date popup; confirming it unchanged accepts its
		// preset date.
		user.findViewById(R.id.personBirthday_button_userDialog).performClick();
		idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lunar_date_confirm_btn).performClick();
		// With an empty name this confirm leaves the dialog open, as emptyNameIsRefused checks.
		user.findViewById(R.id.confirm_button_userDialog).performClick();
		idle();
	}

	/** DengYouDialog's day button, then the pay dialog's confirm; waits for the Alipay stand-in. */
	private String pay(int dayButton) throws InterruptedException {
		// Each day button sets a price; for example button_price_two gives 21 days at ¥5 in the
		// first test.
		ShadowDialog.getLatestDialog().findViewById(dayButton).performClick();
		idle();
		Dialog payDialog = ShadowDialog.getLatestDialog();
		// The title is read before confirming, because confirming replaces the latest dialog.
		String title = ((TextView) payDialog.findViewById(R.id.text_title_pay)).getText().toString();
		payDialog.findViewById(R.id.button_queding).performClick();
		idle();
		waitFor(() -> !AlipayApp.getReceivedOrders().isEmpty());
		return title;
	}

	/** Waits up to 5 s for done (idling the main looper), then for the threads it set off. */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Up to 100 polls of 50 ms, about 5 s, without failing on timeout; settle always follows,
		// even when done already holds.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		settle();
	}

	private ViewGroup strip() {
		// The scroll view's one child holds one cell per entry.
		return (ViewGroup) ((HorizontalScrollView) main.findViewById(R.id.qifu_dengge_scrollView_main)).getChildAt(0);
	}

	private String cell(int i) {
		View c = strip().getChildAt(i);
		return ((TextView) c.findViewById(R.id.dengge_name_textView)).getText() + " "
				+ ((TextView) c.findViewById(R.id.dengge_dengtai_textView)).getText()
				+ (c.findViewById(R.id.dengge_fire_frameLayout).getVisibility() == View.VISIBLE ? " lit" : "");
	}

	@Test
	public void newEntryUnpaidStaysUnlit() throws Exception {
		launch();
		main.findViewById(R.id.add_qifuInfo_imageView_main).performClick();
		fillUser("张三", "平安");
		assertEquals("您将为大黑天菩萨财运灯供奉21天，需支付￥5元，确定支付吗？", pay(R.id.button_price_two));
		assertEquals(1, AlipayApp.getReceivedOrders().size());
		// The recorded order string carries the 5-yuan fee as total_fee.
		assertTrue(AlipayApp.getReceivedOrders().get(0).contains("total_fee=\"5.00\""));
		// the first cancel reopens the channel chooser; its cancel row ends the purchase
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser instanceof InlandPayDialog);
		chooser.findViewById(oms.mmc.R.id.oms_mmc_wait_layout).performClick();
		idle();
		// The entry is saved even without payment, shown unlit.
		assertEquals(1, strip().getChildCount());
		assertEquals("张三 未供奉", cell(0));
	}

	@Test
	public void newEntryPaidIsLitWithItsDays() throws Exception {
		launch();
		main.findViewById(R.id.add_qifuInfo_imageView_main).performClick();
		fillUser("张三", "平安");
		// Makes the next payment come back paid.
		AlipayApp.setNextResultPaid(true);
		pay(R.id.button_price_three);
		// The 49-day purchase lights the entry, and the img_button_set view becomes visible.
		assertEquals("张三 剩余49天 lit", cell(0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_button_set).getVisibility());
	}

	@Test
	public void emptyNameIsRefused() {
		launch();
		main.findViewById(R.id.add_qifuInfo_imageView_main).performClick();
		fillUser("", "平安");
		assertEquals(app.getString(R.string.tishi_input_message_qifumingdeng), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Nothing is stored for a refused entry.
		assertEquals(0, UsersProvider.getPersons(app).size());
	}

	@Test
	public void raterGetsOneFreePeriod() throws Exception {
		// as MainActivity.judgePinlun records a rating
		SharedPreferencesUtils.setIsPinLun(app, true);
		// A rating is recorded but its free period not yet used.
		SharedPreferencesUtils.setIsUsePinLun(app, false);
		launch();
		main.findViewById(R.id.add_qifuInfo_imageView_main).performClick();
		fillUser("张三", "平安");
		ShadowDialog.getLatestDialog().findViewById(R.id.button_price_one).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_queding).performClick();
		idle();
		// Instead of a payment, the free-lighting dialog appears.
		Dialog free = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.haopin_dian_deng),
				((TextView) free.findViewById(R.id.text_title_pay)).getText().toString());
		free.findViewById(R.id.button_queding).performClick();
		// No payment is involved, so a plain settle replaces pay's wait.
		settle();
		assertEquals("张三 剩余21天 lit", cell(0));
		assertEquals(0, AlipayApp.getReceivedOrders().size());
		// The flag is now set, so the free period is used up.
		assertTrue(SharedPreferencesUtils.getIsUsePinlun(app));
	}

	@Test
	public void migratedEntryIsReenteredAsCurrent() throws Exception {
		// Lamp 5 has 30 remaining days in preferences and no entries, so launch offers a dialog
		// whose positive button turns them into an entry.
		prefs().edit().putInt("dengposition", 5).putLong("residueday5", 30L).commit();
		launch();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("旧用户5 剩余30天 lit", cell(0));
		strip().getChildAt(0).performClick();
		idle();
		// The migrated entry opens no details screen; it asks to be re-entered instead.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		fillUser("王五", "健康");
		settle();
		assertEquals(1, strip().getChildCount());
		// The entry is replaced in place: one cell, the new name, the same 30 days.
		assertEquals("王五 剩余30天 lit", cell(0));
		List<PersonMap> persons = UsersProvider.getPersons(app);
		assertEquals(1, persons.size());
		// The default true means a missing key would fail this check.
		assertEquals(false, persons.get(0).getBoolean("PersonOldData", true));
		strip().getChildAt(0).performClick();
		assertEquals(DenggeXiangqingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void entryDetailsShowAndTopUpAddsToWhatIsLeft() throws Exception {
		// 21 days bought 10 days ago: 11 left
		Calendar birth = Calendar.getInstance();
		birth.set(1990, Calendar.MAY, 10, 8, 0, 0);
		PersonMap p = PersonMap.newInstance("李四", 1, birth.getTimeInMillis(), 0, "QiFuMingDeng");
		Calendar paid = Calendar.getInstance();
		paid.add(Calendar.DATE, -10);
		p.putString("PersonWish", "学业");
		p.putInt("FoxiangPosition", LAMP);
		p.putInt("PersonQifuDays", 21);
		// Bought 10 days ago with 21 days, so 11 remain; the begin time lies a second before the
		// update time.
		p.putLong("PersonQifuBeginTime", paid.getTimeInMillis() - 1000);
		p.putLong("PersonQifuUpdataTime", paid.getTimeInMillis());
		UsersProvider.addPerson(app, p);
		launch();
		assertEquals("李四 剩余11天 lit", cell(0));
		strip().getChildAt(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertNotNull(intent.getSerializableExtra("PersonMap"));
		DenggeXiangqingActivity details = Robolectric.buildActivity(DenggeXiangqingActivity.class, intent).setup().get();
		assertEquals("李四", text(details, R.id.xiangqing_name_textView));
		// Calendar.set leaves the milliseconds as they were, which this minute-precision format
		// ignores.
		assertEquals("1990-05-10 08:00", text(details, R.id.xiangqing_birthday_textView));
		assertEquals("学业", text(details, R.id.xiangqing_wish_textView));
		assertEquals(app.getResources().getStringArray(R.array.qifumingdeng_content_miao_title)[LAMP],
				text(details, R.id.xiangqing_deng_textView));
		assertEquals("剩余 11 天 / 共 21 天", text(details, R.id.xiangqing_days_textView));

		// The add button opens the day choice; buying one day is paid through pay.
		details.findViewById(R.id.xiangqing_add_button).performClick();
		idle();
		AlipayApp.setNextResultPaid(true);
		pay(R.id.button_price_one);
		assertEquals(1, AlipayApp.getReceivedOrders().size());
		// The bought day is added to the 11 left, giving 12, and the total now reads 12 as well.
		assertEquals("剩余 12 天 / 共 12 天", text(details, R.id.xiangqing_days_textView));
		assertTrue(text(details, R.id.xiangqing_dengyou_textView).startsWith("1天灯油：1 次\n21天灯油：0 次"));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void restoreBringsBackOnlyWhatTheServerHoldsAsPaid() throws Exception {
		// Started before launch so the app's order calls reach it.
		server = OrderServer.start();
		launch();
		main.findViewById(R.id.add_qifuInfo_imageView_main).performClick();
		fillUser("张三", "平安");
		AlipayApp.setNextResultPaid(true);
		pay(R.id.button_price_two);
		// the offline order goes up to the server, unpaid; then the phone loses its entries
		Robolectric.buildIntentService(SaveOrderService.class, new Intent(app, SaveOrderService.class)).handleIntent();
		assertEquals(1, server.getOrders().size());
		// Removing every entry leaves restore as the only way back.
		for (PersonMap p : UsersProvider.getPersons(app)) {
			UsersProvider.removePerson(app, p);
		}
		launch();
		// The info button opens the popup menu whose restore row item finds by title.
		main.findViewById(R.id.imgbtn_jieshao).performClick();
		idle();
		View restore = item(app.getString(R.string.qifumingdeng_top_item_re));

		String fail = app.getString(R.string.qifumingdeng_re_erro), done = app.getString(R.string.qifumingdeng_re_hini);
		restore.performClick();
		// An unpaid order restores nothing and shows the failure toast.
		waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
		assertEquals(0, strip().getChildCount());

		// Once the server marks the order paid, the same restore succeeds.
		server.markPaid(server.getOrders().get(0).orderId, "qifumingdeng");
		restore.performClick();
		waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(done, ShadowToast.getTextOfLatestToast());
		assertEquals(1, strip().getChildCount());
		assertEquals("张三 剩余21天 lit", cell(0));
	}

	/** The popup menu's row showing title. */
	private View item(String title) {
		// Rows are the children of the popup content's first child; a row matches when its first
		// child is a TextView showing title, and AssertionError is thrown when none does.
		ViewGroup rows = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView()).getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (row instanceof ViewGroup && title.equals(((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no menu item " + title);
	}
}
