/*
 * Collects the string and integer constants that name broadcast actions, their extras and settings
 * keys with their default values. Both nested classes are non-static but hold only compile-time
 * constants, so callers reach them as Wimm.Intent.NAME or Wimm.Settings.NAME without creating any
 * instance.
 */
package com.garlalix.framework;

/**
 * Provides access to Wimm specific settings and intents.
 *
 */
public class Wimm {
    /**
     * Action names and extra keys for broadcasts. The extras below each action are the keys read
     * from intents that carry that action.
     */
    public class Intent {
        public static final String ACTION_ALARM_CHANGED = "com.garlalix.action.ALARM_CHANGED";
        public static final String ACTION_BLUETOOTH_CONNECTION_CHANGED =
                "com.garlalix.action.BLUETOOTH_CONNECTION_CHANGED";
        /**
         * This is a boolean extra on ACTION_BLUETOOTH_CONNECTION_CHANGED.
         */
        public static final String EXTRA_CONNECTED = "connected";

        public static final String ACTION_ENABLE_APPLICATION = "com.garlalix.action.ENABLE_APPLICATION";
        public static final String ACTION_DISABLE_APPLICATION = "com.garlalix.action.DISABLE_APPLICATION";
        /**
         * This extra names the package that the enable or disable action applies to.
         */
        public static final String EXTRA_PACKAGE_NAME = "package_name";

        public static final String TIME_12_24_UPDATED = "com.garlalix.action.TIME_12_24_UPDATED";
        /**
         * This is the extra key that carries a time zone value.
         */
        public static final String TIME_ZONE_EXTRA = "timezone";

        // Notifications that upgrade packages are available.
        public static final String LOCAL_UPGRADE_AVAILABLE = "com.garlalix.action.LOCAL_UPGRADE_AVAILABLE";
        public static final String REMOTE_UPGRADE_AVAILABLE = "com.garlalix.action.REMOTE_UPGRADE_AVAILABLE";
        public static final String LOCAL_APPLICATION_AVAILABLE =
                "com.garlalix.action.LOCAL_APPLICATION_AVAILABLE";
        public static final String REMOTE_APPLICATION_AVAILABLE =
                "com.garlalix.action.REMOTE_APPLICATION_AVAILABLE";
        // Upgrade lifecycle and meta data.
        public static final String START_UPGRADE = "com.garlalix.action.START_UPGRADE";
        public static final String UPGRADE_STATUS = "com.garlalix.action.UPGRADE_STATUS";
        public static final String UPGRADE_COMPLETED = "com.garlalix.action.UPGRADE_COMPLETED";
        public static final String UPGRADE_FAILED = "com.garlalix.action.UPGRADE_FAILED";
        public static final String UPGRADE_REBOOT = "com.garlalix.action.UPGRADE_REBOOT";
        /**
         * These three extras carry the metadata of an upgrade broadcast.
         * UPGRADE_EXTRA_PACKAGE_NAME has the same key string as EXTRA_PACKAGE_NAME.
         */
        public static final String UPGRADE_EXTRA_VERSION = "version";
        public static final String UPGRADE_EXTRA_TIME = "modified_at";
        public static final String UPGRADE_EXTRA_PACKAGE_NAME = "package_name";
    } // Intent

    /**
     * Keys and defaults for settings. The trailing comments give the type or range of values
     * stored under each key.
     */
    public class Settings {
        /**
         * This is a separate name from the keys that follow, with its own package-style value.
         */
        public static final String WATCHFACE_SETTINGS      = "com.garlalix.watchface";
        public static final String ACTIVE_WATCHFACE = "ACTIVE_WATCHFACE";
        /**
         * This is the package-style name used when no active watch face has been stored.
         */
        public static final String ACTIVE_WATCHFACE_DEFAULT = "com.garlalix.watches.classicdigitalwatch";

        public static final String ALARMS_ARE_SET = "ALARMS_ARE_SET"; // 0 or 1

