/*
 * Collects name, gender, birthday and wish for one person and saves them through UsersProvider.
 * Confirm takes one of two paths. If an old person is set, it builds a new record that keeps the
 * old PersonQifuDays, replaces the old record, stores an order marking the deity's item key as
 * bought, and closes. If not, it stores a new person and opens a DengYouDialog for payment with
 * the same position, pay version manager and update listener. Cancel only closes the dialog. Both
 * outcomes are reported to OnUserDialogListener, and callers set the position, old person and
 * listeners before showing the dialog.
 */
package oms.mmc.qifumingdeng.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.Calendar;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.order.OrderMap;
import oms.mmc.order.OrderProvider;
import oms.mmc.qifumingdeng.pay.PayController;
import oms.mmc.qifumingdeng.pay.QfmdBasePayVersionManager;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UsersProvider;
import oms.mmc.widget.LunarDataTimePopupWindow;
import oms.mmc.widget.LunarDateTimeView;
import oms.mmc.widget.MMCAlertDialog;

/**
 * 个人信息dialog
 *
 */
public class UserDialog extends MMCAlertDialog {
	private Context mContext;
	/**
	 * Deity index, written to FoxiangPosition and used to pick the item key from
	 * PayController.PAY_ITEM_KEYS and the DengYouDialog position.
	 */
	private int currentPosition;
	/**
	 * When non-null, confirm replaces this record instead of creating a new person and going to
	 * payment.
	 */
	private PersonMap mOldPerson;
	private LunarDataTimePopupWindow lunarDataTimePopupWindow; // 日期弹窗

	// around UI
	private EditText personNameEt;
	private RadioGroup personGenderRadioGroup;
	private Button personBirthdayBtn;
	private EditText personWishEt;
	private Button confirmBtn;
	private Button cancelBtn;

	/**
	 * Set only in onDateSet, together with the birthday button text; both confirm paths read it
	 * only after checking that the button text is non-empty.
	 */
	private Calendar mCalendar;
	private PayDialog.OnUpdateUIListener mOnUpdateUIListener;
	private OnUserDialogListener mOnUserDialogListener;
	private DengYouDialog mDengYouDialog;
	private QfmdBasePayVersionManager payVersionManager;
	private MyListener listener;

	/**
	 * This constructor leaves payVersionManager null, so the new-person path hands null to
	 * DengYouDialog.
	 */
	public UserDialog(Context context) {
		super(context);
		mContext = context;
	}

	public UserDialog(Context context, int theme,
			QfmdBasePayVersionManager payVersionManager) {
		super(context, theme);
		this.payVersionManager = payVersionManager;
		mContext = context;
	}

	public void setOnUpdateUIListener(
			PayDialog.OnUpdateUIListener mOnUpdateUIListener) {
		this.mOnUpdateUIListener = mOnUpdateUIListener;
	}

	/** 设置大功德的人信息 */
	public void setOldPerson(PersonMap person) {
		mOldPerson = person;
	}

