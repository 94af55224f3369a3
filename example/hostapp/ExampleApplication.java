package hostapp;

import android.app.Application;

import com.ibm.mce.sdk.api.MceApplication;
import com.ibm.mce.sdk.api.MceSdkConfiguration;

/**
 * A host app: it starts the SDK from its onCreate. The server's base URL comes from the system
 * property mce.baseUrl (ExampleRun points it at the server stand-in).
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MceSdkConfiguration configuration = new MceSdkConfiguration("example-app-key", "example-sender-id");
        configuration.setBaseUrl(System.getProperty("mce.baseUrl"));
        MceApplication.init(this, configuration);
    }
}
