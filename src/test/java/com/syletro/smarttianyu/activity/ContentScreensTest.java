/*
 * Tests the content screens against the local server from the TestServer rule. Most tests open a
 * list activity and call tapRow, which waits for the rows and taps one. They then build the detail
 * activity from the intent the list started and check its texts. The favourite tests click the
 * detail's button, poll the matching DAO until the local record flips, and confirm on the server
 * with favourite(). Other tests cover WeChat sharing through WXAPIFactory's recorded requests, the
 * web view's URL and back-key handling, city picking into the LocationManager singleton, and the
 * dealer screen with its map.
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
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.TestServer;
import com.syletro.smarttianyu.activity.ugc.LoginActivity;
import com.syletro.smarttianyu.database.ArticleDao;
import com.syletro.smarttianyu.database.NewsDao;
import com.syletro.smarttianyu.database.ProjectBiddingDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.model.Article;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.startup.StartupTasks;
import com.syletro.smarttianyu.widget.easybanner.ConvenientBanner;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;

/** The content screens: news, study articles, tenders, the web page, the city pickers, dealers. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    @Rule
    public TestServer server = new TestServer();

    /** Opens the list screen, waits for its rows and taps row i; gives the intent it starts. */
    private static Intent tapRow(Activity a, int listId, int i) throws Exception {
        final ListView list = a.findViewById(listId);
        // Waits for an adapter and more than i rows, since rows arrive only after the server
        // answers; a row that never arrives times out after 30 s in until().
        TestServer.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        // The row view is built from the adapter and passed to the click, so listeners that read
        // the clicked view get a real one.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
        // getNextStartedActivity also removes the intent from the shadow's queue, and it gives
        // null if the tap started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether the server lists the content among 13800000001's favourites. */
    private static boolean favourite(String type, String id) throws Exception {
        // Queries getFavoritesByType for the same fixed user that the favourite tests set in
        // UserSession.
        HashMap<String, String> params = new HashMap<>();
        params.put("username", "13800000001");
        params.put("type", type);
        // A one-slot queue hands the reply from the observer to the test thread, and take() waits
        // until onNext has added it.
        final ArrayBlockingQueue<String> reply = new ArrayBlockingQueue<>(1);
        ApiClient.getInstance().postJsonRaw("getFavoritesByType", params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                reply.add((String) o);
            }
        });
        // Searches the raw JSON for the text "id":"<id>" instead of parsing it; because the
        // closing quote is included, id 1 does not match "id":"12".
        return reply.take().contains("\"id\":\"" + id + "\"");
    }

    private NewsDetailActivity openNews(int row) throws Exception {
        NewsActivity list = Robolectric.buildActivity(NewsActivity.class).setup().get();
        Intent next = tapRow(list, R.id.article_list, row);
        return Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
    }

    @Test
    public void newsDetailShowsItemAndAsksGuestToLogIn() throws Exception {
        // Logging out makes the favourite button treat the user as a guest and show the dialog
        // tagged guesttips.
        UserSession.getInstance().logout();
        NewsDetailActivity a = openNews(1);
        assertEquals("2024年测绘地理信息产业报告发布", text(a, R.id.news_title));
        assertEquals("报告显示产业总值保持稳定增长。", text(a, R.id.news_content));
        a.findViewById(R.id.btn_favourite).performClick();
        // Idling runs the pending fragment transaction, so the dialog can then be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("guesttips");
        dialog.getView().findViewById(R.id.positiveButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsFavouriteIsAddedAndRemoved() throws Exception {
        // Sets the session's username to the one favourite() queries, so the local and server
        // checks refer to the same user.
        UserSession.getInstance().setUsername("13800000001");
        NewsDetailActivity a = openNews(0);
        a.findViewById(R.id.btn_favourite).performClick();
        // In this data row 0 is news id 1. Its local flag flips to 1, then back to 0 on the second
        // click, and each state is also confirmed on the server.
        TestServer.until(() -> NewsDao.getInstance().getNewsById("1").getFavourite() == 1);
        assertTrue(favourite("industryInfo", "1"));
        a.findViewById(R.id.btn_favourite).performClick();
        TestServer.until(() -> NewsDao.getInstance().getNewsById("1").getFavourite() == 0);
        assertFalse(favourite("industryInfo", "1"));
    }

    @Test
    public void newsShareGoesToWechat() throws Exception {
        new StartupTasks.GlobalConfigTask().run();
        // The wait makes sure the config reply has set shareEnabled before the detail screen is
        // built, since the share button's visibility is checked right after.
        TestServer.until(() -> UserSession.getInstance().shareEnabled);
        NewsDetailActivity a = openNews(0);
        View share = a.findViewById(R.id.btn_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // The list is cleared after the share click and before the WeChat choice, so index 0 holds
        // only the request made by that choice.
        WXAPIFactory.sentRequests.clear();
        // The share options appear in a popup window, which is reached through the application
        // shadow's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.share_wechat).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
        assertEquals("北斗三号全面开通服务", req.message.title);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    }

    @Test
    public void articleDetailFavouriteComesBackToTheList() throws Exception {
        UserSession.getInstance().setUsername("13800000001");
        ArticleActivity list = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        Intent next = tapRow(list, R.id.article_list, 2);
        ArticleDetailActivity a = Robolectric.buildActivity(ArticleDetailActivity.class, next).setup().get();
        assertEquals("二等水准测量常见误差", text(a, R.id.article_title));
        a.findViewById(R.id.btn_favourite).performClick();
        TestServer.until(() -> ArticleDao.getInstance().getById("3").getFavourite() == 1);
        assertTrue(favourite("studyInfo", "3"));
        // Back finishes the detail with a result, which is handed to the list by hand. That is how
        // row 2 of the list learns its new favourite state.
        a.findViewById(R.id.topbar_left_back).performClick();
        shadowOf(list).receiveResult(next, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        ListView rows = list.findViewById(R.id.article_list);
        assertEquals(1, ((Article) rows.getAdapter().getItem(2)).getFavourite());
    }

    @Test
    public void articleRowFavouriteButtonTogglesOnServer() throws Exception {
        UserSession.getInstance().setUsername("13800000001");
        ArticleActivity list = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        final ListView rows = list.findViewById(R.id.article_list);
        // Waits until three rows exist as child views, because the favourite button is clicked on
        // the row view itself rather than through the adapter.
        TestServer.until(() -> rows.getAdapter() != null && rows.getChildCount() == 3);
        rows.getChildAt(0).findViewById(R.id.fav).performClick();
        TestServer.until(() -> ((Article) rows.getAdapter().getItem(0)).getFavourite() == 1);
        assertTrue(favourite("studyInfo", "1"));
    }

    @Test
    public void tenderDetailShowsTenderAndFavourites() throws Exception {
        UserSession.getInstance().setUsername("13800000001");
        ProjectBiddingActivity list = Robolectric.buildActivity(ProjectBiddingActivity.class).setup().get();
        // In this data, tender row 1 is id 2, which the DAO and server checks below use.
        Intent next = tapRow(list, R.id.project_bidding_list, 1);
        ProjectDetailActivity a = Robolectric.buildActivity(ProjectDetailActivity.class, next).setup().get();
        assertEquals("上海市地形图更新测绘", text(a, R.id.title));
        assertEquals("发布单位:上海市测绘院", text(a, R.id.corporation));
        assertEquals("021-55556666", text(a, R.id.phone));
        a.findViewById(R.id.btn_favourite).performClick();
        TestServer.until(() -> ProjectBiddingDao.getInstance().getProjectBidding("2").getFavourite() == 1);
        assertTrue(favourite("tender", "2"));
    }

    @Test
    public void webViewLoadsTheLink() {
        Intent intent = new Intent().putExtra("title", "全站仪入门教程").putExtra("link", "http://localhost/h5/studyInfos/1");
        CommonWebViewActivity a = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        assertEquals("全站仪入门教程", text(a, R.id.topbar_title));
        // The shadow records the URL passed to the WebView for loading, so this shows the link
        // extra arrives unchanged.
        assertEquals("http://localhost/h5/studyInfos/1", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void webViewClosesOnBackKeyOnly() {
        Intent intent = new Intent().putExtra("title", "全站仪入门教程").putExtra("link", "http://localhost/h5/studyInfos/1");
        CommonWebViewActivity a = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        // A non-back key must leave the activity open, and back is sent as both a down and an up
        // event before finishing is checked.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void cityIsPickedFromProvinceOrSearch() {
        CitySelectActivity select = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
        ListView provinces = select.findViewById(R.id.province_list);
        // In this data, province row 4 followed by city row 1 gives 深圳, which the city screen
        // writes to LocationManager.city.
        provinces.performItemClick(null, 4, 0);
        Intent next = shadowOf(select).getNextStartedActivity();
        CityActivity city = Robolectric.buildActivity(CityActivity.class, next).setup().get();
        ((ListView) city.findViewById(R.id.city_list)).performItemClick(null, 1, 0);
        assertEquals("深圳", LocationManager.getInstance().city);
        // Passing back the city screen's result code makes the province screen finish as well; no
        // data intent is needed.
        shadowOf(select).receiveResult(next, shadowOf(city).getResultCode(), null);
        assertTrue(select.isFinishing());

        select = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
        ((EditText) select.findViewById(R.id.city_edit)).setText("hangz");
        ListView result = select.findViewById(R.id.result_list);
        assertEquals(1, result.getCount());
        result.performItemClick(null, 0, 0);
        assertEquals("杭州", LocationManager.getInstance().city);
    }

    @Test
    public void dealerDetailShowsDealerGoodsAndMap() throws Exception {
        LocationManager.getInstance().setCity("北京");
        // The dealer startup task runs with a latch and is awaited, so MainActivity is built with
        // the dealer list for 北京 already loaded.
        CountDownLatch latch = new CountDownLatch(1);
        new StartupTasks.DealerTask(latch).run();
        latch.await();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView dealers = main.findViewById(R.id.recommend_dealers_list);
        dealers.performItemClick(null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        final DealerDetailActivity a = Robolectric.buildActivity(DealerDetailActivity.class, next).setup().get();
        TestServer.until(() -> text(a, R.id.name).length() > 0);
        assertEquals("北京星图测绘仪器有限公司", text(a, R.id.name));
        ConvenientBanner banner = a.findViewById(R.id.easyBanner);
        // The banner's first child is its ViewPager, which must hold three pages.
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Idling lets the pager and the goods list bind before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ListView) a.findViewById(R.id.goods_list)).getCount());

        // Tapping the detail tab moves the pager to page 1, where the address shows. Tapping the
        // phone then starts an intent with a tel: URI.
        a.findViewById(R.id.detail_panel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("地址:北京市海淀区中关村大街18号", text(a, R.id.address));
        a.findViewById(R.id.phone).performClick();
        assertEquals("tel:010-62345678", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.map_img).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        MapOverlayActivity m = Robolectric.buildActivity(MapOverlayActivity.class, map).setup().get();
        BaiduMap baiduMap = ((MapView) m.findViewById(R.id.bmapView)).getMap();
        // markers, markerClickListener and state are read directly as public fields of the map
        // classes to see what the activity set up.
        Marker marker = baiduMap.markers.get(0);
        assertEquals("北京星图测绘仪器有限公司", marker.title);
        assertEquals(39.983, marker.position.latitude, 1e-9);
        baiduMap.markerClickListener.onMarkerClick(marker);
        // With no Baidu Maps app to take it, the marker click ends in this toast.
        assertEquals("您尚未安装百度地图或者百度地图版本过低", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapFollowsItsScreenAndIsReleasedWhenLeft() {
        Intent intent = new Intent().putExtra("agentName", "北京星图测绘仪器有限公司").putExtra("latitude", 39.983).putExtra("longitude", 116.31);
        ActivityController<MapOverlayActivity> controller = Robolectric.buildActivity(MapOverlayActivity.class, intent).setup();
        MapView map = controller.get().findViewById(R.id.bmapView);
        // The map view's state follows the activity: resume after setup, pause on pause, and
        // destroy after stop and destroy.
        assertEquals("resume", map.state);
        controller.pause();
        assertEquals("pause", map.state);
        // The icon is taken while the activity is only paused, so its bitmap can be checked for
        // recycling after destroy.
        BitmapDescriptor icon = map.getMap().markers.get(0).icon;
        controller.stop().destroy();
        assertEquals("destroy", map.state);
        assertTrue(icon.bitmap.isRecycled());
    }
}
