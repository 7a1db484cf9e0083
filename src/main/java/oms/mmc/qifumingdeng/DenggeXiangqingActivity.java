/*
 * Shows one lamp entry for the PersonMap passed in the start Intent and lets the user buy more
 * lamp oil through DengYouDialog. The pay manager comes from the app's version helper. It is
 * created with this activity, receives this activity's result and destroy events, and reports back
 * through the VersionPayListener methods. After a payment or a dialog update, the screen reloads
 * the person by id from UsersProvider. It then redraws every field, including how often each
 * lamp-oil option in QIFU_DAYS was bought.
 */
package oms.mmc.qifumingdeng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.dialog.DengYouDialog;
import oms.mmc.qifumingdeng.dialog.PayDialog;
import oms.mmc.qifumingdeng.pay.Person;
import oms.mmc.qifumingdeng.pay.QfmdBasePayVersionManager;
import oms.mmc.qifumingdeng.util.DianDengUtil;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UsersProvider;
import oms.mmc.versionhelper.VersionPayListener;

/**
 * 灯格详情：显示祈福人的名字、生日、愿望、所供的灯和剩余/总天数，可以添加灯油（续天数）。
 * 由MainActivity带着 "PersonMap" 启动。
 */
public class DenggeXiangqingActivity extends MyBaseActivity implements PayDialog.OnUpdateUIListener,
		VersionPayListener {

	private QfmdBasePayVersionManager payVersionManager;
	private PersonMap mPerson;

	private TextView nameTv, birthdayTv, wishTv, dengTv, daysTv, dengyouTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qifumingdeng_dengge_xiangqing);
		// This extra must be present: showPerson reads its id at the end of onCreate.
		mPerson = (PersonMap) getIntent().getSerializableExtra("PersonMap");

		payVersionManager = (QfmdBasePayVersionManager) getMMCApplication()
				.getMMCVersionHelper().getVersionManager(getActivity(),
						QfmdBasePayVersionManager.QFMD_VERSION_MANAGER);
		payVersionManager.onCreate(savedInstanceState);
		// With the listener set here, a successful payment calls onPaySuccess and redraws this
		// screen.
		payVersionManager.setVersionPayListener(this);

		nameTv = (TextView) findViewById(R.id.xiangqing_name_textView);
		birthdayTv = (TextView) findViewById(R.id.xiangqing_birthday_textView);
		wishTv = (TextView) findViewById(R.id.xiangqing_wish_textView);
		dengTv = (TextView) findViewById(R.id.xiangqing_deng_textView);
		daysTv = (TextView) findViewById(R.id.xiangqing_days_textView);
		dengyouTv = (TextView) findViewById(R.id.xiangqing_dengyou_textView);

		Button addBtn = (Button) findViewById(R.id.xiangqing_add_button);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built from the current mPerson, so the dialog is opened for the lamp this person
				// already has.
				Person person = new Person(mPerson);
				DengYouDialog dialog = new DengYouDialog(DenggeXiangqingActivity.this,
						R.style.qifumingdeng_MyDialog, person.getJossIndex());
				dialog.setPayVersionManager(payVersionManager);
				dialog.setPerson(mPerson);
				// The dialog calls back onUpdateUI, which reloads and redraws this screen.
				dialog.setOnUpdateUIListener(DenggeXiangqingActivity.this);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
		Button backBtn = (Button) findViewById(R.id.xiangqing_back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showPerson();
	}

	/**
	 * 重新读取保存的数据并显示
	 */
	private void showPerson() {
		// Reloaded by id so that changes saved by a payment appear. If no saved record is found,
		// the in-memory copy is kept.
		PersonMap saved = UsersProvider.getPersonByID(this, mPerson.getID());
		if (saved != null) {
			mPerson = saved;
		}
		Person person = new Person(mPerson);
		nameTv.setText(person.getPersonName());
		birthdayTv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
				.format(mPerson.getCalendar().getTime()));
		wishTv.setText(person.getWish());
		String[] titles = getResources().getStringArray(R.array.qifumingdeng_content_miao_title);
		int joss = person.getJossIndex();
		// An index outside the title array shows an empty lamp name instead of throwing.
		dengTv.setText(joss >= 0 && joss < titles.length ? titles[joss] : "");
		daysTv.setText(getString(R.string.qifumingdeng_xiangqing_days,
				person.getRemainingTime(), person.getQiFuDays()));

		// 每种灯油（支付项）买过的次数
		StringBuilder sb = new StringBuilder();
		String fp = person.getFingerPrint();
		// One line per lamp-oil option, in QIFU_DAYS order, counted by the person's fingerprint.
		// For example, two options give two lines separated by a newline.
		for (int i = 0; i < QfmdBasePayVersionManager.QIFU_DAYS.length; i++) {
			int count = DianDengUtil.getDengYouConts(this, fp, i);
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(getString(R.string.qifumingdeng_xiangqing_dengyou,
					QfmdBasePayVersionManager.QIFU_DAYS[i], count));
		}
		dengyouTv.setText(sb.toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so that the pay manager sees results from the payment screens it started.
		payVersionManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Forwarded so that the manager ends together with this activity.
		payVersionManager.onDestroy();
	}

	@Override
	public void onUpdateUI() {
		showPerson();
	}

	@Override
	public void onPaySuccess(String itemKey) {
		// A successful payment redraws the whole screen from reloaded data.
		showPerson();
	}

	@Override
	public void onPayFailture() {
	}

	@Override
	public void onPayCancel() {
	}
}
