/*
 * Drives MainActivity through its main jobs. These are the first display of saved cities, the
 * route to city management when none is saved, ordering with the located city first, paging
 * between cities, the drawer menu and the crash log. Screens are read through the toolbar title,
 * view texts and, for the page dots, the circles Robolectric's ShadowCanvas records while the
 * window draws. Cities are written with saveCity before the activity starts, since MainActivity
 * reads them when it loads.
 */
package net.fenvaro.weather.worldweather_v3;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.IntStream;

import net.fenvaro.weather.worldweather_v3.db.CityDao;
import net.fenvaro.weather.worldweather_v3.entity.CityEntity;
import net.fenvaro.weather.worldweather_v3.util.CrashHandler;
import net.fenvaro.weather.worldweather_v3.util.PreferenceVal;
import net.fenvaro.weather.worldweather_v3.util.SystemUtil;
import net.fenvaro.weather.worldweather_v3.util.ThreadExecutorUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 3, 4 and 13: the start, swiping between cities, the drawer, the crash log. */
public class StartTest extends AppTestCase {

    private static String title(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /** The colours of the page dots that MainActivity's window draws, left to right. */
    private static int[] dotColours(MainActivity main) {
        // Draws the whole window into an off-screen bitmap. Only the recorded circle paints
        // matter, taken in the order they were drawn.
        View root = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        root.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        return IntStream.range(0, drawn.getCirclePaintHistoryCount()).map(i -> drawn.getDrawnCircle(i).paint.getColor()).toArray();
    }

    @Test
    public void showsSavedCityWithItsWeather() throws Exception {
        saveCity(app, "Oslo", 113, 7, false);
        MainActivity main = startMainWithoutFocus();
        assertEquals("Oslo", title(main));
        // The page shows the bare number, without °.
        assertEquals("7", ((TextView) main.findViewById(R.id.tempTxt)).getText().toString());
    }

    @Test
    public void emptyDatabaseOpensCityManagement() throws Exception {
        MainActivity main = startMainWithoutFocus();
        // The empty database is found on the data thread, so the test polls before reading the
        // started activity and its request code, 101.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CityManagerActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(101, next.requestCode);
    }

    @Test
    public void locatedCityComesFirst() throws Exception {
        saveCity(app, "Oslo", 113, 7, false);
        saveCity(app, "Rome", 113, 7, false);
        CityEntity here = saveCity(app, "Cairo", 113, 7, false);
        // Cairo, saved last, is marked as the located city and moves to the front; the others keep
        // their saved order.
        CityDao.getInstance(app).setCityLocation(here.getId(), true);
        MainActivity main = startMainWithoutFocus();
        assertEquals(List.of("Cairo", "Oslo", "Rome"), SystemUtil.citys.stream().map(CityEntity::getCityName).toList());
        assertEquals("Cairo", title(main));
    }

    @Test
    public void swipeSavesThePageAndCityAndFollowsWithTitleAndAnimations() throws Exception {
        saveCity(app, "Oslo", 113, 7, false);
        CityEntity rome = saveCity(app, "Rome", 389, 12, false);
        MainActivity main = startMain();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitFor(() -> title(main).equals("Rome"));
        // After the swipe to page 1, the first dot is translucent white (alpha 0x50) and the
        // second is opaque white.
        assertArrayEquals(new int[]{0x50ffffff, Color.WHITE}, dotColours(main));
        // Both the page index and the city id are saved to preferences.
        assertEquals(1, PreferenceVal.get(app).getCurFragmentPos());
        assertEquals(rome.getId(), PreferenceVal.get(app).getCurCityID(app));
        ViewGroup romeLayers = (ViewGroup) main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.animLayout);
        // Rome's page, with code 389, has an animation running on its weather layer, while Oslo's
        // page, now off screen, has none.
        assertNotNull(((ViewGroup) romeLayers.getChildAt(1)).getChildAt(0).getAnimation());
        ViewGroup osloLayers = (ViewGroup) main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.animLayout);
        assertNull(((ViewGroup) osloLayers.getChildAt(0)).getChildAt(0).getAnimation());
    }

    @Test
    public void pickingADistantCityInCityManagementShowsItsPage() throws Exception {
        for (String name : List.of("Oslo", "Rome", "Cairo", "Lima", "Tokyo")) {
            saveCity(app, name, 113, 7, false);
        }
        MainActivity main = startMain();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.cityBtn, 0);
        ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class, start.intent).setup().get();
        RecyclerView list = (RecyclerView) manager.findViewById(R.id.recyclerView);
        // Among five cities, row 4 is off screen. The list is scrolled and the test waits until
        // that row is bound before clicking it.
        list.scrollToPosition(4);
        waitFor(() -> list.findViewHolderForAdapterPosition(4) != null);
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        // The manager's result goes back to MainActivity, which moves the pager to index 4 and
        // shows Tokyo.
        shadowOf(main).receiveResult(start.intent, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
        waitFor(() -> title(main).equals("Tokyo"));
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void closingBeforeTheCitiesLoadEndsCleanly() throws Exception {
        saveCity(app, "Oslo", 113, 7, false);
        // the pool's five threads are busy, so the data thread waits until the activity is gone
        CountDownLatch busy = new CountDownLatch(1);
        // Five tasks that block on the latch take every pool thread.
        for (int i = 0; i < 5; i++) {
            ThreadExecutorUtil.getInstance().execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        // The activity runs through its whole lifecycle while its data task is still queued.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Releasing the latch lets the queued task run against a destroyed activity. The test has
        // no assertion, so it passes as long as that run throws nothing.
        busy.countDown();
        finishAppThreads();
    }

    @Test
    public void drawerOpensScreensAndRatesTheApp() throws Exception {
        saveCity(app, "Oslo", 113, 7, false);
        MainActivity main = startMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.mDrawerLayout);
        drawer.openDrawer(Gravity.START, false);
        idle();
        // Once the drawer is open, the promotion layout is GONE.
        assertEquals(View.GONE, main.findViewById(R.id.promotion_play_icon_layout).getVisibility());

        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation);
        navigation.getMenu().performIdentifierAction(R.id.cityBtn, 0);
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CityManagerActivity.class.getName(), next.intent.getComponent().getClassName());
        // The menu opens city management with the same request code, 101, as the empty-database
        // route.
        assertEquals(101, next.requestCode);

        navigation.getMenu().performIdentifierAction(R.id.zanBtn, 0);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate item opens a market: URI built from the app's package name.
        assertEquals("market://details?id=net.fenvaro.weather.worldweather_v3", rate.getDataString());
    }

    @Test
    public void uncaughtExceptionsAreLoggedToTheCacheFolder() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The app installs CrashHandler as the default handler.
        assertTrue(handler instanceof CrashHandler);
        // Each cacheData call appends to DATA_CACHE plus the name plus ".txt", so the two calls
        // leave "first\nsecond\n". The file lies under the app's files folder.
        SystemUtil.cacheData("uncatchexception", "first\n");
        SystemUtil.cacheData("uncatchexception", "second\n");
        File log = new File(BaseApplication.DATA_CACHE + "uncatchexception.txt");
        assertTrue(log.getPath().startsWith(app.getFilesDir().getPath()));
        assertEquals("first\nsecond\n", new String(Files.readAllBytes(log.toPath())));
    }
}
