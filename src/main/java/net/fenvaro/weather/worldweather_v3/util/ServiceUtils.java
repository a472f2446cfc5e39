package net.fenvaro.weather.worldweather_v3.util;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import net.fenvaro.weather.worldweather_v3.WeatherService;

/**
 * Binds WeatherService for an activity; the token it hands back is what unbinds it again.
 */
public class ServiceUtils {

    public static class ServiceToken {
        Context mContext;
        ServiceConnection mConnection;

        ServiceToken(Context context, ServiceConnection connection) {
            mContext = context;
            mConnection = connection;
        }
    }

    /**
     * Returns null when the service could not be bound.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection connection) {
        // BIND_AUTO_CREATE creates the service if needed. The service then stays up for as long as
        // it is bound.
        if (context.bindService(new Intent(context, WeatherService.class), connection, Context.BIND_AUTO_CREATE)) {
            return new ServiceToken(context, connection);
        }
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        // A null token, as returned by a failed bind, unbinds nothing.
        if (token == null) {
            return;
        }
        // The unbind must use the same context and connection as the bind. Unbinding the same
        // token a second time throws, because the connection is no longer registered.
        token.mContext.unbindService(token.mConnection);
    }
}
