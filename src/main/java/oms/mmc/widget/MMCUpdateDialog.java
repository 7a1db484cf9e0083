/*
 * Shows an app update prompt with release notes and ways to get the new version. Those are
 * installed stores that handle a market link for this package plus a direct-download entry, or a
 * simple OK/Cancel pair when no store is listed. Callers set the update info and the enable flags,
 * then call setMarketFilter, which builds the buttons from those flags, and then show. Both
 * download buttons call goDownload, which installs an already downloaded file or starts the
 * download from the response stored by setUpdateInfo. Store and direct-download choices are logged
 * as analytics events under the same key.
 */
package oms.mmc.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.R;
import oms.mmc.util.L;
import oms.mmc.util.Util;

public class MMCUpdateDialog {

	private Context mContext;
	private Dialog mDialog = null;
	private TextView mContentTextView;
	private ViewGroup mSimpleContainer;
	private ViewGroup mMarketContainer;
	private boolean enableAddDownload = true;
	private boolean enableSimpleUpdate = true;
	private UpdateResponse mUpdateResponse;
	
	public MMCUpdateDialog(Context context, int theme) {
		mContext = context;
		mDialog  = new Dialog(context, theme);
		// Cannot be cancelled; the key listener below handles back instead.
		mDialog.setCancelable(false);
		mDialog.setContentView(R.layout.oms_mmc_update_dialog);

		mContentTextView = (TextView)mDialog.findViewById(R.id.umeng_update_content);
		mSimpleContainer = (ViewGroup)mDialog.findViewById(R.id.update_simple_layout);
		mMarketContainer = (ViewGroup)mDialog.findViewById(R.id.update_market_layout);

		TextView closeText = (TextView)mDialog.findViewById(R.id.update_close_button);
		closeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		closeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back dismisses the dialog even though it is not cancelable, and no cancel
				// callback runs.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});

		DisplayMetrics dm = mDialog.getContext().getResources().getDisplayMetrics();
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Sized relative to the screen: on a 1080 × 1920 display the window is 972 × 1152 pixels.
		int width = (int) (dm.widthPixels * 0.9);
		int height = (int) (dm.heightPixels * 0.6);
		params.height = height;
		params.width = width;
		window.setAttributes(params);
	}

	public MMCUpdateDialog(Context context) {
		this(context,R.style.OMSMMCUpdateDialogDefaultTheme);
	}

	public void setUpdateInfo(UpdateResponse updateInfo){
		this.mUpdateResponse = updateInfo;
		String size;
		try {
			// A numeric target_size goes through Util.formatSizeString; if parsing fails, the raw
			// text is shown with "KB" appended.
			size = Util.formatSizeString(Long.parseLong(updateInfo.target_size));
		} catch (Exception e) {
			e.printStackTrace();
			size = updateInfo.target_size + "KB";
		}
		StringBuilder builder = new StringBuilder();
		builder.append(mContext.getString(R.string.UMNewVersion)).append(updateInfo.version).append("\n")
				.append(mContext.getString(R.string.UMTargetSize)).append(size).append("\n\n")
				.append(mContext.getString(R.string.UMUpdateContent)).append("\n")
				.append(updateInfo.updateLog).append("\n");
		if(L.Debug){
			L.d("更新日志:"+builder.toString());
		}
		mContentTextView.setText(builder.toString());
	}

	public void setEnableAddDownloadItem(boolean enable){
		this.enableAddDownload = enable;
	}

	public void setEnableSimpleUpdate(boolean enable){
		this.enableSimpleUpdate = enable;
	}

