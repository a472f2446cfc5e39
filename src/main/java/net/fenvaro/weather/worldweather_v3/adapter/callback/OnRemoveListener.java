package net.fenvaro.weather.worldweather_v3.adapter.callback;

import android.view.View;

/**
 * A callback reporting a view and its position when an item is removed.
 */
public interface OnRemoveListener {
    void onRemove(View view, int position);
}
