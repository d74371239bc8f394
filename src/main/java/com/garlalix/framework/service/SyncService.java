/*
 * Holds only constants and nested types for working with the sync service, with no behavior of its
 * own: enums for sync state, sync result and registration result, intent action and extra names
 * split into received and sent groups, data-type path elements, bundle keys, and backend base urls
 * with path elements. Every base url lacks a trailing slash and every path element starts with
 * one, so they join by plain string concatenation.
 */
package com.garlalix.framework.service;

/**
 * <pre>
 * Constants for working with SyncService: its states and results,
 * the intent actions and extras it uses, and the backend urls and paths.
 * </pre>
 */
public final class SyncService {

	/**
	 * <pre>
	 * The states SyncService can be in.
	 * </pre>
	 */
	public static enum SyncState {
		/**
		 * Enum ordinal() follows declaration order, so inserting or reordering constants changes
		 * ordinals, while appending at the end keeps existing ones.
		 */
		DISABLED, IDLE, SYNCING, PLUGGED_IN, BATTERY_LOW, NETWORK_WAIT, REGISTERING, UNREGISTERED, REGISTRATION_WAIT
	}

	/**
	 * SUCCESS is the only value without the ERROR_ prefix.
	 */
	public static enum SyncResult {
		SUCCESS, ERROR_UNKNOWN, ERROR_DISABLED, ERROR_CONNECTIVITY, ERROR_NETWORK, ERROR_SERVICE, ERROR_PARSE, ERROR_INTERRUPTED, ERROR_UNREGISTERED, ERROR_TIMEOUT, ERROR_FEED
	}

	/**
	 * As in SyncResult, SUCCESS is the lone non-error value among four.
	 */
	public static enum RegistrationResult {
		SUCCESS, ERROR_UNKNOWN, ERROR_EXPIRED, ERROR_NETWORK
	}

	/**
	 * Inside SyncService the simple name Intent means this nested class, not
	 * android.content.Intent, and a file importing both must qualify one of them.
	 */
	public static final class Intent {
		// RECEIVE
		public static final String ACTION_REQUEST_SYNC = "com.garlalix.syncservice.action.REQUEST_SYNC";
		public static final String ACTION_FORCE_SYNC = "com.garlalix.syncservice.action.FORCE_SYNC";
		public static final String ACTION_USER_REQUEST_SYNC = "com.garlalix.syncservice.action.USER_REQUEST_SYNC";
		public static final String ACTION_REQUEST_REGISTRATION = "com.garlalix.syncservice.action.REQUEST_REGISTRATION";
		public static final String ACTION_REQUEST_UNREGISTER = "com.garlalix.syncservice.action.REQUEST_UNREGISTER";
		public static final String ACTION_REQUEST_PREFS_MOD = "com.garlalix.syncservice.action.REQUEST_PREFS_MOD";
		public static final String ACTION_NOTIFY_PREFS_MOD = "com.garlalix.syncservice.action.NOTIFY_PREFS_MOD";
		public static final String ACTION_REQUEST_SYNC_STATE = "com.garlalix.syncservice.action.REQUEST_SYNC_STATE";
		public static final String ACTION_UPDATE_INTERVAL = "com.garlalix.syncservice.action.UPDATE_INTERVAL";
		
		// SEND
		public static final String ACTION_NOTIFY_SYNC_STATE = "com.garlalix.syncservice.action.NOTIFY_SYNC_STATE";
		/**
		 * Unlike the RECEIVE group above, these actions are the ones the service sends out.
		 */
		public static final String ACTION_NOTIFY_SYNC_COMPLETE = "com.garlalix.syncservice.action.NOTIFY_SYNC_COMPLETE";
		public static final String ACTION_NOTIFY_REGISTRATION_CODE = "com.garlalix.syncservice.action.NOTIFY_REGISTRATION_CODE";
		public static final String ACTION_NOTIFY_REGISTRATION_COMPLETE = "com.garlalix.syncservice.action.NOTIFY_REGISTRATION_COMPLETE";

		public static final String EXTRA_REGISTRATION_CODE = "registration_code";
		public static final String EXTRA_REGISTRATION_URI = "registration_uri";
		public static final String EXTRA_REGISTRATION_RESULT = "registration_result";

		public static final String EXTRA_SYNC_STATE = "sync_state";
		public static final String EXTRA_SYNC_RESULT = "sync_result";

		public static final String EXTRA_LAST_SYNC = "last_sync";
		public static final String EXTRA_MODIFIED_PREFS = "modified_prefs";
	}

	/** Data type path elements */
	public static final class DataType {
		/**
		 * Each value starts with a slash, so it can be appended straight after a base url or path,
		 * for example DEVICE_PATH + FEED gives "/devices/feed".
		 */
		public static final String PREF = "/pref";
		public static final String FEED = "/feed";
	}

	/** Bundle keys for stored data */
	public static final class Key {
		public static final String APP_ID = "app_id";
		public static final String DEVICE_ID = "device_id";
		public static final String SERVICE_URL = "service_url";
		public static final String PREFS_JSON = "prefs_json";
		public static final String DATA_FEED = "data_feed";
	}

	/** These strings are for the base url and for the path element for backend calls */
	public static final class Url {
		/**
		 * The first three bases use https; the two after them use plain http on port 3080.
		 */
		public static final String PROD = "https://core.vendor.example";
		public static final String BETA = "https://core.beta.vendor.example";
		public static final String DUNES = "https://core.dunes.vendor.example";
		public static final String ANDY = "http://203.0.113.72:3080";
		public static final String MORGAN = "http://203.0.113.49:3080";
		
		/**
		 * Uses the content scheme, not http, so it is not a backend base.
		 */
		public static final String CONTENT = "content://com.garlalix.syncservice";

		/**
		 * Example: PROD + REGISTRATION_PATH gives the PROD base ending in "/registration" with a
		 * single slash.
		 */
		public static final String REGISTRATION_PATH = "/registration";
		public static final String DEVICE_PATH = "/devices";
		public static final String DIGEST_PATH = "/digest";
		public static final String LOCATION_PATH = "/location";
	}
}
