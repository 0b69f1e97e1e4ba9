/*
 * Drives a full cold start. The package manager's launch intent must name LoadingActivity, and
 * LoadingActivity must then start MainActivity, which the test builds from that started intent. It
 * grants permissions, picks a city and feeds a GPS fix, then polls the main looper until the
 * dealer panel is visible and the hot news list has rows. Finally it prints every visible text,
 * found by collectTexts in depth-first order, and renders the root view into a PNG.
 */
package com.syletro.smarttianyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syletro.smarttianyu.activity.LoadingActivity;
import com.syletro.smarttianyu.activity.MainActivity;
import com.syletro.smarttianyu.location.LocationManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start, as the README runs it: the launcher fetches the home data from the
 * stand-in server, then the home screen shows it. Prints the texts on screen and saves
 * target/screenshots/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1300dp")
public class AppStartTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void launcherOpensHomeFilledFromServer() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(LoadingActivity.class, launch).setup();

        // A one-slot array lets the lambda store the intent it polls for, since a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        // The next activity is not necessarily started by the time setup returns, so this polls;
        // until() idles the main looper between checks.
        TestServer.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();

        // The user allows the permissions asked for and picks 北京; the device gets a fix there.
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(app).grantPermissions(asked);
        // The activity's permission callback is called directly with all three permissions
        // granted, because Robolectric shows no permission dialog. The shadow grant above also
        // makes later permission checks pass.
        main.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        LocationManager.getInstance().setCity("北京");
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // The fix goes through the shadow of the platform's location service, which is distinct
        // from the app's own LocationManager singleton set just above.
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);

        final View home = main.findViewById(R.id.easyBanner).getRootView();
        TestServer.until(() -> main.findViewById(R.id.dealer_panel).getVisibility() == View.VISIBLE
                && ((ListView) main.findViewById(R.id.hot_news_list)).getCount() > 0);
        // One extra simulated second lets main-looper tasks scheduled up to a second ahead run
        // before the texts are read and the screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StringBuilder texts = new StringBuilder();
        collectTexts(home, texts);
        System.out.println("Home screen texts:\n" + texts);
        assertTrue(main.findViewById(R.id.recommend_product_panel).getVisibility() == View.VISIBLE);
        assertEquals("北京", ((TextView) main.findViewById(R.id.topbar_city)).getText().toString());

        // The bitmap takes the laid-out root size, which follows the class's w400dp-h1300dp
        // qualifiers; native graphics mode makes draw produce real pixels.
        Bitmap shot = Bitmap.createBitmap(home.getWidth(), home.getHeight(), Bitmap.Config.ARGB_8888);
        home.draw(new Canvas(shot));
        File out = new File("target/screenshots/home.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Appends each visible, non-empty TextView's text, one per line. A view that is not VISIBLE
     * prunes its whole subtree, so texts under a GONE or INVISIBLE parent are skipped.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
