package com.brivelia.dev.common.bgtask;

import android.os.Bundle;

/**
 * A background task that BackupService creates by class name and hands to ThreadManager. A period
 * above 0 makes the service queue the task again after that many milliseconds.
 */
public interface ITask extends Runnable {

	void addBundle(Bundle bundle);

	long getPeriodTime();
}
