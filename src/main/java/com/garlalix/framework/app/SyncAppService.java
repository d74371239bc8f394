/*
 * Base IntentService that reads one app's synced data and prefs as JSON files from a content
 * provider and forwards the parsed results to a bound activity. handleAppData is reached in two
 * ways: through a bound activity's MSG_REQUEST_PARSE_DATA message, handled on the main thread, and
 * through a sync-complete intent, handled on the worker thread via handleAppDataIfExpired, which
 * first compares the pushed times with those saved in shared preferences. handleAppData opens both
 * files, lets subclasses fill a Bundle through parseAppData and parseAppPrefs, and sends the
 * Bundle to the Messenger taken from the latest incoming message. Static helpers let any component
 * queue a prefs update.
 */
package com.garlalix.framework.app;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.garlalix.framework.utils.ApplicationPreferencesWrapper;
import com.garlalix.framework.utils.JsonUtil;
import com.garlalix.framework.utils.TimeUtil;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

/**
 * A simple abstract class to help handle data and prefs provided by the
 * sync service. The rule is simple: inherit from this class instead of
 * IntentService if you intend to sync information with the service.
 */
abstract public class SyncAppService extends IntentService
{
	/**
	 * APP marks a request from a bound activity, which always receives the data; SERVICE marks a
	 * sync-complete push, which is filtered by time and never triggers a new sync request.
	 */
	public static enum PushReason
	{
		PUSHREASON_NONE,
		PUSHREASON_APP,
		PUSHREASON_SERVICE
	};
	
	private static final String TAG = SyncAppService.class.getSimpleName();
	
	public static final String SERVICE_INTERFACE = "com.garlalix.app.syncservice";
	
	/**
	 * These bundle keys are read by SyncAppActivity.onDataReady.
	 */
	public static final String KEY_PUSHREASON = "push_reason";
	public static final String KEY_FEEDTIME = "feed_time";
	public static final String KEY_PREFTIME = "pref_time";

	public static final int MSG_REQUEST_PARSE_DATA = 0x801;
	public static final int MSG_NOTIFY_DATA_READY = 0x802;
	
	private static final String PREFS_KEY_LASTFEED = "SyncAppService.PREFS_KEY_LASTFEED";
	private static final String PREFS_KEY_LASTPREF = "SyncAppService.PREFS_KEY_LASTPREF";
	
	/**
	 * Set in onBind and cleared once a sync has been requested; onRebind does not set it again.
	 */
	private boolean canRequestSync = false;
	private Messenger mLocalMessenger = null;
	/**
	 * Each incoming message overwrites this, so replies go to the most recent sender; it stays
	 * null until a message arrives.
	 */
	private Messenger mRemoteMessenger = null;
	private Handler mMessageHandler = null;
	
