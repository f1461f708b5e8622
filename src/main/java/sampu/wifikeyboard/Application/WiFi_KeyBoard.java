/*
 * Keeps process-wide connection state in statics that the screens and ServerConnection read and
 * write directly. It also records the latest resumed activity through lifecycle callbacks
 * registered when the application starts.
 */
package sampu.wifikeyboard.Application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The app's Application: holds the connection settings shared by every screen and keeps the
 * activity resumed now.
 */
public class WiFi_KeyBoard extends Application {
    // The PC's address as the user typed it.
    public static String ipAddress;
    /**
     * Written by FrontPageActivity.setConnectionStatus, together with the status label.
     */
    public static boolean isConnected;
    public static String pcVersion;
    /**
     * Sent by FrontPageActivity.onResume to test the link once an address is known.
     */
    public static final String connectionCheckMessage = "check";

    /**
     * Updated on every resume and never cleared on pause or destroy, so it is null until the first
     * resume and may later refer to a finished activity.
     */
    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered in onCreate, which Android runs before any activity is created, so the first
        // screen's resume is already recorded.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
