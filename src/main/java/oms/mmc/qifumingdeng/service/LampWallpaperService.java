/*
 * Provides a live wallpaper whose engine repaints whenever the surface size or format changes. It
 * decodes the saved PNG from the app's files directory and stretches it over the full width and
 * height on a black background.
 */
package oms.mmc.qifumingdeng.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * 本应用的动态壁纸：把主界面“设为壁纸”保存的画面（files/wallper.png）缩放画满壁纸。
 */
public class LampWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new LampEngine();
	}

	class LampEngine extends Engine {
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			Bitmap bitmap = BitmapFactory.decodeFile(getFileStreamPath("wallper.png").getPath());
			Canvas canvas = holder.lockCanvas();
			// lockCanvas can return null when the surface is not ready; in that case nothing is
			// drawn.
			if (canvas == null) {
				return;
			}
			canvas.drawColor(Color.BLACK);
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
			}
			holder.unlockCanvasAndPost(canvas);
		}
	}
}
