package net.fenvaro.weather.worldweather_v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts WeatherService after boot, with isBoot so that it rebuilds the notification.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast that reaches this receiver does nothing.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // isBoot set to true tells the service that the start came from boot.
            context.startService(new Intent(context, WeatherService.class).putExtra("isBoot", true));
        }
    }
}
