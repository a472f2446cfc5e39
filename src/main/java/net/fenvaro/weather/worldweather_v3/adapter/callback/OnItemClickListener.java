package net.fenvaro.weather.worldweather_v3.adapter.callback;

import android.view.View;

/**
 * A callback reporting a clicked view together with its position index.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
