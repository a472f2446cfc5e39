package net.fenvaro.weather.worldweather_v3.adapter.callback;

import net.fenvaro.weather.worldweather_v3.view.CmScrollView;

/**
 * Two scroll callbacks: one takes deltas, the other a CmScrollView with its new and old positions.
 */
public interface IScrollListener {
    void onScroll(int dx, int dy);
    void onScrollChanged(CmScrollView scrollView, int x, int y, int oldx, int oldy);
}
