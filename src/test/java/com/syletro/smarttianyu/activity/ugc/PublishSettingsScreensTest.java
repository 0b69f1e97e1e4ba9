/*
 * End-to-end tests that cover publishing sale, rent and job listings, the settings screen and its
 * sub-screens, the upgrade service, WeChat phone registration and favourites. The helpers do most
 * of the driving: logIn writes the session without a server call. type fills fields from id/text
 * pairs, and pick drags the wheel picker. pickPhoto feeds one photo through the image picker, and
 * grantAsked answers the permission prompt. submit taps and waits for the screen to close, and
 * post queries the server directly to check what was stored. Some tests point the smartty.server
 * system property at a port nothing listens on, to make calls fail or to force cached data, and
 * then set it back.
 */
package com.syletro.smarttianyu.activity.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.TestServer;
import com.syletro.smarttianyu.activity.RecruitmentDetailActivity;
import com.syletro.smarttianyu.database.EquipmentDao;
import com.syletro.smarttianyu.database.ProductDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Recruitment;
import com.syletro.smarttianyu.model.User;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.service.UpgradeService;
import com.syletro.smarttianyu.startup.StartupTasks;
import com.syletro.smarttianyu.wxapi.WXUserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** Publishing listings and job posts, settings with its sub-screens, WeChat registration, favourites. */
@RunWith(RobolectricTestRunner.class)
public class PublishSettingsScreensTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void publishesSaleListingThenEditsItFromMyListings() throws Exception {
        // A type 0 account with no listings of its own yet.
        logIn("13800000002", 0);
        EquipmentAddActivity add = Robolectric.buildActivity(EquipmentAddActivity.class).setup().get();
        pick(add, R.id.rs_type_text, 1);
        // Moving the degree wheel two rows lands on 八成新, which the server check below looks for.
        pick(add, R.id.newold_degree_text, 2);
        // Puts a PNG into DCIM, so any .jpg found there afterwards is the screen's compressed
        // copy.
        pickPhoto(add, R.id.equipment_img);
        type(add, R.id.title_edit, "九成新全站仪转让", R.id.category_edit, "全站仪", R.id.brand_edit, "星图",
                R.id.model_edit, "XT-2", R.id.price_edit, "18000", R.id.city_edit, "北京", R.id.contact_edit, "王先生",
                R.id.phone_edit, "13800000002", R.id.desc_edit, "箱包齐全");
        // An upload that cannot reach the server leaves no compressed copy behind.
        System.setProperty("smartty.server", "http://localhost:1/");
        // With the server unreachable, the tap still makes the compressed .jpg first.
        add.findViewById(R.id.btn_add_equipment).performClick();
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Exactly one .jpg right after the tap, and it must be gone once the failed upload is
        // handled.
        assertEquals(1, dcim.list((dir, name) -> name.endsWith(".jpg")).length);
        TestServer.until(() -> dcim.list((dir, name) -> name.endsWith(".jpg")).length == 0);
        // Points the client back at the rule's server, on its real port.
        System.setProperty("smartty.server", "http://localhost:" + server.server.getPort() + "/");
        submit(add, R.id.btn_add_equipment);
        // The stored sale must carry the picked degree and an uploaded file path under /files/.
        String mine = post("getDeviceSales", "username", "13800000002", "mine", "1");
        assertTrue(mine.contains("\"newOldDegree\":\"八成新\"") && mine.contains("/files/"));

