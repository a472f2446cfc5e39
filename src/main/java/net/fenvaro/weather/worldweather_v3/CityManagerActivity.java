/*
 * Keeps three things in step: the shared SystemUtil.citys list, the database, and the result
 * handed back to the caller. Each add or delete changes SystemUtil.citys first and then tells the
 * adapter which position changed. A delete also removes the city's own row, its day rows and its
 * hour rows through the three DAOs, keyed by the city id. An add arrives as a serialized
 * CityEntity in LocationActivity's result. The back button, the back key and a row click all leave
 * through onBackPressed, which builds the result from currentP and hasOperated.
 */
package net.fenvaro.weather.worldweather_v3;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.fenvaro.weather.worldweather_v3.adapter.CityListAdapter;
import net.fenvaro.weather.worldweather_v3.adapter.callback.OnItemClickListener;
import net.fenvaro.weather.worldweather_v3.adapter.callback.OnRemoveListener;
import net.fenvaro.weather.worldweather_v3.db.CityDao;
import net.fenvaro.weather.worldweather_v3.db.DayWeatherDao;
import net.fenvaro.weather.worldweather_v3.db.HourWeatherDao;
import net.fenvaro.weather.worldweather_v3.entity.CityEntity;
import net.fenvaro.weather.worldweather_v3.util.PreferenceVal;
import net.fenvaro.weather.worldweather_v3.util.SystemUtil;

/**
 * Lists the saved cities: adds one through LocationActivity, deletes one with its days and hours,
 * and returns the page to show ("currentP") and whether cities changed ("hasOperated").
 */
public class CityManagerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Matched in onActivityResult so that only the result of the add-city screen is read.
     */
    private static final int REQUEST_ADD_CITY = 1;
    private CityListAdapter adapter;
    /**
     * Starts as the page the main screen last showed, read from PreferenceVal. A row click
     * replaces it with that row's position.
     */
    private int currentP;
    /**
     * Set by any add or delete and never cleared, so deleting and then adding a city still reports
     * true.
     */
    private boolean hasOperated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_manager);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            findViewById(R.id.statusBar).setVisibility(View.GONE);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.addBtn).setOnClickListener(this);
        currentP = PreferenceVal.get(getApplicationContext()).getCurFragmentPos();

        // The adapter is built over SystemUtil.citys, and the notifyItem calls below report
        // changes made directly to that list.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CityListAdapter(SystemUtil.citys);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                currentP = position;
                onBackPressed();
            }
        });
        adapter.setOnRemoveListener(new OnRemoveListener() {
            @Override
            public void onRemove(View view, int position) {
                // The city leaves the list before the adapter is told, so positions stay in step.
                // For example, deleting row 0 of Tokyo and Sydney leaves Sydney at row 0.
                int cityID = SystemUtil.citys.remove(position).getId();
                CityDao.getInstance(getApplicationContext()).deleteCity(cityID);
                DayWeatherDao.getInstance(getApplicationContext()).deleteDayWeaByCity(cityID);
                HourWeatherDao.getInstance(getApplicationContext()).deleteHourWeather(cityID);
                hasOperated = true;
                adapter.notifyItemRemoved(position);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result must carry code 301 and data. Backing out of LocationActivity gives neither,
        // so nothing is added.
        if (requestCode == REQUEST_ADD_CITY && resultCode == 301 && data != null) {
            // Expects the city as "newCity" inside a bundle extra named "bundle".
            CityEntity city = (CityEntity) data.getBundleExtra("bundle").getSerializable("newCity");
            SystemUtil.citys.add(city);
            hasOperated = true;
            // The new city is appended, so its position is the last index.
            adapter.notifyItemInserted(SystemUtil.citys.size() - 1);
        }
    }

    /**
     * For example, with currentP 1 and one of two cities deleted, Math.min(1, 0) sends page 0.
     */
    @Override
    public void onBackPressed() {
        // A page past the end, after deletions, becomes the last one (-1 when none is left).
        setResult(RESULT_OK, new Intent().putExtra("currentP", Math.min(currentP, SystemUtil.citys.size() - 1))
                .putExtra("hasOperated", hasOperated));
        finish();
        // Called after finish() so that the exit uses the slide-out animation.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.addBtn:
                // Started for a result so the chosen city comes back through onActivityResult with
                // REQUEST_ADD_CITY.
                startActivityForResult(new Intent(this, LocationActivity.class), REQUEST_ADD_CITY);
                overridePendingTransition(R.anim.slide_right_in, 0);
                break;
        }
    }
}