	/**------------------------------------onCreate()--------------------------------------**/	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qifumingdeng_userinfo_dialog_layout);
		initViews();

		Window dialogWindow = this.getWindow();
		DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = dm.heightPixels;
		p.width = dm.widthPixels;
		// Pan mode moves the window so the focused field stays visible when the keyboard opens.
		dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
		
	/**------------------------------------saveOldPersonInfo--------------------------------------**/	
	private void saveOldPersonInfo() {
		// All three of name, birthday and wish must be non-empty; gender needs no check, because
		// anything other than the male button gives 0.
		if(!personNameEt.getText().toString().equals("") 
				&& !personBirthdayBtn.getText().toString().equals("") 
				&& !personWishEt.getText().toString().equals("") ){
			
			String personName = personNameEt.getText().toString();	
			int checkedRadioButtonId = personGenderRadioGroup.getCheckedRadioButtonId();
			int gender = checkedRadioButtonId == R.id.male_radioButton_userDialog ? 1:0;
			String personWish = personWishEt.getText().toString();
			long personDate = mCalendar.getTimeInMillis();
			// 代表新的数据
			PersonMap person = PersonMap.newInstance(personName, gender,personDate, 0, "QiFuMingDeng");
			person.putString("PersonWish", personWish);
			person.putLong("PersonQifuBeginTime", Calendar.getInstance().getTimeInMillis());
			person.putInt("FoxiangPosition", currentPosition);
			
			// Carries the old record's remaining blessing days over to the new one.
			person.putInt("PersonQifuDays",mOldPerson.getInt("PersonQifuDays"));
			person.putBoolean("PersonOldData", false);
			
			// 如果原来有，则删除原来的数据。
			PersonMap personMap = UsersProvider.getPersonByID(mContext,mOldPerson.getID());
			if (personMap != null) {
				UsersProvider.removePerson(mContext, personMap);
			}
			
			// 添加新的用户
			UsersProvider.addPerson(mContext, person);
			
			// 用来更新Order
			OrderMap map = OrderMap.newInstance(person.getFingerPrint(),"QiFuMingDeng");
			String buyItemKey = PayController.PAY_ITEM_KEYS[currentPosition];
			map.putBoolean(buyItemKey, true);
			OrderProvider.addOrder(mContext, map);

			// The dialog is dismissed first; the confirm listener is told afterwards.
			dismiss();
			onClickConfirm();
		} else {
			//提示输入提示信息
			Toast.makeText(mContext,mContext.getResources().getString(R.string.tishi_input_message_qifumingdeng), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * 点击确定后，跳转到PayDialog
	 */
	private void switchToPayDialog(PersonMap person,QfmdBasePayVersionManager payVersionManager) {
		// This dialog closes before the DengYouDialog is created and shown, so the two dialogs are
		// never on screen together.
		dismiss();
		mDengYouDialog = new DengYouDialog(mContext, R.style.qifumingdeng_MyDialog,currentPosition);
		mDengYouDialog.setPayVersionManager(payVersionManager);
		mDengYouDialog.setPerson(person); // 设置person 数据。
		mDengYouDialog.setOnUpdateUIListener(mOnUpdateUIListener);

		mDengYouDialog.setCanceledOnTouchOutside(true);
		
		mDengYouDialog.show();
	}

	/** 获取每个人的个人信息*/
	private PersonMap getPersonInfo() {
		// No input check happens here; the caller checks the three fields first. The method also
		// saves the person and dismisses the dialog, so it is more than a read, and it sets no
		// PersonQifuDays.
		String personName = personNameEt.getText().toString();	
		int checkedRadioButtonId = personGenderRadioGroup.getCheckedRadioButtonId();
		int gender = checkedRadioButtonId == R.id.male_radioButton_userDialog ? 1:0;
		String personWish = personWishEt.getText().toString();
		long personDate = mCalendar.getTimeInMillis();
		// 代表新的数据
		PersonMap person = PersonMap.newInstance(personName, gender,personDate, 0, "QiFuMingDeng"); 
		person.putString("PersonWish", personWish); 
		person.putLong("PersonQifuBeginTime", Calendar.getInstance().getTimeInMillis());
		person.putInt("FoxiangPosition", currentPosition);
		
		// 添加新的用户
		UsersProvider.addPerson(mContext, person);
		dismiss();
		return person;
	}

	
	private void initViews() {
		listener = new MyListener();
		personNameEt = (EditText) findViewById(R.id.personName_editText_userDialog);
		personGenderRadioGroup = (RadioGroup) findViewById(R.id.personGender_radioGroup_userDialog);
		personBirthdayBtn = (Button) findViewById(R.id.personBirthday_button_userDialog);
		personBirthdayBtn.setOnClickListener(listener);
		personWishEt = (EditText) findViewById(R.id.personWish_editText_userDialog);
		confirmBtn = (Button) findViewById(R.id.confirm_button_userDialog);
		confirmBtn.setOnClickListener(listener);
		cancelBtn = (Button) findViewById(R.id.cancel_button_userDialog);
		cancelBtn.setOnClickListener(listener);

		lunarDataTimePopupWindow = new LunarDataTimePopupWindow(mContext,
				new LunarDateTimeView.OnDateSetListener() {
					@Override
					public void onDateSet(LunarDateTimeView picker, int type,
							int year, int monthOfYear, int dayOfMonth,
							int hour, String date) {
						Calendar birthday_gregorian = Calendar.getInstance();
						// The picker's month is one-based while Calendar's is zero-based, so March
						// comes in as 3 and is stored as 2. Minutes and seconds are zeroed, but
						// milliseconds keep the current time's value.
						birthday_gregorian.set(year, monthOfYear - 1,
								dayOfMonth, hour, 0, 0);
						mCalendar = birthday_gregorian;
						personBirthdayBtn.setText(date);
					}
				});

	}
	
	private class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.personBirthday_button_userDialog) { // 用户生日
				//隐藏软键盘
				InputMethodManager inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
				// The keyboard is hidden before the date popup opens at the bottom of the window.
				inputMethodManager.hideSoftInputFromWindow(personBirthdayBtn.getWindowToken(), 0);
				
				//弹出时间对话框
				lunarDataTimePopupWindow.showAtLocation(UserDialog.this.getWindow().getDecorView(),
			            Gravity.BOTTOM, 0, 0);
			} else if (v.getId() == R.id.confirm_button_userDialog) { // 确定按钮
				//大功德来到该方法
				if (mOldPerson != null) {//当前人不为空，保存，把大功德变为每个人
					
					saveOldPersonInfo();
				}else{//新增加一个人
					
					if(!personNameEt.getText().toString().equals("") 
							&& !personBirthdayBtn.getText().toString().equals("") 
							&& !personWishEt.getText().toString().equals("") ){
						//获取个人信息
						PersonMap person = getPersonInfo();
						
						// getPersonInfo has already saved the person and dismissed this dialog, so
						// the listener is told about confirm before the payment dialog opens.
						onClickConfirm();
						switchToPayDialog(person, payVersionManager);
							
					} else {
						Toast.makeText(mContext,mContext.getResources().getString(R.string.tishi_input_message_qifumingdeng), Toast.LENGTH_SHORT).show();
					}	
					
				}
				
			} else if (v.getId() == R.id.cancel_button_userDialog) { // 点击取消
				dismiss();
				onClickCancel();
			}
		}
	}
	
	public void setCurrentPosition(int position){
		currentPosition = position;
	}

	/**
	 * 点击确定的方法
	 */
	public void onClickConfirm() {
		// Logs the listener reference, which shows "null" when none has been set.
		Log.i("info", "mOnUserDialogListener="+mOnUserDialogListener);
		if (mOnUserDialogListener != null) {
			mOnUserDialogListener.onClickConfirm();
		}
	}

	/**
	 * 点击取消的方法
	 */
	public void onClickCancel() {
		Log.i("info", "mOnUserDialogListener="+mOnUserDialogListener);
		if (mOnUserDialogListener != null) {
			mOnUserDialogListener.onClickCancel();
		}
	}

	/*** 用户Dialog选择点击监听 */
	public interface OnUserDialogListener {
		/**
		 * 点击确定的回调方法
		 */
		void onClickConfirm();

		/**
		 * 点击取消的回调方法
		 */
		void onClickCancel();
	}

	/** 设置点击事件监听的回调接口 */
	public void setOnUserDialogListener(OnUserDialogListener listener) {
		mOnUserDialogListener = listener;
	}
}
