package com.ibm.mce.sdk.api;

import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.util.Logger;

import org.json.JSONArray;

/**
 * Object used to configure the Mobile Cloud Engagement SDK.
 */
public final class MceSdkConfiguration
{
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Vendor Co.\n5725E28, 5725S01, 5725I03\n\u00A9 Copyright Vendor Co. 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Vendor Co.\n\n";

    /**
     * Enumeration with currently supported messaging services in the Mobile Cloud Engagement service.
     */
    public enum MessagingService
    {
        /**
         * A <i>Google Cloud Messaging</i> service.
         */
        gcm,

        /**
         * A <i>Firebase Cloud Messaging</i> service.
         */
        fcm
    }

    /**
     * Object used to configure Mobile Cloud Engagement location capabilities.
     */
    public final static class LocationConfiguration
    {
        /**
         * Both nested configurations exist from construction and have no setters. Getters never
         * return null here, and callers change these same instances.
         */
        private SyncConfiguration syncConfiguration = new SyncConfiguration();

        private IBeaconConfiguration iBeaconConfiguration = new IBeaconConfiguration();

        /**
         * Geofencing sync configuration.
         */
        public SyncConfiguration getSyncConfiguration()
        {
            return syncConfiguration;
        }

        /**
         * IBeacon configuration.
         */
        public IBeaconConfiguration getiBeaconConfiguration()
        {
            return iBeaconConfiguration;
        }

        /**
         * Object used to configure Mobile Cloud Engagement IBeacon capabilities.
         */
        public final static class IBeaconConfiguration
        {
            private String uuid = null;

            /**
             * Defaults in seconds: foreground scans last 5 every 30; background scans last 30
             * every 300.
             */
            private int beaconForegroundScanDuration = 5;

            private int beaconForegroundScanInterval = 30;

            private int beaconBackgroundScanDuration = 30;

            private int beaconBackgroundScanInterval = 300;

            /**
             * IBeacon background scan duration in seconds.
             */
            public int getBeaconBackgroundScanDuration()
            {
                return beaconBackgroundScanDuration;
            }

            /**
             * IBeacon background scan interval in seconds.
             */
            public int getBeaconBackgroundScanInterval()
            {
                return beaconBackgroundScanInterval;
            }

            /**
             * IBeacon foreground scan duration in seconds.
             */
            public int getBeaconForegroundScanDuration()
            {
                return beaconForegroundScanDuration;
            }

            /**
             * IBeacon foreground scan interval in seconds.
             */
            public int getBeaconForegroundScanInterval()
            {
                return beaconForegroundScanInterval;
            }

            /**
             * IBeacon UUID.
             */
            public String getUuid()
            {
                return uuid;
            }

            /**
             * IBeacon background scan duration in seconds. Default value: 30 seconds
             * 
             * @param beaconBackgroundScanDuration
             *            IBeacon background scan duration in seconds.
             */
            public void setBeaconBackgroundScanDuration(int beaconBackgroundScanDuration)
            {
                // Values below 1 are raised to 1, e.g. 0 or -5 becomes 1. The same floor applies
                // to the other beacon setters.
                this.beaconBackgroundScanDuration = Math.max(1, beaconBackgroundScanDuration);
            }

            /**
             * IBeacon background scan interval in seconds. Default value: 5 minutes
             * 
             * @param beaconBackgroundScanInterval
             *            IBeacon background scan interval in seconds.
             */
            public void setBeaconBackgroundScanInterval(int beaconBackgroundScanInterval)
            {
                this.beaconBackgroundScanInterval = Math.max(1, beaconBackgroundScanInterval);
            }

            /**
             * IBeacon foreground scan duration in seconds. Default value: 5 seconds
             * 
             * @param beaconForegroundScanDuration
             *            IBeacon foreground scan duration in seconds.
             */
            public void setBeaconForegroundScanDuration(int beaconForegroundScanDuration)
            {
                this.beaconForegroundScanDuration = Math.max(1, beaconForegroundScanDuration);
            }

            /**
             * IBeacon foreground scan interval in seconds. Default value: 30 seconds
             * 
             * @param beaconForegroundScanInterval
             *            IBeacon foreground scan interval in seconds.
             */
            public void setBeaconForegroundScanInterval(int beaconForegroundScanInterval)
            {
                this.beaconForegroundScanInterval = Math.max(1, beaconForegroundScanInterval);
            }

