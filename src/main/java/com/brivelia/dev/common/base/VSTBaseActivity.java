package com.brivelia.dev.common.base;

import android.app.Activity;

/**
 * The base of the platform's activities.
 */
public class VSTBaseActivity extends Activity {
}
