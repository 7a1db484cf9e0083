/*
 * Drives the app's main screen: it reads the selected position from the launching intent or from
 * the "qifumingdeng" preferences, shows the matching image from DengFoActivity.minagesids, and
 * fills a horizontal strip with one clickable view per person stored for that position. initView
 * does the first setup, and onNewIntentData repeats the same selection rules for a new intent;
 * both read and write the shared fields clickPosition, overdue and showSetBack. Payment,
 * user-dialog, restore and restart callbacks refresh the screen by posting runnableUI to mHandler,
 * which rebuilds the strip. A rating prompt runs alongside: onCreate schedules it by time or by a
 * stored count, and onResume shows a deferred prompt and judges a rating attempt timed by
 * haopinStart.
 */
package oms.mmc.qifumingdeng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.order.OrderMap;
import oms.mmc.order.OrderProvider;
import oms.mmc.push.RemindReceiver;
import oms.mmc.qifumingdeng.receiver.NotifyReceiver;
import oms.mmc.qifumingdeng.Order.QiFuMingDengOrderAsync;
import oms.mmc.qifumingdeng.adapter.ViewFlowAdapter;
import oms.mmc.qifumingdeng.application.MyApplication;
import oms.mmc.qifumingdeng.constant.Constants;
import oms.mmc.qifumingdeng.dialog.BaiBaoXiangDialog;
import oms.mmc.qifumingdeng.dialog.BookDialog;
import oms.mmc.qifumingdeng.dialog.HaoPingDialog;
import oms.mmc.qifumingdeng.dialog.HaoPingSucDialog;
import oms.mmc.qifumingdeng.dialog.PayDialog;
import oms.mmc.qifumingdeng.dialog.ShowDialog;
import oms.mmc.qifumingdeng.dialog.UserDialog;
import oms.mmc.qifumingdeng.pay.PayController;
import oms.mmc.qifumingdeng.pay.Person;
import oms.mmc.qifumingdeng.pay.QfmdBasePayVersionManager;
import oms.mmc.qifumingdeng.util.DianDengUtil;
import oms.mmc.qifumingdeng.util.QifuUtils;
import oms.mmc.qifumingdeng.util.SharedPreferencesUtils;
import oms.mmc.qifumingdeng.util.ShowRedDotsUtil;
import oms.mmc.qifumingdeng.util.TimeUtil;
import oms.mmc.qifumingdeng.view.PopupMenu;
import oms.mmc.tools.BaseLingJiReturn;
import oms.mmc.tools.OnPayBackListener;
import oms.mmc.umeng.feedback.UMFeedbackController;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UsersProvider;
import oms.mmc.util.L;
import oms.mmc.util.MMCUtil;
import oms.mmc.versionhelper.BaseMainUIVersionManager;
import oms.mmc.versionhelper.VersionPayListener;
import oms.mmc.viewpaper.model.GuideConfig;
import oms.mmc.viewpaper.viewpager.ViewPagerActivity;

