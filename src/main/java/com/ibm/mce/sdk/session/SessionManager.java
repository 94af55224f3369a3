/*
 * Session bookkeeping in SdkPreferences: startSession records a start, clears the end and pause
 * times and queues a sessionStarted event. endSession queues a sessionEnded event with the length,
 * clears all four stored times and can chain into a new session. getSessionState reads the two
 * stored dates, so a caller can see whether a session is running or has ended.
 */
package com.ibm.mce.sdk.session;

import android.content.Context;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Starts and ends sessions, keeping the current one in SdkPreferences and queuing an event for
 * each start and end.
 */
public class SessionManager {

    private static final String TAG = "SessionManager";

    public static final String SESSION_EVENT_TYPE = "session";
    public static final String SESSION_STARTED = "sessionStarted";
    public static final String SESSION_ENDED = "sessionEnded";
    public static final String SESSION_LENGTH = "sessionLength";

    /**
     * A snapshot of the stored dates; either may be null.
     */
    public static class SessionState {
        private final Date sessionStartDate;
        private final Date sessionEndDate;

        public SessionState(Date sessionStartDate, Date sessionEndDate) {
            this.sessionStartDate = sessionStartDate;
            this.sessionEndDate = sessionEndDate;
        }

        public Date getSessionStartDate() {
            return sessionStartDate;
        }

        public Date getSessionEndDate() {
            return sessionEndDate;
        }
    }

    public static SessionState getSessionState(Context context) {
        return new SessionState(SdkPreferences.getSessionStartDate(context), SdkPreferences.getSessionEndDate(context));
    }

    public static void startSession(Context context, Date start) {
        Logger.d(TAG, "Session started at " + Iso8601.toPrintableString(start));
        SdkPreferences.setSessionStartDate(context, start);
        SdkPreferences.setSessionEndDate(context, null);
        // The resume time starts at the session's start, and the last pause is cleared so
        // SessionTrackingJob sees no pause left from an earlier session.
        SdkPreferences.setLastResumeTime(context, start);
        SdkPreferences.setLastPauseTime(context, null);
        MceSdk.getQueuedEventsClient().sendEvent(context, new Event(SESSION_EVENT_TYPE, SESSION_STARTED, start, new LinkedList<Attribute>(), null, null));
    }

    /**
     * Queues the session's end with its length in milliseconds, clears the state and starts a
     * new session at newStart when it is not null.
     */
    public static void endSession(Context context, SessionState state, Date newStart) {
        // Both dates must be set or this throws; a start at 10:00:00.000 and an end at
        // 10:20:00.000 give 1200000 ms, sent as the string "1200000".
        long length = state.getSessionEndDate().getTime() - state.getSessionStartDate().getTime();
        Logger.d(TAG, "Session ended at " + Iso8601.toPrintableString(state.getSessionEndDate()) + " after " + length + " ms");
        List<Attribute> attributes = new LinkedList<Attribute>();
        attributes.add(new StringAttribute(SESSION_LENGTH, String.valueOf(length)));
        // The end event is stamped with the session's end date, not the current time.
        MceSdk.getQueuedEventsClient().sendEvent(context, new Event(SESSION_EVENT_TYPE, SESSION_ENDED, state.getSessionEndDate(), attributes, null, null));
        // The old times are cleared first, so a chained startSession leaves only the new start and
        // resume time set.
        SdkPreferences.setSessionStartDate(context, null);
        SdkPreferences.setSessionEndDate(context, null);
        SdkPreferences.setLastResumeTime(context, null);
        SdkPreferences.setLastPauseTime(context, null);
        if (newStart != null) {
            startSession(context, newStart);
        }
    }
}
