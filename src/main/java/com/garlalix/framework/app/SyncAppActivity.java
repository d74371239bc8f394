/*
 * Base activity that binds to the sync service inside its own package while in the foreground and
 * exchanges messages with it through a pair of Messengers. onCreate builds the connection and the
 * local Messenger, onResume binds, and the pause, stop and destroy callbacks unbind. Once
 * connected, it asks the service to parse the synced files. The service's reply reaches
 * onDataReady, which passes data and prefs to the subclass hooks only when they are newer than the
 * times this activity last stored in shared preferences.
 */
package com.garlalix.framework.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.format.Time;
import android.util.Log;

import com.garlalix.framework.utils.ApplicationPreferencesWrapper;
import com.garlalix.framework.utils.TimeUtil;

/**
 * A simple abstract class to help bind to the sync service.  The rule is
 * simple: inherit from this class instead of LauncherActivity if you intend
 * to sync information with the service.
 */
abstract public class SyncAppActivity extends LauncherActivity
{
	private static final String TAG = SyncAppActivity.class.getSimpleName();
	
	/**
	 * These keys differ from the service's own keys, so the activity and the service each keep
	 * separate records of the last times they handled.
	 */
	private static final String PREFS_KEY_LASTFEED = "SyncAppActivity.PREFS_KEY_LASTFEED";
	private static final String PREFS_KEY_LASTPREF = "SyncAppActivity.PREFS_KEY_LASTPREF";
	
