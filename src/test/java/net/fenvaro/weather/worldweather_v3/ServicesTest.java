/*
 * Covers the parts around the main screen: SettingActivity, the refresh of due cities when
 * MainActivity starts, the update alarm, the ongoing notification, both home-screen widgets and
 * the boot broadcast. Tests change the real preference objects found through settings(), then read
 * the results from Robolectric's shadows. Services are built and started by hand, often from the
 * intent an earlier step recorded as started, so each test walks the chain of components in the
 * order the app would.
 */
package net.fenvaro.weather.worldweather_v3;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.SwitchPreference;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import net.fenvaro.weather.worldweather_v3.db.CityDao;
import net.fenvaro.weather.worldweather_v3.db.DayWeatherDao;
import net.fenvaro.weather.worldweather_v3.entity.CityEntity;
import net.fenvaro.weather.worldweather_v3.util.PreferenceVal;
import net.fenvaro.weather.worldweather_v3.widget.Widget4x1;
import net.fenvaro.weather.worldweather_v3.widget.Widget4x3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 to 12: settings, refresh on start, auto update, notification, widgets, boot. */
public class ServicesTest extends AppTestCase {

    /**
     * Returns the notification posted with id 0, or null once it has been cancelled.
     */
    private Notification notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    private String notificationText(int id) {
        // RemoteViews.apply inflates the notification's layout into a real view, so its TextViews
        // can be read.
        View view = notification().contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private SettingActivity.SettingFragment settings(SettingActivity activity) {
        // The settings fragment sits in the activity's R.id.content container and is found through
        // the platform FragmentManager.
        return (SettingActivity.SettingFragment) activity.getFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void refreshOnStartDownloadsStaleCitiesAndReloadsThePage() throws Exception {
        // The city is saved at 99° with the last flag true. The test waits for its update info to
        // change, then expects a downloaded temperature other than 99.
        CityEntity city = saveCity(app, "Cairo", 113, 99, true);
        MainActivity main = startMain();
        waitFor(() -> !CityDao.getInstance(app).queryCity().get(0).getLastUpdateInfo().startsWith("2020"));
        int temp = DayWeatherDao.getInstance(app).queryTodayWeather(city.getId()).getTempC();
        assertNotEquals(99, temp);
        // The page reloads asynchronously, so its text is polled until it matches the stored
        // value.
        waitFor(() -> ((TextView) main.findViewById(R.id.tempTxt)).getText().toString().equals(String.valueOf(temp)));
    }

    @Test
    public void notificationShowsTheCityAndTheSwitchTurnsItOff() throws Exception {
        saveCity(app, "Oslo", 113, 4, false);
        startMain();
        assertEquals("Oslo", notificationText(R.id.notifyCity));
        // The description and temperature come straight from the saved row, with ° added to the
        // temperature.
        assertEquals("desc0", notificationText(R.id.notifyDesc));
        assertEquals("4°", notificationText(R.id.notifyTemp));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((SwitchPreference) settings(setting).findPreference("is_show_notify")).setChecked(false);
        // idle lets the switch's change be handled. Turning it off cancels the notification, and
        // turning it back on posts it again.
        idle();
        assertNull(notification());
        ((SwitchPreference) settings(setting).findPreference("is_show_notify")).setChecked(true);
        idle();
        assertEquals("Oslo", notificationText(R.id.notifyCity));
    }

    @Test
    public void bootStartsWeatherServiceWhichRebuildsTheNotification() throws Exception {
        saveCity(app, "Oslo", 113, 4, false);
        // The boot broadcast only starts WeatherService with isBoot true. The test then runs that
        // same intent itself, which posts the notification and arms an alarm.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WeatherService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isBoot", false));

        Robolectric.buildService(WeatherService.class, started).create().startCommand(0, 1);
        assertEquals("Oslo", notificationText(R.id.notifyCity));
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void weatherServiceRefreshesBothWidgetsAndATapOpensTheApp() throws Exception {
        CityEntity city = saveCity(app, "Lima", 113, 20, false);
        PreferenceVal.get(app).saveCurCityID(city.getId());
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int small = shadowOf(manager).createWidget(Widget4x1.class, R.layout.widget4x1);
        int large = shadowOf(manager).createWidget(Widget4x3.class, R.layout.widget4x3);
        PreferenceVal.get(app).saveCurCityID(city.getId());

        // One start of WeatherService pushes views to both widgets, the 4x1 and the 4x3.
        Robolectric.buildService(WeatherService.class).create().startCommand(0, 1);
        idle();
        View view = shadowOf(manager).getViewFor(small);
        assertEquals("Lima", ((TextView) view.findViewById(R.id.cityTxt)).getText().toString());
        assertEquals("20°", ((TextView) view.findViewById(R.id.tempTxt)).getText().toString());
        // The ranges and the weekday follow from the rows saveCity writes for a city saved at 20°.
        assertEquals("15°~25°", ((TextView) view.findViewById(R.id.minMaxTxt)).getText().toString());
        View big = shadowOf(manager).getViewFor(large);
        assertEquals("Lima", ((TextView) big.findViewById(R.id.cityTxt)).getText().toString());
        assertEquals("Sunday", ((TextView) big.findViewById(R.id.firstWeek)).getText().toString());
        assertEquals("18°~28°", ((TextView) big.findViewById(R.id.thirdMinMax)).getText().toString());

        // The click fires the widget's pending intent, which opens MainActivity.
        view.findViewById(R.id.mainLayout).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Writes tempUnit straight into the settings file and then creates a new 4x3 widget. Its
        // expected Fahrenheit values are each 40 above the Celsius ones (20 to 60, 18 to 58), so
        // they come from stored values rather than a formula, which would turn 20°C into 68°F.
        app.getSharedPreferences(SettingActivity.SHARED_PREFERENCES_NAME, 0).edit().putString("tempUnit", "2").commit();
        big = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(Widget4x3.class, R.layout.widget4x3));
        assertEquals("60°", ((TextView) big.findViewById(R.id.tempTxt)).getText().toString());
        assertEquals("58°~68°", ((TextView) big.findViewById(R.id.thirdMinMax)).getText().toString());
    }

    @Test
    public void restartedWeatherServiceKeepsItsAlarmAndClosesTheEarlierNotification() throws Exception {
        saveCity(app, "Oslo", 113, 4, false);
        // The first instance starts as at boot and is destroyed, leaving its notification shown.
        Robolectric.buildService(WeatherService.class, new Intent(app, WeatherService.class).putExtra("isBoot", true))
                .create().startCommand(0, 1).destroy();
        assertNotNull(notification());

        // restarted as a sticky service: a new instance and no intent
        WeatherService restarted = Robolectric.buildService(WeatherService.class).create().get();
        // A null intent is what a sticky restart delivers. Every alarm left afterwards must still
        // target WeatherService.
        restarted.onStartCommand(null, 0, 1);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            assertEquals(WeatherService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        // The CLOSE_NOTIFY_ACTION broadcast removes the notification the destroyed instance left.
        app.sendBroadcast(new Intent(WeatherService.CLOSE_NOTIFY_ACTION));
        idle();
        assertNull(notification());
    }

    @Test
    public void newUpdateIntervalArmsTheAlarmAndRefreshesAStaleCity() throws Exception {
        CityEntity city = saveCity(app, "Oslo", 113, 4, true);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ListPreference) settings(setting).findPreference("update_interval")).setValue("3");
        // Choosing an interval of 3 starts UpdateWeatherService, whose intent is then run by hand.
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateWeatherService.class.getName(), started.getComponent().getClassName());

        long before = System.currentTimeMillis();
        Robolectric.buildService(UpdateWeatherService.class, started).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The interval counts in hours, so the alarm is expected 3 × 3600 × 1000 ms after the
        // start, within 5 seconds. The city that was due is also refreshed.
        assertEquals(before + 3 * 3600 * 1000, alarm.triggerAtTime, 5000);
        waitFor(() -> !CityDao.getInstance(app).queryCity().get(0).getLastUpdateInfo().startsWith("2020"));
        assertNotEquals(4, DayWeatherDao.getInstance(app).queryTodayWeather(city.getId()).getTempC());
    }

