/*
 * Declares five no-argument callbacks for selection, unselection, update start and end, and
 * settings.
 */
package net.fenvaro.weather.worldweather_v3.adapter.callback;

public interface IFragment {
    public void onFragmentSelected();
    public void onFragmentUnSelected();
    public void startUpdate();
    public void endUpdate();
    public void notifyAfterSetting();
}