            /**
             * IBeacon UUID.
             * 
             * @param uuid
             *            IBeacon UUID.
             */
            public void setUuid(String uuid)
            {
                this.uuid = uuid;
            }

            @Override
            public String toString()
            {
                return "IBeaconConfiguration{" +
                        "uuid='" + uuid + '\'' +
                        ", beaconForegroundScanDuration=" + beaconForegroundScanDuration +
                        ", beaconForegroundScanInterval=" + beaconForegroundScanInterval +
                        ", beaconBackgroundScanDuration=" + beaconBackgroundScanDuration +
                        ", beaconBackgroundScanInterval=" + beaconBackgroundScanInterval +
                        '}';
            }
        }

        /**
         * Object used to configure Mobile Cloud Engagement geofencing capabilities.
         */
        public final static class SyncConfiguration
        {
            private int syncInterval = 900;

            private int syncRadius = 100000;

            private int locationSearchRadius = 2000;

            private int locationResponsiveness = 300;

            private int minLocationsForSearch = 1;

            private int maxLocationsForSearch = 10;

            /**
             * Holds the same array object as the LocationPreferences default. Changing the array
             * returned by the getter changes that shared default.
             */
            private JSONArray providerPreferences = LocationPreferences.DEFAULT_PROVIDER_PREFERENCES;

            /**
             * Location polling/searching interval in seconds.
             */
            public int getLocationResponsiveness()
            {
                return locationResponsiveness;
            }

            public long getLocationResponsivenessInMillis()
            {
                // The cast to long comes before the multiply, so large second counts do not
                // overflow int. Example: 300 s gives 300,000 ms.
                return (long) locationResponsiveness * 1000;
            }

            /**
             * Location search radius in meters.
             */
            public int getLocationSearchRadius()
            {
                return locationSearchRadius;
            }

            /**
             * Maximum locations to keep in extended locations history.
             */
            public int getMaxLocationsForSearch()
            {
                return maxLocationsForSearch;
            }

            /**
             * Minimum locations to keep in extended locations history to start geofence synchronization clustering.
             */
            public int getMinLocationsForSearch()
            {
                return minLocationsForSearch;
            }

            /**
             * Preferred list of location providers.
             */
            public JSONArray getProviderPreferences()
            {
                return providerPreferences;
            }

            /**
             * Sync interval in seconds.
             */
            public int getSyncInterval()
            {
                return syncInterval;
            }

            public long getSyncIntervalInMillis()
            {
                // Example: the default 900 s gives 900,000 ms.
                return (long) syncInterval * 1000;
            }

            /**
             * Sync radius in meters.
             */
            public int getSyncRadius()
            {
                return syncRadius;
            }

            /**
             * Location polling/searching interval in seconds. Default value: 300 seconds
             * 
             * @param locationResponsiveness
             *            Location polling/searching interval in seconds.
             */
            public void setLocationResponsiveness(int locationResponsiveness)
            {
                // Values below 1 become 1.
                this.locationResponsiveness = Math.max(1, locationResponsiveness);
            }

            /**
             * Location search radius in meters. Default value: 2000 meters
             * 
             * @param locationSearchRadius
             *            Location search radius in meters.
             */
            public void setLocationSearchRadius(int locationSearchRadius)
            {
                this.locationSearchRadius = Math.max(1, locationSearchRadius);
            }

            /**
             * Maximum locations to keep in extended locations history. Default value: 10 locations
             * 
             * @param maxLocationsForSearch
             *            Maximum locations to keep in extended locations history.
             */
            public void setMaxLocationsForSearch(int maxLocationsForSearch)
            {
                // The minimum and maximum are each floored at 1 on their own; nothing here keeps
                // the minimum at or below the maximum.
                this.maxLocationsForSearch = Math.max(1, maxLocationsForSearch);
            }

            /**
             * Minimum locations to keep in extended locations history to start geofence synchronization clustering.
             * Default value: 1 location
             * 
             * @param minLocationsForSearch
             *            Minimum locations to keep in extended locations history to start geofence synchronization
             *            clustering.
             */
            public void setMinLocationsForSearch(int minLocationsForSearch)
            {
                this.minLocationsForSearch = Math.max(1, minLocationsForSearch);
            }

            /**
             * Preferred list of location providers.
             * 
             * @param providerPreferences
             *            Preferred list of location providers.
             */
            public void setProviderPreferences(JSONArray providerPreferences)
            {
                this.providerPreferences = providerPreferences;
            }

