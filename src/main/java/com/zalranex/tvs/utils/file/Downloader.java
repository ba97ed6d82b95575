/*
 * Downloads a URL to a local file on a background thread and reports the outcome to a
 * DownloadListener through a Handler. startDownload returns a random flag at once, and the worker
 * thread then calls download. download checks free memory and storage against the content length,
 * picks a file extension from the response content type and streams the body to disk. The worker
 * packs the result, flag, final path and extension into a Bundle, and the listener receives them
 * on the Handler's thread. deleteDirectory is a separate recursive delete helper.
 */
package com.zalranex.tvs.utils.file;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalranex.tvs.utils.TvBlackDebug;
import com.zalranex.tvs.utils.other.PhoneInfoHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class Downloader {

	/**
	 * Set by download from the response content type and read by the worker to build the reported
	 * path; stays unchanged when download fails before the connection opens.
	 */
	private String mFileType;

	private static final String TAG = "Downloader";

	private DownloadListener listener;

	private Handler handler;
	private Context mContext;

	public Downloader(Context context, DownloadListener mListener) {
		listener = mListener;
		mContext = context;
		// The no-argument Handler binds to the constructing thread's Looper, so the Downloader
		// must be built on a thread that has one, and the listener runs there.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				int flag = bundle.getInt("flag");
				boolean success = bundle.getBoolean("success");
				String path = bundle.getString("path");
				String fileType = bundle.getString("fileType");
				if (listener != null) {
					listener.onDownloadComplate(success, flag, path,fileType);
				}
			};
		};
	}

	public int startDownload(final String url, final String path) {
		Random dom = new Random();
		TvBlackDebug.v(TAG, "startDownload------2");
		// Flag falls in 0..196608 and lets the listener match a callback to this call; two calls
		// can draw the same value.
		final int flag = dom.nextInt(196609);
		new Thread(new Runnable() {

			@Override
			public void run() {
				TvBlackDebug.v(TAG, "startDownload------3" + path);
				boolean success = download(url, path);
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("flag", flag);
				bundle.putBoolean("success", success);
				// Appends the extension chosen during this run, e.g. '/x/ad1' with a video/mp4
				// response gives '/x/ad1.mp4'.
				bundle.putString("path", path + mFileType);
				bundle.putString("fileType", mFileType);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}).start();
		return flag;

	}

	/**
	 * Returns true only if every entry and the directory itself were removed; a missing path gives
	 * false and a plain file goes to deleteFile. The first failed entry stops the walk and leaves
	 * the rest in place.
	 */
	public boolean deleteDirectory(String filePath) {
		boolean flag = false;
		if (!filePath.endsWith(File.separator)) {
			filePath = filePath + File.separator;
		}
		File dirFile = new File(filePath);
		if (!dirFile.exists()) {
			return flag;
		}
		if (!dirFile.isDirectory()) {
			return deleteFile(filePath);
		}
		flag = true;
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		// stop if any entry could not be deleted
		if (!flag)
			return false;
		if (dirFile.delete()) { 
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Deletes a single file.
	 * 
	 * @param filePath
	 *            path of the file
	 * @return true if the file was deleted
	 */
	private boolean deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}
	
	/**
	 * Only that exact content type string maps to .m3u8; every other type, null included, maps to
	 * .mp4.
	 */
	private void setFileTypeByContentType(String type) {
		if (type == null)
			type = ".mp4";

		if ("application/x-mpegURL;charset=UTF-8".equals(type)) {
			mFileType = ".m3u8";
		} else if ("video/mp4".equals(type)) {
			mFileType = ".mp4";
		} else {
			mFileType = ".mp4";
		}
		

	}

	/**
	 * Returns true only after the whole body is written; any exception is logged and the method
	 * falls through to false.
	 */
	private boolean download(String url, String path) {
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		TvBlackDebug.v(TAG, "-------download" + path);
		try {
			URL u = new URL(url);
			File file = new File(path);
			if (!file.getParentFile().exists()
					&& !file.getParentFile().mkdirs()) {
				TvBlackDebug.v(TAG, "mkdirs");
				return false;
			}
			conn = (HttpURLConnection) u.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(2000);
			conn.setInstanceFollowRedirects(true);
			conn.setReadTimeout(5000);
			// getContentLength gives -1 when the length is unknown, so both checks below then
			// compare against -2 and pass.
			long content = conn.getContentLength();
			if (conn != null) {
				setFileTypeByContentType(conn.getContentType());
			}
			TvBlackDebug.v(TAG, "url---:" + url);
			// From here on, path carries the extension and matches the path the worker reports.
			path = path + mFileType;
			
			long mem_UNUSED=PhoneInfoHandler.getmem_UNUSED(mContext);
			TvBlackDebug.v(TAG, "download:mem_UNUSED:"+mem_UNUSED);
			TvBlackDebug.v(TAG, "download:content:"+content);

			// Needs free memory and free storage of at least twice the content length, e.g. a 10
			// MB body needs 20 MB of each.
			if (mem_UNUSED<(content*2)) {
				TvBlackDebug.v(TAG, "download:mem_UNUSED1:"+mem_UNUSED);
				return false;
			}
			long availableSize=PhoneInfoHandler.getAvailableSize(FileHandler.getFinalRootDir(mContext));
			if (availableSize<(content*2)) {
				TvBlackDebug.v(TAG, "download:availableSize1:"+availableSize);
				return false;
			}

			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[1024];
			fos = new FileOutputStream(path);
			int size = -1;
			while ((size = in.read(buffer)) != -1) {
				fos.write(buffer, 0, size);
			}
			fos.flush();
			return true;
		} catch (Exception e) {
			TvBlackDebug.e(TAG, e.getMessage(), e);
		} finally {
			// Runs on success and on exceptions alike; the connection is disconnected after the
			// stream is closed.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					TvBlackDebug.e(TAG, e.getMessage(), e);
				}
				fos = null;
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}

	public interface DownloadListener {

		void onDownloadComplate(boolean success, int flag, String path,
								String fileType);

	}
}
