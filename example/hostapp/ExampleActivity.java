package hostapp;

import android.app.Activity;

import com.ibm.mce.sdk.api.MceSdk;

/**
 * The host app's activity: it hands its pauses and resumes to the SDK for session tracking.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        MceSdk.handleOnResume(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MceSdk.handleOnPause(getApplicationContext());
    }
}
