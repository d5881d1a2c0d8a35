/*
 * Starts the tap service on a received broadcast when UserSettings.getTapServiceEnabled is true.
 */
package com.talrilin.app.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talrilin.app.utils.UserSettings;

public class PhoneBootReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (UserSettings.getTapServiceEnabled(context)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(new Intent(context, TapTapService.class));
            } else {
                // From API 26 startForegroundService is needed here, and the service calls
                // startForeground in onCreate to honour it.
                context.startForegroundService(new Intent(context, TapTapService.class));
            }
        }
    }
}