	private Messenger mLocalMessenger = null;
	private Handler mMessageHandler = null;
	/**
	 * Set only while a connection is live; sendMessageToAppService checks it, so messages sent
	 * while unbound are dropped with a warning.
	 */
	protected Messenger mRemoteMessenger = null;
	/**
	 * Keeps bindService and unbindService paired, so repeated unbind calls from the lifecycle
	 * callbacks do nothing.
	 */
	private boolean mIsBoundToService = false;
	private ServiceConnection mServiceConnection = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mServiceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName className, IBinder service)
			{
				Log.v(TAG, String.format("%s onServiceConnected~", getApplicationInfo().packageName));
				mRemoteMessenger = new Messenger(service);
				onAppServiceConnected();
			}
			
			@Override
			public void onServiceDisconnected(ComponentName className)
			{
				Log.v(TAG, String.format("%s onServiceDisconnected~", getApplicationInfo().packageName));
				mRemoteMessenger = null;
				onAppServiceDisconnected();
			}
		};
		
		// The no-argument Handler uses the looper of the thread that creates it, here the main
		// thread, so onAppServiceMessage runs on the UI thread.
		mMessageHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				onAppServiceMessage(msg);
			}
		};
		// Sent as replyTo on each outgoing message; the service keeps it and uses it to post
		// MSG_NOTIFY_DATA_READY back here.
		mLocalMessenger = new Messenger( mMessageHandler );
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Binding on each resume and unbinding on pause ties the connection to the foreground; if
		// already bound, the flag makes this do nothing.
		bindAppService();
	}
	
	@Override
	public void onPause()
	{
		unbindAppService();
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		// onPause has already unbound by this point, so the flag turns this call into a no-op.
		unbindAppService();
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		unbindAppService();
		// Cleared only after unbinding, because unbindService needs the same connection object
		// that was given to bindService.
		mServiceConnection = null;
		mLocalMessenger = null;
		mMessageHandler = null;
		super.onDestroy();
	}

	private ComponentName findServiceComponent(Context context, String packageName)
	{
		// Limiting resolution to this package means only a service declared by this app for the
		// interface action is bound; with no match, resolveService returns null and binding is
		// skipped.
		Intent intent = new Intent(SyncAppService.SERVICE_INTERFACE);
		intent.setPackage(packageName);
		ResolveInfo ri = context.getPackageManager().resolveService(intent, 0);
		if (ri != null)
		{
			return new ComponentName(packageName, ri.serviceInfo.name);
		}
		Log.e(TAG, "Unable to locate service for " + SyncAppService.SERVICE_INTERFACE + " in " + packageName);
		return null;
	}
	
	protected void bindAppService()
	{
		if (!mIsBoundToService)
		{
			Log.v(TAG, String.format("%s bindAppService~", getApplicationInfo().packageName));
			ComponentName cn = findServiceComponent(this, getApplicationInfo().packageName);
			if (cn == null)
			{
				return;
			}
			Intent i = new Intent().setComponent(cn);
			// A false result leaves the flag unset, so the next resume tries to bind again.
			mIsBoundToService = bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	protected void unbindAppService()
	{
		if (mIsBoundToService)
		{
			Log.v(TAG, String.format("%s unbindAppService~", getApplicationInfo().packageName));
			// Cleared here because the system does not call onServiceDisconnected when the client
			// itself unbinds.
			mRemoteMessenger = null;
			unbindService(mServiceConnection);
			mIsBoundToService = false;
		}
	}
	
	protected void onAppServiceConnected()
	{
		// The default reaction to a connection asks the service for its data; an override that
		// skips super gets no first delivery.
		sendMessageToAppService( SyncAppService.MSG_REQUEST_PARSE_DATA, null );
	}
	
	protected void onAppServiceDisconnected()
	{
	}
	
	protected void onAppServiceMessage(Message msg)
	{
		switch (msg.what)
		{
			case SyncAppService.MSG_NOTIFY_DATA_READY:
				onDataReady(msg.getData());
				break;
		}
	}

    protected void sendMessageToAppService(int what, Bundle bundle)
    {
    	if (mRemoteMessenger == null)
    	{
			Log.w(TAG, String.format("%s sendMessageToAppService~ no remote messenger", getApplicationInfo().packageName));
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
			// A dead service process makes send throw; the exception is printed and the message is
			// lost without a retry.
			mRemoteMessenger.send( msg );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    protected void onDataReady(Bundle bundle)
    {
    	if (bundle == null)
    	{
			Log.w(TAG, String.format("%s onDataReady~ no bundle provided", getApplicationInfo().packageName));
    		return;
    	}
    	
		SharedPreferences prefs = ApplicationPreferencesWrapper.getApplicationPreferences(this);

		SyncAppService.PushReason reason = SyncAppService.PushReason.valueOf(bundle.getString(SyncAppService.KEY_PUSHREASON));
    	
		Time lastFeedTime = TimeUtil.getUtcTimeFromMsec(prefs.getLong(PREFS_KEY_LASTFEED, 0));
		Time lastPrefTime = TimeUtil.getUtcTimeFromMsec(prefs.getLong(PREFS_KEY_LASTPREF, 0));
		Time feedTime = TimeUtil.getUtcTimeFromMsec(bundle.getLong(SyncAppService.KEY_FEEDTIME, 0));
		Time prefTime = TimeUtil.getUtcTimeFromMsec(bundle.getLong(SyncAppService.KEY_PREFTIME, 0));

		Log.v(TAG, String.format("onDataReady~ lastFeed: %s; thisFeed: %s",  
			(lastFeedTime == null ? "null" : lastFeedTime.toString()), (feedTime == null ? "null" : feedTime.toString())));
		// PUSHREASON_APP always delivers, because this activity made the request. For example,
		// with a stored time of 1000 ms and a bundle time of 2000 ms, before() is true, so the
		// hook runs and 2000 is stored; a second push with 2000 is skipped. A null time on either
		// side also delivers.
		if (reason.equals(SyncAppService.PushReason.PUSHREASON_APP) || 
			lastFeedTime == null || 
			feedTime == null || 
			lastFeedTime.before(feedTime))
		{
			Log.v(TAG, String.format("%s onDataReady~ will call onReceiveAppData", getApplicationInfo().packageName));
    		onReceiveAppData( reason, bundle );
    		if (feedTime != null)
    		{
    			// Stored only after the hook returns, so if the hook throws, the time is not
    			// recorded and the data is offered again.
    			prefs.edit().putLong(PREFS_KEY_LASTFEED, feedTime.toMillis(false)).commit();
    		}
    	}
		Log.v(TAG, String.format("onDataReady~ lastPref: %s; thisPref: %s",  
			(lastPrefTime == null ? "null" : lastPrefTime.toString()), (prefTime == null ? "null" : prefTime.toString())));
		// Prefs are checked separately from data, so one message can deliver either, both or
		// neither.
		if (reason.equals(SyncAppService.PushReason.PUSHREASON_APP) || 
			lastPrefTime == null || 
			prefTime == null || 
			lastPrefTime.before(prefTime))
		{
			Log.v(TAG, String.format("%s onDataReady~ will call onReceiveAppPrefs", getApplicationInfo().packageName));
    		onReceiveAppPrefs( reason, bundle );
    		if (prefTime != null)
    		{
    			prefs.edit().putLong(PREFS_KEY_LASTPREF, prefTime.toMillis(false)).commit();
    		}
    	}
    }
    
    abstract protected void onReceiveAppData( SyncAppService.PushReason reason, Bundle bundle );
    
    abstract protected void onReceiveAppPrefs( SyncAppService.PushReason reason, Bundle bundle );
}
