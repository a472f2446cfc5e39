/*
 * Runs the app end to end as one test and leaves a picture and a text dump of each screen. Apart
 * from its waits it checks nothing. Services run in the order Robolectric recorded them, and
 * WeatherService's binder is registered before the window gets focus. Any bind from then on
 * therefore reaches the instance that is already running.
 */
package net.fenvaro.weather.worldweather_v3;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import net.fenvaro.weather.worldweather_v3.util.SystemUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn test -Dtest=StartApp): runs the app under Robolectric as Android would start it,
 * with the weather stand-in behind the JVM's HTTPS proxy. It starts MainActivity, lets its data
 * thread finish, runs the services it starts, binds WeatherService through the service's own
 * binder, opens the activity it starts for a result, and for each screen saves
 * target/screen-NAME.png and prints the texts on it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Both the city list and a current page index are filled by MainActivity's data thread, so
        // the test waits for them before going on.
        waitFor(() -> SystemUtil.citys != null && main.getCurrentPos() >= 0);
        WeatherService weatherService = null;
        // Drains the queue of started services. Each intent names its class, which is loaded by
        // name and run through create and startCommand.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(
                    intent.getComponent().getClassName()), intent).create().startCommand(0, 1).get();
            System.out.println("started " + service.getClass().getSimpleName());
            if (service instanceof WeatherService) {
                weatherService = (WeatherService) service;
            }
        }
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WeatherService.class),
                weatherService.onBind(null));
        // Window focus is given only after the binder is registered.
        controller.windowFocusChanged(true);
        idle();
        show(main);

        // Null when MainActivity started nothing for a result.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        if (next != null) {
            System.out.println("MainActivity opened " + next.intent.getComponent().getShortClassName()
                    + " for result " + next.requestCode);
            show(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                    next.intent.getComponent().getClassName()), next.intent).setup().get());
        }
    }

    private static void show(Activity activity) throws Exception {
        idle();
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden view is skipped along with all its children. Texts print depth-first in child
        // order, and empty ones are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
