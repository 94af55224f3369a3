/*
 * Checks session tracking as driven by lifecycle calls. It covers which session events reach the
 * location events queue, the start, end, pause and resume times kept in SdkPreferences, and the
 * one-time job that ends a session after a pause. Each test registers against a local SdkServer
 * with a one minute timeout. Instead of waiting, it moves stored times back, so that the timeout
 * appears to have passed.
 */
package com.ibm.mce.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.api.MceApplication;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.MceSdkConfiguration;
import com.ibm.mce.sdk.location.LocationEventsQueueManger;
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
import java.util.Date;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackingTest {

    /**
     * The one minute timeout in milliseconds; tests move stored times back by more than this to
     * pass it.
     */
    private static final long TIMEOUT = 60000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        SdkState.reset(app);
        server = new SdkServer("app-key").start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Starts the SDK with a one minute session timeout; the device registers first.
    private void start(boolean sessionsEnabled) throws Exception {
        MceSdkConfiguration configuration = new MceSdkConfiguration("app-key", "sender");
        configuration.setBaseUrl(server.getBaseUrl());
        configuration.setSessionTimeout(1);
        configuration.setSessionsEnabled(sessionsEnabled);
        MceApplication.init(app, configuration);
        // Runs the pending registration job, so later job counts see only the jobs that lifecycle
        // calls scheduled.
        Jobs.runPending(app);
    }

    private void resume() throws Exception {
        MceSdk.handleOnResume(app);
        // Lifecycle calls are handed to an executor; waiting makes their events and preferences
        // readable here.
        SdkState.awaitLifecycle();
    }

    private void pause() throws Exception {
        MceSdk.handleOnPause(app);
        SdkState.awaitLifecycle();
    }

    // The queued session events, as "name" or "name:length".
    private List<String> sessionEvents() throws Exception {
        List<String> events = new ArrayList<String>();
        for (String[] row : SdkState.rows(app, LocationEventsQueueManger.TABLE_NAME)) {
            // row[1] is the extra column holding the event JSON; events of any type other than
            // session are skipped.
            JSONObject event = new JSONObject(row[1]);
            if (event.getString("type").equals("session")) {
                String name = event.getString("name");
                events.add(event.getJSONArray("attributes").length() == 0 ? name
                        : name + ":" + event.getJSONArray("attributes").getJSONObject(0).getString("value"));
            }
        }
        return events;
    }

    /**
     * Makes the last pause look older by millis, as if that much time had passed since it.
     */
    private void moveBack(long millis) {
        Date pause = SdkPreferences.getLastPauseTime(app);
        SdkPreferences.setLastPauseTime(app, new Date(pause.getTime() - millis));
    }

    @Test
    public void aSessionEndsAtThePauseOnceTheTimeoutHasPassed() throws Exception {
        start(true);
        resume();
        Date start = SdkPreferences.getSessionStartDate(app);
        assertEquals(List.of("sessionStarted"), sessionEvents());

        pause();
        // The pause scheduled the session job; run before the timeout, it ends no session.
        assertEquals(1, Jobs.runPending(app));
        // before the timeout the job asks to run again when it will have passed
        long delay = Jobs.pending(app).get(0).getMinLatencyMillis();
        assertTrue(String.valueOf(delay), delay > 0 && delay <= TIMEOUT);
        assertNull(SdkPreferences.getSessionEndDate(app));

        // With the pause now 61 seconds back, the job ends the session at the pause time and
        // schedules nothing further.
        moveBack(TIMEOUT + 1000);
        Date pausedAt = SdkPreferences.getLastPauseTime(app);
        Jobs.runPending(app);
        assertEquals(pausedAt, SdkPreferences.getSessionEndDate(app));
        assertEquals(0, Jobs.pending(app).size());

        resume();
        // The ended event reports the length from session start to pause; the resume then opens a
        // new session.
        assertEquals(List.of("sessionStarted", "sessionEnded:" + (pausedAt.getTime() - start.getTime()), "sessionStarted"), sessionEvents());
        assertTrue(SdkPreferences.getSessionStartDate(app).after(start));
        assertNull(SdkPreferences.getSessionEndDate(app));
    }

    @Test
    public void aResumeBeforeTheTimeoutCancelsTheTaskAndKeepsTheSession() throws Exception {
        start(true);
        resume();
        Date start = SdkPreferences.getSessionStartDate(app);
        pause();
        // Resuming within the timeout removes the pending job and continues the same session.
        resume();
        assertEquals(0, Jobs.pending(app).size());
        assertEquals(start, SdkPreferences.getSessionStartDate(app));
        assertEquals(List.of("sessionStarted"), sessionEvents());
    }

    @Test
    public void aGapLongerThanTheTimeoutWithoutPauseEndsASyntheticSession() throws Exception {
        start(true);
        resume();
        // A second resume without a pause still belongs to the first session.
        resume();
        assertEquals(List.of("sessionStarted"), sessionEvents());

        Date lastResume = SdkPreferences.getLastResumeTime(app);
        // A gap of 61 seconds since the last resume, with no pause in between.
        SdkPreferences.setLastResumeTime(app, new Date(lastResume.getTime() - TIMEOUT - 1000));
        resume();
        // The ended session is reported with a length of exactly TIMEOUT, 60000, not the 61 second
        // gap.
        assertEquals(List.of("sessionStarted", "sessionEnded:" + TIMEOUT, "sessionStarted"), sessionEvents());
    }

    @Test
    public void withTrackingDisabledAResumeOnlyEndsAnEndedSession() throws Exception {
        start(false);
        resume();
        pause();
        // With tracking disabled, the pause schedules no job and no start date is stored.
        assertEquals(0, Jobs.pending(app).size());
        assertNull(SdkPreferences.getSessionStartDate(app));

        // A session that already ended, from 1000 to 5000 ms, is still reported on the next resume
        // as sessionEnded:4000, and its start date is then cleared.
        SdkPreferences.setSessionStartDate(app, new Date(1000));
        SdkPreferences.setSessionEndDate(app, new Date(5000));
        resume();
        assertEquals(List.of("sessionEnded:4000"), sessionEvents());
        assertNull(SdkPreferences.getSessionStartDate(app));
    }
}
