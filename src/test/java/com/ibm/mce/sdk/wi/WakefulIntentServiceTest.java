/*
 * Tests how the SDK runs background work. A listener that names a job class runs as a JobScheduler
 * job; otherwise the work runs as a started service holding a wake lock. Work is a service-run
 * listener with no job class, and Tick a repeating job with a fifteen minute interval; each
 * records what it received in a static field the tests read. The lock tests poll until the wake
 * lock is released, which can happen after startCommand returns.
 */
package com.ibm.mce.sdk.wi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock;

import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.PowerManager;

import com.ibm.mce.sdk.MceServerUrl;
import com.ibm.mce.sdk.job.MceJobManager;
import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkRepeatingJob;
import com.ibm.mce.sdk.registration.RegistrationTask;
import com.ibm.mce.sdk.session.SessionTrackingTask;
import com.ibm.mce.sdk.task.MceSdkTaskScheduler;
import com.ibm.mce.sdk.testing.Jobs;
import com.ibm.mce.sdk.testing.SdkState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class WakefulIntentServiceTest {

    private static final Map<String, String> EXTRAS = Collections.singletonMap("k", "v");

    private final Application app = RuntimeEnvironment.getApplication();

    public static class Work extends WakefulIntentService implements AlarmListener {
        /**
         * Volatile because the test reads it after waiting on the lock, while the work may have
         * written it on another thread.
         */
        static volatile Object extras;

        public Work() {
            super("Work");
        }

        public Class<?> getJobClass(Context context) {
            // A null job class makes the SDK start this work as a service with a wake lock rather
            // than as a job, as the lock tests below expect.
            return null;
        }

        protected void doWakefulWork(Intent intent, Map<String, String> intentExtras) {
            extras = intentExtras;
            // Throws on missing extras, so one test can check that the lock is released when the
            // work fails.
            if (intentExtras == null) {
                throw new IllegalStateException();
            }
        }
    }

    public static class Tick implements MceSdkRepeatingJob<Object>, AlarmListener {
        static Object details;

        public Class<?> getJobClass(Context context) {
            return Tick.class;
        }

        public long getRepeatInterval(Context context) {
            // 900000 ms is fifteen minutes, the interval asserted on the scheduled periodic job.
            return 900000L;
        }

        public boolean startJob(Context context, MceJobService svc, Object details, JobParameters param, String jobTag) {
            Tick.details = details;
            // Reports the job finished itself before returning false.
            svc.reportJobFinished(param, details, this, jobTag, true, -1);
            return false;
        }

        public void endJob(MceJobService svc, Object details) {
        }

        public long[] getBackoffPlan(Context context) {
            return null;
        }

        public boolean isThreaded() {
            return false;
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkState.reset(app);
    }

    @Test
    public void aTaskRunsAsAJobWithTheExtras() throws Exception {
        SdkServer server = new SdkServer("app-key").start();
        MceServerUrl.setBaseUrl(server.getBaseUrl());
        try {
            RegistrationTask.start(app, Collections.singletonMap("appKey", "app-key"));
            // A registration task becomes a job: no service is started and no wake lock is taken
            // until the job runs.
            assertNull(shadowOf(app).getNextStartedService());
            assertNull(getLatestWakeLock());
            Jobs.runPending(app);
        } finally {
            server.stop();
        }
        // Running the job registered one channel on the server.
        assertEquals(1, server.getChannels().size());
    }

    @Test
    public void aRepeatingJobIsPeriodic() throws Exception {
        BaseAlarmReceiver.registerListener(new Tick());
        // Tick's job class makes this a scheduled job whose extras reach startJob.
        WakefulIntentService.sendWakefulWork(app, Tick.class, EXTRAS);
        Jobs.runPending(app);
        assertEquals(EXTRAS, Tick.details);
        // runPending leaves periodic jobs scheduled, so the job is still there with its 900000 ms
        // interval.
        assertEquals(900000L, Jobs.pending(app).get(0).getIntervalMillis());
    }

    @Test
    public void theServiceGetsTheExtrasUnderTheLock() throws Exception {
        BaseAlarmReceiver.registerListener(new Work());
        WakefulIntentService.sendWakefulWork(app, Work.class, EXTRAS);
        // The lock is taken at send time, before the service runs.
        PowerManager.WakeLock lock = getLatestWakeLock();
        assertTrue(lock.isHeld());
        Robolectric.buildService(Work.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(released(lock));
        assertEquals(EXTRAS, Work.extras);
    }

    @Test
    public void aRedeliveredIntentTakesTheLockAgain() throws Exception {
        // No lock was taken for this intent; a redelivered start has to take one, which the work
        // then releases.
        Robolectric.buildService(Work.class, new Intent(app, Work.class)).create().startCommand(Work.START_FLAG_REDELIVERY, 1);
        assertTrue(released(getLatestWakeLock()));
    }

    private static boolean released(PowerManager.WakeLock lock) throws Exception {
        // Polls for up to 200 times 25 ms, five seconds, for the release.
        for (int i = 0; i < 200 && lock.isHeld(); i++) {
            Thread.sleep(25);
        }
        return !lock.isHeld();
    }

    @Test
    public void theLockIsReleasedWhenTheWorkThrows() throws Exception {
        // The lock is taken directly and the intent carries no extras, so doWakefulWork throws;
        // the lock must still be released.
        WakefulIntentService.acquireLock(app, Work.class.getName());
        Robolectric.buildService(Work.class).create().get().onHandleIntent(new Intent(app, Work.class));
        assertTrue(released(getLatestWakeLock()));
    }

    @Test
    public void aServiceThatCannotStartFreesTheLock() throws Exception {
        BaseAlarmReceiver.registerListener(new Work());
        // Refuses in both ways a start can fail: a null result when the intent has extras, and a
        // SecurityException otherwise.
        ContextWrapper refusing = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                if (service.getExtras() != null) {
                    return null;
                }
                throw new SecurityException();
            }
        };
        WakefulIntentService.sendWakefulWork(refusing, Work.class);
        assertTrue(released(getLatestWakeLock()));
        WakefulIntentService.sendWakefulWork(refusing, Work.class, EXTRAS);
        assertTrue(released(getLatestWakeLock()));
    }

    @Test
    public void withoutAListenerNothingIsStarted() {
        // setUp cleared every listener, and Work is not registered again here, so nothing starts.
        WakefulIntentService.sendWakefulWork(app, Work.class);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void validateJobsRestoresALostJob() {
        // A one-time session task is scheduled, then every job is cancelled directly on the
        // scheduler; validateJobs has to put the task back.
        MceSdkTaskScheduler.startOneTimeTask(app, SessionTrackingTask.getInstance(), null, true);
        app.getSystemService(JobScheduler.class).cancelAll();
        MceJobManager.validateJobs(app);
        assertEquals(1, Jobs.pending(app).size());
    }
}
