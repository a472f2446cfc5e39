/*
 * Shows the saved cities in a RecyclerView. Each row has an image chosen from the city's weather
 * code, the name, today's Celsius temperature with its description, and a trailing icon: a
 * location marker for the located city and a delete icon for the others. Taps on the trailing icon
 * go to the OnRemoveListener and taps on the row go to the OnItemClickListener, both with the
 * adapter position. A row whose city name is null shows a prompt to add the located city instead.
 */
package net.fenvaro.weather.worldweather_v3.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.fenvaro.weather.worldweather_v3.R;
import net.fenvaro.weather.worldweather_v3.adapter.callback.OnItemClickListener;
import net.fenvaro.weather.worldweather_v3.adapter.callback.OnRemoveListener;
import net.fenvaro.weather.worldweather_v3.entity.CityEntity;
import net.fenvaro.weather.worldweather_v3.util.SystemUtil;

public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.ItemHolder> {
    private OnItemClickListener onItemClickListener;
    /**
     * Keeps the given list by reference, so changes to it appear only after the caller notifies
     * the adapter.
     */
    public CityListAdapter(List<CityEntity> _citys) {
        citys = _citys;
    }
    private List<CityEntity> citys;

    private OnRemoveListener listener;

    public void setOnRemoveListener(OnRemoveListener l) {
        listener = l;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return citys == null ? 0
                : citys.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder viewHolder, int position) {

        // A named city gets its image from the weather code and its icon and description shown;
        // otherwise a no-data icon and the prompt text are used and the description is hidden. The
        // description's visibility is set in both branches because holders are reused for other
        // rows.
        if (citys.get(position) != null && citys.get(position).getCityName() != null) {
            viewHolder.cityName.setText(citys.get(position).getCityName());
            int weatherCode = citys.get(position).getDayWeather().getWeatherCode();
            viewHolder.cityIcon.setImageResource(SystemUtil.getCityItemBg(weatherCode));
            viewHolder.cityIcon.setVisibility(View.VISIBLE);
            viewHolder.descTxt.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cityIcon.setImageResource(R.mipmap.blue_icon29_no_data);
            viewHolder.cityName.setText(R.string.add_locate_city);
            viewHolder.descTxt.setVisibility(View.GONE);
        }
        // The description text is set whenever day weather exists, even when the view is hidden
        // for a placeholder row; the temperature here is always Celsius and does not follow the
        // unit preference.
        if (citys.get(position).getDayWeather() != null)
            viewHolder.descTxt.setText(citys.get(position).getDayWeather().getTempC() +
                    "°" + "  ,  " + citys.get(position).getDayWeather().getWeatherDesc());
        // Only the trailing icon's image depends on isLocated; its click goes to the remove
        // listener in both cases.
        if (citys.get(position).isLocated()) {
            viewHolder.cityDel.setImageResource(R.mipmap.icon43_city);
        } else {
            viewHolder.cityDel.setImageResource(R.mipmap.icon37_delete);
        }
    }


    class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView cityIcon;
        public TextView cityName;
        public ImageView cityDel;
        public TextView descTxt;

        public ItemHolder(View view) {
            super(view);
            cityIcon = (ImageView) view.findViewById(R.id.cityIcon);
            cityName = (TextView) view.findViewById(R.id.cityName);
            cityDel = (ImageView) view.findViewById(R.id.cityDel);
            descTxt = (TextView) view.findViewById(R.id.descTxt);
            // The position is read with getAdapterPosition at click time, so it reflects any moves
            // since the row was bound.
            cityDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onRemove(v, getAdapterPosition());
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
