package net.fenvaro.weather.worldweather_v3;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import net.fenvaro.weather.worldweather_v3.util.SystemUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start. */
public class StartTest extends AppTestCase {

    @Test
    public void showsSavedCityWithItsWeather() throws Exception {
        saveCity(app, "Oslo", 113, 7, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.tempTxt) != null);
        assertEquals("Oslo", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("7", ((TextView) main.findViewById(R.id.tempTxt)).getText().toString());
    }

    @Test
    public void emptyDatabaseOpensCityManagement() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> SystemUtil.citys != null && shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CityManagerActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(101, next.requestCode);
    }
}
