/*
 * Drives the close button that InMobiAdActivity sets as its whole content view, and checks what
 * CloseClickListener does with a click. Normally it marks the close request and runs closeHandler,
 * which by default finishes the activity. When closeHandler throws, the listener logs an error
 * under the InMobi tag and the activity is not finished.
 */
package com.inmobi.ads.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The close button of the ad activity, run in the stand-in host from stubs/. */
@RunWith(RobolectricTestRunner.class)
public class CloseClickListenerTest {
    /**
     * The content frame's only child is the Button passed to setContentView, so clicking it runs
     * the attached CloseClickListener.
     */
    private static void clickClose(InMobiAdActivity activity) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    @Test
    public void closeClickClosesTheAd() {
        InMobiAdActivity activity = Robolectric.buildActivity(InMobiAdActivity.class).setup().get();
        clickClose(activity);
        assertTrue(activity.closeRequested);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failingCloseHandlerIsLogged() {
        InMobiAdActivity activity = Robolectric.buildActivity(InMobiAdActivity.class).setup().get();
        activity.closeHandler = () -> {
            throw new IllegalStateException();
        };
        clickClose(activity);
        assertFalse(activity.isFinishing());
        assertEquals("SDK encountered unexpected error in processing close request",
                ShadowLog.getLogsForTag("InMobi").get(0).msg);
    }
}
