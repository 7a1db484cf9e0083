/*
 * Lets the user swipe through twelve lamp images in a ViewFlow. Each swipe shows the lamp's title
 * from qifumingdeng_content_miao_title and whether DianDengUtil reports it as bought. The starting
 * lamp comes from the "qianposition" extra, and clickPosition follows later swipes. A guide image
 * covers the screen until it is dismissed once, which is remembered in the "qifumingdeng"
 * preferences. The light button stores the lamp title under "deng_name" plus its index, finishes
 * this screen and opens MainActivity with the index as "click_deng".
 */
package oms.mmc.qifumingdeng;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.adapter.ImageAdapter;
import oms.mmc.qifumingdeng.util.DianDengUtil;
import oms.mmc.qifumingdeng.util.TimeUtil;
import oms.mmc.widget.viewflow.CircleFlowIndicator;
import oms.mmc.widget.viewflow.ViewFlow;

/**
 * 佛灯选择界面，滑动选择佛灯后点灯
 * 
 */
public class DengFoActivity extends BaseMMCActivity {

	private ImageView imgYinDao;
	private ImageAdapter adapter;
	private int clickPosition;
	private SharedPreferences shar;

	private Intent intent = null;

	/**
	 * The order must line up with the title array, because clickPosition indexes both this image
	 * list, through the adapter, and qifumingdeng_content_miao_title.
	 */
	public static Integer[] minagesids = { 
		R.drawable.qifumingdeng_darirulaishouhudeng,
		R.drawable.qifumingdeng_caishendeng, 
		R.drawable.qifumingdeng_zhundifomushouhudeng,
		R.drawable.qifumingdeng_daheitianpusacaiyundeng,
		R.drawable.qifumingdeng_airanmiingwangshouhudeng, 
		R.drawable.qifumingdeng_wenshudeng,
		R.drawable.qifumingdeng_kongquemingwangshouhudeng, 
		R.drawable.qifumingdeng_dizangdeng,
		R.drawable.qifumingdeng_matoumingwangshouhudeng, 
		R.drawable.qifumingdeng_yaoshideng,
		R.drawable.qifumingdeng_budongmingwangdeng,
		R.drawable.qifumingdeng_guanyinpusaguangmingdeng
		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qifumingdeng_fodeng_activity_layout);
		requestAds(false);
		initView();
	}

	@Override
	protected void setupTopTitle(TextView textview) {
		super.setupTopTitle(textview);
		textview.setBackgroundResource(R.drawable.qifumingdeng_bar_title);
	}

	@Override
	protected void setupTopLeftBottom(Button button) {
		super.setupTopLeftBottom(button);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onBackPressed below already sets the same slide transition, so it is requested
				// twice on this path.
				onBackPressed();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	@Override
	protected void setupTopRightBottom(Button button) {
		super.setupTopRightBottom(button);
		button.setVisibility(View.GONE);
	}

	private void initView() {
		Bundle bund = getIntent().getExtras();
		shar = getSharedPreferences("qifumingdeng", MODE_PRIVATE);
		TimeUtil utile = new TimeUtil(this);
		imgYinDao = (ImageView) findViewById(R.id.img_yindao);
		imgYinDao.setOnClickListener(new ButtonClick());
		
		ImageButton btnDian = (ImageButton) findViewById(R.id.button_qifufo_diandeng);
		btnDian.setOnClickListener(new ButtonClick());
		
		// 判断是否显示引导
		if (!shar.getBoolean("show_fo_yindao", false)) {
			imgYinDao.setVisibility(View.VISIBLE);
		}

		utile.getDisplay();
		ViewFlow viewFlow = (ViewFlow) findViewById(R.id.view_flow);
		CircleFlowIndicator flowIndicator = (CircleFlowIndicator) findViewById(R.id.flow_indicator);

		// 创建点
		Drawable in = getResources().getDrawable(
				R.drawable.qifumingdeng_hot_yellow);
		Drawable out = getResources().getDrawable(
				R.drawable.qifumingdeng_hot_white);
		flowIndicator.initPoint(in, out);

		viewFlow.setFlowIndicator(flowIndicator);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) viewFlow.getLayoutParams();
		float marginTop = mlp.topMargin;
		// The top margin is scaled by h/800, and doubled again when h is above 800; the result is
		// truncated to int when applied.
		if (utile.h > 800) {
			marginTop = marginTop * (utile.h / 800) * 2;
		} else {
			marginTop = marginTop * (utile.h / 800);
		}
		mlp.setMargins(0, (int) marginTop, 0, 0);

		// The adapter's third argument is true only when h is exactly 320.
		if (utile.h == 320) {
			adapter = new ImageAdapter(this, minagesids, true);
		} else {
			adapter = new ImageAdapter(this, minagesids, false);
		}
		final TextView txtDengFo = (TextView) findViewById(R.id.txtDengFo);
		final TextView txtTi = (TextView) findViewById(R.id.text_tishi);
		// Lamp 0's status is shown first, matching the ViewFlow's default first view; when extras
		// are present they replace it with the passed lamp's status.
		if (DianDengUtil.isBuyByFoxiang(this, 0)) {
			txtTi.setText(getString(R.string.qifumingdeng_yigongfeng));
		}else {
			txtTi.setText(getString(R.string.qifumingdeng_weigongfeng));
		}
		viewFlow.setAdapter(adapter);
		if (bund != null) {
			// getInt returns 0 when the bundle has no "qianposition" entry.
			clickPosition = bund.getInt("qianposition");
			viewFlow.setSelection(clickPosition);
			txtDengFo.setText(getResources().getStringArray(R.array.qifumingdeng_content_miao_title)[clickPosition]);
			if (DianDengUtil.isBuyByFoxiang(this, clickPosition)) {
				txtTi.setText(getString(R.string.qifumingdeng_yigongfeng));
			}else {
				txtTi.setText(getString(R.string.qifumingdeng_weigongfeng));
			}
			
		}
		
		// 滑动事件监听器
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

			@Override
			public void onSwitched(View view, int position) {
				// Keeping clickPosition current makes the light button act on the lamp shown on
				// screen.
				clickPosition = position;
				txtDengFo.setText(getResources().getStringArray(R.array.qifumingdeng_content_miao_title)[position]);
				boolean isBuyByFoxiang = DianDengUtil.isBuyByFoxiang(DengFoActivity.this, position);
				if (isBuyByFoxiang) {
					txtTi.setText(getString(R.string.qifumingdeng_yigongfeng));
				}else {
					txtTi.setText(getString(R.string.qifumingdeng_weigongfeng));
				}
			}
		});
		
		
	}

	/**
	 * Scales to the exact target size without keeping the aspect ratio, with filtering on. For
	 * example, 200x100 to 100x100 gives factors 0.5 and 1.0.
	 */
	public BitmapDrawable scaleBitmap(Bitmap bm, int newWidth, int newHeight) {

		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		return new BitmapDrawable(newbm);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	private final class ButtonClick implements View.OnClickListener {

		SharedPreferences.Editor edit;

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.img_yindao) {
				edit = shar.edit();
				edit.putBoolean("show_fo_yindao", true);
				edit.commit();
				imgYinDao.setVisibility(View.GONE);
			} else if (id == R.id.button_qifufo_diandeng) {
				// 引导图显示时先关闭引导
				if (imgYinDao.getVisibility() == View.VISIBLE) {
					edit = shar.edit();
					edit.putBoolean("show_fo_yindao", true);
					edit.commit();
					imgYinDao.setVisibility(View.GONE);
				} else {
					intent = new Intent(DengFoActivity.this, MainActivity.class);
					Bundle bund = new Bundle();
					bund.putInt("click_deng", clickPosition);
					SharedPreferences.Editor edit = shar.edit();
					// The title is saved under a key per lamp index, so each lamp keeps its own
					// entry.
					edit.putString("deng_name" + clickPosition, getResources().getStringArray(R.array.qifumingdeng_content_miao_title)[clickPosition]);
					edit.commit();
					intent.putExtras(bund);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// The zero transition and FLAG_ACTIVITY_NO_ANIMATION suppress the default
					// switch. The slide set after startActivity is then the animation that plays.
					DengFoActivity.this.overridePendingTransition(0, 0);
					finish();
					startActivity(intent);
					DengFoActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
			}
		}
	}
}
