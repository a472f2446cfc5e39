/*
 * Runs CityManagerActivity together with a real MainActivity. Starting with no saved cities,
 * MainActivity opens the manager itself for a result, and setUp builds the manager from that same
 * intent. Cities are added through the add button and a real LocationActivity. Each activity's
 * result is handed on by hand with receiveResult, from LocationActivity to the manager and from
 * the manager to MainActivity. The tests then check the database, the returned extras and what
 * MainActivity shows afterwards.
 */
package net.fenvaro.weather.worldweather_v3;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import net.fenvaro.weather.worldweather_v3.db.CityDao;
import net.fenvaro.weather.worldweather_v3.db.DayWeatherDao;
import net.fenvaro.weather.worldweather_v3.db.HourWeatherDao;
import net.fenvaro.weather.worldweather_v3.util.SystemUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: city management, from MainActivity on an empty database. */
public class CityManagerTest extends AppTestCase {
    private MainActivity main;
    private CityManagerActivity manager;
    private ShadowActivity.IntentForResult managerStart;

    @Before
    public void setUp() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity loads its cities on a worker thread and opens the manager only after that,
        // so the test polls.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        managerStart = shadowOf(main).getNextStartedActivityForResult();
        // Built from the captured intent so that returnToMain can answer that exact request.
        manager = Robolectric.buildActivity(CityManagerActivity.class, managerStart.intent).setup().get();
    }

    /** Adds a city through the add button and LocationActivity, as the user does. */
    private void addCity(String name) throws Exception {
        manager.findViewById(R.id.addBtn).performClick();
        ShadowActivity.IntentForResult start = shadowOf(manager).getNextStartedActivityForResult();
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, start.intent).setup().get();
        // Clicks the first search result, which LocationActivity returns as the new city.
        SearchAddCityTest.searchAndList(location, name).findViewHolderForAdapterPosition(0).itemView.performClick();
        // LocationActivity finishes after work off the main thread, so its result is read only
        // once it is finishing.
        waitFor(location::isFinishing);
        // Passes LocationActivity's code and intent to the manager's onActivityResult, which
        // appends the city.
        shadowOf(manager).receiveResult(start.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
    }

    private View row(int position) throws Exception {
        RecyclerView list = (RecyclerView) manager.findViewById(R.id.recyclerView);
        // Rows appear only after the RecyclerView lays out on the main looper, so the test waits
        // for the row.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Hands the manager's result back to MainActivity. */
    private void returnToMain() {
        shadowOf(main).receiveResult(managerStart.intent, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
    }

    @Test
    public void addTwoDeleteOnePickTheOther() throws Exception {
        addCity("Tokyo");
        addCity("Sydney");
        // Cities are appended in the order they are added, so Tokyo is at 0 and Sydney is at 1.
        int tokyo = SystemUtil.citys.get(0).getId();
        row(0).findViewById(R.id.cityDel).performClick();
        assertNull(CityDao.getInstance(main).queryCityByID(tokyo));
        assertNull(DayWeatherDao.getInstance(main).queryTodayWeather(tokyo));
        assertNull(HourWeatherDao.getInstance(main).query24HoursWeather(1, tokyo)[0]);

        // After the delete, Sydney has moved to row 0. Clicking it sets currentP to 0, and
        // Math.min(0, 0) returns 0.
        row(0).performClick();
        assertTrue(manager.isFinishing());
        assertEquals(0, shadowOf(manager).getResultIntent().getIntExtra("currentP", -1));
        assertTrue(shadowOf(manager).getResultIntent().getBooleanExtra("hasOperated", false));
        returnToMain();
        // MainActivity rebuilds its pages asynchronously after the result, so the test waits for a
        // page view.
        waitFor(() -> main.findViewById(R.id.tempTxt) != null);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("Sydney", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void deletingTheLastCityShowsTheEmptyState() throws Exception {
        addCity("Oslo");
        row(0).findViewById(R.id.cityDel).performClick();
        // With no city left, Math.min in onBackPressed caps the returned page at -1.
        manager.onBackPressed();
        returnToMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(main.getString(R.string.no_cities), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(CityDao.getInstance(main).queryCity().isEmpty());
    }
}