	public void setMarketFilter(MarketFilter filter){
		// Both containers start hidden; at most one is shown below, and neither is shown when no
		// store is listed and simple update is off.
		mSimpleContainer.setVisibility(View.GONE);
		mMarketContainer.setVisibility(View.GONE);

		List<MarketItem> items = new ArrayList<MarketItem>();
		// Queries every activity that can view this package's market link and gives each one an
		// explicit intent, so a tap opens that specific store.
		Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(it,0);
		for(ResolveInfo info : list ){
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			String name = null;
			try {
				// A styled label is a CharSequence, not a String, so it is turned into text.
				name = info.loadLabel(pm).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Keeps a store when the filter returns false, or when there is no filter; a filter
			// returning true leaves it out.
			if(filter != null && !filter.filter(info)){
				items.add(new MarketItem(info, intent, name));
			}else if (filter == null){
				items.add(new MarketItem(info, intent, name));
			}
		}

		// The direct-download entry is added only after at least one store was listed, so it never
		// brings up the market layout by itself.
		if(items.size() == 0){
			if(enableSimpleUpdate){
				mSimpleContainer.setVisibility(View.VISIBLE);
				OnSimpleButtonClick click = new OnSimpleButtonClick();
				mSimpleContainer.findViewById(R.id.umeng_update_id_ok)
					.setOnClickListener(click);
				mSimpleContainer.findViewById(R.id.umeng_update_id_cancel)
					.setOnClickListener(click);
			}else{
				// With no stores and simple update off, only a toast appears and the dialog gets
				// no action buttons.
				Toast.makeText(mContext, R.string.UMUpdatedialog_no_found_market, Toast.LENGTH_LONG).show();
			}
		}else{
			mMarketContainer.setVisibility(View.VISIBLE);
			ViewGroup container = (ViewGroup)mMarketContainer.findViewById(R.id.update_market_container);
			container.removeAllViews();
			if(enableAddDownload){
				items.add(new MarketItem(mContext.getString(R.string.UMUpdatedialog_download), MarketItem.TYPE_DOWNLOAD));
			}
			OnMarketItemClick click = new OnMarketItemClick();
			LayoutInflater inflater = mDialog.getLayoutInflater();
			for(int i = 0 ; i< items.size(); i++){
				MarketItem mi = items.get(i);
				View view = inflater.inflate(R.layout.oms_mmc_update_dialog_item_layout, null);
				TextView textview = (TextView)view.findViewById(R.id.update_dialog_market_textview);
				textview.setTag(mi);
				textview.setOnClickListener(click);
				// Store entries show only the store's icon, not its name; the download entry shows
				// its name as underlined text.
				if(mi.type == MarketItem.TYPE_MARKET){
					Drawable top = mi.info.loadIcon(pm);
					textview.setCompoundDrawablesRelativeWithIntrinsicBounds(null, top,null,null);
				}else if(mi.type == MarketItem.TYPE_DOWNLOAD){
					textview.setText(mi.name);
					textview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				}
				container.addView(view);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private class OnMarketItemClick implements View.OnClickListener{
		public void onClick(View v) {
			MarketItem item = (MarketItem)v.getTag();
			if(item != null){
				if(item.type == MarketItem.TYPE_MARKET){
					// Opens the chosen store and logs its label as the event value; the dialog is
					// dismissed after either choice.
					mContext.startActivity(item.intent);
					MobclickAgent.onEvent(mContext, "markets", item.name);
				}else if(item.type == MarketItem.TYPE_DOWNLOAD){
					goDownload();
				}
				dismiss();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private class OnSimpleButtonClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Cancel only dismisses the dialog; OK also starts the download or install first.
			if (id == R.id.umeng_update_id_ok) {
				goDownload();
			}
			mDialog.dismiss();
		}
	}

	private class MarketItem {
		static final int TYPE_MARKET = 0;
		static final int TYPE_DOWNLOAD = 1;
		/**
		 * Store entries carry info and intent; the download entry carries only a name and a type.
		 */
		int type = TYPE_MARKET;
		ResolveInfo info;
		Intent intent;
		String name;
		public MarketItem(ResolveInfo info, Intent intent, String name){
			type = TYPE_MARKET;
			this.info = info;
			this.intent = intent;
			this.name = name;
		}

		public MarketItem(String name, int type){
			this.name = name;
			this.type = type;
		}
	}

	@SuppressWarnings("deprecation")
	private void goDownload(){
		// Installs a previously downloaded file when it still exists, instead of downloading
		// again.
		File file = UmengUpdateAgent.downloadedFile(mContext, mUpdateResponse);
		if(file != null && file.exists()){
			UmengUpdateAgent.startInstall(mContext, file);
		}else{
			UmengUpdateAgent.startDownload(mContext, mUpdateResponse);
		}
		MobclickAgent.onEvent(mContext, "markets", "直接下载");
	}

	public interface MarketFilter {
		/**
		 * Return true to hide a store from the list.
		 */
		boolean filter(ResolveInfo resolveInfo);
	}

	@SuppressWarnings("deprecation")
	public void show(){
		mDialog.show();
	}

	public void dismiss(){
		mDialog.dismiss();
	}
}
