/*
 * Wraps android.util.Log under the single tag "TvBlackAD", with the caller's tag folded into each
 * message, and can also append messages to an hourly file on external storage. The static debug
 * flag set by setDebugMode chooses the level. When it is on, every w, e, d, v and i call logs.
 * When it is off, none do, because getDebugLevel returns LEVEL_PUBLISHER, which no method accepts.
 * File writes also need setSave(true), and they run one at a time on a lazily created
 * single-thread executor. All state is static and shared by every caller.
 */
package com.zalranex.tvs.utils;

import android.os.Environment;
import android.util.Log;

import com.zalranex.tvs.utils.file.FileHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TvBlackDebug {
	private static final String TAG = "TvBlackAD";
	/**
	 * For example, buildLogMsg("Req", "ok") gives "[class] : Req , [msg] : ok".
	 */
	private static final String FORMAT = "[class] : %s , [msg] : %s";
	private static boolean isdebug = false;
	private static final String LEVELLOCFILE = Environment
			.getExternalStorageDirectory()
			+ "/29b2e3aa7596f75d0fda1f1f56183907.txt";
	private static boolean isSave = false;
	private static ExecutorService log_pool = null;
	private static SimpleDateFormat format = null;
	private static SimpleDateFormat format_name = null;
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_FORMAT2 = "yyyy_MM_dd_HH";
	/**
	 * Caps the logcat text at 300 characters of msg. The saved file always gets the full message.
	 */
	private static final int MAX_VALUE = 300;

	/***
	 * 设置是否保存日志，测试的时候使用，日志会按小时记录到SD卡的/tvblack/tvblackAD/log/目录下。
	 * 正式上线请设置成false
	 * 
	 * @param isSave
	 */
	public static void setSave(boolean isSave) {
		TvBlackDebug.isSave = isSave;
	}

	private static String buildLogMsg(String tag, String msg) {
		return String.format(FORMAT, tag, msg);
	}

	public static void w(String tag, String msg) {
		DebugLevel debugLevel = getDebugLevel();
		if (debugLevel == DebugLevel.LEVEL_TECH) {
			try {
				// substring throws when msg is shorter than 300 characters, and the catch then
				// logs the whole message. Logcat therefore gets at most 300 characters, while
				// saveLog always receives the full text.
				Log.w(TAG, buildLogMsg(tag, msg.substring(0, MAX_VALUE)));
			} catch (Exception e) {
				Log.w(TAG, buildLogMsg(tag, msg));
			}
			saveLog(tag, msg);
		}

	}

	public static void e(String tag, String msg) {
		DebugLevel debugLevel = getDebugLevel();
		if (debugLevel == DebugLevel.LEVEL_TECH) {
			try {
				Log.e(TAG, buildLogMsg(tag, msg.substring(0, MAX_VALUE)));
			} catch (Exception e) {
				Log.e(TAG, buildLogMsg(tag, msg));
			}
			saveLog(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		DebugLevel debugLevel = getDebugLevel();
		if (debugLevel == DebugLevel.LEVEL_TECH) {
			try {
				Log.e(TAG, buildLogMsg(tag, msg.substring(0, MAX_VALUE)), tr);
			} catch (Exception e) {
				Log.e(TAG, buildLogMsg(tag, msg), tr);
			}
			// The stack trace is added to the saved text by hand. Logcat receives it through
			// Log.e's own throwable argument.
			saveLog(tag, msg + "\n" + Log.getStackTraceString(tr));
		}
	}

	public static void d(String tag, String msg) {
		DebugLevel debugLevel = getDebugLevel();
		// d is the only method that also accepts LEVEL_DEBUG, but getDebugLevel only ever returns
		// LEVEL_TECH or LEVEL_PUBLISHER.
		if (debugLevel == DebugLevel.LEVEL_DEBUG
				|| debugLevel == DebugLevel.LEVEL_TECH) {
			try {
				Log.d(TAG, buildLogMsg(tag, msg.substring(0, MAX_VALUE)));
			} catch (Exception e) {
				Log.d(TAG, buildLogMsg(tag, msg));
			}
			saveLog(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		DebugLevel debugLevel = getDebugLevel();
		if (debugLevel == DebugLevel.LEVEL_TECH) {
			try {
				Log.v(TAG, buildLogMsg(tag, msg.substring(0, MAX_VALUE)));
			} catch (Exception e) {
				Log.v(TAG, buildLogMsg(tag, msg));
			}
			saveLog(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		DebugLevel debugLevel = getDebugLevel();
		if (debugLevel == DebugLevel.LEVEL_TECH) {
			try {
				Log.i(TAG, buildLogMsg(tag, msg.substring(0, MAX_VALUE)));
			} catch (Exception e) {
				Log.i(TAG, buildLogMsg(tag, msg));
			}
			saveLog(tag, msg);
		}
	}

	private static DebugLevel getDebugLevel() {
		if (isdebug) {
			return DebugLevel.LEVEL_TECH;
		} else {
			return DebugLevel.LEVEL_PUBLISHER;
		}
	}

	public static final boolean isNotNull(String str) {
		return str != null && str.length() > 0;
	}

	 

	public static boolean isDebugMode() {
		return isdebug;
	}

	/**
	 * The formatters are created on first use and then reused. They are called only inside the
	 * queued runnable, which runs on the executor's single thread.
	 */
	private static SimpleDateFormat getFormat() {
		if (format == null) {
			format = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
		}
		return format;
	}
	
	

	private static SimpleDateFormat getFormat_name() {
		if (format_name == null) {
			format_name = new SimpleDateFormat(DATE_FORMAT2, Locale.getDefault());
		}
		return format_name;
	}

	/**
	 * synchronized stops two threads from both seeing log_pool as null and each creating an
	 * executor. The write itself is queued, and this method returns without waiting for it.
	 */
	private static synchronized void saveLog(final String tag, final String msg) {

		if (isSave) {

			if (log_pool == null) {
				log_pool = Executors.newFixedThreadPool(1);
			}
			Runnable run = new Runnable() {
				@Override
				public void run() {
					String sdroot = String.valueOf(FileHandler.getSDRootDIR());

					File debug_dir = new File(sdroot + "/tvblack/tvblackAD/log/");
					if (!debug_dir.exists()) {
						debug_dir.mkdirs();
					}

					// The file name comes from DATE_FORMAT2 and changes every hour, so all
					// messages within one hour go into the same .log file.
					File log_file = new File(debug_dir, getFormat_name().format(new Date()) + ".log");

					FileOutputStream fos = null;
					try {
						// The true flag opens the file in append mode, so earlier lines for that
						// hour are kept. Each record is "[date] TAG:tag msg:msg", followed by CRLF
						// and encoded as UTF-8.
						fos = new FileOutputStream(log_file, true);
						String date = getFormat().format(new Date());
						byte[] b = ("[" + date + "] TAG:" + tag + " msg:" + msg + "\r\n").getBytes("utf-8");
						fos.write(b);
						fos.flush();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// The stream is closed in finally, so it is released even when the write
						// fails.
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			};

			log_pool.execute(run);
		}

	}

	private enum DebugLevel {
		LEVEL_PUBLISHER, LEVEL_DEBUG, LEVEL_TECH
	}

	public static void setDebugMode(boolean isDebugMode) {
		isdebug = isDebugMode;
	}

}
