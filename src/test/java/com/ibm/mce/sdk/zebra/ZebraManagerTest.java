/*
 * These tests check that ZebraManager copies the MPactClient client id to the SDK server's channel
 * and saves it locally. setUp starts a local SdkServer that knows "app-key" and points the SDK at
 * it. It then runs the pending jobs so that registration completes, and looks up the channel that
 * was created. assertUpdated checks one full update cycle.
 */
package com.ibm.mce.sdk.zebra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ibm.mce.sdk.api.MceApplication;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.MceSdkConfiguration;
import com.ibm.mce.sdk.testing.Jobs;
import com.ibm.mce.sdk.testing.SdkState;
import com.zebra.mpact.mpactclient.MPactClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ZebraManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SdkServer server;
    private SdkServer.Channel channel;

    @Before
    public void setUp() throws Exception {
        SdkState.reset(app);
        // The MPactClient instance is a static singleton, so without this reset an id from an
        // earlier test would remain.
        setClientId(null);
        server = new SdkServer("app-key").start();
        MceSdkConfiguration configuration = new MceSdkConfiguration("app-key", "sender");
        configuration.setBaseUrl(server.getBaseUrl());
        MceApplication.init(app, configuration);
        // Runs the queued registration so that the channel exists on the server before it is
        // looked up.
        Jobs.runPending(app);
        channel = server.getChannels().get(MceSdk.getRegistrationClient().getRegistrationDetails(app).getChannelId());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void setClientId(String id) {
        MPactClient.getInstanceForApplication(app).setClientID(id);
    }

    private void assertUpdated(String id) {
        assertTrue(ZebraManager.shouldUpdateZebraClientId(app));
        assertTrue(ZebraManager.updateZebraClientId(app));
        // The server stores "" when there is no id, while the local preference holds null.
        assertEquals(id == null ? "" : id, channel.zebraId);
        assertEquals(id, ZebraPreferences.getZebraClientId(app));
        assertFalse(ZebraManager.shouldUpdateZebraClientId(app));
    }

    @Test
    public void clientIdIsRegisteredChangedAndCleared() {
        setClientId("A");
        assertUpdated("A");
        // equal ids send nothing
        channel.zebraId = "elsewhere";
        assertTrue(ZebraManager.updateZebraClientId(app));
        assertEquals("elsewhere", channel.zebraId);

        setClientId("B");
        assertUpdated("B");
        setClientId(null);
        assertUpdated(null);
    }

    @Test
    public void refusedRegistrationIsSentAgainAsUpdate() {
        setClientId("A");
        assertUpdated("A");
        // the server keeps an id that this device no longer has saved
        ZebraPreferences.setZebraClientId(app, null);
        setClientId("B");
        assertUpdated("B");
    }

    @Test
    public void failedRequestKeepsTheSavedId() {
        setClientId("A");
        assertUpdated("A");
        server.stop();
        setClientId("B");

        // The server is stopped, so the request fails: the update returns false, "A" stays saved,
        // and an update is still pending.
        assertFalse(ZebraManager.updateZebraClientId(app));
        assertEquals("A", ZebraPreferences.getZebraClientId(app));
        assertTrue(ZebraManager.shouldUpdateZebraClientId(app));
    }
}
