package com.zalranex.tvs.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PreloadUtil {
	private static final String TAG = "PreloadUtil";

	/**
	 * The URL lines of an m3u8 playlist, in order: tags ("#...") and blank lines are skipped.
	 * Returns null when the file can't be read.
	 */
	public static ArrayList<String> getUrlByFile(String path) {
		ArrayList<String> urls = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					urls.add(line);
				}
			}
			return urls;
		} catch (IOException e) {
			TvBlackDebug.e(TAG, "getUrlByFile", e);
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
