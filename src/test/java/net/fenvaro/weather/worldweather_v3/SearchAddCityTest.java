/*
 * Drives LocationActivity from its search box through to a saved city. A search fills the
 * RecyclerView asynchronously, so tests poll with waitFor. A tap on a result downloads that city's
 * weather, stores the city with its days and hours, and finishes the activity with a result. The
 * other tests cover each refusal on the way: an empty name, no match, no network, a failed
 * download, and a city already in SystemUtil.citys. setUp builds a fresh, fully set-up activity
 * for every test.
 */
package net.fenvaro.weather.worldweather_v3;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.weather.worldweather_v3.db.CityDao;
import net.fenvaro.weather.worldweather_v3.db.DayWeatherDao;
import net.fenvaro.weather.worldweather_v3.db.HourWeatherDao;
import net.fenvaro.weather.worldweather_v3.entity.CityEntity;
import net.fenvaro.weather.worldweather_v3.util.SystemUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: search and add a city, through the weather stand-in. */
public class SearchAddCityTest extends AppTestCase {
    private LocationActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // setup runs create, start, resume and visible, so the views exist before any test touches
        // them.
        activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /** Types the name and fires the keyboard's search action. */
    static void search(LocationActivity activity, String name) {
        EditText edit = (EditText) activity.findViewById(R.id.searchEdit);
        edit.setText(name);
        // 3 is the value of EditorInfo.IME_ACTION_SEARCH.
        edit.onEditorAction(3);
    }

    /** Searches and waits for the listed results. */
    static RecyclerView searchAndList(LocationActivity activity, String name) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        search(activity, name);
        // Waits for items and for row 0 to be bound, since a click needs a laid-out view holder.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    @Test
    public void searchPickDownloadAndSave() throws Exception {
        searchAndList(activity, "new york");
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(activity::isFinishing);

        // A successful pick finishes with result code 301. The new city travels as a serializable
        // named newCity inside a bundle extra named bundle.
        assertEquals(301, shadowOf(activity).getResultCode());
        CityEntity city = (CityEntity) shadowOf(activity).getResultIntent().getBundleExtra("bundle").getSerializable("newCity");
        assertEquals("New York", city.getCityName());
        List<CityEntity> saved = CityDao.getInstance(app).queryCity();
        assertEquals(1, saved.size());
        assertEquals("40.714", saved.get(0).getCityLatitude());
        assertEquals(city.getDayWeather().getId(), DayWeatherDao.getInstance(app).queryTodayWeather(city.getId()).getId());
        // Besides today, nine later days are stored, and today has a full 24 hours.
        assertEquals(9, DayWeatherDao.getInstance(app).queryTenWeather(city.getId(), city.getDayWeather().getId()).length);
        assertEquals(24, HourWeatherDao.getInstance(app).query24HoursWeather(city.getDayWeather().getId(), city.getId()).length);
        assertNotNull(HourWeatherDao.getInstance(app).query24HoursWeather(city.getDayWeather().getId(), city.getId())[23]);
    }

    @Test
    public void emptyNameIsRefused() {
        // An empty name is refused at once with a toast, with no waiting.
        search(activity, "");
        assertEquals(app.getString(R.string.cityname_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownNameFindsNothing() throws Exception {
        search(activity, "Atlantis");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.city_no_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void noNetworkIsTold() {
        // With no active network the search stops at once with the open_gprs toast.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        search(activity, "Oslo");
        assertEquals(app.getString(R.string.open_gprs), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadIsToldAndNothingSaved() throws Exception {
        searchAndList(activity, "Oslo");
        // Pointing the HTTPS proxy at port 1 makes the weather download fail after the search has
        // already listed results. The test expects the failure toast, an unfinished activity and
        // no saved city.
        System.setProperty("https.proxyPort", "1");
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.update_weather_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(CityDao.getInstance(app).queryCity().isEmpty());
    }

    @Test
    public void savedNameAsksFirst() throws Exception {
        CityEntity oslo = new CityEntity();
        oslo.setCityName("Oslo");
        // A saved city named Oslo means the picked result counts as already added. The tap then
        // opens a confirmation dialog instead of saving and finishing.
        SystemUtil.citys = new ArrayList<>(List.of(oslo));
        searchAndList(activity, "oslo");
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
