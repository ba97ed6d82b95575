/*
 * Serves one fixed file, upgrade.apk in the app's cache directory, through openFile, and reports
 * the apk MIME type for every Uri.
 */
package com.brivelia.dev.common.update;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends the downloaded apk, read-only, to the package installer: another app can't be handed a
 * file:// Uri at targetSdk 24 and above, nor read the app's cache.
 */
public class UpgradeApkProvider extends ContentProvider {

	public static final String AUTHORITY = "com.brivelia.dev.common.update";

	public static final String APK_NAME = "upgrade.apk";

	public static final String APK_TYPE = "application/vnd.android.package-archive";

	@Override
	public boolean onCreate() {
		// Nothing needs setting up; returning true reports that the provider loaded.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The Uri and mode are ignored: every request opens the same file read-only, and a missing
		// file reaches the caller as FileNotFoundException.
		return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), APK_NAME), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return APK_TYPE;
	}

	/**
	 * No rows are served and no writes are accepted; these return null or 0.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