	public SyncAppService()
	{
		super(SyncAppService.class.getSimpleName());
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// onCreate runs on the main thread, so this handler and the parsing triggered by
		// MSG_REQUEST_PARSE_DATA run there, not on the IntentService worker.
		mMessageHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Stored before dispatch so that handleAppData has a target for the reply to this
				// very request.
				mRemoteMessenger = msg.replyTo;
				onAppActivityMessage(msg);
			}
		};
		mLocalMessenger = new Messenger( mMessageHandler );
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		canRequestSync = true;
		// Every client that binds gets the same Messenger binder.
		return mLocalMessenger.getBinder();
	}
	
	@Override
	public void onRebind(Intent intent)
	{
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true makes the system call onRebind instead of onBind when clients bind again.
		return true;
	}
	
	@Override
	public void onDestroy()
	{
		mLocalMessenger = null;
		mRemoteMessenger = null;
		mMessageHandler = null;
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		String action = intent.getAction();
		if ("com.garlalix.syncservice.action.NOTIFY_SYNC_COMPLETE".equals(action)) 
		{
			Time feedTime = null;
			Time prefTime = null;
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				String id = getApplicationInfo().packageName;
				// The extras are keyed by this package name plus a suffix; a missing key reads as
				// 0 ms.
				feedTime = TimeUtil.getUtcTimeFromMsec(extras.getLong(id + "/feed"));
				prefTime = TimeUtil.getUtcTimeFromMsec(extras.getLong(id + "/pref"));
			}
			handleAppDataIfExpired(feedTime, prefTime);
		}
	}
	
	protected void onAppActivityMessage(Message msg)
	{
		switch( msg.what )
		{
			case SyncAppService.MSG_REQUEST_PARSE_DATA:
				// Null times make handleAppData fall back to the stored times, and the APP reason
				// permits a sync request when no files exist.
				handleAppData(SyncAppService.PushReason.PUSHREASON_APP, null, null);
				break;
		}
	}

    protected void sendMessageToAppActivity(int what, Bundle bundle)
    {
    	// Until some message has supplied a replyTo, results are dropped without notice.
    	if (mRemoteMessenger == null)
    	{
    		return;
    	}

		Message msg = Message.obtain(null, what );
		msg.replyTo = mLocalMessenger;
		if (bundle != null)
		{
			msg.setData( bundle );
		}
		try
		{
			mRemoteMessenger.send( msg );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }

	/* Handles the synced data only if it is newer than the last handled feed or prefs */
	protected void handleAppDataIfExpired(Time feedTime, Time prefTime)
	{
		SharedPreferences prefs = ApplicationPreferencesWrapper.getApplicationPreferences(SyncAppService.this);
		Time lastFeedTime = TimeUtil.getUtcTimeFromMsec(prefs.getLong(PREFS_KEY_LASTFEED, 0));
		Time lastPrefTime = TimeUtil.getUtcTimeFromMsec(prefs.getLong(PREFS_KEY_LASTPREF, 0));

		Log.v( TAG, String.format( "%s handleAppDataIfExpired~ lastFeed:%s lastPref:%s",
			getApplicationInfo().packageName,
			(lastFeedTime == null ? "null" : lastFeedTime.toString()),
			(lastPrefTime == null ? "null" : lastPrefTime.toString()) ) );
		
		// For example, with a stored time of 1000 ms, an incoming feed time of 2000 ms counts as
		// expired and 1000 ms does not. If either check is true, both files are handled, and
		// afterwards both incoming times are stored.
		final boolean bFeedIsExpired = (lastFeedTime == null || feedTime == null || lastFeedTime.before(feedTime));
		final boolean bPrefIsExpired = (lastPrefTime == null || prefTime == null || lastPrefTime.before(prefTime));
		
		if (bFeedIsExpired || bPrefIsExpired)
		{
			handleAppData(PushReason.PUSHREASON_SERVICE, feedTime, prefTime);
			if (feedTime != null)
			{
				// Stored after handleAppData returns, even when neither file could be opened.
				prefs.edit().putLong(PREFS_KEY_LASTFEED, feedTime.toMillis(false)).commit();
			}
			if (prefTime != null)
			{
				prefs.edit().putLong(PREFS_KEY_LASTPREF, prefTime.toMillis(false)).commit();
			}
		}
	}
	
	/* Reads the synced data and prefs files, parses them and notifies the activity; requests a sync if neither exists */
	protected void handleAppData(PushReason feedReason, Time feedTime, Time prefTime)
	{
    	Log.v(TAG, String.format("%s handleAppData~ %s", getApplicationInfo().packageName, feedReason.name()) );
		
    	ParcelFileDescriptor data_fd = null;
    	ParcelFileDescriptor prefs_fd = null;
    	ContentResolver cr = getContentResolver();
		String id = getApplicationInfo().packageName;
		
		try
		{
			data_fd = cr.openFileDescriptor(Uri.parse("content://com.garlalix.syncservice/" + id + "/data.json"), "r");
		}
		catch (FileNotFoundException e)
		{
    		Log.e(TAG, "unable to open path: data.json" );
		}
		
		try
		{
			prefs_fd = cr.openFileDescriptor(Uri.parse("content://com.garlalix.syncservice/" + id + "/prefs.json"), "r");
		}
		catch (FileNotFoundException e)
		{
    		Log.e(TAG, "unable to open path: prefs.json" );
		}
		
		// The service gives up only when both files are missing; either file alone is enough to
		// build and send a bundle.
		boolean bNoData = (data_fd == null && prefs_fd == null);
		if (bNoData)
		{
			// Only an activity request may start a sync, and only once per onBind, which prevents
			// repeated requests while the files are still absent.
			if (feedReason.equals(PushReason.PUSHREASON_APP) && canRequestSync)
			{
				Log.v(TAG, String.format("%s handleAppData~ will request sync", getApplicationInfo().packageName));
				canRequestSync = false;
				startService(new Intent("com.garlalix.syncservice.action.REQUEST_SYNC"));
			}
		}
		else
		{
			SharedPreferences prefs = ApplicationPreferencesWrapper.getApplicationPreferences(SyncAppService.this);
			Bundle bundle = new Bundle();
			Time theFeedTime = null;
			Time thePrefTime = null;
			
			// Times passed in take precedence; otherwise the last stored times go into the bundle,
			// for the activity to compare against its own records.
			if (feedTime != null)
			{
				theFeedTime = feedTime;
			}
			else
			{
				theFeedTime = TimeUtil.getUtcTimeFromMsec(prefs.getLong(PREFS_KEY_LASTFEED, 0));
			}
			if (prefTime != null)
			{
				thePrefTime = prefTime;
			}
			else
			{
				thePrefTime = TimeUtil.getUtcTimeFromMsec(prefs.getLong(PREFS_KEY_LASTPREF, 0));
			}
			if (feedReason != null)
			{
				bundle.putString(KEY_PUSHREASON, feedReason.name());
			}
			if (theFeedTime != null)
			{
				bundle.putLong(KEY_FEEDTIME, theFeedTime.toMillis(false));
			}
			if (thePrefTime != null)
			{
				bundle.putLong(KEY_PREFTIME, thePrefTime.toMillis(false));
			}
			
			if (data_fd != null)
			{
				// A null result skips the parse hook, but the descriptor is still closed.
				JSONObject json = (JSONObject) JsonUtil.parseJsonFromFileNe(data_fd.getFileDescriptor());
				if (json != null)
				{
					Log.v(TAG, String.format("%s handleAppData~ will parseAppData", getApplicationInfo().packageName));
					parseAppData(json, bundle);
				}
				closeNe(data_fd);
			}
			
			if (prefs_fd != null)
			{
				JSONObject json = (JSONObject) JsonUtil.parseJsonFromFileNe(prefs_fd.getFileDescriptor());
				if (json != null)
				{
					Log.v(TAG, String.format("%s handleAppData~ will parseAppPrefs", getApplicationInfo().packageName));
					parseAppPrefs(json, bundle);
				}
				closeNe(prefs_fd);
			}
			
			// Sent even if both parses were skipped, in which case the bundle carries only the
			// reason and the times.
			sendMessageToAppActivity(SyncAppService.MSG_NOTIFY_DATA_READY, bundle);
		}
	}
	
	/* Closes a synced file once it is read */
	private static void closeNe(ParcelFileDescriptor fd)
	{
		try
		{
			fd.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, "unable to close: " + e);
		}
	}
	
	abstract protected void parseAppData(JSONObject json, Bundle bundle);
	
	abstract protected void parseAppPrefs(JSONObject json, Bundle bundle);

	
	/**
	 * Packs the app id and the JSON's string form under app_id and prefs_json, the extras that
	 * queuePreparedPref sends; an empty id or null JSON throws IllegalArgumentException.
	 */
	public static Bundle preparePref(String appId, JSONObject json)
	{
		
		if (TextUtils.isEmpty(appId) || json == null)
		{
			throw new IllegalArgumentException("args shouldn't be null");
		}
		
		Bundle bundle = new Bundle();
		bundle.putCharSequence("app_id", appId);
		bundle.putCharSequence("prefs_json", json.toString());
		return bundle;
	}
	
	/**
	 * Queue a preference item to be updated
	 * @param bundle the prepared preference
	 *
	 * The app identifier as key "app_id" and json as key "prefs_json"
	 */
	public static void queuePreparedPref(Context context, Bundle bundle)
	{
		if (context == null || bundle == null)
		{
			throw new IllegalArgumentException("args shouldn't be null");
		}
		// The bundle becomes the extras of a REQUEST_PREFS_MOD intent, which is started as a
		// service.
		context.startService(new Intent("com.garlalix.syncservice.action.REQUEST_PREFS_MOD").putExtras(bundle));
	}
	
	/**
	 * Queue a preference item to be updated
	 * @param json the preferences
	 *
	 * The app identifier as key "app_id" and json as key "prefs_json"
	 */
	public static void pushPref(Context context, String appId, JSONObject json)
	{
		if (context == null || TextUtils.isEmpty(appId) || json == null)
		{
			throw new IllegalArgumentException("args shouldn't be null");
		}
		// Both this method and preparePref check the arguments before the intent is sent.
		queuePreparedPref(context, preparePref(appId, json));
	}
}
