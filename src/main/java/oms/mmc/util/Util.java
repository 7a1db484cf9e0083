/*
 * Groups static helpers for strings, storage state, files, streams, size text, bitmaps and a
 * per-install identifier. They share no state apart from getUUID's preference entry.
 */
package oms.mmc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.UUID;

/**
 * 常用工具
 */
public class Util {

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/** SD卡是否可读写 */
	public static boolean isSDCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 读出文件的全部文本（UTF-8） */
	public static StringBuffer getFileStringBuffer(File file) throws IOException {
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line gets a newline appended, so the result ends with one even when the
				// file does not, and CR LF endings come back as LF.
				sb.append(line).append("\n");
			}
		} finally {
			reader.close();
		}
		return sb;
	}

	public static boolean hasEclair() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/** 字节数转为B/KB/MB/GB文字 */
	public static String formatSizeString(long size) {
		// For example, 1536 bytes fall in the second branch and give 1536/1024 = 1.50KB, while
		// values below 1024 print as whole bytes.
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024d) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024d * 1024)) + "MB";
		}
		// Anything from 1024 cubed bytes up, including terabyte sizes, is shown in GB.
		return df.format(size / (1024d * 1024 * 1024)) + "GB";
	}

	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		copyStream(is, os, 8192);
	}

	/** 复制流，不关闭两端 */
	public static void copyStream(InputStream is, OutputStream os, int bufferSize) throws IOException {
		byte[] buffer = new byte[bufferSize];
		int len;
		while ((len = is.read(buffer)) != -1) {
			os.write(buffer, 0, len);
		}
		os.flush();
	}

	/**
	 * 保存图片到文件
	 *
	 * @return 是否保存成功
	 */
	public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
		if (bitmap == null || file == null) {
			return false;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			// If the parent cannot be created, opening the file throws FileNotFoundException, an
			// IOException caught below, so the result is false.
			parent.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// compress reports success itself, and the quality value is ignored for lossless
			// formats such as PNG.
			return bitmap.compress(format, quality, fos);
		} catch (IOException e) {
			L.w(e.getMessage(), e);
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * 本机的唯一标识：首次调用时生成并保存，之后一直相同
	 */
	public static String getUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mmc_device", Context.MODE_PRIVATE);
		// The first call stores a random UUID under uuid in a private preferences file. commit
		// writes it synchronously, so later calls, even after a restart, read the same value until
		// app data is cleared.
		String uuid = sp.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}
