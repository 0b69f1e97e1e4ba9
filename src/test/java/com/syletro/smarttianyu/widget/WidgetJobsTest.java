/*
 * Robolectric tests that build the app's screens against the local TestServer rule and check that
 * list paging, pull to refresh, banner turning, swipe-to-delete and dialog dismissal on rotation
 * work. Server data is seeded through the app's own ApiClient by call(), which blocks until the
 * reply arrives, and each test waits on the screen with TestServer.until. Gestures come from drag
 * and touch, which advance the main looper between events so that posted UI work runs in order.
 * UserSession is a shared singleton, so each test sets its user before building an activity.
 */
package com.syletro.smarttianyu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.TestServer;
import com.syletro.smarttianyu.activity.CommonWebViewActivity;
import com.syletro.smarttianyu.activity.EquipmentDetailActivity;
import com.syletro.smarttianyu.activity.EquipmentSellActivity;
import com.syletro.smarttianyu.activity.MainActivity;
import com.syletro.smarttianyu.activity.ugc.FavouriteActivity;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.startup.StartupTasks;
import com.syletro.smarttianyu.widget.easybanner.ConvenientBanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;

/** The custom widgets doing their jobs on the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void listLoadsNextPageWhenScrolledToBottom() throws Exception {
        UserSession.getInstance().setUsername("13800000002");
        // The refresh test sees 4 sales for this user, so 17 more make 21. That is one more than
        // the first page of 20, so the 21st row can only come from loading the next page.
        for (int i = 0; i < 17; i++) {
            call("addDeviceSale", map("username", "13800000002", "title", "二手仪器" + i));
        }
        UserSession.getInstance().checkedItems.remove(2);
        EquipmentSellActivity activity = Robolectric.buildActivity(EquipmentSellActivity.class).setup().get();
        final LoadMoreListView list = (LoadMoreListView) activity.findViewById(R.id.equipments_list);
        TestServer.until(() -> list.getCount() == 20);
        // The loop is capped at 20 drags so the test ends if the list never reaches its last row.
        // Otherwise it stops as soon as that row is visible.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            // A negative dy moves the finger up by 400 px from 10 px above the bottom edge, which
            // scrolls the content toward its end.
            drag(list, list.getWidth() / 2, list.getHeight() - 10, 0, -400);
        }
        // ListView's getCount includes footer views, so they are subtracted to count only data
        // rows.
        TestServer.until(() -> list.getCount() - list.getFooterViewsCount() == 21);
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        UserSession.getInstance().setUsername("13800000002");
        UserSession.getInstance().checkedItems.remove(2);
        EquipmentSellActivity activity = Robolectric.buildActivity(EquipmentSellActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.equipments_list);
        TestServer.until(() -> list.getCount() == 4);
        call("addDeviceSale", map("username", "13800000002", "title", "刚发布的水准仪"));
        // A downward 300 px drag that starts near the top of the refresh layout. The sale was
        // posted first, so the reload should show 5 rows instead of 4.
        drag(activity.findViewById(R.id.swipe_refresh_layout), 100, 20, 0, 300);
        TestServer.until(() -> list.getCount() == 5);
    }

    @Test
    public void bannerTurnsAndOpensItsLink() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        new StartupTasks.BannerTask(latch).run();
        // Awaiting ensures the banner data is in place before MainActivity is built.
        latch.await();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConvenientBanner banner = (ConvenientBanner) activity.findViewById(R.id.easyBanner);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // Advancing the main looper's clock by 5 s runs the banner's posted turn, which should
        // move it from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager lays pages out side by side, so page 1 starts at left = 1 × width. The
            // child clicked is the page now showing.
            if (pager.getChildAt(i).getLeft() == pager.getWidth()) {
                pager.getChildAt(i).performClick();
            }
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://localhost:" + server.server.getPort() + "/h5/studyInfos/1", next.getStringExtra("link"));
    }

    @Test
    public void swipeMenuDeletesFavourite() throws Exception {
        UserSession.getInstance().setUsername("13800000001");
        // await returns only after 8 count-downs.
        CountDownLatch latch = new CountDownLatch(8);
        new StartupTasks.FavoritesThread(latch).run();
        latch.await();
        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.favourite_list);
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        int y = row.getTop() + row.getHeight() / 2;
        // Swipes the row 200 px left, starting 20 px from the right edge, to reveal its menu. The
        // tap that follows lands 10 px from that edge at the same height.
        drag(list, list.getWidth() - 20, y, -200, 0);
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 10, y);
        TestServer.until(() -> list.getCount() == 0);
        // The row must be gone from the server as well as from the list.
        assertTrue(call("getFavoritesByType", map("username", "13800000001", "type", "model")).contains("\"models\":[]"));
    }

    @Test
    public void alertDialogGoesAwayOnRotation() {
        // With no user logged in, tapping fav should show the fragment tagged guesttips.
        UserSession.getInstance().logout();
        Intent intent = new Intent().putExtra("id", "1").putExtra("type", 2);
        ActivityController<EquipmentDetailActivity> controller = Robolectric.buildActivity(EquipmentDetailActivity.class, intent).setup();
        controller.get().findViewById(R.id.fav).performClick();
        // Idling commits the fragment transaction, so findFragmentByTag can see it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("guesttips"));
        // recreate goes through the same destroy-and-rebuild as a rotation.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("guesttips"));
    }

    /**
     * Takes alternating key and value arguments. For example, map("a", "1", "b", "2") gives {a=1,
     * b=2}. An odd count throws ArrayIndexOutOfBoundsException at i + 1.
     */
    private static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Posts through the app's client and waits for the reply. */
    private static String call(String method, HashMap<String, String> params) throws Exception {
        // With capacity 1, take blocks until onNext supplies the reply. Only onNext is overridden,
        // so a failed request leaves take waiting. A second onNext before the first is taken makes
        // add throw IllegalStateException.
        final ArrayBlockingQueue<String> reply = new ArrayBlockingQueue<>(1);
        ApiClient.getInstance().postJsonRaw(method, params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                reply.add((String) o);
            }
        });
        return reply.take();
    }

    /** A slow finger drag from (x, y) by (dx, dy). */
    private static void drag(View view, int x, int y, int dx, int dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Ten evenly spaced moves. The product is taken before dividing, so dx = -200 gives -20,
        // -40 … -200 with no rounding loss.
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(View view, int action, int x, int y) {
        // The 100 ms advance before each event makes a 12-event drag span about 1.2 s of looper
        // time, which keeps it a slow drag rather than a fling. Idling after dispatch runs the
        // work the event posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long now = SystemClock.uptimeMillis();
        // Each event gets its own down time equal to its event time, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
