/*
 * Lists cities in a RecyclerView, one row per city showing its name and then the region and
 * country, each in parentheses. A tap on a row goes to the registered OnItemClickListener with the
 * row's adapter position. The list is held by reference, so after replacing or changing it the
 * caller has to call one of the adapter's notify methods for the rows to change.
 */
package net.fenvaro.weather.worldweather_v3.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.fenvaro.weather.worldweather_v3.R;
import net.fenvaro.weather.worldweather_v3.adapter.callback.OnItemClickListener;
import net.fenvaro.weather.worldweather_v3.entity.CityEntity;

public class AddCityAdapter extends RecyclerView.Adapter<AddCityAdapter.ViewHolder> {
    private List<CityEntity> mCitys;

    /**
     * Keeps the caller's list and does not notify the RecyclerView; a null list shows zero rows.
     */
    public void setData(List<CityEntity> _city) {
        mCitys = _city;
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener _listener) {
        listener = _listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.addcity_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.getCityName().setText(mCitys.get(position).getCityName());
        // Region and country are each wrapped in parentheses, e.g. a region of Ontario shows as
        // (Ontario); a null name shows as (null) through string concatenation.
        holder.getRegionName().setText("(" + mCitys.get(position).getRegionName() + ")");
        holder.getCountryName().setText("(" + mCitys.get(position).getCountryName() + ")");

    }

    @Override
    public int getItemCount() {
        return mCitys == null ? 0
                : mCitys.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView cityName;
        private final TextView regionName;
        private final TextView countryName;

        public ViewHolder(View v) {
            super(v);
            this.cityName = (TextView) v.findViewById(R.id.cityName);
            this.regionName = (TextView) v.findViewById(R.id.regionName);
            this.countryName = (TextView) v.findViewById(R.id.countryName);

            // The click listener is attached once for each holder and reads getAdapterPosition
            // when the click happens, so the position stays right after rows move, and a listener
            // set later is still used because the field is read on each click.
            v.findViewById(R.id.itemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(v, getAdapterPosition());
                }
            });
        }

        public TextView getCityName() {
            return cityName;
        }

        public TextView getRegionName() {
            return regionName;
        }

        public TextView getCountryName() {
            return countryName;
        }
    }
}
