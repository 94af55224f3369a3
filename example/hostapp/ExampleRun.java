package hostapp;

import android.app.Activity;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.testing.Jobs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import sdkserver.SdkServer;

/**
 * Runs the example host app under Robolectric, the host here: the server stand-in on a loopback
 * port, the app's start, its activity resumed and paused, and the system's part for the
 * scheduled jobs. It prints the ids that the device was registered with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    private static SdkServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SdkServer("example-app-key").start();
        System.setProperty("mce.baseUrl", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        ActivityController<ExampleActivity> activity = Robolectric.buildActivity(ExampleActivity.class).setup();
        int jobs = Jobs.runPending(RuntimeEnvironment.getApplication());
        activity.pause();

        RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(RuntimeEnvironment.getApplication());
        System.out.println("Jobs run: " + jobs);
        System.out.println("Stored user id: " + details.getUserId());
        System.out.println("Stored channel id: " + details.getChannelId());
        if (details.getUserId() == null) {
            throw new AssertionError("the device did not register");
        }
    }
}