            /**
             * Sync interval in seconds. Default value: 15 minutes
             * 
             * @param syncInterval
             *            Sync interval in seconds.
             */
            public void setSyncInterval(int syncInterval)
            {
                // The floor is 300 seconds, so 60 is stored as 300. The default is 900.
                this.syncInterval = Math.max(300, syncInterval);
            }

            /**
             * Sync radius in meters. Default value: 100 km
             * 
             * @param syncRadius
             *            Sync radius in meters.
             */
            public void setSyncRadius(int syncRadius)
            {
                // The floor is 100 meters, so 50 is stored as 100.
                this.syncRadius = Math.max(100, syncRadius);
            }

            @Override
            public String toString()
            {
                return "SyncConfiguration{" +
                        "syncInterval=" + syncInterval +
                        ", syncRadius=" + syncRadius +
                        ", locationSearchRadius=" + locationSearchRadius +
                        ", locationResponsiveness=" + locationResponsiveness +
                        ", minLocationsForSearch=" + minLocationsForSearch +
                        ", maxLocationsForSearch=" + maxLocationsForSearch +
                        ", providerPreferences=" + providerPreferences +
                        '}';
            }
        }

        @Override
        public String toString()
        {
            return "LocationConfiguration{" +
                    "syncConfiguration=" + syncConfiguration +
                    ", iBeaconConfiguration=" + iBeaconConfiguration +
                    '}';
        }
    }

    private String baseUrl = "https://sdk.vendor.example/3.0";

    private String appKey = null;

    private String senderId = null;

    private boolean invalidateExistingUser = false;

    private boolean autoReinitialize = true;

    private MessagingService messagingService = MessagingService.gcm;

    private boolean sessionsEnabled = true;

    /**
     * Minutes; see getSessionTimeoutInMillis.
     */
    private int sessionTimeout = 20;

    /**
     * Minutes; see getMetricTimeIntervalInMillis.
     */
    private int metricTimeInterval = 3;

    private boolean groupNotificationsByAttribution = false;

    private Logger.LogLevel logLevel = Logger.LogLevel.error;

    private boolean logFile = false;

    private int logIterations = 1;

    private int logIterationDurationInHours = 0;

    private int logBufferSize = 10;

    private boolean useInMemoryImageCache = true;

    private boolean useFileImageCache = true;

    private int inMemoryImageCacheCapacityInMB = 20;

    private int fileImageCacheCapacityInMB = 100;

    /**
     * Per hour, for each registered JobService.
     */
    private long maxWakeLocksPerHour = 60;

    private boolean autoInitialize = true;

    private LocationConfiguration locationConfiguration = new LocationConfiguration();

    /**
     * Only the key and sender id are taken here, stored as given. Every other field keeps its
     * default until set.
     */
    public MceSdkConfiguration(String appKey, String senderId)
    {
        this.appKey = appKey;
        this.senderId = senderId;
    }

    /**
     * Application key which identifies this application in the Mobile Cloud Engagement service.
     */
    public String getAppKey()
    {
        return appKey;
    }

    /**
     * Base URL of the Mobile Cloud Engagement service.
     */
    public String getBaseUrl()
    {
        return baseUrl;
    }

    /**
     * The file image cache capacity in megabytes.
     */
    public int getFileImageCacheCapacityInMB()
    {
        return fileImageCacheCapacityInMB;
    }

    /**
     * The in memory image cache capacity in megabytes.
     */
    public int getInMemoryImageCacheCapacityInMB()
    {
        return inMemoryImageCacheCapacityInMB;
    }

    /**
     * Location service configuration.
     */
    public LocationConfiguration getLocationConfiguration()
    {
        return locationConfiguration;
    }

    /**
     * Maximum number of messages to write to disk.
     *
     * @see #setLogFile(boolean)
     */
    public int getLogBufferSize()
    {
        return logBufferSize;
    }

    /**
     * Log file generation interval in hours.
     *
     * @see #setLogFile(boolean)
     */
    public int getLogIterationDurationInHours()
    {
        return logIterationDurationInHours;
    }

    /**
     * Maximum number of log files created.
     *
     * @see #setLogFile(boolean)
     */
    public int getLogIterations()
    {
        return logIterations;
    }

    /**
     * Current logging level which determines which category of traces will be traced.
     */
    public Logger.LogLevel getLogLevel()
    {
        return logLevel;
    }

