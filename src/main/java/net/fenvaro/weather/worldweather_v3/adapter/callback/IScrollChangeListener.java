/*
 * A single callback that receives scroll progress as a float fraction.
 */
package net.fenvaro.weather.worldweather_v3.adapter.callback;

public interface IScrollChangeListener {
    void onScrollChange(float fraction);
}
