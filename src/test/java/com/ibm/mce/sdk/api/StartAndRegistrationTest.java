/*
 * Runs MceApplication.init against a local SdkServer that knows only the app key app-key. It then
 * runs the queued jobs and checks the registration that reaches the server and the preferences,
 * both for an accepted key and for a refused one.
 */
package com.ibm.mce.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;

import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.testing.Jobs;
import com.ibm.mce.sdk.testing.SdkState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndRegistrationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts from reset SDK state and a fresh server, so no registration carries
        // over.
        SdkState.reset(app);
        server = new SdkServer("app-key").start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void init(String appKey) {
        MceSdkConfiguration configuration = new MceSdkConfiguration(appKey, "sender");
        // Sends every request to the local server.
        configuration.setBaseUrl(server.getBaseUrl());
        MceApplication.init(app, configuration);
    }

    @Test
    public void initRegistersTheDeviceWithTheServer() throws Exception {
        init("app-key");
        // Init queues exactly one job, and running it must register the device.
        assertEquals(1, Jobs.runPending(app));

        RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(app);
        // The server keeps each channel under its id, so the channel id stored on the device finds
        // the server's record, whose user id must match too.
        SdkServer.Channel channel = server.getChannels().get(details.getChannelId());
        assertEquals(details.getUserId(), channel.userId);
        assertEquals("app-key", MceSdk.getRegistrationClient().getAppKey(app));
        JSONObject device = channel.device;
        assertEquals("app-key", device.getString("appKey"));
        assertEquals(MceSdk.getSdkVerNumber(), device.getString("sdkVersion"));
        for (String attribute : new String[]{"applicationVersion", "carrier", "deviceModel", "locale", "osVersion"}) {
            assertTrue(attribute, device.has(attribute));
        }
        // a registered device is not registered again by the next start
        init("app-key");
        assertEquals(0, Jobs.pending(app).size());
    }

    @Test
    public void aRefusedRegistrationStaysUnregisteredAndRetriesByItsBackoffPlan() throws Exception {
        init("unknown-key");
        Jobs.runPending(app);

        // The refused registration stores no ids, and the server creates no channel.
        assertNull(MceSdk.getRegistrationClient().getRegistrationDetails(app).getUserId());
        assertTrue(server.getChannels().isEmpty());
        List<JobInfo> retries = Jobs.pending(app);
        assertEquals(1, retries.size());
        // One retry is queued with the plan's first delay, 60000 ms; running it fails again, and
        // the next retry waits 300000 ms, the second entry.
        assertEquals(60000L, retries.get(0).getMinLatencyMillis());

        Jobs.runPending(app);
        assertEquals(300000L, Jobs.pending(app).get(0).getMinLatencyMillis());
    }
}