        public static final String BLUETOOTH_ENABLED = "BLUETOOTH_ENABLED"; // 0 or 1
        public static final String BLUETOOTH_HAS_DEVICES = "BLUETOOTH_HAS_DEVICES"; // 0 or 1
        public static final String WIFI_ENABLED = "WIFI_ENABLED"; // 0 or 1

        /**
         * The value stored under POWER_MODE is one of the five POWER_MODE_ integers below,
         * numbered 0 to 4.
         */
        public static final String POWER_MODE = "POWER_MODE"; // integer
        public static final int    POWER_MODE_NONE = 0;
        public static final int    POWER_MODE_LOW = 1;
        public static final int    POWER_MODE_CRITICAL = 2;
        public static final int    POWER_MODE_PASSIVE = 3;
        public static final int    POWER_MODE_PRESERVATION = 4;

        // Application Onoff
        public static final String APPLICATION_DISABLED = "APPLICATION_DISABLED";

        /**
         * This default has no matching key constant in this class.
         */
        public static final int    AUTO_TIME_DEFAULT = 1;

        public static final String DATETIME_TIMEOFFSET_MINUTES = "DATETIME_TIMEOFFSET_MINUTES";
        public static final int    DATETIME_TIMEOFFSET_MINUTES_DEFAULT = 0;

        public static final String DATETIME_WEEKSTARTDAY = "DATETIME_WEEKSTARTDAY";
        public static final int    DATETIME_WEEKSTARTDAY_DEFAULT = 1;

        public static final String UNITS_SYSTEM = "UNITS_SYSTEM";
        public static final String UNITS_SYSTEM_US_CUSTOMARY = "US_CUSTOMARY";
        public static final String UNITS_SYSTEM_INTERNATIONAL = "INTERNATIONAL";
        /**
         * Unless a value is stored, US customary units are the default.
         */
        public static final String UNITS_SYSTEM_DEFAULT = UNITS_SYSTEM_US_CUSTOMARY;

        public static final String DATE_FORMAT = "DATE_FORMAT";
        /**
         * Both patterns use a four-digit year, whatever their names say.
         */
        public static final String DATE_FORMAT_MM_DD_YY = "MM/dd/yyyy";
        public static final String DATE_FORMAT_DD_MM_YY = "dd/MM/yyyy";
        public static final String DATE_FORMAT_DEFAULT = DATE_FORMAT_MM_DD_YY;

        public static final String HOME_LOCATION_ID = "HOME_LOCATION_ID"; // String
        public static final String HOME_LOCATION_NAME = "HOME_LOCATION_NAME"; // String

        // Sync interval in minutes
        public static final String SYNC_INTERVAL_MINUTES = "SYNC_INTERVAL";
        /**
         * The default is 180 minutes, which is three hours.
         */
        public static final int SYNC_INTERVAL_MINUTES_DEFAULT = 180;

        public static final String BEEPER_VOLUME = "BEEPER_VOLUME"; // Volume
        /**
         * This evaluates to 63, the full value on the same 0 to 63 scale.
         */
        public static final int    BEEPER_VOLUME_DEFAULT = (int) (1.0F * 63.0F); // Volume

        public static final int    BEEPER_PITCH_DEFAULT = 128;
        public static final int    BEEPER_DURATION_DEFAULT = 250; // milliseconds

        /**
         * The value stored under SETUP_STATE is one of the three SETUP_ integers below.
         */
        public static final String SETUP_STATE = "SETUP_STATE"; // SETUP_NONE, SETUP_PARTIAL, SETUP_COMPLETE
        public static final int    SETUP_NONE = 0;
        public static final int    SETUP_PARTIAL = 1;
        public static final int    SETUP_COMPLETE = 2;
        
        public static final String SHOW_BT_DISC_NOTIFICATIONS = "SHOW_BT_DISC_NOTIFICATIONS"; // 0 or 1
        public static final int    SHOW_BT_DISC_DEFAULT = 1; // enabled by default
    }    
}
