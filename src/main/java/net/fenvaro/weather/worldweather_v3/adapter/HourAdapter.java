/*
 * Shows hourly forecasts in a RecyclerView, one item for each array element, with a time label, a
 * temperature in the unit chosen in preferences and a day or night icon. The constructor converts
 * the sunrise and sunset strings once through SystemUtil.getTime, and each hour is compared with
 * them while binding. The first item's label is replaced by the localized "now" string.
 */
package net.fenvaro.weather.worldweather_v3.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenvaro.weather.worldweather_v3.R;
import net.fenvaro.weather.worldweather_v3.entity.HourWeather;
import net.fenvaro.weather.worldweather_v3.util.PreferenceVal;
import net.fenvaro.weather.worldweather_v3.util.SystemUtil;

public class HourAdapter extends RecyclerView.Adapter<HourAdapter.ItemHolder> {

    /**
     * A null or empty sunrise or sunset string leaves that bound at its default of 24.
     */
    public HourAdapter(Context _context, String _sunrise, String _sunset, HourWeather[] _hourWeather) {
        hourWeather = _hourWeather;
        if (_sunrise != null && !_sunrise.isEmpty())
            sunriseTime = SystemUtil.getTime(_sunrise);
        if (_sunset != null && !_sunset.isEmpty())
            sunsetTime = SystemUtil.getTime(_sunset);
        context = _context;
        now = context.getString(R.string.now);
    }

    private HourWeather[] hourWeather;
    private Context context;
    int sunriseTime = 24, sunsetTime = 24;
    String now = null;

    @Override
    public int getItemCount() {
        return hourWeather == null ? 0
                : hourWeather.length;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // Null slots in the array are skipped, and the holder is left untouched.
        if (hourWeather[position] != null) {
            int time = hourWeather[position].getTime();
            // The hour is multiplied by 3600 before the comparison, and both bounds are inclusive,
            // e.g. hour 7 is compared as 25200.
            if (time * 3600 >= sunriseTime && time * 3600 <= sunsetTime) {
                holder.icon.setImageResource(SystemUtil.getWeatherIcon(
                        hourWeather[position].getWeatherCode(), true));
            } else {
                holder.icon.setImageResource(SystemUtil.getWeatherIcon(
                        hourWeather[position].getWeatherCode(), false));
            }
            // Hours below 12 get AM and the rest get PM, with the 24-hour number kept, e.g. 15
            // shows as 15 PM and 0 as 0 AM.
            holder.timeTxt.setText(time < 12 ? time + " AM" : time + " PM");
            if (PreferenceVal.get(context).isTempC()) {
                holder.tempTxt.setText(hourWeather[position].getTempC() + "°");
            } else {
                holder.tempTxt.setText(hourWeather[position].getTempF() + "°");
            }
            // The first item is labelled with the "now" string, replacing the time set above; the
            // other positions are set again on each bind, so a reused holder does not keep the
            // label.
            if (position == 0)
                holder.timeTxt.setText(now);

        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        public TextView timeTxt;
        public TextView tempTxt;
        public ImageView icon;

        public ItemHolder(View view) {
            super(view);
            timeTxt = (TextView) view.findViewById(R.id.timeTxt);
            tempTxt = (TextView) view.findViewById(R.id.tempTxt);
            icon = (ImageView) view.findViewById(R.id.icon);
        }
    }
}