public class MainActivity extends MyBaseActivity implements PayDialog.OnUpdateUIListener,
		UserDialog.OnUserDialogListener, VersionPayListener {

	/**
	 * Obtained from the version helper in onCreate, before initView. It receives every
	 * onActivityResult and the onDestroy call here, and it is handed to each UserDialog, so it
	 * must exist before any button can open one.
	 */
	private QfmdBasePayVersionManager payVersionManager;

	private LinearLayout qifuInfoLayout, bottomBarLayout;
	private Button btnGong, btnLing;
	private ImageButton mZaixianimgbtn;
	private ImageView imgFoxiang, imgGuangQuan, imgGuangQuan2, imgBiaoShi,
			mAddQifuInfoIv;
	private FrameLayout frambar;
	private Animation amtionRotate, amtionRotate2;
	/**
	 * Selected position, or -1 when none is stored. It indexes DengFoActivity.minagesids and is
	 * appended to preference keys such as "deng_name", "pay_dengposition" and "overdue", so
	 * position 3 reads "overdue3".
	 */
	private int clickPosition;
	private String dengName;
	/**
	 * Read per position. A false value, together with a stored "pay_dengposition" other than -1,
	 * lets the halo animations and the set-background button show.
	 */
	private boolean overdue;
	private Handler mHandler;
	private HorizontalScrollView mQifuInfoSv;
	private ViewFlowAdapter viewFlowAdapter;
	private List<Person> mPersons;
	private ImageButton btnSetBack;
	/**
	 * Directory under external storage that the set-background click creates when it is absent.
	 */
	private String PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/qifumingdeng";
	private PopupMenu popupMenu;
	private ArrayList<PopupMenu.PopupMenuDomain> popupMenuList;
	private SharedPreferences shar;
	/**
	 * Copy of the "showback" preference. It turns true once the hint image is tapped, and from
	 * then on the hint stays hidden.
	 */
	private boolean showSetBack;
	private UserDialog mUserDialog;
	/**
	 * Set in onStart. The set-background click reads the window and the display through it.
	 */
	public static Activity activity;
	private BookDialog bookDialog;
	private BaseLingJiReturn mLingJiReturn;
	private Handler mTimeHandler;// 用来处理软件使用多久弹出评论的Handler

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UMFeedbackController.feedbackSyns(getActivity());
		RemindReceiver.remind(this, new Intent());
		NotifyReceiver.remind(this);
		// When GuideConfig.isFirstAction returns false, the flag is set and ViewPagerActivity is
		// launched on top. This activity still finishes its own setup below.
		if (!GuideConfig.isFirstAction(this)) {
			GuideConfig.setNotFirst(this);
			Intent intent = new Intent(this, ViewPagerActivity.class);
			startActivity(intent);
		}

		setContentView(R.layout.qifumingdeng_main_activity_layout);
		mLingJiReturn = getMMCApplication()
				.getMMCVersionHelper().getMainUIVersionManager(this)
				.getLingJiReturn();
		BaseMainUIVersionManager ui = getVersionHelper()
				.getMainUIVersionManager(getActivity());
		ui.onCreate(savedInstanceState);

		// Registering this activity as VersionPayListener routes payment results to onPaySuccess,
		// onPayFailture and onPayCancel.
		payVersionManager = (QfmdBasePayVersionManager) getMMCApplication()
				.getMMCVersionHelper().getVersionManager(getActivity(),
				QfmdBasePayVersionManager.QFMD_VERSION_MANAGER);
		payVersionManager.onCreate(savedInstanceState);
		payVersionManager.setVersionPayListener(this);

		// Must be assigned before initView, which reads all selection state from these
		// preferences.
		shar = getSharedPreferences("qifumingdeng", MODE_PRIVATE);

		if (!L.Debug) {
			((MyApplication) getApplicationContext()).registerUninstall();
		}
		// Both handlers are created on the main thread, so runnables posted to them run there.
		// onDestroy clears both.
		mHandler = new Handler();
		mTimeHandler = new Handler();
		// initView depends on the layout, shar and mHandler being set above.
		initView();
		// 宝库的在线开关
		if (getOnlineDataBaoku(getActivity())) {
			MyApplication.getApplication(getActivity()).goDeskBaoku();
		}
		// 判断评论是否开启
		boolean enablePinLun = getOnlineDataComment(getActivity());
		// The online answer is stored so isEnablePinlun, which onResume also calls, reads this
		// saved value.
		SharedPreferencesUtils.setIsEnablePinLun(getActivity(), enablePinLun);
		if (isEnablePinlun()) {
			initToastDialog();
		}
	}

	@Override
	public void onBackPressed() {
		// When the version string resource equals "gm", the default back handling runs. Any other
		// value hands the back press to mLingJiReturn with the app icon.
		String version = getResources().getString(R.string.version);
		if ("gm".equals(version)) {
			super.onBackPressed();
		} else {
			mLingJiReturn.onBackWork(R.drawable.qifumingdeng_icon);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The dot state can change while other screens are open, so it is re-evaluated on every
		// resume.
		showDot(mZaixianimgbtn);
		L.d("[MainActivity] onResume");
		if (isEnablePinlun()) {
			// shouldShowDialog first shows a prompt that TimeTongji deferred while another
			// activity was in front. judgePinlun then checks a rating attempt started from the
			// prompt.
			shouldShowDialog();
			judgePinlun();
		}
	}

	@Override
	protected void onStart() {
		// Must be set before the set-background button is used, since that click reads the window
		// through this field.
		activity = this;
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the strip after returning from another activity, so it reflects any person or
		// payment data stored in the meantime.
		onUpdateUI();
	}
	
	/**
	 * 评论相关的友盟统计
	 * 
	 * @param sec 统计的具体事件
	 */
	private void umengTongji(String sec) {
		MobclickAgent.onEvent(this, "评论", sec);
	}

	public static boolean getOnlineDataBaoku(Context context) { 
		String temp = MobclickAgent.getConfigParams(context, "baoku");
		L.i("baoku", "temp online data:" + temp); 
		// Returns false only for the exact value "false". Null, empty, "true" or any other text
		// such as "1" gives true, because the last operand alone already covers every value other
		// than "false".
		return (TextUtils.isEmpty(temp)
				|| "true".equals(temp) || (!"false".equals(temp)));
	}
	
	/**
	 * 获取在线配置参数是否可以显示评论
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getOnlineDataComment(Context context) {
		// Same rule as getOnlineDataBaoku: only the exact text "false" disables the prompt, and a
		// missing parameter enables it.
		String temp = MobclickAgent.getConfigParams(context, "comment");
		L.i("pingjia", "temp online data:" + temp);
		if (TextUtils.isEmpty(temp) || "true".equals(temp)) {
			return true;
		} else if (!"false".equals(temp)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 判断用户是否可以执行评论
	 * 
	 * @return
	 */
	private boolean isEnablePinlun() {
		return SharedPreferencesUtils.getIsEnablePinLun(getActivity());
	}

	/**
	 * 调用给予好评出来的Activity返回数据时，在UI线程 处理显示的dialog以及存储一些有关
	 */
	private void judgePinlun() {
		// judgeIsPinLun receives haopinStart, which is null unless the rate button was tapped.
		// Results 1 and 2 are handled below; any other result changes nothing.
		int haopinRes = SharedPreferencesUtils.judgeIsPinLun(getActivity(), // 判断是否短时间进行评论
				haopinStart);
		if (haopinRes == 1) { // 给予好评成功,之后不再弹出 给予好评dialog
			// The "gm" version uses HaoPingSucDialog instead of HaoPingDialog. Both branches store
			// the same state.
			String version = getString(R.string.version);
			if ("gm".equals(version)) {
				HaoPingSucDialog dialogGm = new HaoPingSucDialog(getActivity(),
						haopinRes);
				// setIsPinLun true makes initToastDialog and shouldShowDialog skip every later
				// prompt.
				SharedPreferencesUtils.setIsPinLun(getActivity(), true);
				SharedPreferencesUtils.setIsUsePinLun(getActivity(), false);
				// Cleared so the next resume passes null rather than this attempt's start time.
				haopinStart = null;
				dialogGm.setHaoPinDiaClickListener(new HaoPingSucDialog.OnHaoPinDiaClick() {

					@Override
					public void onHaopinClick(View v) {
						// 不做任何处理
					}

					@Override
					public void onCancelClick(View v) {
						umengTongji("提示评论成功框的关闭按钮");
					}

					@Override
					public void onBackClick() {
						umengTongji("提示评论成功框的关闭按钮");
					}
				});
				dialogGm.show();
			} else {
				HaoPingDialog dialog = new HaoPingDialog(getActivity(),
						haopinRes);
				SharedPreferencesUtils.setIsPinLun(getActivity(), true);
				SharedPreferencesUtils.setIsUsePinLun(getActivity(), false);
				haopinStart = null;
				dialog.setHaoPinDiaClickListener(new HaoPingDialog.OnHaoPinDiaClick() {

					@Override
					public void onHaopinClick(View v) {
						// 不做任何处理
					}

					@Override
					public void onCancelClick(View v) {
						umengTongji("提示评论成功框的关闭按钮");
					}

					@Override
					public void onBackClick() {
						umengTongji("提示评论成功框的关闭按钮");
					}
				});
				dialog.show();
			}
		} else if (haopinRes == 2) {
			HaoPingDialog dialog = new HaoPingDialog(getActivity(), haopinRes);
			// Result 2 switches back to minute mode and zeroes the count. initToastDialog then
			// posts TimeTongji again if no rating is recorded, so the prompt returns after
			// Constants.DIALOG_TOAST_TIME.
			SharedPreferencesUtils.setUseMinute(getActivity(), true);
			SharedPreferencesUtils.clearUseSoftTimes(getActivity());
			initToastDialog();
			haopinStart = null;
			dialog.setHaoPinDiaClickListener(new HaoPingDialog.OnHaoPinDiaClick() {
				@Override
				public void onHaopinClick(View v) {
					// 不做任何处理
				}

				@Override
				public void onCancelClick(View v) {
					umengTongji("提示评论失败框的关闭按钮");
				}

				@Override
				public void onBackClick() {
					umengTongji("提示评论失败框的关闭按钮");
				}
			});
			dialog.show();
		}
	}

	/**
	 * 按使用时间（1分钟后）或使用次数判断是否弹出提示评论的dialog
	 */
	private void initToastDialog() {
		// Does nothing once a rating is recorded. In minute mode TimeTongji is posted to
		// mTimeHandler after Constants.DIALOG_TOAST_TIME; otherwise the stored count is compared
		// with Constants.USE_SOFT_TIME.
		boolean isPinlun = SharedPreferencesUtils.getIsPinlun(getActivity());
		if (!isPinlun) {
			boolean useMinute = SharedPreferencesUtils
					.getUseMinute(getActivity());
			if (useMinute) {
				mTimeHandler.postDelayed(new TimeTongji(), Constants.DIALOG_TOAST_TIME);
			} else {
				int softTimes = SharedPreferencesUtils
						.getUseSoftTimes(getActivity());
				// Reaching the threshold resets the count before the dialog appears, so the next
				// prompt needs a full new count.
				if (softTimes >= Constants.USE_SOFT_TIME) {
					SharedPreferencesUtils.clearUseSoftTimes(getActivity()); // 清除使用软件次数的判断
					showHaoPinDialog();
				}
			}
		}
	}

	/**
	 * Only minute mode has a deferred prompt. The flag that TimeTongji set while MainActivity was
	 * not in front causes the prompt on this resume.
	 */
	private void shouldShowDialog() {
		boolean isPinlun = SharedPreferencesUtils.getIsPinlun(getActivity());
		if (!isPinlun) {
			boolean useMinute = SharedPreferencesUtils
					.getUseMinute(getActivity());
			if (useMinute) {
				boolean should = SharedPreferencesUtils
						.getIsLongToPinlun(getActivity());
				if (should) {
					showHaoPinDialog();
				}
			}
		}
	}

	private void showHaoPinDialog() {
		// Clearing the deferred flag first keeps shouldShowDialog from showing the same prompt
		// again on a later resume.
		SharedPreferencesUtils.setIsLongToPinlun(getActivity(), false);
		HaoPingDialog haoPingDialog = new HaoPingDialog(getActivity(),
				new HaoPingDialog.OnHaoPinDiaClick() {

					@Override
					public void onHaopinClick(View v) {
						umengTongji("给个好评");
						// This start time is what judgePinlun passes to judgeIsPinLun when the
						// user comes back from the page opened by MMCUtil.goMark.
						haopinStart = new Date(); // 记录开始时间
						MMCUtil.goMark(getActivity());
					}

					@Override
					public void onCancelClick(View v) {
						umengTongji("引导好评框的关闭按钮");
						handleCancel();
					}

					@Override
					public void onBackClick() {
						umengTongji("引导好评框的关闭按钮");
						handleCancel();
					}
				});
		haoPingDialog.show();
	}

	/**
	 * 点击取消按钮或返回时，重置使用时间和使用次数的判断
	 */
	private void handleCancel() {
		// 清除使用时间和使用软件次数的判断
		SharedPreferencesUtils.setUseMinute(getActivity(), false);
		SharedPreferencesUtils.clearUseSoftTimes(getActivity());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		onNewIntentData(intent);
	}

	/**
	 * Repeats initView's selection rules for a new intent without rebuilding listeners or
	 * animations. Extras mean a newly chosen position, which is saved below; without extras the
	 * saved position is reused.
	 */
	public void onNewIntentData(Intent intent) {
		Bundle bund = intent.getExtras();
		if (bund != null) {
			// getInt yields 0 when extras exist but lack "click_deng".
			clickPosition = bund.getInt("click_deng");
		} else {
			clickPosition = shar.getInt("dengposition", -1);
		}
		dengName = shar.getString("deng_name" + clickPosition, "");	// 新选灯的名字，下面按新灯的key写回
		int payDengPosition = shar.getInt("pay_dengposition" + clickPosition, -1);
		overdue = shar.getBoolean("overdue" + clickPosition, false);
		// HorizontalScrollView accepts only one direct child, so the old strip must be removed
		// before the new one is added.
		mQifuInfoSv.removeAllViews();
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mQifuInfoSv.addView(getPersonsView(),lp);

		// The button and hint follow DianDengUtil first. The branches below can show them again
		// for a paid position that is not overdue.
		boolean isShowSetBackground = DianDengUtil.isShowSetBackgroundByFoxiang(this,
				clickPosition);
		if(isShowSetBackground){
			if (showSetBack == false) {
				imgBiaoShi.setVisibility(View.VISIBLE);
			} else {
				imgBiaoShi.setVisibility(View.GONE);
			}
			btnSetBack.setVisibility(View.VISIBLE);
		}else{
			btnSetBack.setVisibility(View.GONE);
		}
		
		if (bund != null) {
			SharedPreferences.Editor edit = shar.edit();
			edit.putInt("dengposition", clickPosition);
			edit.putString("deng_name" + clickPosition, dengName);
			edit.commit();
			// clickPosition must be a valid index into minagesids here. A fresh selection starts
			// the halo whether or not it is paid.
			imgFoxiang.setBackgroundResource(DengFoActivity.minagesids[clickPosition]);
			imgGuangQuan.setVisibility(View.VISIBLE);
			imgGuangQuan.startAnimation(amtionRotate);
			imgGuangQuan2.setVisibility(View.VISIBLE);
			imgGuangQuan2.startAnimation(amtionRotate2);
			// For a paid position that is not overdue, the button is shown even when DianDengUtil
			// hid it above.
			if (!overdue  && payDengPosition !=-1) {
				btnSetBack.setVisibility(View.VISIBLE);
				if (showSetBack == false) {
					imgBiaoShi.setVisibility(View.VISIBLE);			
				}
			}
		} else if (clickPosition != -1) {
			imgFoxiang.setBackgroundResource(DengFoActivity.minagesids[clickPosition]);
			if (!overdue  && payDengPosition !=-1) {
				imgGuangQuan.setVisibility(View.VISIBLE);
				imgGuangQuan.startAnimation(amtionRotate);
				imgGuangQuan2.setVisibility(View.VISIBLE);
				imgGuangQuan2.startAnimation(amtionRotate2);
				btnSetBack.setVisibility(View.VISIBLE);
				if (showSetBack == false) {
					imgBiaoShi.setVisibility(View.VISIBLE);			
				}
			}
		}
		
		showDot(mZaixianimgbtn); // 判断是否显示红点
	}
	
	private void initView() {
		Bundle bund = getIntent().getExtras();

		// The flag is written only when QifuUtils.isPay is true, so this migration check runs on
		// every start until old payment data is found and converted.
		boolean isInitialization = shar.getBoolean("isInitialization", false);
		if(!isInitialization){
			if(QifuUtils.isPay(this)){
				L.v("dingzhi", "clean____________________");
				QifuUtils.initOldPayRecords(this);
				new AlertDialog.Builder(this)
				.setTitle(R.string.qifumingdeng_wenxin_tishi)
				.setMessage(R.string.qifumingdeng_tishi_of_old_data)
				.setPositiveButton(R.string.qifumingdeng_queding, null)
				.show();
				
				SharedPreferences.Editor edit = shar.edit();
				edit.putBoolean("isInitialization", true);
				edit.commit();
			}
		}
		
		TimeUtil utile = new TimeUtil(this);

		if (bund != null) {
			clickPosition = bund.getInt("click_deng");
		} else {
			clickPosition = shar.getInt("dengposition", -1);
		}

		dengName = shar.getString("deng_name" + clickPosition, "");
		int payDengPosition = shar.getInt("pay_dengposition" + clickPosition, -1);
		overdue = shar.getBoolean("overdue" + clickPosition, false);
		showSetBack = shar.getBoolean("showback", false);

		FrameLayout framFO = (FrameLayout) findViewById(R.id.frame_foxiang);
		android.view.ViewGroup.MarginLayoutParams mlp = (android.view.ViewGroup.MarginLayoutParams) framFO
				.getLayoutParams();
		
		// Scales the layout's top margin by utile.h/800, with an extra factor of 4 above 800. A
		// topMargin of 20 with utile.h 1280 gives 20 × 1.6 × 4 = 128, utile.h 480 gives 20 × 0.6 =
		// 12, and 800 leaves it at 20.
		float marginTop = mlp.topMargin;
		utile.getDisplay();
		if(utile.h>800){
			 marginTop *= (utile.h)/800f;
			 marginTop *= 4.0f;
		}else{
			 marginTop *= (utile.h)/800f;
		}
		
		// The float is truncated, so 12.8 would become 12.
		mlp.setMargins(0, (int) (marginTop), 0, 0);

		frambar = (FrameLayout) findViewById(R.id.frame_bar);

		imgFoxiang = (ImageView) findViewById(R.id.img_foxiang);
		imgFoxiang.setOnClickListener(new ButtonClick());

		imgGuangQuan = (ImageView) findViewById(R.id.imgGuang);
		amtionRotate = AnimationUtils.loadAnimation(this, R.anim.qifumingdeng_set_rotate);
		// An identity interpolator replaces any easing, so the rotation runs at constant speed.
		amtionRotate.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				return input;
			}
		});

		imgGuangQuan2 = (ImageView) findViewById(R.id.imgGuang2);
		amtionRotate2 = AnimationUtils.loadAnimation(this, R.anim.qifumingdeng_set_rotate2);
		amtionRotate2.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				return input;
			}
		});

		mAddQifuInfoIv = (ImageView) findViewById(R.id.add_qifuInfo_imageView_main);
		mAddQifuInfoIv.setOnClickListener(new ButtonClick());
		mQifuInfoSv = (HorizontalScrollView) findViewById(R.id.qifu_dengge_scrollView_main);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Needs clickPosition, so the strip is built only after the position is read above.
		mQifuInfoSv.addView(getPersonsView(),lp);
		
		

		qifuInfoLayout = (LinearLayout) findViewById(R.id.qifu_info_linearLayout_main);

		bottomBarLayout = (LinearLayout) findViewById(R.id.bottom_bar_linearLayout_main);

		btnGong = (Button) findViewById(R.id.button_gongdeng);
		btnGong.setOnClickListener(new ButtonClick());

		btnLing = (Button) findViewById(R.id.button_lingqian);
		btnLing.setOnClickListener(new ButtonClick());
	
		Button btnBook = (Button) findViewById(R.id.button_readfojing);
		btnBook.setOnClickListener(new ButtonClick());
		
		ImageButton btnJieShao = (ImageButton) findViewById(R.id.imgbtn_jieshao);
		btnJieShao.setOnClickListener(new ButtonClick());

		btnSetBack = (ImageButton) findViewById(R.id.img_button_set);
		btnSetBack.setOnClickListener(new ButtonClick());

		popupMenuList = new ArrayList<PopupMenu.PopupMenuDomain>();
		// Menu entries are built once here. The PopupMenu itself is created on the first tap of
		// btnJieShao.
		addPopupMenuItem(btnJieShao, popupMenuList);

		imgBiaoShi = (ImageView) findViewById(R.id.img_setback_biaoshi);
		imgBiaoShi.setOnClickListener(new ButtonClick());

		boolean isShowSetBackground = DianDengUtil.isShowSetBackgroundByFoxiang(this,
				clickPosition);
		if(isShowSetBackground){
			if (showSetBack == false) {
				imgBiaoShi.setVisibility(View.VISIBLE);
			} else {
				imgBiaoShi.setVisibility(View.GONE);
			}
			btnSetBack.setVisibility(View.VISIBLE);
		}else{
			btnSetBack.setVisibility(View.GONE);
	
		}
				
		// Same persistence and halo rules as in onNewIntentData.
		if (bund != null) {
			SharedPreferences.Editor edit = shar.edit();
			edit.putInt("dengposition", clickPosition);
			edit.putString("deng_name" + clickPosition, dengName);
			edit.commit();
			imgFoxiang.setBackgroundResource(DengFoActivity.minagesids[clickPosition]);
			imgGuangQuan.setVisibility(View.VISIBLE);
			imgGuangQuan.startAnimation(amtionRotate);
			imgGuangQuan2.setVisibility(View.VISIBLE);
			imgGuangQuan2.startAnimation(amtionRotate2);
			if (!overdue  && payDengPosition !=-1) {
				btnSetBack.setVisibility(View.VISIBLE);
				if (showSetBack == false) {
					imgBiaoShi.setVisibility(View.VISIBLE);			
				}
			}
		} else if (clickPosition != -1) {
			imgFoxiang.setBackgroundResource(DengFoActivity.minagesids[clickPosition]);
			
			if (!overdue  && payDengPosition !=-1) {
				imgGuangQuan.setVisibility(View.VISIBLE);
				imgGuangQuan.startAnimation(amtionRotate);
				imgGuangQuan2.setVisibility(View.VISIBLE);
				imgGuangQuan2.startAnimation(amtionRotate2);
				btnSetBack.setVisibility(View.VISIBLE);
				if (showSetBack == false) {
					imgBiaoShi.setVisibility(View.VISIBLE);			
				}
			}
		}

		mZaixianimgbtn = (ImageButton) findViewById(R.id.imgbtn_zaixian_cesuan); 
		showDot(mZaixianimgbtn);
		mZaixianimgbtn.setOnClickListener(new ButtonClick());

	}

	/**
	 * Chooses between the dotted and the plain background according to ShowRedDotsUtil.isShowDot.
	 */
	private void showDot(ImageButton zaixianimgbtn) {
		boolean isShow = ShowRedDotsUtil.isShowDot(getActivity());
		if (isShow) {
			zaixianimgbtn
					.setBackgroundResource(R.drawable.qifu_zaixiancesuan_dot);
		} else {
			zaixianimgbtn.setBackgroundResource(R.drawable.qifu_zaixiancesuan);
		}
	}

	@Override
	public void onPaySuccess(String itemKey) {

		// The new thread only posts runnableUI to mHandler, which was created on the main thread,
		// so the view changes run there whichever thread delivers this callback.
		new Thread() {
			public void run() {
				mHandler.post(runnableUI);
			}
		}.start();

	}

	@Override
	public void onPayFailture() {
	}

	@Override
	public void onPayCancel() {
	}

	/**
	 * One listener type serves every button and dispatches by view id. Each view gets its own
	 * instance, and the intent field is reused across clicks.
	 */
	private final class ButtonClick implements View.OnClickListener {

		Intent intent = null;

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.button_gongdeng) {

				intent = new Intent(MainActivity.this, DengFoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			} else if (v.getId() == R.id.button_lingqian) {

				intent = new Intent(MainActivity.this, LingQianActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			} else if (v.getId() == R.id.add_qifuInfo_imageView_main) {
				if (clickPosition == -1) {// 没有选择灯佛
					intent = new Intent(MainActivity.this, DengFoActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else {
					// With a position chosen, a UserDialog opens for it, and this activity
					// receives its confirm, cancel and update callbacks.
					mUserDialog = new UserDialog(MainActivity.this,
							R.style.qifumingdeng_MyDialog, payVersionManager);
					mUserDialog.setCanceledOnTouchOutside(true);
					mUserDialog.setCurrentPosition(clickPosition);
					mUserDialog.setOnUserDialogListener(MainActivity.this);
					mUserDialog.setOnUpdateUIListener(MainActivity.this);
					mUserDialog.show();
				}
			} else if (v.getId() == R.id.imgbtn_jieshao) {
				// The first tap builds and shows the menu, a tap while it is showing closes it,
				// and any later tap shows it again at the same place.
				if (popupMenu == null) {
					int[] location = new int[2];
					frambar.getLocationInWindow(location);
					PopupMenu.Builder builder = new PopupMenu.Builder(MainActivity.this);
					Display display = getWindowManager().getDefaultDisplay();
					// Width is 30% of the display and height is 10% per item. A 720×1280 display
					// with five entries gives a menu 216 wide and 5 × 128 = 640 high.
					int menuWidth = (int) (display.getWidth() * 0.3);
					int itemHeight = (int) (display.getHeight() * 0.1);
					builder.setWidth(menuWidth);
					builder.setHeight(popupMenuList.size() * itemHeight);
					builder.setLocationInWindow(location);
					PopupMenu.PopupMenuDomain[] popupMenuDomain = popupMenuList
							.toArray(new PopupMenu.PopupMenuDomain[popupMenuList.size()]);
					builder.setPopupMenuDomains(popupMenuDomain);
					popupMenu = builder.create();
					popupMenu.setDrawableBgJ(
							R.drawable.qifumingdeng_base_menu_common_bg, 0);// 设置背景图片
					// The y offset is the window top of frambar plus its height, which opens the
					// menu just below the bar.
					popupMenu.showAtLocation((View) v.getParent(),
							Gravity.TOP | Gravity.RIGHT, 0, location[1]
									+ frambar.getHeight());// 设置菜单入口
					popupMenu.setOutsideTouchable(true);
				} else if (popupMenu.isShowing()) {
					popupMenu.close();
				} else {
					int[] location = new int[2];
					frambar.getLocationInWindow(location);
					popupMenu.showAtLocation((View) v.getParent(),
							Gravity.TOP | Gravity.RIGHT, 0, location[1]
									+ frambar.getHeight());// 设置菜单入口
				}
				v.requestFocusFromTouch();
			} else if (v.getId() == R.id.img_button_set) {
				L.i("touch me ....");
				// Hides the bars and buttons so the captured screen leaves them out.
				// onActivityResult with request code 2 shows them again.
				bottomBarLayout.setVisibility(View.INVISIBLE);
				frambar.setVisibility(View.GONE);
				btnGong.setVisibility(View.GONE);
				btnLing.setVisibility(View.GONE);
				// 保存文件
				String fname = "wallper.png";
				File mfile = new File(PATH);
				if (!mfile.exists()) {
					mfile.mkdir();
				}
				View view = activity.getWindow().getDecorView();
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache();
				Bitmap b1 = view.getDrawingCache();
				Rect frame = new Rect();
				activity.getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(frame);
				// frame.top is taken as the status bar height and cropped away. A 1280-high cache
				// with frame.top 50 yields a bitmap 1230 high starting at y 50.
				int statusBarHeight = frame.top;
				int width = activity.getWindowManager().getDefaultDisplay()
						.getWidth();
				activity.getWindowManager().getDefaultDisplay()
						.getHeight();
				Bitmap bitmap = Bitmap.createBitmap(b1, 0, statusBarHeight,
						width, b1.getHeight() - statusBarHeight).copy(
						Bitmap.Config.RGB_565, true);
				// copy() produced a separate RGB_565 bitmap, so the cache can be released before
				// the bitmap is compressed.
				view.destroyDrawingCache();
				if (bitmap != null) {
					FileOutputStream out;
					try {
						// The PNG goes to the app's own files directory.
						out = openFileOutput(fname, MODE_PRIVATE);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				intent = new Intent(Intent.ACTION_SET_WALLPAPER);
				// setAction replaces ACTION_SET_WALLPAPER, so the launched intent carries only the
				// live wallpaper chooser action. Request code 2 ties its result to the bar restore
				// in onActivityResult.
				intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
				startActivityForResult(intent, 2);

			} else if (v.getId() == R.id.img_setback_biaoshi) {
				// Writing "showback" keeps the hint hidden, because runnableUI and the next
				// initView read this preference.
				imgBiaoShi.setVisibility(View.GONE);
				SharedPreferences.Editor edit = shar.edit();
				edit.putBoolean("showback", true);
				edit.commit();
			} else if (v.getId() == R.id.img_foxiang) {
				// 点击佛像不做处理
			} else if (v.getId() == R.id.button_readfojing) {
				bookDialog = new BookDialog(MainActivity.this,
						R.style.qifumingdeng_BookDialog);
				bookDialog.show();
				bookDialog.setCanceledOnTouchOutside(false);
			} else if (v.getId() == R.id.imgbtn_zaixian_cesuan) {
				// The click is recorded before the dialog opens. The dialog's cancel callback
				// re-runs showDot so the button can drop its dot.
				ShowRedDotsUtil.putTodayStrAndIsClick(getActivity());
				L.d("[MainActivity] 点击在线测算按钮");
				BaiBaoXiangDialog baiBaoXiangDialog = new BaiBaoXiangDialog(
						getActivity(), R.style.qifumingdeng_BaoxiangDialog,
						new BaiBaoXiangDialog.OnZaixianDialogCancelListener() {
							@Override
							public void onCanBtnClick(View v) {
								if (mZaixianimgbtn != null) {
									showDot(mZaixianimgbtn);
								}
							}
						});
				baiBaoXiangDialog.show();
			}
		}
	}

	/**
	 * Shared refresh after payments, dialogs and restores: it rereads "showback", updates the hint
	 * and button, then rebuilds the strip. It only shows btnSetBack and never hides it.
	 */
	Runnable runnableUI = new Runnable() {
		@Override
		public void run() {
			
			boolean isShowSetBackground = DianDengUtil.isShowSetBackgroundByFoxiang(MainActivity.this,
					clickPosition);
			showSetBack = shar.getBoolean("showback", false);
			
			if(isShowSetBackground){
				
				if (showSetBack == false) {
					imgBiaoShi.setVisibility(View.VISIBLE);
				} else {
					imgBiaoShi.setVisibility(View.GONE);
				}
				btnSetBack.setVisibility(View.VISIBLE);
			}
 
			mQifuInfoSv.removeAllViews();
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mQifuInfoSv.addView(getPersonsView(),lp);
		}
	};
	
	
	/**
	 * Each entry's id is the list size when it is added, which gives consecutive ids. When the
	 * version string is "cn", the extra entry makes the last item's id 4 instead of 3.
	 */
	private void addPopupMenuItem(ImageButton menuBt,
			ArrayList<PopupMenu.PopupMenuDomain> popupMenuList) {
		popupMenuList.add(new PopupMenu.PopupMenuDomain(popupMenuList.size(),
				getString(R.string.qifumingdeng_about),
				new PopupMenu.OnMenuItemClickListener() {
					@Override
					public void onClick(View v, PopupMenu popupMenu,
							OnPayBackListener payBackListener) {
						ShowDialog dialog = new ShowDialog(MainActivity.this,
								R.style.qifumingdeng_MyDialog, getString(R.string.qifumingdeng_jianjie),
								true);
						dialog.show();
						popupMenu.close();
					}
				}));

		popupMenuList.add(new PopupMenu.PopupMenuDomain(popupMenuList.size(),
				getString(R.string.qifumingdeng_feedback),
				new PopupMenu.OnMenuItemClickListener() {
					@Override
					public void onClick(View v, PopupMenu popupMenu,
							OnPayBackListener payBackListener) {
						UMFeedbackController.goUMFeedback(getActivity());
						popupMenu.close();
					}
				}));

		// The restore entry is flagged as the order button and gets a callback. On success the
		// strip is rebuilt through runnableUI from the stored data, and a toast reports either
		// outcome.
		PopupMenu.PopupMenuDomain orderDomain = new PopupMenu.PopupMenuDomain(popupMenuList.size(),
				getString(R.string.qifumingdeng_top_item_re),
				new PopupMenu.OnMenuItemClickListener() {
					@Override
					public void onClick(View v, PopupMenu popupMenu,
							OnPayBackListener payBackListener) {
						Toast.makeText(getActivity(), "开始恢复", Toast.LENGTH_SHORT)
								.show();
						popupMenu.close();
						QiFuMingDengOrderAsync orderAsync = QiFuMingDengOrderAsync
								.getInstance(getActivity());
						// recoverAsync receives the payBackListener that the menu passes to this
						// item's click.
						orderAsync.recoverAsync(payBackListener);
					}
				});

		orderDomain.setOrderButton(true);
		orderDomain.setRecoverBackCall(new QiFuMingDengOrderAsync.RecoverBackCall() {

			@Override
			public void onSucceed() {

				new Thread() {
					public void run() {
						mHandler.post(runnableUI);
					}
				}.start();

				Toast.makeText(getActivity(),
						getString(R.string.qifumingdeng_re_hini),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail() {
				Toast.makeText(getActivity(),
						getString(R.string.qifumingdeng_re_erro),
						Toast.LENGTH_LONG).show();
			}
		});
		popupMenuList.add(orderDomain);

		String version = getString(R.string.version);
		if (version.equals("cn")) {

			popupMenuList.add(new PopupMenu.PopupMenuDomain(popupMenuList.size(),
					getString(R.string.qifumingdeng_weixin_title),
					new PopupMenu.OnMenuItemClickListener() {
						@Override
						public void onClick(View v, PopupMenu popupMenu,
								OnPayBackListener payBackListener) {
							Intent i = new Intent(MainActivity.this,
									WeiXinFuWuActivity.class);
							startActivity(i);
							overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);
							popupMenu.close();

						}
					}));

		}
		popupMenuList.add(new PopupMenu.PopupMenuDomain(popupMenuList.size(),
				getString(R.string.qifumingdeng_about_us),
				new PopupMenu.OnMenuItemClickListener() {
					@Override
					public void onClick(View v, PopupMenu popupMenu,
							OnPayBackListener payBackListener) {
						Intent intent = new Intent(getActivity(),
								AboutUsActivity.class);
						startActivity(intent);
						popupMenu.close();
					}
				}));


	}


	/**
	 * Each call reloads mPersons and a new adapter for the current clickPosition and inflates
	 * every item into a plain horizontal LinearLayout. Callers must therefore remove the previous
	 * strip from the scroll view first.
	 */
	private View getPersonsView() {
		// 根据灯佛的位置，得到相应灯佛的祈福信息
		mPersons = DianDengUtil.getPersonsByFoxiang(this, clickPosition);
		viewFlowAdapter = new ViewFlowAdapter(this, mPersons);

		LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 0; i < viewFlowAdapter.getCount(); i++) {
			// The final copy lets the click listener look up the person for this index.
			final int currentPosition = i;
			View childView = viewFlowAdapter.getView(currentPosition, null, null);

			childView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Person person = viewFlowAdapter.getItem(currentPosition);
					boolean isOldData = person.getPerson().getBoolean("PersonOldData");
					// Persons marked "PersonOldData" get a notice and then a UserDialog preloaded
					// with that person. Other persons open DenggeXiangqingActivity with their
					// PersonMap as an extra.
					if(isOldData){
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(R.string.qifumingdeng_wenxin_tishi)
						.setMessage(R.string.qifumingdeng_tishi_of_old_data)
						.setPositiveButton(R.string.qifumingdeng_queding, 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mUserDialog = new UserDialog(MainActivity.this,
												R.style.qifumingdeng_MyDialog, payVersionManager);
									mUserDialog.setCanceledOnTouchOutside(true);
									mUserDialog.setCurrentPosition(clickPosition);
									mUserDialog.setOldPerson(person.getPerson());
									mUserDialog.setOnUserDialogListener(MainActivity.this);
									mUserDialog.setOnUpdateUIListener(MainActivity.this);
									mUserDialog.show();
								}
							}
						).show();
						
					}else{
						Intent intent = new Intent(MainActivity.this,DenggeXiangqingActivity.class);
						intent.putExtra("PersonMap", person.getPerson());
						startActivity(intent);
					}
				}
			});
			
			container.addView(childView);
		}
		return container;
	}


	/**
	 * The pay manager sees every result before the codes handled here: 2 comes back from the
	 * wallpaper chooser, and 1 triggers a refresh.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 支付
		payVersionManager.onActivityResult(requestCode, resultCode, data);
		// 设置壁纸返回后恢复底部栏的显示
		if (requestCode == 2) {
			// The bars are restored only when the bottom bar is not visible, which matches the
			// state the set-background click leaves.
			if (bottomBarLayout.getVisibility() != View.VISIBLE) {
				bottomBarLayout.setVisibility(View.VISIBLE);
				frambar.setVisibility(View.VISIBLE);
				btnGong.setVisibility(View.VISIBLE);
				btnLing.setVisibility(View.VISIBLE);
			}
		}
		if (requestCode == 1) {
			onUpdateUI();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		payVersionManager.onDestroy();
		// Removing queued callbacks keeps a pending TimeTongji or runnableUI from touching the
		// destroyed activity's views.
		mHandler.removeCallbacksAndMessages(null);
		mTimeHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onUpdateUI() {
		// UI界面更新
		new Thread() {
			public void run() {
				mHandler.post(runnableUI);
			}
		}.start();
	}

	@Override
	public void onClickConfirm() {
		// The dialog is dismissed before the refresh is queued, and runnableUI then runs on
		// mHandler.
		mUserDialog.dismiss();
		new Thread() {
			public void run() {
				mHandler.post(runnableUI);
			}
		}.start();
	}

	@Override
	public void onClickCancel() {
		mUserDialog.dismiss();
	}
	
	private void insertSamples(){
		SharedPreferences.Editor editor = shar.edit();
		L.v("dingzhi", "insert____________________");
		Calendar calendar = Calendar.getInstance();
		long milliseconds = calendar.getTimeInMillis();
		Calendar birthdayCalendar = Calendar.getInstance();
		birthdayCalendar.set(1981, 3, 10, 17, 00, 00);
		PersonMap person = PersonMap.newInstance(
					"王小明",
					1,
					birthdayCalendar.getTimeInMillis(),
					0,
					"QiFuMingDeng"
				);
		person.putLong("PersonQifuBeginTime", milliseconds);
		person.putInt("FoxiangPosition", 1);
		person.putInt("PersonQifuDays", 365);
		person.putBoolean("PersonOldData", true);
		person.putString("PersonWish", "招财保财");//祈福愿望
		UsersProvider.addPerson(this, person);
		
		// 添加购买信息
		OrderMap map = OrderMap.newInstance(person.getFingerPrint(),
				"QiFuMingDeng");
		String buyItemKey = PayController.PAY_ITEM_KEYS[1];
		map.putBoolean(buyItemKey, true);// 购买成功
		OrderProvider.addOrder(this, map);
		
		editor.putBoolean("show_fo_yindao", true);
		editor.putInt("dengposition", 1);
		editor.putBoolean("isInit", true);
		editor.commit();
	}
	/**
	 * Posted on mTimeHandler by initToastDialog after the delay. onDestroy removes it if it is
	 * still pending.
	 */
	private class TimeTongji implements Runnable {
		@Override
		public void run() { //当还在使用软件时，且达到1分钟时，提示好评。但是当在没有使用软件时，而且达到1分钟时，提示下次进入软件时好评
			Activity currentActivity = getForegroundActivity();
		    if(currentActivity instanceof MainActivity) {
		         showHaoPinDialog();
		    }else{
		    	SharedPreferencesUtils.setIsLongToPinlun(getActivity(), true);
		    }
		}
	}
	 
	/**
	 * Null except between a tap on the rate button and the next judgePinlun, which clears it after
	 * results 1 or 2.
	 */
	private Date haopinStart = null;
}