    /**
     * The maximum WakeLocks per hour per registered JobService. Default value is 60.
     */
    public long getMaxWakeLocksPerHour()
    {
        return maxWakeLocksPerHour;
    }

    /**
     * Messaging service used by this application.
     */
    public MessagingService getMessagingService()
    {
        return messagingService;
    }

    /**
     * The time interval for consolidation of metrics scheduled events in minutes.
     */
    public int getMetricTimeInterval()
    {
        return metricTimeInterval;
    }

    public long getMetricTimeIntervalInMillis()
    {
        // The cast to long comes first. Example: the default 3 minutes gives 3 * 60 * 1000 =
        // 180,000 ms.
        return (long) metricTimeInterval * 60 * 1000;
    }

    /**
     * A project number you receive when you registered for the <i>Google Cloud Messaging</i> or <i>Firebase Cloud
     * Messaging</i> service.
     */
    public String getSenderId()
    {
        return senderId;
    }

    /**
     * The timeout interval for terminating session in minutes.
     */
    public int getSessionTimeout()
    {
        return sessionTimeout;
    }

    public long getSessionTimeoutInMillis()
    {
        // Example: the default 20 minutes gives 1,200,000 ms.
        return (long) sessionTimeout * 60 * 1000;
    }

    /**
     * Automatically initializes the SDK to communicate with the Mobile Cloud Engagement service.
     */
    public boolean isAutoInitialize()
    {
        return autoInitialize;
    }

    /**
     * Whether to restart the SDK automatically when application doesn't have a previous installation (default is
     * {@code true}).
     */
    public boolean isAutoReinitialize()
    {
        return autoReinitialize;
    }

    /**
     * Whether to group notifications by attribution type.
     */
    public boolean isGroupNotificationsByAttribution()
    {
        return groupNotificationsByAttribution;
    }

    /**
     * Whether to create a new user account for this application which renders previous installations stale.
     */
    public boolean isInvalidateExistingUser()
    {
        return invalidateExistingUser;
    }

    /**
     * Whether trace information should be persisted to file (default is {@code false}).
     */
    public boolean isLogFile()
    {
        return logFile;
    }

    /**
     * Whether session tracking is enabled (default is {@code true}).
     */
    public boolean isSessionsEnabled()
    {
        return sessionsEnabled;
    }

    /**
     * Whether image files should be cached (default is {@code true}).
     */
    public boolean isUseFileImageCache()
    {
        return useFileImageCache;
    }

    /**
     * Whether images to be shown in notifications should be kept in memory. (default is {@code true}).
     */
    public boolean isUseInMemoryImageCache()
    {
        return useInMemoryImageCache;
    }

    /**
     * Automatically initializes the SDK to communicate with the Mobile Cloud Engagement service. Default value: true.
     */
    public void setAutoInitialize(boolean autoInitialize)
    {
        this.autoInitialize = autoInitialize;
    }

    /**
     * Whether to restart the Mobile Cloud Engagement SDK automatically when application doesn't have a previous
     * installation. Default is {@code true}.
     */
    public void setAutoReinitialize(boolean autoReinitialize)
    {
        this.autoReinitialize = autoReinitialize;
    }

