/*
 * Draws a folder-style launcher icon. The desk background bitmap is the canvas, and up to four
 * icons are scaled onto it in a 2-by-2 grid. A drawable passed to getFolderIcon goes first, which
 * pushes the last default icon out of the four drawn cells.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.utlis;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.cn.treasury.R;
import oms.mmc.util.L;

public class FolderIcon {

	private int[] defaultIcons = new int[] {
			R.drawable.china_baoku_ziwei_icon,
			R.drawable.chian_baoku_naming_icon,
			R.drawable.china_baoku_lingji_icon,
			R.drawable.china_baoku_weixin,
	};
	private Context mContext;
	private static final int ICON_COUNT = 4;// 图片总数
	private static final int NUM_COL = 2;// 列数
	private static final int MARGIN = 8;// 边距
	private static final int PADDING = 8;

	public FolderIcon(Context context) {
		mContext = context;
	}
	
	public Bitmap getFolderIcon(Drawable newDrawable){
		Resources res = mContext.getResources();
		Bitmap closebmp = BitmapFactory.decodeResource(res, R.drawable.china_baoku_deskicon_bg);
		List<Drawable> mDraList = new ArrayList<Drawable>();
		if(newDrawable!=null)
			mDraList.add(0, newDrawable);
		for (int i = 0; i < defaultIcons.length; i++) {
			mDraList.add(mContext.getResources().getDrawable(defaultIcons[i]));
		}
		int iconWidth = closebmp.getWidth();// 图标的宽度
		int iconHeight = closebmp.getHeight();// 图标的高度

		L.i("FolderIcon", "iconWidth:" + iconWidth + "iconHeight:" + iconHeight);
		Bitmap folderclose = Bitmap.createBitmap(iconWidth, iconHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(folderclose);

		canvas.drawBitmap(closebmp, 0, 0, null);
		Matrix matrix = new Matrix();
		float sum = iconWidth;
		// 每个小图标缩放后的宽度
		float scaleWidth = (iconWidth - 16) / NUM_COL - 16;
		float mScaledIconWidth = scaleWidth / sum;
		// The factor is taken from the background width, so only an icon as wide as the background
		// ends up exactly scaleWidth wide. A 96 px icon becomes 30 px.
		matrix.postScale(mScaledIconWidth, mScaledIconWidth);
		for (int i = 0; i < ICON_COUNT; i++) {
			// With fewer than four drawables, the empty cells show only the background.
			if (i < mDraList.size()) {// 菜单size
				// Column c gives x = (2c+1)*8 + 8 + c*scaleWidth; with scaleWidth 40, column 0 is
				// at 16 and column 1 at 72. Rows use i/NUM_COL the same way.
				float x = (i % NUM_COL * 2 + 1) * MARGIN + PADDING + i % NUM_COL
						* scaleWidth;
				float y = (i / NUM_COL * 2 + 1) * MARGIN + PADDING + i / NUM_COL
						* scaleWidth;
				// 获取原始资源的Bitmap
				BitmapDrawable bmpDraw = (BitmapDrawable) mDraList.get(i);
				Bitmap iconbmp = bmpDraw.getBitmap();
				int iconbmpWidth = iconbmp.getWidth();
				int iconbmpHeight = iconbmp.getHeight();
				L.i("FolderIcon", "iconbmp Width:" + iconbmp.getWidth() + "iconbmpHeight:" + iconbmp.getHeight());
				Bitmap scalebmp = Bitmap.createBitmap(iconbmp, 0, 0,
						iconbmpWidth, iconbmpHeight, matrix, true);
				canvas.drawBitmap(scalebmp, 0 + x, 0 + y, null);
			}
		}
		return folderclose;
	}
	
}
