/*
 * Saves one city with saveCity, starts MainActivity, and inspects the city page. The classes of
 * animLayout's children show which animation layers the weather code chose. Each layer's first
 * child carries an Animation only after the layer has been started. The first test splits
 * startMainWithoutFocus from focus to show that the layers stay idle until the page is selected.
 * The drag test sends synthetic touch events to ScrollableLayout and checks its scroll and the
 * header's fade and offset.
 */
package net.fenvaro.weather.worldweather_v3;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.weather.worldweather_v3.animation.CloundAnimation;
import net.fenvaro.weather.worldweather_v3.animation.FlashAnimation;
import net.fenvaro.weather.worldweather_v3.animation.MoreCloudAnimation;
import net.fenvaro.weather.worldweather_v3.animation.RainAnimation;
import net.fenvaro.weather.worldweather_v3.animation.SunAnimation;
import net.fenvaro.weather.worldweather_v3.scrollablelayout.ScrollableLayout;

import static org.junit.Assert.*;

/** Job 2: the city page, its animation layers and its folding header. */
public class CityPageTest extends AppTestCase {

    /**
     * Keeps the children's order and their exact classes. CloundAnimation extends
     * MoreCloudAnimation, but getClass still tells the two apart.
     */
    private static List<Class<?>> layers(MainActivity main) {
        ViewGroup animLayout = (ViewGroup) main.findViewById(R.id.animLayout);
        List<Class<?>> classes = new ArrayList<>();
        for (int i = 0; i < animLayout.getChildCount(); i++) {
            classes.add(animLayout.getChildAt(i).getClass());
        }
        return classes;
    }

    private static View firstChildOfLayer(MainActivity main, int index) {
        // For a cloud layer this is its ImageView. start() gives it a TranslateAnimation, and
        // close() clears it.
        return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.animLayout)).getChildAt(index)).getChildAt(0);
    }

    @Test
    public void partlyCloudyDayShowsItsValuesAndSunAndCloudsThatStartWhenSelected() throws Exception {
        saveCity(app, "Rome", 116, 12, false);
        MainActivity main = startMainWithoutFocus();
        assertEquals(List.of(SunAnimation.class, MoreCloudAnimation.class), layers(main));
        // Before focus, no layer has been started.
        assertNull(firstChildOfLayer(main, 0).getAnimation());
        // With tempC 12, saveCity stores min 12 - 5 = 7 and max 12 + 5 = 17.
        assertEquals("7°~17°", ((TextView) main.findViewById(R.id.minMaxTxt)).getText().toString());
        assertEquals("1013 hPa", ((TextView) main.findViewById(R.id.pressureTxt)).getText().toString());
        // The three days after today out of the four saved.
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.dayLayout)).getChildCount());
        // The first of them is d = 1, so its week is (6 + 1) % 7 = 0.
        assertEquals("Sunday", ((TextView) ((ViewGroup) main.findViewById(R.id.dayLayout)).getChildAt(0)
                .findViewById(R.id.weekTxt)).getText().toString());

        // Focus binds WeatherService and selects the page, and that starts both layers.
        focus(main);
        assertNotNull(firstChildOfLayer(main, 0).getAnimation());
        assertNotNull(firstChildOfLayer(main, 1).getAnimation());
    }

    @Test
    public void thunderRainShowsRainAndLightning() throws Exception {
        saveCity(app, "Rome", 389, 12, false);
        MainActivity main = startMain();
        assertEquals(List.of(RainAnimation.class, FlashAnimation.class), layers(main));
        assertNotNull(firstChildOfLayer(main, 1).getAnimation());
    }

    @Test
    public void clearSkyHasLightClouds() throws Exception {
        saveCity(app, "Rome", 113, 12, false);
        MainActivity main = startMain();
        assertEquals(List.of(SunAnimation.class, CloundAnimation.class), layers(main));
    }

    /**
     * Sends ten equal move steps at x 100, then an up. ScrollableLayout truncates each step's dy
     * to an int but subtracts that same dy from lastY, so the remainder carries over and the total
     * scroll matches the whole distance.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void dragUpFoldsTheHeaderAndDragDownUnfoldsIt() throws Exception {
        saveCity(app, "Rome", 113, 12, false);
        MainActivity main = startMain();
        ScrollableLayout layout = (ScrollableLayout) main.findViewById(R.id.sl_root);
        View head = main.findViewById(R.id.headLayout);
        int maxY = layout.getChildAt(0).getHeight();
        assertTrue(maxY > 0);

        // An upward move always scrolls the layout, so a quarter of maxY folds a quarter of the
        // header.
        drag(layout, 300, 300 - maxY / 4);
        assertEquals(maxY / 4, layout.getScrollY());
        assertEquals(0.5f, ViewHelper.getAlpha(main.findViewById(R.id.tempLayout)), 0.05f);

        // scrollTo clamps at maxY, so any part of this drag beyond the header's height is dropped.
        drag(layout, 400, 0);
        assertEquals(maxY, layout.getScrollY());
        assertTrue(ViewHelper.getAlpha(main.findViewById(R.id.tempLayout)) <= 0);
        assertEquals(0f, ViewHelper.getAlpha(main.findViewById(R.id.forecastLayout)), 0.01f);
        // Once fully folded, the header has been moved up by the whole folded height.
        assertEquals(-maxY, ViewHelper.getTranslationY(head), 0.5f);

        // A downward move scrolls the layout only while the container is at its top, and scrollTo
        // stops at 0.
        drag(layout, 0, 600);
        assertEquals(0, layout.getScrollY());
        assertEquals(0f, ViewHelper.getTranslationY(head), 0.5f);
    }
}
