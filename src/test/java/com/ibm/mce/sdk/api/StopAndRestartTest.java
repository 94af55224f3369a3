/*
 * Drives the SDK's stop, start and restart calls end to end in Robolectric against a local
 * SdkServer. Each test begins from a registered device: setUp resets static SDK state, points the
 * configuration at the server and runs the registration job that init queued. The restart test
 * first fills each kind of state a restart must clear: a queued attribute, a session event, a
 * pending job, a notification action and a plugin. It then checks that each of these is gone, that
 * a single feedback broadcast announced the change, and that a new registration ran with a new
 * user id.
 */
package com.ibm.mce.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;
import com.ibm.mce.sdk.api.notification.DataMceNotificationAction;
import com.ibm.mce.sdk.api.notification.MceNotificationActionRegistry;
import com.ibm.mce.sdk.api.notification.NotificationDetails;
import com.ibm.mce.sdk.apiinternal.MceSdkInternal;
import com.ibm.mce.sdk.attributes.AttributesQueueManager;
import com.ibm.mce.sdk.location.LocationEventsQueueManger;
import com.ibm.mce.sdk.plugin.PluginRegistry;
import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.testing.Jobs;
import com.ibm.mce.sdk.testing.SdkState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class StopAndRestartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Names of the clear hooks in the order they ran; the restart test expects the notification
     * action before the plugin.
     */
    private final List<String> cleared = new ArrayList<String>();
    private SdkServer server;

    /**
     * Notification action whose only effect is to record "action" when the SDK asks it to clear
     * its data; shouldDisplayNotification plays no part in these tests.
     */
    private class ClearedAction implements DataMceNotificationAction {
        @Override
        public void clearData(Context context) {
            cleared.add("action");
        }

        @Override
        public void init(Context context, JSONObject initOptions) {
        }

        @Override
        public void update(Context context, JSONObject updateOptions) {
        }

        @Override
        public void handleAction(Context context, String type, String name, String attribution, String mailingId, Map<String, String> data, boolean inForeground) {
        }

        @Override
        public boolean shouldDisplayNotification(Context context, NotificationDetails notificationDetails, Bundle sourceBundle) {
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkState.reset(app);
        server = new SdkServer("app-key").start();
        MceSdkConfiguration configuration = new MceSdkConfiguration("app-key", "sender");
        configuration.setBaseUrl(server.getBaseUrl());
        MceApplication.init(app, configuration);
        // Runs the registration job queued by init, so each test starts with a user id and one
        // channel on the server.
        Jobs.runPending(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Collects the action extra of every feedback broadcast the application has sent since the
     * test began, in send order, and skips broadcasts with any other action.
     */
    private List<String> feedbackBroadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (DeliveryChannel.FEEDBACK_BROADCAST.equals(intent.getAction())) {
                actions.add(intent.getStringExtra(DeliveryChannel.BROADCAST_ACTION));
            }
        }
        return actions;
    }

    @Test
    public void restartClearsEverythingAndRegistersAgain() throws Exception {
        String userId = MceSdk.getRegistrationClient().getRegistrationDetails(app).getUserId();
        MceNotificationActionRegistry.registerNotificationAction("cleared", new ClearedAction());
        PluginRegistry.registerPlugin("inApp", context -> cleared.add("inApp"));
        List<Attribute> attributes = new ArrayList<Attribute>();
        attributes.add(new StringAttribute("a", "b"));
        MceSdkInternal.getQueuedAttributesClient().updateChannelAttributes(app, attributes);
        // The resume queues a session event in the location events table and the pause leaves one
        // job pending; the three assertions below count these before the restart.
        MceSdk.handleOnResume(app);
        MceSdk.handleOnPause(app);
        SdkState.awaitLifecycle();
        assertEquals(1, SdkState.rows(app, AttributesQueueManager.TABLE_NAME).size());
        assertEquals(1, SdkState.rows(app, LocationEventsQueueManger.TABLE_NAME).size());
        assertEquals(1, Jobs.pending(app).size());

        // Taken before the restart so that the stored clear time can be checked as no older than
        // the call.
        long before = System.currentTimeMillis();
        MceSdk.restart(app);

        assertTrue(SdkState.rows(app, AttributesQueueManager.TABLE_NAME).isEmpty());
        assertTrue(SdkState.rows(app, LocationEventsQueueManger.TABLE_NAME).isEmpty());
        assertTrue(Preferences.getLong(app, QueueManger.LAST_CLEAR_TIME, 0) >= before);
        // Both the registered action and the plugin were asked to clear their data, the action
        // first.
        assertEquals(List.of("action", "inApp"), cleared);
        assertEquals(List.of("SDK_REGISTRATION_CHANGED"), feedbackBroadcasts());
        assertFalse(MceSdk.isSdkStopped(app));
        // the session job is gone: only the new registration waits
        assertEquals(1, Jobs.runPending(app));
        // Running that one job registered the device again: the user id changed, and the server
        // now holds two channels, the first from setUp.
        String newUserId = MceSdk.getRegistrationClient().getRegistrationDetails(app).getUserId();
        assertNotEquals(userId, newUserId);
        assertEquals(2, server.getChannels().size());
    }

    @Test
    public void stopWithoutClearingOnlySetsTheFlag() throws Exception {
        String userId = MceSdk.getRegistrationClient().getRegistrationDetails(app).getUserId();
        // With false the SDK is only marked stopped: the registration and its user id stay, and no
        // feedback broadcast goes out.
        MceSdk.stopSdk(app, false);

        assertTrue(MceSdk.isSdkStopped(app));
        assertEquals(userId, MceSdk.getRegistrationClient().getRegistrationDetails(app).getUserId());
        assertTrue(feedbackBroadcasts().isEmpty());

        // starting again keeps the registration: nothing is sent anew
        MceSdk.startSdk(app);
        assertFalse(MceSdk.isSdkStopped(app));
        assertEquals(0, Jobs.pending(app).size());
    }
}
