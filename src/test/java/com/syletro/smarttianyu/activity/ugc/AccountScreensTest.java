/*
 * Robolectric tests that log in through the API, host MinePage in a plain FragmentActivity, and
 * walk from it to the verification, company home, goods and avatar screens, all against the stub
 * server. Before each test, photos() copies four PNG resources into external DCIM so the image
 * picker lists them by name. login() fills the UserSession and UserDao singletons and sets the
 * host and mine fields, so it must run before openFromMine or companyHome. tearDown clears the
 * session and ImageLoader again. open() builds whichever screen the caller just started from its
 * intent. pick() plays the storage permission grant and the image picker, then hands the chosen
 * file back as an activity result.
 */
package com.syletro.smarttianyu.activity.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.TestServer;
import com.syletro.smarttianyu.activity.DealerDetailActivity;
import com.syletro.smarttianyu.activity.MainActivity;
import com.syletro.smarttianyu.database.UserDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.fragment.MinePage;
import com.syletro.smarttianyu.model.OnSaleGoods;
import com.syletro.smarttianyu.model.User;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.CommonProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** Verification, company home, goods and avatar screens, opened from MinePage as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Set by login; null until then, which pick checks before forwarding permission results.
     */
    private ActivityController<FragmentActivity> host;
    /**
     * The fragment under test; its view is used for taps only after login has committed it.
     */
    private MinePage mine;

    /**
     * Each resource /stubserver/files/pN.png is copied to DCIM/photo_pN.png, replacing any earlier
     * copy, so tests pick files such as "photo_p1.png".
     */
    @Before
    public void photos() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        for (String name : new String[]{"p1.png", "p2.png", "p3.png", "p4.png"}) {
            try (InputStream in = getClass().getResourceAsStream("/stubserver/files/" + name)) {
                Files.copy(in, new File(dir, "photo_" + name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * The session is logged out and the image loader destroyed, so neither a user nor the loader's
     * setup carries into the next test.
     */
    @After
    public void tearDown() {
        UserSession.getInstance().logout();
        ImageLoader.getInstance().destroy();
    }

    /** Logs in through the API as LoginActivity does, then shows MinePage. */
    private void login(String method, String... kv) throws Exception {
        // A one-slot array so the anonymous observer can hand its reply out; the test then polls
        // it.
        final String[] reply = new String[1];
        Map<String, Object> params = new HashMap<>();
        // kv is read as key/value pairs: ("unionid","wx-acc-1","nickname","小王","type","0") gives
        // three params. An odd count throws on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        ApiClient.getInstance().postJson(method, params).subscribe(new ProgressObserver<String>() {
            @Override
            public void onNext(String response) {
                reply[0] = response;
            }
        });
        // If no reply ever comes, onNext never runs and this wait does not end with a reply.
        TestServer.until(() -> reply[0] != null);
        User user = ResponseParser.parseUser(reply[0]);
        // Both the session and the database get the user, since the avatar test later compares the
        // avatar stored in each.
        UserSession.getInstance().user.copy(user);
        UserSession.getInstance().setUsername(user.getUsername());
        UserDao.getInstance().saveUser(user);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        mine = new MinePage();
        // commitNow adds the fragment at once, so mine.getView() is ready when openFromMine taps
        // it.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
    }

    private void login(String tel) throws Exception {
        // Every seeded phone account is logged in with the MD5 of the Base64 of "123456".
        login("login", "username", tel, "passwd", AppUtils.md5(AppUtils.base64Encode("123456")));
    }

    /** Opens the screen the caller has just started, with the caller's extras. */
    private static <T extends Activity> ActivityController<T> open(Activity caller, Class<T> screen) {
        // Pops the most recent recorded start. The class check fails with a clear message if the
        // tap opened another screen.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Taps a MinePage entry and opens the screen it starts. */
    private <T extends Activity> ActivityController<T> openFromMine(int id, Class<T> screen) {
        // The tap is made on MinePage's own view, so the started intent is recorded on the host
        // activity.
        mine.getView().findViewById(id).performClick();
        return open(host.get(), screen);
    }

    /**
     * Taps the view; a first tap asks for the storage permission, which the user grants (results
     * reach MinePage too, as MainActivity hands them on). Then picks the named photo in the picker
     * and hands the result back to the caller.
     */
    private void pick(Activity caller, View tap, String name) {
        // Read before the tap, because the tap itself may ask. Grants are made on the application
        // shadow, so after one grant later picks in the same test skip the request branch.
        boolean granted = caller.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        tap.performClick();
        if (!granted) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(caller).getNextStartedActivity().getAction());
            ShadowActivity.PermissionsRequest asked = shadowOf(caller).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // The array is all zeros; PERMISSION_GRANTED is 0, so every requested permission reads
            // as granted.
            int[] results = new int[asked.requestedPermissions.length];
            caller.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            // Only the plain test host needs this forwarding; for any other caller, MinePage is
            // not reached this way.
            if (host != null && caller == host.get()) {
                mine.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            }
        }
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, request.intent)
                .setup().get();
        // The picker's list is found by position: the last child of the first child of the content
        // view.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(root.getChildCount() - 1);
        // getPosition returns -1 for a name the adapter does not hold, so an unknown file name
        // would click position -1.
        int position = ((ArrayAdapter<String>) list.getAdapter()).getPosition(name);
        list.performItemClick(null, position, position);
        // The picker's result is returned for the same request intent with RESULT_OK, so the
        // caller's result handling sees the chosen file.
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private void pick(Activity caller, int id, String name) {
        pick(caller, caller.findViewById(id), name);
    }

    /** Opens the company home of seed company 13900000001 from MinePage; its two goods are listed. */
    private ActivityController<CompanyHomeActivity> companyHome() throws Exception {
        // Seed company 13900000001 starts with two goods, so waiting for that count means the home
        // screen has loaded.
        login("13900000001");
        ActivityController<CompanyHomeActivity> controller = openFromMine(R.id.company_panel, CompanyHomeActivity.class);
        TestServer.until(() -> "共有2件在售商品".equals(text(controller.get(), R.id.goods_info)));
        return controller;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only the latest toast is compared, so callers reset ShadowToast before expecting the same
     * text a second time.
     */
    private static void untilToast(String text) throws Exception {
        TestServer.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void personalVerificationWithSmsCodeIsShownOnReopen() throws Exception {
        // A WeChat login with type "0"; from this account the first verification entry opens the
        // personal form.
        login("weixinLogin", "unionid", "wx-acc-1", "nickname", "小王", "type", "0");
        PersonalAuthActivity auth = openFromMine(R.id.authentication_first, PersonalAuthActivity.class).get();
        type(auth, R.id.edit_contract, "王小明");
        type(auth, R.id.edit_idcard, "110101199003071234");
        type(auth, R.id.edit_phone, "16612340000");
        auth.findViewById(R.id.get_verifycode).performClick();
        untilToast("验证码已发送");
        // The SMS code is read from the stub server, which keeps the last code it issued for each
        // phone.
        type(auth, R.id.edit_verify_code, server.server.lastCode("16612340000"));
        pick(auth, R.id.idcard_front, "photo_p1.png");
        pick(auth, R.id.idcard_back, "photo_p2.png");
        auth.findViewById(R.id.btn_auth).performClick();
        untilToast("个人认证信息提交完毕，等外审核");
        // A fresh instance loads the saved record; the filled ID field shows loading is done.
        PersonalAuthActivity again = Robolectric.buildActivity(PersonalAuthActivity.class).setup().get();
        TestServer.until(() -> text(again, R.id.edit_idcard).length() > 0);
        assertEquals("王小明", text(again, R.id.edit_contract));
        assertEquals(View.VISIBLE, again.findViewById(R.id.info_text).getVisibility());
        // On reopen the phone panel is hidden, so the second submit goes without phone or code.
        assertEquals(View.GONE, again.findViewById(R.id.phone_panel).getVisibility());
        // The pending record is sent again without the hidden phone, with an ID ending in X.
        type(again, R.id.edit_idcard, "11010119900307109X");
        pick(again, R.id.idcard_front, "photo_p1.png");
        pick(again, R.id.idcard_back, "photo_p2.png");
        // Without the reset, the toast from the first submit would satisfy the wait immediately.
        ShadowToast.reset();
        again.findViewById(R.id.btn_auth).performClick();
        untilToast("个人认证信息提交完毕，等外审核");
    }

    @Test
    public void companyVerificationIsShownOnReopen() throws Exception {
        // This phone account opens the company form from the same entry.
        login("13900000003");
        CompanyAuthActivity auth = openFromMine(R.id.authentication_first, CompanyAuthActivity.class).get();
        type(auth, R.id.edit_contract, "周明");
        type(auth, R.id.edit_idcard, "110105198506061234");
        type(auth, R.id.edit_company_name, "北京北辰测量技术有限公司");
        type(auth, R.id.edit_company_address, "北京市朝阳区望京西路12号");
        pick(auth, R.id.idcard_front, "photo_p1.png");
        pick(auth, R.id.idcard_back, "photo_p2.png");
        pick(auth, R.id.license_img, "photo_p3.png");
        auth.findViewById(R.id.btn_auth).performClick();
        untilToast("企业认证信息提交完毕，等外审核");
        CompanyAuthActivity again = Robolectric.buildActivity(CompanyAuthActivity.class).setup().get();
        TestServer.until(() -> text(again, R.id.edit_idcard).length() > 0);
        assertEquals("北京北辰测量技术有限公司", text(again, R.id.edit_company_name));
        // The reopened form shows its upload panel, so the photos can be picked again.
        assertEquals(View.VISIBLE, again.findViewById(R.id.upload_btn_panel).getVisibility());
    }

    @Test
    public void companyVerificationWithSmsCodeIsSentAgainOnReopen() throws Exception {
        // A WeChat login with type "1", which leads to the company form.
        login("weixinLogin", "unionid", "wx-acc-2", "nickname", "小周", "type", "1");
        CompanyAuthActivity auth = openFromMine(R.id.authentication_first, CompanyAuthActivity.class).get();
        type(auth, R.id.edit_contract, "周明");
        type(auth, R.id.edit_idcard, "11010519850606102X");
        type(auth, R.id.edit_company_name, "北京北辰测量技术有限公司");
        type(auth, R.id.edit_company_address, "北京市朝阳区望京西路12号");
        type(auth, R.id.edit_phone, "19912340001");
        auth.findViewById(R.id.get_verifycode).performClick();
        untilToast("验证码已发送");
        type(auth, R.id.edit_verify_code, server.server.lastCode("19912340001"));
        pick(auth, R.id.idcard_front, "photo_p1.png");
        pick(auth, R.id.idcard_back, "photo_p2.png");
        pick(auth, R.id.license_img, "photo_p3.png");
        auth.findViewById(R.id.btn_auth).performClick();
        untilToast("企业认证信息提交完毕，等外审核");
        CompanyAuthActivity again = Robolectric.buildActivity(CompanyAuthActivity.class).setup().get();
        TestServer.until(() -> text(again, R.id.edit_idcard).length() > 0);
        // As in the personal case, the phone panel is hidden on reopen. Only the photos are picked
        // again before the resubmit, and the toast is reset first.
        assertEquals(View.GONE, again.findViewById(R.id.phone_panel).getVisibility());
        pick(again, R.id.idcard_front, "photo_p1.png");
        pick(again, R.id.idcard_back, "photo_p2.png");
        pick(again, R.id.license_img, "photo_p3.png");
        ShadowToast.reset();
        again.findViewById(R.id.btn_auth).performClick();
        untilToast("企业认证信息提交完毕，等外审核");
    }

    @Test
    public void companyDetailsEditIsShownOnDealerPage() throws Exception {
        CompanyHomeActivity home = companyHome().get();
        home.findViewById(R.id.company_detail_panel).performClick();
        CompanyDetailActivity detail = open(home, CompanyDetailActivity.class).get();
        assertEquals("北京星图测绘仪器有限公司", text(detail, R.id.name_edit));
        type(detail, R.id.name_edit, "星图测绘仪器集团");
        pick(detail, R.id.img2, "photo_p4.png");
        detail.findViewById(R.id.btn_save_company_info).performClick();
        // The save finishes the screen; only then are the session company and the dealer page with
        // id "11" checked for the new name.
        TestServer.until(() -> detail.isFinishing());
        assertEquals("星图测绘仪器集团", UserSession.getInstance().getCompanyInfo().getName());
        Intent dealer = new Intent().putExtra("id", "11");
        DealerDetailActivity page = Robolectric.buildActivity(DealerDetailActivity.class, dealer).setup().get();
        TestServer.until(() -> text(page, R.id.name).length() > 0);
        assertEquals("星图测绘仪器集团", text(page, R.id.name));
    }

    @Test
    public void addGoodsWithImagesFromCompanyHome() throws Exception {
        ActivityController<CompanyHomeActivity> controller = companyHome();
        CompanyHomeActivity home = controller.get();
        home.findViewById(R.id.add_goods).performClick();
        // The home screen is paused while the add screen runs, and its resume later must show the
        // new count.
        controller.pause();
        OnSaleGoodsAddActivity add = open(home, OnSaleGoodsAddActivity.class).get();
        pick(add, R.id.img1, "photo_p1.png");
        pick(add, R.id.img2, "photo_p2.png");
        pick(add, R.id.img3, "photo_p3.png");
        type(add, R.id.brand_edit, "星图测绘");
        type(add, R.id.product_edit, "水准仪");
        type(add, R.id.model_edit, "XT-L1 电子水准仪");
        // An upload that cannot reach the server leaves no compressed copy behind.
        System.setProperty("smartty.server", "http://localhost:1/");
        // With the server address pointing at port 1, the upload cannot connect.
        add.findViewById(R.id.btn_save_goods).performClick();
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Right after the tap, compressed .jpg copies exist in DCIM; the wait below requires all
        // of them to be gone after the failed upload.
        assertTrue(dcim.list((dir, name) -> name.endsWith(".jpg")).length > 0);
        TestServer.until(() -> dcim.list((dir, name) -> name.endsWith(".jpg")).length == 0);
        // Pointing back at the stub server's port lets the second save go through.
        System.setProperty("smartty.server", "http://localhost:" + server.server.getPort() + "/");
        add.findViewById(R.id.btn_save_goods).performClick();
        TestServer.until(() -> add.isFinishing());
        controller.resume();
        assertEquals("共有3件在售商品", text(home, R.id.goods_info));
        ListView list = (ListView) home.findViewById(R.id.goods_list);
        // The new goods is third in the list (index 2), after the two seeded ones.
        OnSaleGoods added = (OnSaleGoods) list.getAdapter().getItem(2);
        assertEquals("XT-L1 电子水准仪", added.getModel());
        // The third image is stored as a URL under the server's "files/" path.
        assertTrue(added.getImg3().startsWith(System.getProperty("smartty.server") + "files/"));
    }

    @Test
    public void goodsWithAPhotoThatCannotBeReadIsNotSaved() throws Exception {
        // A photo cut short while copying: named as a picture, but, as on a device, no picture can
        // be decoded from it.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Three bytes that cannot be decoded. Decoding fails only because invalid image data is
        // disallowed just above.
        Files.write(new File(Environment.getExternalStorageDirectory(), "DCIM/photo_cut.png").toPath(), new byte[]{1, 2, 3});
        ActivityController<CompanyHomeActivity> controller = companyHome();
        controller.get().findViewById(R.id.add_goods).performClick();
        OnSaleGoodsAddActivity add = open(controller.get(), OnSaleGoodsAddActivity.class).get();
        pick(add, R.id.img1, "photo_cut.png");
        pick(add, R.id.img2, "photo_p2.png");
        pick(add, R.id.img3, "photo_p3.png");
        type(add, R.id.brand_edit, "星图测绘");
        type(add, R.id.product_edit, "水准仪");
        type(add, R.id.model_edit, "XT-L1 电子水准仪");
        add.findViewById(R.id.btn_save_goods).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The save must end with the progress dialog removed and the screen still open, so nothing
        // was saved.
        TestServer.until(() -> add.getFragmentManager().getFragments().stream().noneMatch(f -> f instanceof CommonProgressDialog));
        assertFalse(add.isFinishing());
    }

    @Test
    public void editAndDeleteGoodsFromListButtons() throws Exception {
        ActivityController<CompanyHomeActivity> controller = companyHome();
        CompanyHomeActivity home = controller.get();
        ListView list = (ListView) home.findViewById(R.id.goods_list);
        // Row 0's edit button opens the add screen filled with that goods' fields.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_goods_edit).performClick();
        controller.pause();
        OnSaleGoodsAddActivity edit = open(home, OnSaleGoodsAddActivity.class).get();
        assertEquals("XT-R2 智能全站仪", text(edit, R.id.model_edit));
        type(edit, R.id.model_edit, "XT-R2 Pro");
        edit.findViewById(R.id.btn_save_goods).performClick();
        TestServer.until(() -> edit.isFinishing());
        controller.resume();
        // After resume, the first row shows the edited model.
        assertEquals("XT-R2 Pro", ((OnSaleGoods) list.getAdapter().getItem(0)).getModel());
        // Deleting row 1 leaves one goods, and the count text follows.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_goods_del).performClick();
        untilToast("删除成功");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("共有1件在售商品", text(home, R.id.goods_info));
    }

    @Test
    public void goodsDeletedInQuickSuccessionBothLeave() throws Exception {
        CompanyHomeActivity home = companyHome().get();
        ListView list = (ListView) home.findViewById(R.id.goods_list);
        // Both row views are built before any delete, so the second tap acts on a row made when
        // two goods were listed.
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        first.findViewById(R.id.btn_goods_del).performClick();
        // The first reply comes in before the second tap, and is handled first.
        Thread.sleep(300);
        second.findViewById(R.id.btn_goods_del).performClick();
        // Both deletes must land: the list empties and the empty-list text is shown.
        TestServer.until(() -> list.getAdapter().getCount() == 0);
        assertEquals("目前没有在售商品", text(home, R.id.goods_info));
    }

    @Test
    public void avatarPickedOnMinePageIsUploadedAndShown() throws Exception {
        // A personal phone account whose avatar is changed from MinePage.
        login("13800000002");
        final ImageView avatar = (ImageView) mine.getView().findViewById(R.id.user_avatar);
        pick(host.get(), avatar, "photo_p3.png");
        // After the pick, MinePage opens a preview of the chosen image; its edit button confirms
        // the upload.
        PhotoPreViewActivity preview = open(host.get(), PhotoPreViewActivity.class).get();
        preview.findViewById(R.id.topbar_edit).performClick();
        TestServer.until(() -> preview.isFinishing());
        // The small picture was sent as it is, and stays the user's.
        assertTrue(new File(preview.getIntent().getStringExtra("image_path")).exists());
        // The uploaded avatar URL ends with the picked file name, and the database copy of the
        // user holds the same URL.
        String url = UserSession.getInstance().user.getAvatar();
        assertTrue(url.endsWith("_photo_p3.png"));
        assertEquals(url, UserDao.getInstance().findUser("13800000002").getAvatar());
        // Pausing and resuming the host makes MinePage show the avatar again; the wait ends when a
        // 48-pixel-wide bitmap is displayed.
        host.pause().resume();
        TestServer.until(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 48);
    }

    @Test
    public void avatarPickedOnHomeAfterRotationOpensPreview() throws Exception {
        login("13800000002");
        // recreate destroys and rebuilds MainActivity, as a rotation does.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        MainActivity main = controller.get();
        // The user turns the permissions asked at start down; Android asks again on a pick.
        Intent ask = null;
        // Drains every recorded start and keeps the last, which is taken to be the permission
        // request made at start.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            ask = next;
        }
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] denied = new int[names.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every permission asked is answered as denied.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied));
        // With rationale set to true, Android would ask again rather than refuse silently, so the
        // pick goes through the request branch.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        main.findViewById(R.id.icon_mine).performClick();
        // The caller is MainActivity, not the test host, so pick does not forward results to
        // MinePage here; MainActivity must hand them on itself.
        pick(main, R.id.user_avatar, "photo_p3.png");
        // After the grant and the pick, a preview screen must be started from the rebuilt
        // activity.
        assertEquals(PhotoPreViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
