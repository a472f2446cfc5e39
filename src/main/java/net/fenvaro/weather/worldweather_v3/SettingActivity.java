/*
 * Hosts a settings screen whose preference fragment reads and writes the "weather_settings"
 * preferences file. The fragment shows the chosen entry of each of its four list preferences as
 * that preference's summary and keeps these summaries current as values change. A changed update
 * interval sends UpdateWeatherService a new start, and toggling is_show_notify broadcasts
 * WeatherService's open or close notification action. MainActivity opens this screen with request
 * 201 and, on return, refreshes its pages and broadcasts a change.
 */
package net.fenvaro.weather.worldweather_v3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingActivity extends AppCompatActivity {

    /**
     * Preferences file the fragment writes to, in place of the default shared preferences.
     */
    public static final String SHARED_PREFERENCES_NAME = "weather_settings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // Static reference so the static fragment can start the update service. The application
        // context keeps no SettingActivity alive.
        context=getApplicationContext();
        // The fragment is placed into R.id.content each time the activity is created.
        getFragmentManager().beginTransaction().replace(R.id.content,new SettingFragment()).commit();
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
            findViewById(R.id.statusBar).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After going back, the slide-out animation mirrors the slide-in that MainActivity uses to
        // open this screen.
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Null until a SettingActivity has been created; the fragment checks it before starting the
     * service or sending a broadcast.
     */
    public static Context context;
    public static class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        private ListPreference update_interval;
        private ListPreference tempUnit,windSpeedUnit,pressureUnit;
        @SuppressWarnings("deprecation")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The file name must be set before addPreferencesFromResource, so the inflated
            // preferences read and persist their values in weather_settings.
            getPreferenceManager().setSharedPreferencesName(SHARED_PREFERENCES_NAME);
            addPreferencesFromResource(R.xml.setting_preference);
            update_interval=(ListPreference)findPreference("update_interval");
            tempUnit=(ListPreference)findPreference("tempUnit");
            windSpeedUnit=(ListPreference)findPreference("windSpeedUnit");
            pressureUnit=(ListPreference)findPreference("pressureUnit");

            // The listener is registered here and removed in onDestroy.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            initPreferenceVal();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.setting_fragment, container,false);
        }

        private void initPreferenceVal() {
            // getEntry gives the label of the current value, so each summary shows the chosen
            // option rather than its stored value.
            update_interval.setSummary(update_interval.getEntry());
            tempUnit.setSummary(tempUnit.getEntry());
            windSpeedUnit.setSummary(windSpeedUnit.getEntry());
            pressureUnit.setSummary(pressureUnit.getEntry());
        }

        /**
         * Fires for any key in weather_settings. Each unit key and the interval key refresh their
         * summary from the current entry. Keys that are not listed are ignored.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
            String summary;
            if (key.equals("update_interval")) {
                summary = String.valueOf(update_interval.getEntry());
                update_interval.setSummary(summary);
                // Only an interval change restarts the update service; unit changes just relabel
                // here and take effect when MainActivity handles the result of request 201.
                if(context!=null)
                    context.startService(new Intent(context,UpdateWeatherService.class));
            } else if (key.equals("tempUnit")) {
                summary = String.valueOf(tempUnit.getEntry());
                tempUnit.setSummary(summary);
            } else if (key.equals("windSpeedUnit")) {
                summary = String.valueOf(windSpeedUnit.getEntry());
                windSpeedUnit.setSummary(summary);
            } else if (key.equals("pressureUnit")) {
                summary = String.valueOf(pressureUnit.getEntry());
                pressureUnit.setSummary(summary);
            } else if (key.equals("is_show_notify")) {
                // WeatherService shows or cancels its notification on these actions.
                if(context!=null)
                    context.sendBroadcast(new Intent(sharedPreferences.getBoolean(key, true) ?
                            WeatherService.OPEN_NOTIFY_ACTION : WeatherService.CLOSE_NOTIFY_ACTION));
            }

        }
    }
}
