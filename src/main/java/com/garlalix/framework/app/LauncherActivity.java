package com.garlalix.framework.app;

import android.app.Activity;

/**
 * The activity that watch apps extend.
 */
public class LauncherActivity extends Activity {
}
