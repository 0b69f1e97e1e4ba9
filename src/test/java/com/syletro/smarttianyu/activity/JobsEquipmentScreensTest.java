/*
 * Drives the recruitment and used-equipment screens under Robolectric against the rule's server,
 * starting each screen from the intent its caller launched and reading lists through their
 * adapters. TestServer.until waits out every asynchronous load before a list is read. setUp fixes
 * the city and logs out, so every test begins as a guest, and logIn replaces the shared
 * UserSession user. Because of that, logIn has to run before the screen under test is built.
 * Navigation helpers assert the class of each launched intent before building the next activity,
 * so a wrong target fails at the tap. Changes made on the server through ApiClient (delivered
 * resumes, favourites, birth dates, posted sales) are read back from raw replies or from the local
 * DAOs.
 */
package com.syletro.smarttianyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.TestServer;
import com.syletro.smarttianyu.activity.ugc.LoginActivity;
import com.syletro.smarttianyu.database.SaleRentEquipmentDao;
import com.syletro.smarttianyu.database.RecruitmentListDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.fragment.DeviceFragment;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.model.Equipment;
import com.syletro.smarttianyu.model.Recruitment;
import com.syletro.smarttianyu.model.Talent;
import com.syletro.smarttianyu.model.User;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.widget.LoadMoreListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;

/** Jobs, talents and used equipment, opened the way their callers open them. */
@RunWith(RobolectricTestRunner.class)
public class JobsEquipmentScreensTest {

    /**
     * JUnit only applies a rule held in a public field, and it wraps each test in it.
     */
    @Rule
    public TestServer server = new TestServer();

    @Before
    public void setUp() {
        // The city is set before any screen is built because the lists depend on it. The other
        // tests expect one set of rows for 北京 and a different one for 上海.
        LocationManager.getInstance().setCity("北京");
        // A null username takes the logout branch of logIn. Tests that need a user call logIn
        // again before opening any screen.
        logIn(null, 0);
    }

