/*
 * These tests check how a notification action reaches the app, using the process importance that
 * the shadowed ActivityManager reports for this process. A foreground process gets a broadcast
 * sent to its own package. A cached process instead gets its launcher activity started. The helper
 * handle sets up the task and process lists and then calls handleAction with fixed data.
 * assertExtras checks the extras that both paths must carry. A third test checks that the channel
 * attribute naming the sdk is queued.
 */
package com.ibm.mce.sdk.xamarin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.attributes.AttributesQueueManager;
import com.ibm.mce.sdk.testing.SdkState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XamarinNotificationActionTest {

    /**
     * The foreground test expects this action on the last broadcast, and the background test
     * expects no broadcast with it.
     */
    private static final String EXECUTE = "com.ibm.mce.sdk.EXECUTE_CUSTOM_ACTION";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clears SDK state between tests, so sdkChannelAttributeIsQueued can expect exactly one
        // queued row.
        SdkState.reset(app);
    }

    /**
     * Only the importance differs between callers; the task list and the action data are the same
     * for each call.
     */
    private void handle(int importance) {
        // as on API 21 and later, the app's own task is listed whether or not it is on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), "Top");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // Uses this process's own pid so that the listed process entry describes the running app.
        process.pid = android.os.Process.myPid();
        process.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        Map<String, String> data = new HashMap<String, String>();
        data.put("com.ibm.mce.sdk.NOTIF_SOURCE", "{\"alert\":\"hi\"}");
        data.put("com.ibm.mce.sdk.NOTIF_SOURCE_ID", "n1");
        data.put("obj", "{\"a\":1}");
        // Not valid JSON, unlike "obj"; assertExtras expects "obj" to come back as a nested object
        // and this value to come back unchanged as a string.
        data.put("text", "{oops}");
        new XamarinNotificationAction().handleAction(app, "xamarin", "open", "attr", "m1", data, false);
    }

    private static void assertExtras(Intent intent) throws Exception {
        assertEquals("attr", intent.getStringExtra("attribution"));
        assertEquals("m1", intent.getStringExtra("mailingId"));
        // The payload and id extras come from the NOTIF_SOURCE and NOTIF_SOURCE_ID entries.
        assertEquals("hi", new JSONObject(intent.getStringExtra("payload")).getString("alert"));
        assertEquals("n1", intent.getStringExtra("id"));
        JSONObject action = new JSONObject(intent.getStringExtra("action"));
        assertEquals("xamarin", action.getString("type"));
        assertEquals("open", action.getString("name"));
        assertEquals(1, action.getJSONObject("obj").getInt("a"));
        assertEquals("{oops}", action.getString("text"));
        // Four keys (type, name, obj, text) means the two NOTIF_SOURCE entries are not copied into
        // the action object.
        assertEquals(4, action.length());
    }

    @Test
    public void appOnTopGetsTheActionBroadcast() throws Exception {
        handle(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Reads the last broadcast, because other broadcasts may have been sent before it.
        assertEquals(EXECUTE, sent.get(sent.size() - 1).getAction());
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
        assertExtras(sent.get(sent.size() - 1));
        // In the foreground case no activity may be started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void appInTheBackgroundIsLaunchedWithThePreferenceFlags() throws Exception {
        ComponentName main = new ComponentName(app.getPackageName(), "Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers Main under MAIN/LAUNCHER so that the app's launch intent resolves to it.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // the notifications preference's stored flags
        Preferences.setInt(app, "notificationActivityFlags", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        handle(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        // Masks out CLEAR_TOP alone, so the launch may add other flags, such as NEW_TASK, without
        // failing the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertExtras(started);
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(EXECUTE.equals(sent.getAction()));
        }
    }

    @Test
    public void sdkChannelAttributeIsQueued() throws Exception {
        XamarinNotificationAction.setSdkChannelAttribute(app);

        List<String[]> rows = SdkState.rows(app, AttributesQueueManager.TABLE_NAME);
        assertEquals(1, rows.size());
        assertEquals("updateChannelAttributes", rows.get(0)[0]);
        // The queued row holds the method name and a one-element JSON array with the attribute.
        assertEquals("[{\"name\":\"sdk\",\"value\":\"xamarin\",\"type\":\"string\"}]", rows.get(0)[1]);
    }
}
