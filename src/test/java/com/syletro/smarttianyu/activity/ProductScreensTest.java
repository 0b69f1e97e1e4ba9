/*
 * Walks the product catalogue, brand pages, product detail, recommendations, compare picker,
 * compare table and image gallery under Robolectric, building each screen from the intent the
 * previous one launched. openCatalogue clears the session's brandsFetched and modelsFetched maps
 * and waits until three brands show and the progress panel hides. openBrand and openModel build on
 * it, so most tests start from that same loaded catalogue. Fragment pages are found by class
 * (page) or by their "type" argument (pageList) rather than by position. Network results are
 * awaited with TestServer.until. One test points the server property at a socket that takes
 * connections but never answers.
 */
package com.syletro.smarttianyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.TestServer;
import com.syletro.smarttianyu.activity.ugc.LoginActivity;
import com.syletro.smarttianyu.database.CompareDao;
import com.syletro.smarttianyu.database.ProductDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.fragment.CompanyDetailFragment;
import com.syletro.smarttianyu.fragment.DealerListFragment;
import com.syletro.smarttianyu.fragment.CompanyProductsFragment;
import com.syletro.smarttianyu.fragment.ProductParameterFragment;
import com.syletro.smarttianyu.model.Company;
import com.syletro.smarttianyu.model.CompareModel;
import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Product detail, brand page, recommendations, compare table and gallery, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {

    /**
     * JUnit only applies a rule held in a public field, and it wraps each test in it.
     */
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void brandPageListsModelsOfItsTypeAndDescriptionAndOpensModel() throws Exception {
        // 星图测绘 under 全站仪 lists its 全站仪 alone, not its GNSS接收机.
        CompanyActivity company = openBrand(openCatalogue());
        // The models list is the one inside the CompanyProductsFragment page, found by class
        // rather than by pager position.
        final ListView models = (ListView) page(company, CompanyProductsFragment.class).findViewById(R.id.product_list);
        TestServer.until(() -> models.getCount() == 1);
        company.findViewById(R.id.brand_desc_panel).performClick();
        assertEquals(1, ((ViewPager) company.findViewById(R.id.device_viewpager)).getCurrentItem());
        View desc = page(company, CompanyDetailFragment.class);
        assertEquals("星图测绘", ((TextView) desc.findViewById(R.id.company_name)).getText().toString());
        assertEquals("专注高精度全站仪与卫星定位设备。", ((TextView) desc.findViewById(R.id.company_desc)).getText().toString());
        // performItemClick(null, 0, 0) calls the list's click listener directly, with no row view.
        models.performItemClick(null, 0, 0);
        Intent next = shadowOf(company).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));
        assertEquals("星图测绘", next.getStringExtra("companyName"));
        // productCode is the code of the type tab the catalogue was on when the brand was opened.
        assertEquals("1001", next.getStringExtra("productCode"));
    }

    @Test
    public void productDetailShowsParametersAndDealersAndTogglesCompare() throws Exception {
        ProductDetailActivity detail = openModel();
        assertEquals("XT-R2 智能全站仪", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("星图测绘", ((TextView) detail.findViewById(R.id.brand)).getText().toString());
        assertEquals("全站仪", ((TextView) detail.findViewById(R.id.category)).getText().toString());
        final ListView params = (ListView) page(detail, ProductParameterFragment.class).findViewById(R.id.product_detail_list);
        // Six parameter rows are expected for this model.
        TestServer.until(() -> params.getCount() == 6);
        detail.findViewById(R.id.dealer_panel).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.dealer_indiactor).getVisibility());
        final ListView dealers = (ListView) page(detail, DealerListFragment.class).findViewById(R.id.product_list);
        TestServer.until(() -> dealers.getCount() == 2);
        dealers.performItemClick(null, 0, 0);
        assertEquals(DealerDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The compare store keeps its contents between tests, so the current state is read first.
        // The two taps must flip it and then restore it.
        boolean inCompare = CompareDao.getInstance().existsByProductId("1");
        detail.findViewById(R.id.pk).performClick();
        assertEquals(!inCompare, CompareDao.getInstance().existsByProductId("1"));
        detail.findViewById(R.id.pk).performClick();
        assertEquals(inCompare, CompareDao.getInstance().existsByProductId("1"));
    }

    @Test
    public void recycledDealerRowShowsItsOwnStars() throws Exception {
        ProductDetailActivity detail = openModel();
        detail.findViewById(R.id.dealer_panel).performClick();
        final ListView dealers = (ListView) page(detail, DealerListFragment.class).findViewById(R.id.product_list);
        TestServer.until(() -> dealers.getCount() == 2);
        // Row 0 is a level-2 dealer; its view is reused for row 1, a level-1 dealer.
        View row = dealers.getAdapter().getView(0, null, dealers);
        assertNotNull(((ImageView) row.findViewById(R.id.star_1)).getDrawable());
        row = dealers.getAdapter().getView(1, row, dealers);
        assertNotNull(((ImageView) row.findViewById(R.id.star_0)).getDrawable());
        // star_1 must be empty after reuse. The adapter therefore has to clear the stars it does
        // not set, rather than leave row 0's drawable.
        assertNull(((ImageView) row.findViewById(R.id.star_1)).getDrawable());
    }

    @Test
    public void favouriteAsksGuestToLogInAndTogglesForUser() throws Exception {
        UserSession.getInstance().logout();
        ProductDetailActivity detail = openModel();
        detail.findViewById(R.id.fav).performClick();
        // The guest dialog arrives through a posted transaction, so the looper is idled before the
        // lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("guesttips");
        dialog.getView().findViewById(R.id.positiveButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // These steps log in the same way as logIn in the jobs tests, except that no user type is
        // set.
        User user = new User();
        user.setUsername("13800000001");
        UserSession.getInstance().user.copy(user);
        UserSession.getInstance().setUsername("13800000001");
        detail.findViewById(R.id.fav).performClick();
        // The favourite state is read from the local product cache, and the second tap must return
        // it to 0.
        TestServer.until(() -> ProductDao.getInstance().getProductById("1").getFavourite() == 1);
        detail.findViewById(R.id.fav).performClick();
        TestServer.until(() -> ProductDao.getInstance().getProductById("1").getFavourite() == 0);
    }

    @Test
    public void recommendShowsNewHotAndDealersOfTheType() throws Exception {
        // The session's selected type code is set before the screen is built. The opened model's
        // intent must carry it (asserted below).
        UserSession.getInstance().selectedProductCode = "1002";
        // The extra page = 1 selects the new-products tab, as the two indicator checks show.
        RecommendActivity a = Robolectric.buildActivity(RecommendActivity.class, new Intent().putExtra("page", 1)).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.new_indiactor).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.hot_indiactor).getVisibility());
        // Pages are found by their "type" argument. The waits expect 1, 2 and 2 rows in them.
        final ListView hot = pageList(a, 10);
        final ListView fresh = pageList(a, 9);
        final ListView dealers = pageList(a, 12);
        TestServer.until(() -> hot.getCount() == 1 && fresh.getCount() == 2 && dealers.getCount() == 2);
        // Position 1 of the new-products list is the model whose id, brand and code are checked
        // next.
        fresh.performItemClick(null, 1, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("4", next.getStringExtra("id"));
        assertEquals("远景仪器", next.getStringExtra("companyName"));
        assertEquals("1002", next.getStringExtra("productCode"));
    }

    @Test
    public void compareShowsCheckedModelsSideBySideAndKeepsTheirBrand() throws Exception {
        // The user picks GNSS接收机 in the catalogue and looks at 星图测绘's models first.
        ProductCatalogActivity catalogue = openCatalogue();
        ((RadioGroup) catalogue.findViewById(R.id.product_radiogroup)).getChildAt(1).performClick();
        // The session marks a type's brands as fetched in brandsFetched. The wait makes sure the
        // second type's brands are loaded before the brand is opened.
        TestServer.until(() -> Boolean.TRUE.equals(UserSession.getInstance().brandsFetched.get("1002")));
        CompanyActivity brand = openBrand(catalogue);
        final ListView brandModels = (ListView) page(brand, CompanyProductsFragment.class).findViewById(R.id.product_list);
        TestServer.until(() -> brandModels.getCount() == 1);

        // Compare adds one model of each brand, each offering its GNSS接收机 alone: 星图测绘 (row 0) and 远景仪器 (row 1).
        CompareCategoryActivity pick = Robolectric.buildActivity(CompareCategoryActivity.class).setup().get();
        pick.findViewById(R.id.topbar_add).performClick();
        ((DrawerLayout) pick.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END, false);
        ListView brands = (ListView) pick.findViewById(R.id.compare_company_list);
        final ListView models = (ListView) pick.findViewById(R.id.compare_product_list);
        brands.performItemClick(null, 0, 0);
        TestServer.until(() -> models.getCount() == 1);
        models.performItemClick(null, 0, 0);
        pick.findViewById(R.id.compare_left).performClick();
        brands.performItemClick(null, 1, 0);
        // After the second brand is chosen, the wait is for the models list to show that brand's
        // model (id 4) in place of the first brand's.
        TestServer.until(() -> "4".equals(((Product) models.getItemAtPosition(0)).getId()));
        assertEquals(1, models.getCount());
        models.performItemClick(null, 0, 0);
        ListView entries = (ListView) pick.findViewById(R.id.compare_category_list);
        entries.performItemClick(null, 0, 0);
        // Both entries are checked, and their ids go to CompareActivity in list order.
        entries.performItemClick(null, 1, 0);
        pick.findViewById(R.id.btn_compare_category).performClick();
        Intent next = shadowOf(pick).getNextStartedActivity();
        assertEquals("[2, 4]", Arrays.toString(next.getStringArrayExtra("ids")));

        final CompareActivity compare = Robolectric.buildActivity(CompareActivity.class, next).setup().get();
        // Idling for 100 ms lets posted work run before the wait for the progress panel to hide.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        TestServer.until(() -> compare.findViewById(R.id.progress_panel).getVisibility() == View.GONE);
        assertEquals("XT-G9 GNSS接收机", ((TextView) compare.findViewById(R.id.product_1)).getText().toString());
        assertEquals("YJ-G5 GNSS接收机", ((TextView) compare.findViewById(R.id.product_2)).getText().toString());
        ListView table = (ListView) compare.findViewById(R.id.scroll_list);
        // The table has four rows. Row 1 compares the channel counts of the two models.
        assertEquals(4, table.getAdapter().getCount());
        View row = table.getAdapter().getView(1, null, table);
        assertEquals("通道数", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        assertEquals("1408", ((TextView) row.findViewById(R.id.item_data1)).getText().toString());
        assertEquals("965", ((TextView) row.findViewById(R.id.item_data2)).getText().toString());

        // Back on 星图测绘's page (now read from the local cache) its GNSS接收机 is still listed.
        brand = openBrand(catalogue);
        assertEquals(1, ((ListView) page(brand, CompanyProductsFragment.class).findViewById(R.id.product_list)).getCount());
    }

    @Test
    public void modelTappedBeforeTheNextBrandsModelsArriveKeepsItsBrand() throws Exception {
        ProductCatalogActivity catalogue = openCatalogue();
        ((RadioGroup) catalogue.findViewById(R.id.product_radiogroup)).getChildAt(1).performClick();
        TestServer.until(() -> Boolean.TRUE.equals(UserSession.getInstance().brandsFetched.get("1002")));
        CompareCategoryActivity pick = Robolectric.buildActivity(CompareCategoryActivity.class).setup().get();
        pick.findViewById(R.id.topbar_add).performClick();
        ((DrawerLayout) pick.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END, false);
        ListView brands = (ListView) pick.findViewById(R.id.compare_company_list);
        final ListView models = (ListView) pick.findViewById(R.id.compare_product_list);
        brands.performItemClick(null, 0, 0);
        TestServer.until(() -> models.getCount() == 1);
        pick.findViewById(R.id.compare_left).performClick();
        // The user picks 远景仪器 and taps the model still listed, 星图测绘's XT-G9.
        brands.performItemClick(null, 1, 0);
        // The second brand's models have not arrived yet, so the tap hits the first brand's model.
        models.performItemClick(null, 0, 0);
        ListView entries = (ListView) pick.findViewById(R.id.compare_category_list);
        // The entry's title must name the tapped model's own brand, not the brand selected just
        // before.
        assertEquals("星图测绘 GNSS接收机 XT-G9 GNSS接收机",
                ((CompareModel) entries.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void compareAnswersWhileModelDetailsAreOnTheWay() throws Exception {
        CompanyActivity brand = openBrand(openCatalogue());
        final ListView models = (ListView) page(brand, CompanyProductsFragment.class).findViewById(R.id.product_list);
        TestServer.until(() -> models.getCount() == 1);
        // The server takes its time: it takes the connection and does not answer yet.
        try (ServerSocket slow = new ServerSocket(0)) {
            // The property is set before CompareActivity is built, and the test relies on that
            // screen's requests going to the silent socket.
            System.setProperty("smartty.server", "http://localhost:" + slow.getLocalPort() + "/");
            Intent intent = new Intent().putExtra("ids", new String[]{"1"});
            final CompareActivity compare = Robolectric.buildActivity(CompareActivity.class, intent).setup().get();
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // The build and the 100 ms idle must return within three seconds. Creating the screen
            // must not wait for the network.
            assertTrue(System.currentTimeMillis() - start < 3000);
            assertEquals(View.VISIBLE, compare.findViewById(R.id.progress_panel).getVisibility());
            // Closing the socket ends the pending connection. The panel is then expected to hide
            // even though no data arrived.
            slow.close();
            TestServer.until(() -> compare.findViewById(R.id.progress_panel).getVisibility() == View.GONE);
        }
    }

    @Test
    public void brandOfTwoTypesStaysListedUnderBoth() throws Exception {
        // 星图测绘 sells 全站仪 and GNSS接收机: the user looks at GNSS接收机, then back at 全站仪.
        ProductCatalogActivity catalogue = openCatalogue();
        RadioGroup tabs = catalogue.findViewById(R.id.product_radiogroup);
        tabs.getChildAt(1).performClick();
        TestServer.until(() -> Boolean.TRUE.equals(UserSession.getInstance().brandsFetched.get("1002")));
        tabs.getChildAt(0).performClick();
        // Three brands must still show for the first type, so a brand of both types is not dropped
        // when the other tab's brands load.
        assertEquals(3, ((ListView) catalogue.findViewById(R.id.product_company_list)).getCount());
    }

    @Test
    public void lateBrandsOfALeftTabDoNotReplaceTheShownOnes() throws Exception {
        // Clearing the fetched flags makes the home screen load the first type's brands fresh.
        UserSession.getInstance().brandsFetched.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.icon_product).performClick();
        // The home screen's product tab uses the same list and tab ids as the catalogue, so the
        // helper below runs on both screens.
        TestServer.until(() -> ((ListView) main.findViewById(R.id.product_company_list)).getCount() == 3);
        leaveGnssBeforeItsBrandsArrive(main);
        leaveGnssBeforeItsBrandsArrive(openCatalogue());
    }

    /** The user taps GNSS接收机 and goes back to 全站仪 before its brands arrive (within a second). */
    private static void leaveGnssBeforeItsBrandsArrive(Activity screen) throws Exception {
        ListView list = screen.findViewById(R.id.product_company_list);
        RadioGroup tabs = screen.findViewById(R.id.product_radiogroup);
        // Tab 1 is tapped and tab 0 at once, so the second type's brands are still loading when
        // the first type is shown again.
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        final long end = System.currentTimeMillis() + 1000;
        // The wait passes only after a full second of wall-clock time, long enough for the late
        // reply to arrive.
        TestServer.until(() -> System.currentTimeMillis() > end);
        // The first type's brands must still sit at positions 1 and 2 after the late reply.
        assertEquals("精测科技", ((Company) list.getItemAtPosition(1)).getName());
        assertEquals("星图测绘", ((Company) list.getItemAtPosition(2)).getName());
    }

    @Test
    public void galleryCountsPagesAndClosesOnTap() {
        ArrayList<String> images = new ArrayList<>(Arrays.asList("http://localhost/files/p1.png", "http://localhost/files/p2.png"));
        // curItem 1 opens the second image. The counter is one-based over the total, so it shows
        // "2/2".
        Intent intent = new Intent().putStringArrayListExtra("images", images).putExtra("curItem", 1);
        GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        TextView counter = (TextView) a.findViewById(R.id.page_num);
        assertEquals("2/2", counter.getText().toString());
        ViewPager pager = (ViewPager) a.findViewById(R.id.image_viewpager);
        // Moving the pager to item 0 must update the counter to "1/2" right away.
        pager.setCurrentItem(0);
        assertEquals("1/2", counter.getText().toString());
        // The first fragment in the manager is the page for image 0, and tapping its image
        // finishes the gallery.
        a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.image).performClick();
        assertTrue(a.isFinishing());
    }

    /** The catalogue as the user first sees it: types and the first type's brands loaded. */
    private ProductCatalogActivity openCatalogue() throws Exception {
        // Both session maps are cleared so that flags left by an earlier test do not skip the
        // catalogue's brand and model loads.
        UserSession.getInstance().brandsFetched.clear();
        UserSession.getInstance().modelsFetched.clear();
        final ProductCatalogActivity a = Robolectric.buildActivity(ProductCatalogActivity.class).setup().get();
        final ListView list = a.findViewById(R.id.product_company_list);
        // The wait needs three brands and a hidden progress panel before the catalogue is handed
        // back.
        TestServer.until(() -> list.getCount() == 3 && a.findViewById(R.id.progress_panel).getVisibility() == View.GONE);
        return a;
    }

    /** Taps 星图测绘 in the catalogue and opens its page. */
    private CompanyActivity openBrand(ProductCatalogActivity catalogue) throws Exception {
        ListView list = catalogue.findViewById(R.id.product_company_list);
        // The search starts at index 1, skipping position 0, and clicks every row whose brand name
        // matches.
        for (int i = 1; i < list.getCount(); i++) {
            if ("星图测绘".equals(((Company) list.getItemAtPosition(i)).getName())) {
                list.performItemClick(null, i, 0);
            }
        }
        // The tap's intent is taken off the queue here, so a later openBrand on the same catalogue
        // reads the new intent.
        Intent intent = shadowOf(catalogue).getNextStartedActivity();
        return Robolectric.buildActivity(CompanyActivity.class, intent).setup().get();
    }

    /** Opens the brand's first model. */
    private ProductDetailActivity openModel() throws Exception {
        CompanyActivity company = openBrand(openCatalogue());
        final ListView models = (ListView) page(company, CompanyProductsFragment.class).findViewById(R.id.product_list);
        // The brand must have loaded its one model before row 0 is tapped.
        TestServer.until(() -> models.getCount() == 1);
        models.performItemClick(null, 0, 0);
        Intent intent = shadowOf(company).getNextStartedActivity();
        return Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
    }

    private static View page(FragmentActivity a, Class<?> type) {
        // The first fragment of the class is the one used. If none is attached, an AssertionError
        // fails the test and names the missing type.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list on the recommend page whose "type" argument is given. */
    private static ListView pageList(FragmentActivity a, int type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The match is on the "type" int in each fragment's arguments, and the page's
            // product_list is returned.
            if (f.getArguments().getInt("type") == type) {
                return (ListView) f.getView().findViewById(R.id.product_list);
            }
        }
        throw new AssertionError("no page " + type);
    }
}
