/*
 * Static file helpers that pick a root directory for files, preferring mounted external storage
 * over the app cache directory. They also read an extension from a path and run chmod on a path.
 */
package com.zalranex.tvs.utils.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileHandler {
	
	/**
	 * Returns a single space rather than an empty string when there is no dot after the first
	 * character or the dot is last; 'a.mp4' gives 'mp4', '.mp4' gives ' '.
	 */
	public static String getFileExtensionName(String path) {
		int startIndex = path.lastIndexOf('.');
		int lenth = path.length();
		if (startIndex > 0) {
			return startIndex + 1 == lenth ? " " : path.substring(
					startIndex + 1, path.length());
		} else {
			return " ";
		}
	}
	
	public final static boolean isSDAvaliable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Throws IllegalArgumentException when neither directory can be made to exist.
	 */
	public static String getFinalRootDir(Context context) {
		File dmsDir;

		if (isSDAvaliable()) {
			dmsDir = Environment.getExternalStorageDirectory();
			if (!dmsDir.exists()) {
				dmsDir.mkdirs();
			}
			if (dmsDir.exists()) {
				return dmsDir.getAbsolutePath();
			}
		}

		dmsDir = context.getCacheDir();
		if (!dmsDir.exists()) {
			dmsDir.mkdirs();
		}

		if (!dmsDir.exists()) {
			throw new IllegalArgumentException(
					"您的设备不支持缓存目录的创建，会影响你的使用体验！！！");
		}

		return dmsDir.getAbsolutePath();
	}

	/**
	 * Starts chmod -R through Runtime.exec without waiting for it, and ignores any exception.
	 */
	public static void modifyFile(String path, String mode) {
		try {
			String command = "chmod -R " + mode + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (Exception e) {
		}
	}

	public final static String getSDRootDIR() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