    @Test
    public void chosenUnitsShowOnThePageAndInTheNotification() throws Exception {
        saveCity(app, "Oslo", 113, 4, false);
        MainActivity main = startMain();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.setBtn, 0);
        ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
        // Settings are opened for a result with request code 201.
        assertEquals(201, start.requestCode);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, start.intent).setup().get();
        ((ListPreference) settings(setting).findPreference("tempUnit")).setValue("2");
        ((ListPreference) settings(setting).findPreference("pressureUnit")).setValue("4");
        ((ListPreference) settings(setting).findPreference("windSpeedUnit")).setValue("2");
        // The summary follows the chosen entry, so unit 2 shows °F.
        assertEquals("°F", settings(setting).findPreference("tempUnit").getSummary().toString());
        // Back finishes settings with a result, which receiveResult hands to MainActivity so it
        // redraws in the new units.
        setting.onBackPressed();
        shadowOf(main).receiveResult(start.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        idle();

        // 44 is 40 above the saved 4°, as in the widget test. Pressure unit 4 gives kPa, as in
        // RulesTest, and wind unit 2 gives mph.
        assertEquals("44", ((TextView) main.findViewById(R.id.tempTxt)).getText().toString());
        assertEquals("101.3 kPa", ((TextView) main.findViewById(R.id.pressureTxt)).getText().toString());
        assertEquals("N 12mph", ((TextView) main.findViewById(R.id.windTxt)).getText().toString());
        assertEquals("44°", notificationText(R.id.notifyTemp));
    }
}