    @Test
    public void guestSeesJobsAndTalentsTabsAndIsAskedToLogIn() throws Exception {
        ActivityController<RecruitNotAuthActivity> controller = openRecruitmentFromHome(RecruitNotAuthActivity.class);
        RecruitNotAuthActivity a = controller.get();
        ViewPager pager = a.findViewById(R.id.device_viewpager);
        final ListView jobs = a.findViewById(R.id.recruitment_list);
        // The adapter stays null until the first load finishes, and titles() reads the adapter
        // without a null check, so the null test has to come first.
        TestServer.until(() -> jobs.getAdapter() != null && titles(jobs).equals("测量工程师,仪器维修技术员,测绘实习生"));
        a.findViewById(R.id.talent_panel).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.talent_indiactor).getVisibility());
        // Both pages use the id recruitment_list, so the talents list is searched inside page 1's
        // own view rather than the whole activity.
        final ListView talents = (ListView) pager.getChildAt(1).findViewById(R.id.recruitment_list);
        TestServer.until(() -> talents.getAdapter() != null && titles(talents).equals("张伟,王强"));
        shadowOf(talents).performItemClick(0);
        clickDialogOk(a);
        // A guest tapping a talent gets the guest dialog, and confirming it starts the login
        // screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The user picks 上海 in the city picker: both pages reload.
        a.findViewById(R.id.topbar_city).performClick();
        // Each getNextStartedActivity call takes the next intent off the shadow's queue. The login
        // intent consumed above is therefore not returned again here. The picker is only checked
        // as a launch target and never runs.
        assertEquals(CitySelectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        LocationManager.getInstance().setCity("上海");
        // pause().resume() mimics coming back from the picker. The assertions that follow expect
        // the top bar and both pages to follow the city set just before.
        controller.pause().resume();
        assertEquals("上海", text(a, R.id.topbar_city));
        TestServer.until(() -> titles(jobs).equals("GNSS销售经理") && titles(talents).equals("李娜"));
    }

    @Test
    public void cityPickedAfterRotationReloadsTheShownPages() throws Exception {
        ActivityController<RecruitNotAuthActivity> controller = openRecruitmentFromHome(RecruitNotAuthActivity.class);
        // recreate() mimics a rotation. The pager and both lists are looked up again afterwards
        // because views found earlier would belong to the destroyed instance.
        controller.recreate();
        ViewPager pager = controller.get().findViewById(R.id.device_viewpager);
        final ListView jobs = (ListView) pager.getChildAt(0).findViewById(R.id.recruitment_list);
        final ListView talents = (ListView) pager.getChildAt(1).findViewById(R.id.recruitment_list);
        // Both pages must have loaded once before the city changes. Otherwise a first load could
        // not be told apart from the reload.
        TestServer.until(() -> jobs.getAdapter() != null && !titles(jobs).isEmpty()
                && talents.getAdapter() != null && !titles(talents).isEmpty());
        LocationManager.getInstance().setCity("上海");
        controller.pause().resume();
        TestServer.until(() -> titles(jobs).equals("GNSS销售经理") && titles(talents).equals("李娜"));
        // Switching back to 北京 checks that a reload happens on every city change, not just the
        // first.
        LocationManager.getInstance().setCity("北京");
        controller.pause().resume();
        TestServer.until(() -> titles(jobs).equals("测量工程师,仪器维修技术员,测绘实习生") && titles(talents).equals("张伟,王强"));
    }

    @Test
    public void personalUserDeliversResumeAndCompanySeesIt() throws Exception {
        // Type 0 is the personal account here and type 1 the company account, matching the test
        // names.
        logIn("13800000001", 0);
        RecruitmentDetailActivity detail = openFirstJob();
        assertEquals("北京急招测量工程师", text(detail, R.id.title_combination));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.company_info).getVisibility());
        detail.findViewById(R.id.btn_deliver).performClick();
        // The button text changes only after the server accepts the delivery, so the wait comes
        // before the toast check.
        TestServer.until(() -> "已投递过该职位".equals(text(detail, R.id.btn_deliver)));
        assertEquals("投递成功", ShadowToast.getTextOfLatestToast());

        logIn("13900000001", 1);
        // The activity is built directly with id "1", the job opened by openFirstJob and delivered
        // to above.
        ReceivedTalentsActivity received = Robolectric.buildActivity(ReceivedTalentsActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        final ListView list = received.findViewById(R.id.talent_list);
        TestServer.until(() -> list.getAdapter() != null && titles(list).equals("张伟,李娜"));
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(received).getNextStartedActivity();
        // The "type" extra depends on the entry point: 11 when opened from received applications,
        // and 10 from the talent list (see companyOpensTalentDetailFromTalentList).
        assertEquals(11, next.getIntExtra("type", 0));
        TalentDetailActivity talent = Robolectric.buildActivity(TalentDetailActivity.class, next).setup().get();
        assertEquals("张伟", text(talent, R.id.name));
        assertEquals(1, ((ListView) talent.findViewById(R.id.edu_list)).getCount());
        ListView experiences = talent.findViewById(R.id.experience_list);
        assertEquals(2, experiences.getCount());
        // getChildAt(0) returns a row because setup() has already laid the list out.
        assertEquals("北京城建勘测院", ((TextView) experiences.getChildAt(0).findViewById(R.id.compname)).getText().toString());
    }

    @Test
    public void receivedTalentShowsAgeInWholeYears() throws Exception {
        // 李娜, who applied for job 1, turned 20 eight months ago.
        Calendar birth = Calendar.getInstance();
        // The birth date is 20 * 12 + 8 = 248 months back. The expected "20岁" counts whole years,
        // so rounding 20 years 8 months up to 21 would fail.
        birth.add(Calendar.MONTH, -(20 * 12 + 8));
        HashMap<String, String> params = new HashMap<>();
        params.put("username", "13800000002");
        // yyyy-MM-dd sends the birth date with day precision only.
        params.put("birth", new SimpleDateFormat("yyyy-MM-dd").format(birth.getTime()));
        // The queue's capacity of one fits the single reply. take() blocks until onNext adds it,
        // so the update is stored before the company screens are built.
        final ArrayBlockingQueue<String> reply = new ArrayBlockingQueue<>(1);
        ApiClient.getInstance().postJsonRaw("updateUserInfo", params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                reply.add((String) o);
            }
        });
        reply.take();
        logIn("13900000001", 1);
        ReceivedTalentsActivity received = Robolectric.buildActivity(ReceivedTalentsActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        final ListView list = received.findViewById(R.id.talent_list);
        TestServer.until(() -> list.getAdapter() != null && titles(list).equals("李娜"));
        shadowOf(list).performItemClick(0);
        TalentDetailActivity talent = Robolectric.buildActivity(TalentDetailActivity.class,
                shadowOf(received).getNextStartedActivity()).setup().get();
        assertEquals("20岁", text(talent, R.id.age));
    }

    @Test
    public void jobFavouriteIsAddedAndRemoved() throws Exception {
        logIn("13800000002", 0);
        final RecruitmentDetailActivity detail = openFirstJob();
        // This user has already delivered to job 1, so the button starts in its delivered state.
        assertEquals("已投递过该职位", text(detail, R.id.btn_deliver));
        detail.findViewById(R.id.fav).performClick();
        // The favourite flag is read from the local recruitment cache. The server side is then
        // checked by searching the raw favourites reply for the job title.
        TestServer.until(() -> RecruitmentListDao.getInstance().findById("1").getFavourite() == 1);
        assertTrue(favourites("jobInfo").contains("测量工程师"));
        // A second tap must clear both the local flag and the server entry.
        detail.findViewById(R.id.fav).performClick();
        TestServer.until(() -> RecruitmentListDao.getInstance().findById("1").getFavourite() == 0);
        assertFalse(favourites("jobInfo").contains("测量工程师"));
    }

    @Test
    public void companyOpensTalentDetailFromTalentList() throws Exception {
        logIn("13900000001", 1);
        // For a type-1 user the recruitment icon opens TalentsActivity, which the helper asserts
        // as the launched target.
        Activity a = openRecruitmentFromHome(TalentsActivity.class).get();
        final ListView list = a.findViewById(R.id.recruitment_list);
        TestServer.until(() -> list.getAdapter() != null && titles(list).equals("张伟,王强"));
        // Position 1 is the second talent, and it is the one expected in the detail screen.
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(10, next.getIntExtra("type", 0));
        TalentDetailActivity talent = Robolectric.buildActivity(TalentDetailActivity.class, next).setup().get();
        assertEquals("王强", text(talent, R.id.name));
    }

    @Test
    public void deviceTabShowsRentAndSaleAndDetailWithBannerFavouriteAndCall() throws Exception {
        logIn("13800000002", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.icon_device).performClick();
        final ViewPager pager = main.findViewById(R.id.device_viewpager);
        // Rent is page 0 and sale is page 1 on the device tab. Both pages use the id
        // equipments_list, so each page view is searched on its own.
        final ListView rent = (ListView) pager.getChildAt(0).findViewById(R.id.equipments_list);
        TestServer.until(() -> rent.getAdapter() != null && titles(rent).equals("全站仪出租 按天计费,RTK设备租赁,水准仪短租"));
        main.findViewById(R.id.sell_panel).performClick();
        assertEquals(1, pager.getCurrentItem());
        final ListView sale = (ListView) pager.getChildAt(1).findViewById(R.id.equipments_list);
        // Only a lower bound is checked for sale rows, since other rows may also be cached. Row 0
        // is the listing opened next.
        TestServer.until(() -> sale.getAdapter() != null && sale.getAdapter().getCount() >= 4);
        shadowOf(sale).performItemClick(0);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Type 2 is the extra carried by a sale row's detail intent.
        assertEquals(2, next.getIntExtra("type", 0));

        EquipmentDetailActivity detail = Robolectric.buildActivity(EquipmentDetailActivity.class, next).setup().get();
        assertEquals("九成新智能全站仪转让", text(detail, R.id.title));
        assertEquals("32000元", text(detail, R.id.price));
        // The banner's ViewPager is taken as the first child of the easyBanner container. Two
        // images make the gallery intent carry both of them.
        ViewPager banner = (ViewPager) ((ViewGroup) detail.findViewById(R.id.easyBanner)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getStringArrayListExtra("images").size());
        detail.findViewById(R.id.fav).performClick();
        TestServer.until(() -> favourites("deviceSale").contains("九成新智能全站仪转让"));
        detail.findViewById(R.id.phone).performClick();
        // The call button is visible for a logged-in user and dials the seller's number. A guest
        // sees the login panel instead (usedEquipmentPagesSwitchAndSearchFollowsPage).
        assertEquals("tel:13900000001", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void saleTabCachesListingsWithTheirStatus() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.icon_device).performClick();
        main.findViewById(R.id.sell_panel).performClick();
        // The wait is on the DAO's first cached sale page, not on the list view. The status
        // checked next must therefore come from the cached row.
        TestServer.until(() -> SaleRentEquipmentDao.getInstance().getSellPage(0).size() >= 4);
        // The server lists 九成新智能全站仪转让 as approved, status 200.
        assertEquals(200, SaleRentEquipmentDao.getInstance().getSellEquipment("1").getStatus());
    }

    @Test
    public void rebuiltDeviceTabShowsItsTwoPagesAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.icon_device).performClick();
        // Detaching and reattaching destroys and rebuilds only the fragment's view. The pager must
        // again hold exactly two pages and reload the rent rows.
        rebuildView(main, DeviceFragment.class);
        ViewPager pager = main.findViewById(R.id.device_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        final ListView rent = (ListView) pager.getChildAt(0).findViewById(R.id.equipments_list);
        TestServer.until(() -> rent.getAdapter() != null && titles(rent).equals("全站仪出租 按天计费,RTK设备租赁,水准仪短租"));
    }

    @Test
    public void saleListLoadsItsLastRowsAgainAfterReturn() throws Exception {
        // The app's database outlives each test of this class: the sale list starts uncached.
        SaleRentEquipmentDao.getInstance().clearSellEquipments();
        logIn("13800000002", 0);
        // Each posted sale counts the latch down once in onNext, and await() blocks until all 20
        // replies arrive.
        final CountDownLatch posted = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            HashMap<String, String> params = new HashMap<>();
            params.put("username", "13800000002");
            params.put("title", "二手仪器" + i);
            ApiClient.getInstance().postJsonRaw("addDeviceSale", params).subscribe(new ProgressObserver() {
                @Override
                public void onNext(Object o) {
                    posted.countDown();
                }
            });
        }
        posted.await();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.icon_device).performClick();
        main.findViewById(R.id.sell_panel).performClick();
        ViewPager pager = main.findViewById(R.id.device_viewpager);
        final LoadMoreListView sale = (LoadMoreListView) pager.getChildAt(1).findViewById(R.id.equipments_list);
        // The first page holds 20 rows. With the 20 posted sales plus the sale rows already on the
        // server, at least 24 exist, so the end of the list must load a second page.
        TestServer.until(() -> sale.getAdapter() != null && sale.getCount() == 20);
        scrollToEnd(sale);
        // The loading footer is gone once the next page has been appended. Together with count >
        // 20, that marks a finished load.
        TestServer.until(() -> sale.getFooterViewsCount() == 0 && sale.getCount() > 20);

        try {
            // The user opens a row and comes back: the first page shows, and the rest loads again.
            controller.pause().resume();
            // Right after the return, only the first page of 20 is shown again.
            assertEquals(20, sale.getCount());
            scrollToEnd(sale);
            TestServer.until(() -> sale.getFooterViewsCount() == 0 && sale.getCount() > 20);
        } finally {
            // Clearing again in finally keeps the 20 posted rows out of the sale cache that later
            // tests read, since that cache outlives each test.
            SaleRentEquipmentDao.getInstance().clearSellEquipments();
        }
    }

    @Test
    public void guestPublishingEquipmentIsAskedToLogIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.icon_device).performClick();
        // The user is a guest here (setUp), so publishing shows the guest dialog first.
        main.findViewById(R.id.public_equipment_text).performClick();
        clickDialogOk(main);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usedEquipmentPagesSwitchAndSearchFollowsPage() throws Exception {
        EquipmentUsedActivity a = Robolectric.buildActivity(EquipmentUsedActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.equipments_uesd_viewpager);
        // This screen puts sale at page 0 and rent at page 1, the reverse of the device tab.
        final ListView sale = (ListView) pager.getChildAt(0).findViewById(R.id.equipments_list);
        TestServer.until(() -> sale.getAdapter() != null && sale.getAdapter().getCount() >= 4);
        a.findViewById(R.id.equipment_rent).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.equipment_rent_indiactor).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.equipment_sell_indiactor).getVisibility());
        final ListView rent = (ListView) pager.getChildAt(1).findViewById(R.id.equipments_list);
        TestServer.until(() -> rent.getAdapter() != null && titles(rent).startsWith("全站仪出租"));
        assertEquals("200元/天", ((TextView) rent.getChildAt(0).findViewById(R.id.price_text)).getText().toString());
        a.findViewById(R.id.topbar_search).performClick();
        // The search intent's search_type follows the page shown, and the rent page gives 3.
        assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("search_type", 0));
        shadowOf(rent).performItemClick(0);
        EquipmentDetailActivity detail = Robolectric.buildActivity(EquipmentDetailActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("200元/天", text(detail, R.id.price));
        // The detail screen is opened by a guest, so the login panel shows and the call button is
        // hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.login_panel).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.phone).getVisibility());
    }

    @Test
    public void rentAndSaleScreensShowOneListAfterRotation() {
        // Both screens are checked the same way. After recreate() the content container must hold
        // exactly one child, so a fragment added a second time would give a count of 2.
        for (Class<? extends Activity> screen : Arrays.asList(EquipmentRentActivity.class, EquipmentSellActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            controller.recreate();
            assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.content_fragment)).getChildCount());
        }
    }

    /** Destroys and rebuilds the view of the host's fragment of that type, as a pager or back stack does. */
    private static void rebuildView(FragmentActivity host, Class<? extends Fragment> type) {
        // Every fragment of the given type is rebuilt, not just the first one found.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // commitNow runs each transaction at once, so the view is destroyed completely
                // before attach builds it again.
                host.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
                host.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
            }
        }
    }

    /** The user scrolls the list to its last row and lets go. */
    private static void scrollToEnd(LoadMoreListView list) {
        // The selection moves to the last row, and 100 ms of idling lets the list lay out and run
        // posted work.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Calling onScrollStateChanged with SCROLL_STATE_IDLE directly delivers the scroll-stopped
        // event that a real gesture would end with.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void logIn(String username, int type) {
        // type is copied with the username. The screens in this class choose personal or company
        // views from it (0 and 1 in the tests).
        User user = new User();
        user.setUsername(username);
        user.setType(type);
        UserSession.getInstance().user.copy(user);
        // The fields are copied first. For a null username, logout then runs after the copy,
        // leaving the session as a guest.
        if (username == null) {
            UserSession.getInstance().logout();
        } else {
            UserSession.getInstance().setUsername(username);
        }
    }

    /** Taps the recruitment icon on the home page and opens the screen it starts. */
    private static <T extends Activity> ActivityController<T> openRecruitmentFromHome(Class<T> expected) {
        // Each call builds a new home screen, so intents left from earlier screens are not in its
        // queue.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.icon_recruitment).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The target checked here depends on the session's user, so the caller's expected class
        // doubles as an assertion on that user's type.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** Opens 找工作 from the home page and taps the first job of 北京. */
    private static RecruitmentDetailActivity openFirstJob() throws Exception {
        Activity a = openRecruitmentFromHome(RecruitmentActivity.class).get();
        final ListView jobs = a.findViewById(R.id.recruitment_list);
        // At least three jobs must have loaded before the first row is tapped.
        TestServer.until(() -> jobs.getAdapter() != null && jobs.getAdapter().getCount() >= 3);
        shadowOf(jobs).performItemClick(0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RecruitmentDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RecruitmentDetailActivity.class, next).setup().get();
    }

    private static void clickDialogOk(FragmentActivity a) {
        // The dialog fragment is shown through a posted transaction. The looper is idled so that
        // the lookup by the tag "guesttips" finds it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("guesttips");
        dialog.getView().findViewById(R.id.positiveButton).performClick();
    }

    /** The titles (jobs, equipment) or names (talents) of the rows, comma-joined. */
    private static String titles(ListView list) {
        StringBuilder s = new StringBuilder();
        // The callers have already checked that the adapter is not null. An empty adapter gives
        // "".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Only rows that are jobs, talents or equipment contribute. Any other item is skipped
            // without leaving an empty slot.
            String t = o instanceof Recruitment ? ((Recruitment) o).getTitle() : o instanceof Talent
                    ? ((Talent) o).getName() : o instanceof Equipment ? ((Equipment) o).getTitle() : null;
            if (t != null) {
                // A comma goes before every title except the first. For example, rows A, a
                // non-matching item, and B give "A,B".
                s.append(s.length() > 0 ? "," : "").append(t);
            }
        }
        return s.toString();
    }

    private static String text(Activity a, int id) {
        // The view with the id must be a TextView, or the cast fails the test.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The current user's favourites of a type, as the server's raw reply. */
    private static String favourites(String type) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // The username comes from the session, so favourites must be called after logIn has set
        // the user.
        params.put("username", UserSession.getInstance().getUsername());
        params.put("type", type);
        final ArrayBlockingQueue<String> reply = new ArrayBlockingQueue<>(1);
        ApiClient.getInstance().postJsonRaw("getFavoritesByType", params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                reply.add((String) o);
            }
        });
        // take() blocks until the single raw reply arrives. Callers then search it with contains()
        // rather than parsing it.
        return reply.take();
    }
}
