package net.fenvaro.weather.worldweather_v3.animation;

import android.content.Context;

import net.fenvaro.weather.worldweather_v3.R;

/**
 * The light clouds of a clear sky: the cloud layer, faint.
 */
public class CloundAnimation extends MoreCloudAnimation {

    public CloundAnimation(Context context) {
        super(context, R.mipmap.bg_cloudy);
        // At alpha 0.4 the cloud image that MoreCloudAnimation shows reads as light cloud.
        setAlpha(0.4f);
    }
}