        EquipmentRSActivity rs = Robolectric.buildActivity(EquipmentRSActivity.class).setup().get();
        TestServer.until(() -> rs.findViewById(R.id.progress_panel).getVisibility() == View.GONE);
        ((ListView) rs.findViewById(R.id.equipment_list)).performItemClick(null, 0, 0);
        EquipmentAddActivity edit = Robolectric.buildActivity(EquipmentAddActivity.class,
                shadowOf(rs).getNextStartedActivity()).setup().get();
        type(edit, R.id.price_edit, "16500");
        submit(edit, R.id.btn_add_equipment);
        // The price edit must reach the same sale on the server.
        assertTrue(post("getDeviceSales", "username", "13800000002", "mine", "1").contains("\"price\":\"16500\""));
    }

    @Test
    public void editsRentListingFromMyListingsAndLeavesTheSale() throws Exception {
        // 13900000001 owns the sale 九成新智能全站仪转让 (row 0) and the rent 全站仪出租 按天计费 (row 1).
        logIn("13900000001", 1);
        EquipmentRSActivity rs = Robolectric.buildActivity(EquipmentRSActivity.class).setup().get();
        TestServer.until(() -> rs.findViewById(R.id.progress_panel).getVisibility() == View.GONE);
        ((ListView) rs.findViewById(R.id.equipment_list)).performItemClick(null, 1, 0);
        EquipmentAddActivity edit = Robolectric.buildActivity(EquipmentAddActivity.class,
                shadowOf(rs).getNextStartedActivity()).setup().get();
        assertEquals("全站仪出租 按天计费", text(edit, R.id.title_edit));
        type(edit, R.id.price_edit, "180");
        submit(edit, R.id.btn_add_equipment);
        assertTrue(post("getDeviceRents", "username", "13900000001", "mine", "1").contains("\"price\":\"180\""));
        // The sale still has its old price, 32000, so only the rent was changed.
        assertTrue(post("getDeviceSales", "username", "13900000001", "mine", "1").contains("\"price\":\"32000\""));
    }

    @Test
    public void addsJobPostWithPickersThenEditsItFromMyPostsCache() throws Exception {
        logIn("13900000001", 1);
        EnterpriseRecruitmentAddActivity add = Robolectric.buildActivity(EnterpriseRecruitmentAddActivity.class).setup().get();
        type(add, R.id.title_edit, "外业测量员", R.id.area_edit, "天津", R.id.phone_edit, "022-1234567",
                R.id.email_edit, "hr@xingtu.example.com", R.id.edit_job_desc, "野外数据采集");
        // Wheel steps and the values they must give, checked below: salary 2 rows to 5000-8000,
        // category 0 to 全职, degree 1 to 本科, experience 1 to 1-3年.
        pick(add, R.id.salary_text, 2);
        pick(add, R.id.category_text, 0);
        pick(add, R.id.degree_text, 1);
        pick(add, R.id.experience_text, 1);
        submit(add, R.id.btn_add_recruitment);
        String mine = post("getJobInfos", "username", "13900000001", "mine", "1");
        assertTrue(mine.contains("\"salary\":\"5000-8000\"") && mine.contains("\"degree\":\"本科\"")
                && mine.contains("\"experience\":\"1-3年\"") && mine.contains("\"category\":\"全职\""));

        // Offline, 我的招聘 shows its cache, where the post was saved without welfare.
        String online = System.getProperty("smartty.server");
        System.setProperty("smartty.server", "http://localhost:1/");
        EnterpriseRecruimentActivity posts = Robolectric.buildActivity(EnterpriseRecruimentActivity.class).setup().get();
        ListView list = (ListView) posts.findViewById(R.id.ep_recruitment_list);
        // The cached list holds the company's other posts too, so the new post is found by its
        // title.
        int row = 0;
        while (!"外业测量员".equals(((Recruitment) list.getAdapter().getItem(row)).getTitle())) {
            row++;
        }
        list.getAdapter().getView(row, null, list).findViewById(R.id.btn_recruitment_edit).performClick();
        // Put back before the editor submits, so the edit reaches the server.
        System.setProperty("smartty.server", online);
        EnterpriseRecruitmentAddActivity edit = Robolectric.buildActivity(EnterpriseRecruitmentAddActivity.class,
                shadowOf(posts).getNextStartedActivity()).setup().get();
        // One row from the top gives 8000-10000.
        pick(edit, R.id.salary_text, 1);
        edit.findViewById(R.id.welfare1).performClick();
        submit(edit, R.id.btn_add_recruitment);
        mine = post("getJobInfos", "username", "13900000001", "mine", "1");
        // The welfare value is stored with a trailing space after the one ticked option.
        assertTrue(mine.contains("\"salary\":\"8000-10000\"") && mine.contains("\"welfare\":\"周末双休 \""));
    }

    @Test
    public void settingsOpensAboutAndFeedbackThenLogsOut() throws Exception {
        logIn("13800000001", 0);
        // The listings screen is opened only so that it fills the local EquipmentDao cache; wait
        // for the one listing.
        Robolectric.buildActivity(EquipmentRSActivity.class).setup();
        TestServer.until(() -> EquipmentDao.getInstance().findAll().size() == 1);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The about screen shows the app version text.
        assertEquals("Android版本-1.0", text(about, R.id.app_version));

        settings.findViewById(R.id.feedback).performClick();
        final FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        type(feedback, R.id.feedback_content, "希望增加水准仪比价");
        // The counter shows the typed length over the limit: the nine-character text gives 9/200.
        assertEquals("9/200", text(feedback, R.id.text_num));
        feedback.findViewById(R.id.btn_commit).performClick();
        // After the reply the result view shows and the input area is hidden.
        TestServer.until(() -> feedback.findViewById(R.id.feedback_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, feedback.findViewById(R.id.feedback_input_area).getVisibility());

        settings.findViewById(R.id.logout).performClick();
        // The confirmation is a dialog fragment, so idle the main looper to attach it before
        // looking it up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        settings.getSupportFragmentManager().findFragmentByTag("logouttips").getView().findViewById(R.id.positiveButton).performClick();
        // Logout clears the session username and hides the logout button, and the equipment cache
        // is then emptied asynchronously.
        assertTrue(TextUtils.isEmpty(UserSession.getInstance().getUsername()));
        assertEquals(View.GONE, settings.findViewById(R.id.logout).getVisibility());
        TestServer.until(() -> EquipmentDao.getInstance().findAll().isEmpty());
    }

    @Test
    public void checkUpdateOffersNewVersionAndUpgradeDownloadsIt() throws Exception {
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.check_update).performClick();
        // The update dialog appears only after the server answers, so poll for its tag.
        TestServer.until(() -> settings.getSupportFragmentManager().findFragmentByTag("updatetips") != null);
        View dialog = settings.getSupportFragmentManager().findFragmentByTag("updatetips").getView();
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().startsWith("发现新版本2.1.0"));
        dialog.findViewById(R.id.positiveButton).performClick();
        // Accepting asks for a permission first; the service starts once it is granted.
        grantAsked(settings);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), start.getComponent().getClassName());
        // The download URL is the server base followed by files/smartty-2.1.0.apk.
        assertEquals(System.getProperty("smartty.server") + "files/smartty-2.1.0.apk", start.getStringExtra("url"));

        // Runs the service by hand with the intent that was captured, since Robolectric doesn't
        // start it.
        Robolectric.buildService(UpgradeService.class, start).create().startCommand(0, 1);
        final Intent[] install = new Intent[1];
        // Polls until the service starts the install screen, keeping the intent that it started.
        TestServer.until(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded file must be as long as the stub server's APK, which shows the whole file
        // arrived.
        assertEquals(PublishSettingsScreensTest.class.getResourceAsStream("/stubserver/files/smartty-2.1.0.apk").readAllBytes().length,
                new File(install[0].getData().getPath()).length());
        shadowOf(Looper.getMainLooper()).idle();
        // After the queued work runs there is no second install screen, so the install is started
        // once.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void upgradeAsksNotToBeRestartedWithoutItsIntent() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UpgradeService.class)
                .putExtra("url", System.getProperty("smartty.server") + "files/smartty-2.1.0.apk").putExtra("version", "2.1.0");
        UpgradeService service = Robolectric.buildService(UpgradeService.class, start).create().get();
        // A sticky mode would have the system restart the service with a null intent.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(start, 0, 1));
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(start, 0, 3));
        // Waits for the install screen, so the download ends inside the test.
        TestServer.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
    }

    @Test
    public void weChatUserRegistersPhoneAndIsLoggedIn() throws Exception {
        final String tel = "19912340000";
        // The login screen stays alive so that the final intent can be delivered to it with
        // newIntent.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        Intent start = new Intent().putExtra("wxuserinfo", new WXUserInfo("测绘小李", "", "wx-union-9", 1, "北京"));
        final RegistWXPhoneActivity regist = Robolectric.buildActivity(RegistWXPhoneActivity.class, start).setup().get();
        type(regist, R.id.edit_phone, tel);
        regist.findViewById(R.id.get_verifycode).performClick();
        // The server records the last code sent to each number, and the test reads it from there.
        TestServer.until(() -> server.server.lastCode(tel) != null);
        type(regist, R.id.edit_verify_code, server.server.lastCode(tel));
        regist.findViewById(R.id.btn_next).performClick();
        // The next button starts the identity screen, which is built from that intent.
        final IdentitySelectActivity identity = Robolectric.buildActivity(IdentitySelectActivity.class,
                shadowOf(regist).getNextStartedActivity()).setup().get();
        identity.findViewById(R.id.identity_company).performClick();
        final Intent[] next = new Intent[1];
        // Picking the company identity registers the user, and the screen then starts
        // LoginActivity; poll for that intent.
        TestServer.until(() -> (next[0] = shadowOf(identity).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        login.newIntent(next[0]);
        // Delivered to the open login screen, the intent makes it finish with the new user logged
        // in as a type 1 user.
        assertTrue(login.get().isFinishing());
        assertEquals(tel, UserSession.getInstance().getUsername());
        assertEquals(1, UserSession.getInstance().user.getType());
    }

    @Test
    public void favouriteTabsListEachTypeAndRowOpensDetail() throws Exception {
        logIn("13800000001", 0);
        CountDownLatch latch = new CountDownLatch(8);
        // Runs the favourites loading on this thread and waits on the latch before the screen
        // opens.
        new StartupTasks.FavoritesThread(latch).run();
        latch.await();
        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.favourite_list);
        // Tabs are looked up by the numeric ids 1 and 6: the first has no favourites and the
        // second has one job post.
        activity.findViewById(1).performClick();
        assertEquals(0, list.getAdapter().getCount());
        activity.findViewById(6).performClick();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("上海急招GNSS销售经理", text(row, R.id.favourite_title));
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecruitmentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A job-post row opens RecruitmentDetailActivity with the post's id, "3", as the "id"
        // extra.
        assertEquals("3", detail.getStringExtra("id"));
    }

    @Test
    public void favouriteDeletedThenTabSwitchedBeforeTheReplyLeavesTheNewTab() throws Exception {
        logIn("13800000001", 0);
        CountDownLatch latch = new CountDownLatch(8);
        new StartupTasks.FavoritesThread(latch).run();
        latch.await();
        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.favourite_list);
        // The first visible row, together with a touch point 20 px from the list's right edge at
        // the row's vertical middle.
        View row = list.getChildAt(0);
        float x = list.getWidth() - 20, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A leftward drag of 200 px reveals the row's delete button.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x - 200, y, 0));
        ArrayList<View> delete = new ArrayList<>();
        // The delete button is found by its 删除 text.
        row.findViewsWithText(delete, "删除", View.FIND_VIEWS_WITH_TEXT);
        delete.get(0).performClick();
        // Switches to tab 6 right after the delete, before the server has replied.
        activity.findViewById(6).performClick();
        // Polls until either the local favourites are emptied or the list clears, whichever the
        // delete's reply brings first.
        TestServer.until(() -> ProductDao.getInstance().getFavouriteProducts().isEmpty() || list.getCount() == 0);
        // The list must still show tab 6's one row, while the deleted favourite is gone from
        // ProductDao.
        assertEquals(1, list.getCount());
        assertEquals(0, ProductDao.getInstance().getFavouriteProducts().size());
    }

    /**
     * Sets up a session without any server call: the user object is reset to a fresh User before
     * the username and type are set, so no fields are left over from an earlier test.
     */
    private static void logIn(String username, int type) {
        UserSession.getInstance().user.copy(new User());
        UserSession.getInstance().user.setUsername(username);
        UserSession.getInstance().user.setType(type);
        UserSession.getInstance().setUsername(username);
    }

    /**
     * Accepts either an Activity or a View, and reads the TextView with the given id under it.
     */
    private static String text(Object from, int id) {
        View view = from instanceof Activity ? ((Activity) from).findViewById(id) : ((View) from).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Takes alternating ids and texts; an odd count fails when it reaches the missing text.
     */
    private static void type(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** Taps submit and waits until the screen closes after the server's answer. */
    private static void submit(final Activity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        // Screens close only after the server accepts the submit, so poll until finishing.
        TestServer.until(activity::isFinishing);
    }

    /** Opens the wheel for a field, drags it up by the given number of rows and taps 完成. */
    private static void pick(Activity activity, int field, int rows) {
        // The tap opens the wheel picker for this field.
        activity.findViewById(field).performClick();
        View wheel = activity.findViewById(R.id.single_picker);
        // One wheel row is 18 sp scaled and times 2.2, then truncated: at a scaledDensity of 1
        // that is 39.6, truncated to 39 px.
        float row = (int) (18 * activity.getResources().getDisplayMetrics().scaledDensity * 2.2f); // WheelView's row
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
        // An upward drag of rows whole rows plus 2 px moves the wheel forward by that many
        // entries.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 200 - rows * row - 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 200 - rows * row - 2, 0));
        // 完成 applies the chosen value to the field.
        activity.findViewById(R.id.done).performClick();
    }

    /**
     * Puts one photo on the device, taps the image slot, grants the storage permission that the
     * first tap asks for, and picks the photo in the picker.
     */
    private static void pickPhoto(Activity activity, int slot) throws Exception {
        // The photo is copied into DCIM, where the picker lists device images.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/device.png");
        photo.getParentFile().mkdirs();
        try (InputStream in = PublishSettingsScreensTest.class.getResourceAsStream("/stubserver/files/p4.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        activity.findViewById(slot).performClick();
        // The first tap asks for storage permission before the picker opens.
        grantAsked(activity);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, request.intent).setup().get();
        // The picker's root view is the content view's first child; its last child is the image
        // grid.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) root.getChildAt(root.getChildCount() - 1)).performItemClick(null, 0, 0);
        // The picker's result is handed back to the screen as if it had returned from
        // startActivityForResult.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** The system prompt shows, and the user grants the permission that the screen has just asked for. */
    private static void grantAsked(Activity activity) {
        // Robolectric records a permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The result array is all zeros, and PERMISSION_GRANTED is 0, so every requested
        // permission reports as granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    /**
     * Builds string params from alternating keys and values, calls the method, and blocks until
     * the reply text arrives.
     */
    private static String post(String method, String... keysAndValues) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        final String[] reply = new String[1];
        ApiClient.getInstance().postJson(method, params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                reply[0] = (String) o;
            }
        });
        TestServer.until(() -> reply[0] != null);
        return reply[0];
    }
}
