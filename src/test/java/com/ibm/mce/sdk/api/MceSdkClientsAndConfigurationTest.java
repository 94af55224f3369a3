/*
 * Checks which MceSdk client getters return a shared instance and which build a new one per call.
 * It also checks the default and floor values of MceSdkConfiguration and its iBeacon and sync
 * settings, under Robolectric.
 */
package com.ibm.mce.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.mce.sdk.location.LocationPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class MceSdkClientsAndConfigurationTest {

    @Test
    public void sharedClientsAreOneInstanceAndAttributesClientsAreNewPerCall() {
        assertSame(MceSdk.getNotificationsClient(), MceSdk.getNotificationsClient());
        assertSame(MceSdk.getQueuedAttributesClient(), MceSdk.getQueuedAttributesClient());
        assertSame(MceSdk.getQueuedEventsClient(), MceSdk.getQueuedEventsClient());
        assertSame(MceSdk.getRegistrationClient(), MceSdk.getRegistrationClient());
        // This executor runs each command on the calling thread; each attributes-client getter,
        // whatever its argument, must still return a new object per call.
        Executor executor = Runnable::run;
        assertNotSame(MceSdk.getAttributesClient(executor), MceSdk.getAttributesClient(executor));
        assertNotSame(MceSdk.getAttributesClient(true), MceSdk.getAttributesClient(true));
        assertNotSame(MceSdk.getAttributesClient(false), MceSdk.getAttributesClient(false));
        // The reported SDK version must equal this exact string, which registration also sends as
        // sdkVersion.
        assertEquals("3.7.1.2.14", MceSdk.getSdkVerNumber());
    }

    @Test
    public void configurationDefaults() {
        MceSdkConfiguration configuration = new MceSdkConfiguration("key", "sender");
        assertTrue(configuration.isSessionsEnabled());
        // The default session timeout is 1200000 ms (20 minutes) and the metric interval is 180000
        // ms (3 minutes).
        assertEquals(1200000L, configuration.getSessionTimeoutInMillis());
        assertEquals(180000L, configuration.getMetricTimeIntervalInMillis());
        assertFalse(configuration.isInvalidateExistingUser());
        assertTrue(configuration.isAutoReinitialize());
        assertEquals(MceSdkConfiguration.MessagingService.gcm, configuration.getMessagingService());
        MceSdkConfiguration.LocationConfiguration.IBeaconConfiguration iBeacon = configuration.getLocationConfiguration().getiBeaconConfiguration();
        // The iBeacon UUID has no default; the scan durations and intervals default to 5, 30, 30
        // and 300.
        assertEquals(null, iBeacon.getUuid());
        assertEquals(5, iBeacon.getBeaconForegroundScanDuration());
        assertEquals(30, iBeacon.getBeaconForegroundScanInterval());
        assertEquals(30, iBeacon.getBeaconBackgroundScanDuration());
        assertEquals(300, iBeacon.getBeaconBackgroundScanInterval());
        MceSdkConfiguration.LocationConfiguration.SyncConfiguration sync = configuration.getLocationConfiguration().getSyncConfiguration();
        // The sync defaults are 900000 ms (15 minutes) between syncs, a radius of 100000 and a
        // responsiveness of 300000 ms (5 minutes); the provider preferences are the very default
        // object from LocationPreferences.
        assertEquals(900000L, sync.getSyncIntervalInMillis());
        assertEquals(100000, sync.getSyncRadius());
        assertEquals(300000L, sync.getLocationResponsivenessInMillis());
        assertSame(LocationPreferences.DEFAULT_PROVIDER_PREFERENCES, sync.getProviderPreferences());
    }

    @Test
    public void configurationFloors() {
        MceSdkConfiguration configuration = new MceSdkConfiguration("key", "sender");
        // A log buffer size of 0 is raised to the floor of 1.
        configuration.setLogBufferSize(0);
        assertEquals(1, configuration.getLogBufferSize());
        MceSdkConfiguration.LocationConfiguration.IBeaconConfiguration iBeacon = configuration.getLocationConfiguration().getiBeaconConfiguration();
        // Each of these four iBeacon values, set at or below 0 as with 0 and -5 here, is raised to
        // 1.
        iBeacon.setBeaconForegroundScanDuration(0);
        iBeacon.setBeaconForegroundScanInterval(-5);
        iBeacon.setBeaconBackgroundScanDuration(0);
        iBeacon.setBeaconBackgroundScanInterval(0);
        assertEquals(1, iBeacon.getBeaconForegroundScanDuration());
        assertEquals(1, iBeacon.getBeaconForegroundScanInterval());
        assertEquals(1, iBeacon.getBeaconBackgroundScanDuration());
        assertEquals(1, iBeacon.getBeaconBackgroundScanInterval());
        MceSdkConfiguration.LocationConfiguration.SyncConfiguration sync = configuration.getLocationConfiguration().getSyncConfiguration();
        // The sync interval and radius have higher floors: 60 becomes 300 and 50 becomes 100,
        // while the other four settings rise from 0 to 1.
        sync.setSyncInterval(60);
        sync.setSyncRadius(50);
        sync.setLocationResponsiveness(0);
        sync.setLocationSearchRadius(0);
        sync.setMinLocationsForSearch(0);
        sync.setMaxLocationsForSearch(0);
        assertEquals(300, sync.getSyncInterval());
        assertEquals(100, sync.getSyncRadius());
        assertEquals(1, sync.getLocationResponsiveness());
        assertEquals(1, sync.getLocationSearchRadius());
        assertEquals(1, sync.getMinLocationsForSearch());
        assertEquals(1, sync.getMaxLocationsForSearch());
        // the session timeout has no floor
        configuration.setSessionTimeout(0);
        assertEquals(0L, configuration.getSessionTimeoutInMillis());
    }
}
