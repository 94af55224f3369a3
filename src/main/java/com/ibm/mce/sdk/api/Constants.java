package com.ibm.mce.sdk.api;

public class Constants {

    public static class Feedback {

        /**
         * The actions that the SDK broadcasts to the app.
         */
        public enum BroadcastAction {
            SDK_REGISTRATION_CHANGED, IBEACON_ENTRY, IBEACON_DWELL, IBEACON_EXIT
        }
    }
}
