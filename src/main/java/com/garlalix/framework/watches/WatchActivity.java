/*
 * Finds this package's own watch-face activity through the package manager, reads a layout
 * resource id from that activity's metadata, inflates it, and shows the resulting BaseWatchView as
 * the content view. The watch is activated in onResume and deactivated in onPause, so its receiver
 * and timer run only while the activity is in the foreground.
 */
package com.garlalix.framework.watches;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

public abstract class WatchActivity extends Activity {

	/************ Constants ************/

	private static final String TAG = WatchActivity.class.getSimpleName();

	/** Intent Category the system uses to query watch faces */
	public static final String WATCHFACE_CATEGORY = "com.garlalix.WATCHFACE";

	/** Metadata Key in watch face meta data to specify layout */
	public static final String METADATA_VIEW_LAYOUT = "com.garlalix.watch.view";

	/** Tag of watch view in layout */
	public static final String WATCH_VIEW_TAG = "WATCH_VIEW";

	/************ State Variables ************/

	private BaseWatchView mWatch = null;

	/************ Life Cycle methods ************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String packageName = getApplicationInfo().packageName;

		// The query matches ACTION_MAIN with the watch-face category, limited to this package.
		// GET_META_DATA is needed so that activityInfo.metaData is filled in.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(WATCHFACE_CATEGORY);
		intent.setPackage(packageName);
		
		ResolveInfo resolveinfo = getPackageManager().resolveActivity(intent, PackageManager.GET_META_DATA);
		if (resolveinfo == null) {
			Log.e(TAG, "Missing watchface activity in package: " + packageName);
			return;
		}

		Bundle metaData = resolveinfo.activityInfo.metaData;
		if (metaData == null) {
			Log.e(TAG, "Missing metadata for activity: " + packageName);
			return;
		}

		// Bundle.getInt returns 0 when the key is absent, so 0 is treated as a missing layout.
		int layoutId = metaData.getInt(METADATA_VIEW_LAYOUT);
		if (layoutId == 0) {
			Log.e(TAG, "Missing metadata for " + METADATA_VIEW_LAYOUT + " in: " + this);
			return;
		}

		View watch = LayoutInflater.from(this).inflate(layoutId, null);
		// The inflated root must be a BaseWatchView, or this cast throws. Each early return above
		// leaves no content view set.
		setWatchView((BaseWatchView) watch);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mWatch != null) {
			mWatch.setActive(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mWatch != null) {
			mWatch.setActive(false);
		}
	}

	/************ Accessor Methods ************/

	public BaseWatchView getWatchView() {
		return mWatch;
	}

	/**
	 * The previous watch is deactivated before it is replaced. The new watch starts in
	 * display-active mode but is only subscribed to ticks once onResume calls setActive(true).
	 */
	public void setWatchView(BaseWatchView watch) {
		if (mWatch != null) {
			mWatch.setActive(false);
			mWatch = null;
		}
		if (watch != null) {
			mWatch = watch;
			mWatch.setTag(WATCH_VIEW_TAG);
			mWatch.setDisplayActive(true);
		}
		setContentView(mWatch);
	}

}
