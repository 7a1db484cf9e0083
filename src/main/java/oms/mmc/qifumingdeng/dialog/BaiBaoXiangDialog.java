/*
 * Shows a full-screen dialog with a grid of nine entries, each built by matching index from two
 * string arrays and the icon table. onCreate loads the layout, wires the cancel button, fills the
 * grid through initEvent and then stretches the window to the display size. onItemClick routes a
 * tap by position: entry 0 starts another installed app or falls back to MMCUtil.goMark, entry 2
 * calls MyApplication.goBaoKu, and every other entry opens its address in WebBrowserActivity. The
 * dialog then closes.
 */
package oms.mmc.qifumingdeng.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.adapter.CommonAdapter;
import oms.mmc.qifumingdeng.application.MyApplication;
import oms.mmc.qifumingdeng.bean.ZaixianCesuanBean;
import oms.mmc.util.MMCUtil;

/**
 * 在线测算的dialog
 *
 */
public class BaiBaoXiangDialog extends AlertDialog implements AdapterView.OnItemClickListener {

	private Context mContext;
	private GridView mGrid;
	/**
	 * Icons by grid position; their order must match the two string arrays read in initEvent,
	 * since all three are joined by the same index.
	 */
	private int[] imgids = {R.drawable.qifu_linji, R.drawable.qifu_shangcheng, R.drawable.qifu_baoku, R.drawable.qifu_jinpi, R.drawable.qifu_liunian, R.drawable.qifu_yinyuan, R.drawable.qifu_heluo, R.drawable.qifu_ziwei, R.drawable.qifu_taohua};
	OnZaixianDialogCancelListener mOnZaixianDialogCancelListener;

	public BaiBaoXiangDialog(Context context) {
		super(context);
		mContext = context;
	}

	public BaiBaoXiangDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public BaiBaoXiangDialog(Context context, int theme, OnZaixianDialogCancelListener listener) {
		super(context, theme);
		mContext = context;
		mOnZaixianDialogCancelListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qifu_zaixian_cesuan);
		mGrid = (GridView) findViewById(R.id.zaixian_cesuan_grid_view);

		final ImageButton imgbtnCancel = (ImageButton) findViewById(R.id.img_btn_cancel);
		imgbtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Both branches dismiss before anything else, so the listener runs with the dialog
				// already closed.
				if (mOnZaixianDialogCancelListener != null) {
					dismiss();
					mOnZaixianDialogCancelListener.onCanBtnClick(v);
				} else {
					dismiss();
				}
			}
		});

		initEvent();

		// 触摸外面不关闭
		setCanceledOnTouchOutside(false);

		Window dialogWindow = getWindow();
		WindowManager m = dialogWindow.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.alpha = 0.98f; // 设置本身透明度

		// Multiplying by 1.0 keeps the full display size, e.g. a 1080-pixel-wide display gives a
		// 1080-pixel-wide window.
		p.width = (int) (d.getWidth() * 1.0); // 宽度设置为屏幕宽度
		p.height = (int) (d.getHeight() * 1.0); // 高度设置为屏幕高度

		dialogWindow.setAttributes(p);
	}

	private void initEvent() {
		String[] titles = mContext.getResources().getStringArray(R.array.qifu_zaixian_cesuan);
		String[] urls = mContext.getResources().getStringArray(R.array.qifu_zaixian_dizhi);
		List<ZaixianCesuanBean> zaixianCesuanBeans = new ArrayList<ZaixianCesuanBean>();
		// The count is fixed at nine, so both string arrays must hold at least nine items or the
		// loop throws ArrayIndexOutOfBoundsException; extra items are ignored.
		for (int i = 0; i < 9; i++) {
			ZaixianCesuanBean cesuanBean = new ZaixianCesuanBean();
			cesuanBean.title = titles[i];
			cesuanBean.imgId = imgids[i];
			cesuanBean.url = urls[i];
			zaixianCesuanBeans.add(cesuanBean);
		}
		mGrid.setAdapter(new CommonAdapter<ZaixianCesuanBean>(mContext, zaixianCesuanBeans, R.layout.qifu_zaixian_cesuan_item) {
			@Override
			public void convert(oms.mmc.qifumingdeng.adapter.CommonAdapter.ViewHolder holder, ZaixianCesuanBean zaixianCesuanBean) {
				final TextView textView = (TextView) holder.getView(R.id.zaixian_cesuan_item_tv);
				Drawable drawable = mContext.getResources().getDrawable(zaixianCesuanBean.imgId);
				// setCompoundDrawables draws a drawable within its own bounds, so they are set to
				// its minimum size first; without this the icon would not appear above the text.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				textView.setCompoundDrawables(null, drawable, null, null);
				textView.setText(zaixianCesuanBean.title);
			}
		});
		mGrid.setOnItemClickListener(this);
	}

	/**
	 * 去在线测算
	 */
	private void goZaixianCeSuan(String url) {
		WebBrowserActivity.goBrowser(mContext, url);
	}

	public interface OnZaixianDialogCancelListener {
		void onCanBtnClick(View v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0 and 2 ignore the entry's address. Position 2 casts mContext to Activity, so
		// the dialog must be built with an Activity context.
		if (position == 0) {
			goLinjiMiaosuan();
		} else if (position == 2) {
			MyApplication.getApplication(mContext).goBaoKu((Activity) mContext, true);
		} else {
			ZaixianCesuanBean cesuanBean = (ZaixianCesuanBean) parent.getItemAtPosition(position);
			goZaixianCeSuan(cesuanBean.url);
		}
		dismiss();
	}

	/**
	 * 跳转至灵机八字
	 */
	private void goLinjiMiaosuan() {
		String packageName = mContext.getString(R.string.eightcharacters_packagename_lingji);
		PackageManager pm = mContext.getPackageManager();
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launch activity, which selects the fallback branch.
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		if (intent != null) {
			mContext.startActivity(intent);
		} else {
			MMCUtil.goMark(mContext, packageName);
		}
	}
}
