// Stand-in for the ad SDK's full-screen ad activity (the ad service is not rebuilt): its screen is
// a close button, and closing the ad finishes the activity.
package com.inmobi.ads.rendering;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class InMobiAdActivity extends Activity {
    interface CloseHandler {
        void b();
    }

    boolean closeRequested;
    CloseHandler closeHandler = this::finish;

    static void onCloseRequested(InMobiAdActivity activity) {
        activity.closeRequested = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new CloseClickListener(this));
        setContentView(close);
    }
}
