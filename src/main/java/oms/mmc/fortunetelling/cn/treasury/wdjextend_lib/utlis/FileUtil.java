/*
 * Creates, and checks for, a marker file at baoku/record.dat. The file sits under external storage
 * when it is mounted and under the system root directory otherwise. createFile and ContainFile
 * build the path the same way, so a file created by one is found by the other.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.utlis;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

import oms.mmc.util.L;

public class FileUtil {

	private static String fileName = "record.dat";

	/**
	 * 创建文件
	 */
	public static void createFile() {
		File file = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			file = Environment.getExternalStorageDirectory();
		} else {
			file = Environment.getRootDirectory();
		}
		// With external storage at /storage/emulated/0, the path becomes
		// /storage/emulated/0/baoku/record.dat.
		file = new File(file.getAbsolutePath() + "/baoku/" + fileName);
		if (!file.exists()) {
			try {
				// The baoku directory must exist before createNewFile. An IOException is printed
				// and the method goes on to log.
				file.getParentFile().mkdirs();
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		L.i("[installShortCut] file is created...");
	}

	/**
	 * Makes the same mounted-or-root choice and returns that base directory as a string.
	 */
	private String getSDCardPath() {
		File sdcardDir = null;
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();// 获取跟目录
		} else {
			sdcardDir = Environment.getRootDirectory();
		}
		return sdcardDir.toString();
	}

	/**
	 * 判断此文件是否存在
	 * 
	 * @return false没有
	 */
	public static boolean ContainFile() {
		File file = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			file = Environment.getExternalStorageDirectory();
		} else {
			file = Environment.getRootDirectory();
		}
		file = new File(file.getAbsolutePath() + "/baoku/" + fileName);
		return file.exists();

	}

}
