/*
 * Handles a click on an ad activity's close control by notifying the activity of the close request
 * and then calling its close handler.
 */
package com.inmobi.ads.rendering;

import android.view.View;

import com.inmobi.ib;

final class CloseClickListener implements View.OnClickListener
{

    final InMobiAdActivity activity;

    CloseClickListener(InMobiAdActivity inmobiadactivity)
    {
        super();
        activity = inmobiadactivity;
    }

    @Override
    public final void onClick(View view)
    {
        // Runs before the handler call, so it happens even when that call fails.
        InMobiAdActivity.onCloseRequested(activity);
        try
        {
            activity.closeHandler.b();
            return;
        }
        catch(Exception exception)
        {
            // Any exception from the handler is caught and reported here, so the click never
            // throws.
            ib.a(ib.a_2.c, "InMobi", "SDK encountered unexpected error in processing close request");
        }
    }
}
