/*
 * Shows one person's offering progress and five price buttons, and passes the chosen price index
 * to the pay manager. Callers must call setPerson before the dialog is shown and
 * setPayVersionManager before a button is pressed, because onCreate and the click handler read
 * those fields without null checks. Both onCreate and each click reload the person by ID through
 * UsersProvider and wrap the result in Person. They therefore work on stored data rather than on
 * the object passed in.
 */
package oms.mmc.qifumingdeng.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;


import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.pay.Person;
import oms.mmc.qifumingdeng.pay.QfmdBasePayVersionManager;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UsersProvider;

public class DengYouDialog extends Dialog{

	private Context mContext;
	private int currentPosition;
	private ProgressBar qifuDaysProgressBar;
	private TextView qifuTishiTv;
	private PersonMap mPerson;
	private int clickPosition;
	private int remainingDay;//所剩的祈福天数
	private QfmdBasePayVersionManager payVersionManager;
	private PayDialog.OnUpdateUIListener mOnUpdateUIListener;
	
	public DengYouDialog(Context context) {
		super(context);
		this.mContext = context;
	}
	
	public void setPayVersionManager(QfmdBasePayVersionManager payVersionManage){
		payVersionManager = payVersionManage;
	}

	public DengYouDialog(Context context, int theme,int clickPosition) {
		super(context, theme);
		this.mContext = context;
		this.clickPosition = clickPosition;
	}
	
	public void setPerson(PersonMap person){
		mPerson = person;
	}

	public void setOnUpdateUIListener(PayDialog.OnUpdateUIListener listener){
		mOnUpdateUIListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qifumingdeng_dengyou_dialog_layout);
		Person person =new Person(UsersProvider.getPersonByID(getContext(), mPerson.getID()));
		this.remainingDay = person.getRemainingTime();
		initViews();
		// A positive remaining count picks the active text; zero or a negative count picks the
		// other one.
		if(this.remainingDay>0){
			qifuTishiTv.setText(mContext.getResources().getString(R.string.qifumingdeng_text_gongfeng4));
		}else{
			qifuTishiTv.setText(mContext.getResources().getString(R.string.qifumingdeng_weigongfeng));
		}
		int allDays = person.getQiFuDays();
		int remainingDay = person.getRemainingTime();
		// Past days are total minus remaining: 30 total days with 12 remaining gives a bar with
		// max 30 at progress 18.
		int pastDays = allDays - remainingDay;
		qifuDaysProgressBar.setMax(allDays);
		qifuDaysProgressBar.setProgress(pastDays);
	}

	private void initViews() {
		
		Button btnGong1 = (Button) findViewById(R.id.button_price_one);
		btnGong1.setOnClickListener(new ButtonClick());
		Button btnGong2 = (Button) findViewById(R.id.button_price_two);
		btnGong2.setOnClickListener(new ButtonClick());
		Button btnGong3 = (Button) findViewById(R.id.button_price_three);
		btnGong3.setOnClickListener(new ButtonClick());
		Button btnGong4 = (Button) findViewById(R.id.button_price_four);
		btnGong4.setOnClickListener(new ButtonClick());
		Button btnGong5 = (Button) findViewById(R.id.button_price_five);
		btnGong5.setOnClickListener(new ButtonClick());
		
		qifuDaysProgressBar = (ProgressBar) findViewById(R.id.qifu_day_progressBar_dengyou_dialog);
		qifuTishiTv = (TextView) findViewById(R.id.qifu_tishi_textView_dengyou_dialog);
	}
	
	public void setCurrentPosition(int position){
		this.currentPosition = position;
	}
	private final class ButtonClick implements android.view.View.OnClickListener {
		public void onClick(View v) {
			int payitem=0;
			// Maps the five buttons to pay item indexes 0 to 4; the starting value of 0 would
			// apply only to a view not listed here.
			if (v.getId() == R.id.button_price_one) {
				payitem = 0;
			} else if (v.getId() == R.id.button_price_two) {
				payitem = 1;
			} else if (v.getId() == R.id.button_price_three) {
				payitem = 2;
			} else if (v.getId() == R.id.button_price_four) {
				payitem = 3;
			} else if (v.getId() == R.id.button_price_five) {
				payitem = 4;
			}
			Person person =new Person(UsersProvider.getPersonByID(mContext, mPerson.getID()));//获取最新的数据
			// The update time is left as saved, so the remaining days sent with the order are
			// counted from the last payment.
			// The cast requires an Activity context.
			payVersionManager.showPayDialog((Activity)mContext,person,payitem);
			dismiss();
		}
	}

}
