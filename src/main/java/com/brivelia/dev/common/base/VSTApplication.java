/*
 * At start, gives PreferenceUtil its context before any code can read preferences, then starts
 * BackupService.
 */
package com.brivelia.dev.common.base;

import android.app.Application;
import android.content.Intent;

import com.brivelia.dev.common.bgtask.BackupService;
import com.brivelia.dev.common.sp.PreferenceUtil;

public class VSTApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		PreferenceUtil.init(this);
		startService(new Intent(this, BackupService.class));
	}
}
