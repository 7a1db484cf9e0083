/*
 * Confirms and starts a paid blessing for one person. The caller sets the person, a day index and
 * a deity position before the dialog is shown, because onCreate builds the prompt text and the
 * order from them. The prompt and the purchase use the same day index into QIFU_DAYS and
 * PayController.PRICES, while the item key comes from the click position. Confirming passes the
 * order, item key, names, price and payment method to PayController and closes the dialog.
 * PayController reports the result back through the listener methods below, which rewrite the
 * person in UsersProvider and then notify the OnUpdateUIListener.
 */
package oms.mmc.qifumingdeng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.pay.PayController;
import oms.mmc.qifumingdeng.pay.QifuOrder;
import oms.mmc.qifumingdeng.util.QifuUtils;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UsersProvider;
import oms.mmc.util.MMCUtil;

public class PayDialog extends Dialog implements PayController.OnQifuPayChangeListener {
	/**
	 * Day counts on offer; the same index is used for PayController.PRICES, so both arrays are
	 * read in step (index 1 means 21 days at PRICES[1]).
	 */
	public final static int[] QIFU_DAYS = new int[] { 1, 21, 49, 72, 365 };
	private OnUpdateUIListener mOnUpdateUIListener;
	private QifuOrder mQifuOrder;
	private PayController mPayController;

	private int qifuDayIndex; // 供奉天数
	private int clickPosition; // 神仙位置
	private PersonMap mPerson; // 某人
	private Context mContext;

	public PayDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		mPayController = new PayController(mContext);
	}

	/**
	 * 设置人信息
	 */
	public void setPerson(PersonMap person) {
		mPerson = person;
	}

	/**
	 * 设置供奉的天数
	 * 
	 * @param dayIndex
	 *            天数下标
	 */
	public void setQifuDayIndex(int dayIndex) {
		qifuDayIndex = dayIndex;
	}

	/**
	 * 神仙的位置
	 */
	public void setPosition(int position) {
		clickPosition = position;
	}

	/**
	 * 获取支付的信息。
	 */
	private String getZhifuMessage() {
		// The temple title is looked up through the person's stored FoxiangPosition, used as an
		// index into the title string array.
		int position = mPerson.getInt("FoxiangPosition");
		String qifudengStr = mContext.getResources().getStringArray(R.array.qifumingdeng_content_miao_title)[position];
		// With qifuDayIndex 2 this is "49" followed by the day-unit string.
		String qifuDayStr = QIFU_DAYS[qifuDayIndex] + mContext.getString(R.string.qifumingdeng_tian);
		// The prompt is message1, then the title, then message2, then the day text, then ",￥:"
		// with the price and a trailing "?".
		return mContext
				.getString(R.string.qifumingdeng_message1)
				+ qifudengStr
				+ mContext.getString(R.string.qifumingdeng_message2)
				+ qifuDayStr + ",￥:" + PayController.PRICES[qifuDayIndex] + "?";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qifumingdeng_pay_dialog_layout);
		initViews();
		// The order is built from mPerson at creation time, so setPerson must be called before
		// show(); a later call changes neither the order nor the prompt.
		mQifuOrder = new QifuOrder(mPerson);
		// Registering here means the pay callbacks reach this dialog only once it has been
		// created.
		mPayController.setQifuPayChangeListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		TextView txtMessage = (TextView) findViewById(R.id.text_title_pay);
		txtMessage.setText(getZhifuMessage());

		final RadioGroup rg = (RadioGroup) findViewById(R.id.radio_group);
		// The left padding is the selector drawable's intrinsic width plus 5 px, so the label text
		// clears the radio icon.
		int rb_paddleft = mContext.getResources().getDrawable(R.drawable.qifumingdeng_radio_selector).getIntrinsicWidth() + 5;
		RadioButton rbMMPay = (RadioButton) findViewById(R.id.rb1);
		RadioButton rbAlipay = (RadioButton) findViewById(R.id.rb2);
		rbMMPay.setPadding(rb_paddleft, 0, 0, 0);
		rbAlipay.setPadding(rb_paddleft, 0, 0, 0);

		Button btnCancle = (Button) findViewById(R.id.button_cancle);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		Button btnQue = (Button) findViewById(R.id.button_queding);
		btnQue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Resources resources = mContext.getResources();
				// The item key is chosen by clickPosition, while the product name below uses the
				// person's FoxiangPosition.
				String buyItemKey = PayController.PAY_ITEM_KEYS[clickPosition];

				// 获取商品名称
				int position = mPerson.getInt("FoxiangPosition");
				String qifudengStr = mContext.getResources().getStringArray(R.array.qifumingdeng_content_miao_title)[position];
				String qifuDayStr = QIFU_DAYS[qifuDayIndex]
						+ mContext.getString(R.string.qifumingdeng_tian);
				String shopName = mPerson.getName() + "_" + qifudengStr
						+ qifuDayStr;
				shopName = MMCUtil.getAliPayShopName(mContext, null, shopName);
				String shopContent = "Android_"
						+ resources.getString(R.string.qifumingdeng_app_name)
						+ "_" + qifudengStr;
				float price = PayController.PRICES[qifuDayIndex];
				// Only rb1 counts as MM pay; any other checked button, or none at all, gives
				// false.
				boolean isMMPay = (rg.getCheckedRadioButtonId() == R.id.rb1);
				mPayController.buy(mQifuOrder, buyItemKey, shopName,
						shopContent, price, isMMPay, qifuDayIndex);
				// The dialog closes as soon as buy is called; the outcome arrives later through
				// onPaySuccessed or onPayFailture.
				dismiss();
			}
		});
	}

	@Override
	public void onPaySuccessed() {
		Log.i("info", "PayDialog.onPaySuccessed()方法回调 ");
		// Any stored record with the same ID is removed before the person is added, so the store
		// keeps one copy of them.
		cancel();
		PersonMap personMap = UsersProvider
				.getPersonByID(mContext, mPerson.getID());
		if (personMap != null) {
			UsersProvider.removePerson(mContext, personMap);
		}
		UsersProvider.addPerson(mContext, mPerson);
		onUpdateUI();
	}

	@Override
	public void onPayFailture() {
		cancel();

		// On failure the remaining time from QifuUtils overwrites PersonQifuDays, and the person
		// is added again without removing an earlier record first.
		int remainingDay = QifuUtils.getRemainingTime(mPerson);
		mPerson.putInt("PersonQifuDays", remainingDay);
		// 更新人的数据。
		UsersProvider.addPerson(mContext, mPerson);
		onUpdateUI();
	}

	/** 更新UI的回调 */
	public void onUpdateUI() {
		// With no listener set, nothing happens.
		if (mOnUpdateUIListener != null) {
			mOnUpdateUIListener.onUpdateUI();
		}
	}

	/** 更新UI的回调接口 */
	public interface OnUpdateUIListener {
		/** 更新UI的方法回调 */
		public void onUpdateUI();
	}

	/** 设置更新UI的回调接口 */
	public void setOnUpdateUIListener(OnUpdateUIListener listener) {
		mOnUpdateUIListener = listener;
	}
}
