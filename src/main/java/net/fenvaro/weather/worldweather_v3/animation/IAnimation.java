/*
 * Weather views implement start to begin their motion and close to stop it.
 */
package net.fenvaro.weather.worldweather_v3.animation;

public interface IAnimation {
    public void start();
    public void close();
}
