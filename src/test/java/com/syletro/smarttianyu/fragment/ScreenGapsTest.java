/*
 * Checks fragments whose views are destroyed and recreated while the fragment instance lives on: a
 * product's parameter page, the home banner and the resume tab. rebuildView detaches and
 * reattaches the fragment, which tears down its view and builds it again on the same instance.
 * Anything held only in the old views must therefore be restored from the fragment itself. Each
 * test waits through TestServer.until for server-fed content, rebuilds the view, then checks that
 * the new view shows the same number of rows.
 */
package com.syletro.smarttianyu.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.TestServer;
import com.syletro.smarttianyu.activity.MainActivity;
import com.syletro.smarttianyu.activity.ugc.EnterpriseRecruimentActivity;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The parameter page of a product that is not cached shows the fetched description; pages whose
 * view is rebuilt (as a pager or the back stack does) show their rows again.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenGapsTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void uncachedProductShowsFetchedDescriptionAndItsParametersAfterARebuild() throws Exception {
        // A bare FragmentActivity hosts the page, so only ProductParameterFragment's own loading
        // is exercised.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProductParameterFragment page = new ProductParameterFragment();
        Bundle args = new Bundle();
        args.putString("productId", "1");
        page.setArguments(args);
        // commitNow adds the fragment synchronously, so getView is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        final TextView desc = page.getView().findViewById(R.id.desc);
        // The description arrives from the server after the view exists, so the test polls instead
        // of reading it once.
        TestServer.until(() -> desc.getText().length() > 0);
        assertEquals("2秒级测角精度，免棱镜测距1000米。", desc.getText().toString());
        final ListView params = page.getView().findViewById(R.id.product_detail_list);
        // Six rows are the parameters the server returns for product 1; they must all be present
        // before the rebuild.
        TestServer.until(() -> params.getCount() == 6);
        rebuildView(host, page);
        final ListView rebuilt = page.getView().findViewById(R.id.product_detail_list);
        // Polls because the rebuilt list may be refilled after onCreateView returns.
        TestServer.until(() -> rebuilt.getCount() == 6);
    }

    @Test
    public void rebuiltHomePageShowsEachBannerOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The banner widget wraps its ViewPager as its first child.
        final ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.easyBanner)).getChildAt(0);
        TestServer.until(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        rebuildView(main, home);
        ViewPager rebuilt = (ViewPager) ((ViewGroup) home.getView().findViewById(R.id.easyBanner)).getChildAt(0);
        // Checked at once and for exactly three pages: a rebuild that appended the banners again
        // would give 6.
        assertEquals(3, rebuilt.getAdapter().getCount());
    }

    @Test
    public void rebuiltResumeTabStillListsThePosts() throws Exception {
        User user = new User();
        user.setUsername("13900000001");
        user.setType(1);
        // Copies a type-1 user into the existing session user, so the screen behaves as logged in
        // without a login request.
        UserSession.getInstance().user.copy(user);
        UserSession.getInstance().setUsername("13900000001");
        EnterpriseRecruimentActivity a = Robolectric.buildActivity(EnterpriseRecruimentActivity.class).setup().get();
        a.findViewById(R.id.tab_resumes).performClick();
        // Runs the tab switch's pending work on the main looper before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final ListView posts = a.findViewById(R.id.recruitment_list);
        TestServer.until(() -> posts.getCount() > 0);
        // The count before the rebuild is the reference; the rebuilt list must show exactly as
        // many rows, neither empty nor doubled.
        int count = posts.getCount();
        Fragment page = a.getSupportFragmentManager().findFragmentById(R.id.content);
        rebuildView(a, page);
        assertEquals(count, ((ListView) page.getView().findViewById(R.id.recruitment_list)).getCount());
    }

    /** Destroys and rebuilds the fragment's view, as a pager or the back stack does. */
    private static void rebuildView(FragmentActivity host, Fragment page) {
        // Detach and attach are each committed immediately, so the view is gone before it is
        // recreated, while the fragment instance and its arguments are kept.
        host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
    }
}