    /**
     * Base URL of the Mobile Cloud Engagement service.
     */
    public void setBaseUrl(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    /**
     * The file image cache capacity in megabytes. Default value: 100 megabytes.
     */
    public void setFileImageCacheCapacityInMB(int fileImageCacheCapacityInMB)
    {
        // Stored as given with no lower bound, unlike logBufferSize. The same applies to the other
        // numeric setters below without Math.max.
        this.fileImageCacheCapacityInMB = fileImageCacheCapacityInMB;
    }

    /**
     * Whether to group notifications by attribution type. Default value: false.
     */
    public void setGroupNotificationsByAttribution(boolean groupNotificationsByAttribution)
    {
        this.groupNotificationsByAttribution = groupNotificationsByAttribution;
    }

    /**
     * The in memory image cache capacity in megabytes. Default value: 20 megabytes.
     */
    public void setInMemoryImageCacheCapacityInMB(int inMemoryImageCacheCapacityInMB)
    {
        this.inMemoryImageCacheCapacityInMB = inMemoryImageCacheCapacityInMB;
    }

    /**
     * Whether to create a new user account for this application which renders previous installations stale. Default
     * value: false.
     */
    public void setInvalidateExistingUser(boolean invalidateExistingUser)
    {
        this.invalidateExistingUser = invalidateExistingUser;
    }

    /**
     * Maximum number of messages to write to disk. Values below 1 will be truncated to 1. Default value: 10.
     * 
     * @see #setLogFile(boolean)
     */
    public void setLogBufferSize(int logBufferSize)
    {
        // Example: 0 or a negative value is stored as 1.
        this.logBufferSize = Math.max(1, logBufferSize);
    }

    /**
     * Whether trace information should be persisted to file. Default value: false.
     */
    public void setLogFile(boolean logFile)
    {
        this.logFile = logFile;
    }

    /**
     * Log file generation interval in hours. Default value: 0.
     * 
     * @see #setLogFile(boolean)
     */
    public void setLogIterationDurationInHours(int logIterationDurationInHours)
    {
        this.logIterationDurationInHours = logIterationDurationInHours;
    }

    /**
     * Maximum number of log files created. Default value: 1.
     * 
     * @see #setLogFile(boolean)
     */
    public void setLogIterations(int logIterations)
    {
        this.logIterations = logIterations;
    }

    /**
     * Current logging level which determines which category of traces will be traced. Default value: error.
     */
    public void setLogLevel(Logger.LogLevel logLevel)
    {
        this.logLevel = logLevel;
    }

    /**
     * The maximum WakeLocks per hour per registered JobService. Default value is 60.
     */
    public void setMaxWakeLocksPerHour(long maxWakeLocksPerHour)
    {
        this.maxWakeLocksPerHour = maxWakeLocksPerHour;
    }

    /**
     * Messaging service used by this application. Default value: <i>gcm</i>
     */
    public void setMessagingService(MessagingService messagingService)
    {
        this.messagingService = messagingService;
    }

    /**
     * The time interval for consolidation of metrics scheduled events in minutes. Default value: 3 minutes.
     */
    public void setMetricTimeInterval(int metricTimeInterval)
    {
        // No floor is applied. Zero or a negative value passes straight into
        // getMetricTimeIntervalInMillis.
        this.metricTimeInterval = metricTimeInterval;
    }

    /**
     * The timeout interval for terminating session in minutes. Default value: 20 minutes.
     */
    public void setSessionTimeout(int sessionTimeout)
    {
        // No floor is applied. The value feeds getSessionTimeoutInMillis unchanged.
        this.sessionTimeout = sessionTimeout;
    }

    /**
     * Whether session tracking is enabled. Default value: true.
     */
    public void setSessionsEnabled(boolean sessionsEnabled)
    {
        this.sessionsEnabled = sessionsEnabled;
    }

    /**
     * Whether image files should be cached. Default value: true.
     */
    public void setUseFileImageCache(boolean useFileImageCache)
    {
        this.useFileImageCache = useFileImageCache;
    }

    /**
     * Whether images to be shown in notifications should be kept in memory.
     */
    public void setUseInMemoryImageCache(boolean useInMemoryImageCache)
    {
        this.useInMemoryImageCache = useInMemoryImageCache;
    }

    @Override
    public String toString()
    {
        // The output includes the app key and sender id, so anything that logs this object writes
        // them out too.
        return "MceSdkConfiguration{" +
                "baseUrl='" + baseUrl + '\'' +
                ", appKey='" + appKey + '\'' +
                ", senderId='" + senderId + '\'' +
                ", invalidateExistingUser=" + invalidateExistingUser +
                ", autoReinitialize=" + autoReinitialize +
                ", messagingService=" + messagingService +
                ", sessionsEnabled=" + sessionsEnabled +
                ", sessionTimeout=" + sessionTimeout +
                ", metricTimeInterval=" + metricTimeInterval +
                ", groupNotificationsByAttribution=" + groupNotificationsByAttribution +
                ", logLevel=" + logLevel +
                ", logFile=" + logFile +
                ", logIterations=" + logIterations +
                ", logIterationDurationInHours=" + logIterationDurationInHours +
                ", logBufferSize=" + logBufferSize +
                ", useInMemoryImageCache=" + useInMemoryImageCache +
                ", useFileImageCache=" + useFileImageCache +
                ", inMemoryImageCacheCapacityInMB=" + inMemoryImageCacheCapacityInMB +
                ", fileImageCacheCapacityInMB=" + fileImageCacheCapacityInMB +
                ", locationConfiguration=" + locationConfiguration +
                ", invalidateExistingUser=" + invalidateExistingUser +
                '}';
    }
}
