/*
 * Tests three flows that rely on values passed between screens or held in shared singletons. The
 * compare test selects the third product-type tab in the catalogue fragment and waits until
 * UserSession records the brands for key "1003" as fetched. It then checks that
 * CompareCategoryActivity lists exactly that type's companies and adds one of their products. The
 * login test signs in through LoginActivity and reads the nickname on a fresh MainActivity's mine
 * page. The reset test checks that the reset-password mode extra travels from LoginActivity
 * through RegistPhoneActivity to RegistInfoActivity.
 */
package com.syletro.smarttianyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syletro.smarttianyu.activity.CompareCategoryActivity;
import com.syletro.smarttianyu.activity.MainActivity;
import com.syletro.smarttianyu.activity.ugc.LoginActivity;
import com.syletro.smarttianyu.activity.ugc.RegistInfoActivity;
import com.syletro.smarttianyu.activity.ugc.RegistPhoneActivity;
import com.syletro.smarttianyu.adapter.CompareCategoryAdapter;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.fragment.ProductCatalogFragment;
import com.syletro.smarttianyu.model.Company;
import com.syletro.smarttianyu.util.DeviceConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs that rest on names meeting: the selected product type, the logged-in user, the reset mode. */
@RunWith(RobolectricTestRunner.class)
public class NamesJobsTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void compareListsTheTypeTheCatalogueSelected() throws Exception {
        // UserSession is a process-wide singleton, so a flag left by an earlier test could let the
        // wait below pass before this run has fetched anything.
        UserSession.getInstance().brandsFetched.remove("1003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.icon_product).performClick();
        View page = null;
        // Takes the view of the ProductCatalogFragment shown by the icon click; if several match,
        // the last one in the fragment list wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProductCatalogFragment) {
                page = f.getView();
            }
        }
        final RadioGroup tabs = (RadioGroup) page.findViewById(R.id.product_radiogroup);
        // The tabs are added only once the server answers, so the test waits for all three before
        // clicking the third one, at index 2.
        TestServer.until(() -> tabs.getChildCount() == 3);
        tabs.getChildAt(2).performClick();
        TestServer.until(() -> Boolean.TRUE.equals(UserSession.getInstance().brandsFetched.get("1003")));
        page.findViewById(R.id.topbar_compare).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CompareCategoryActivity compare = Robolectric.buildActivity(CompareCategoryActivity.class, intent).setup().get();
        compare.findViewById(R.id.topbar_add).performClick();
        // the drawer's slide animation does not run here: finish it at once
        ((DrawerLayout) compare.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END, false);
        ListView companies = (ListView) compare.findViewById(R.id.compare_company_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < companies.getCount(); i++) {
            names.add(((Company) companies.getItemAtPosition(i)).getName());
        }
        // The list order comes from the server reply; sorting makes the expected string
        // independent of it.
        Collections.sort(names);
        assertEquals("[北辰测量, 远景仪器]", names.toString());
        companies.performItemClick(null, names.indexOf("北辰测量") == 0 ? 0 : 1, 0);
        final ListView products = (ListView) compare.findViewById(R.id.compare_product_list);
        TestServer.until(() -> products.getCount() > 0);
        // Tapping the first product adds it to the compare list, whose adapter then holds one
        // model titled by company, type and model name.
        products.performItemClick(null, 0, 0);
        CompareCategoryAdapter added = (CompareCategoryAdapter) ((ListView) compare.findViewById(R.id.compare_category_list)).getAdapter();
        assertEquals(1, added.getCount());
        assertEquals("北辰测量 水准仪 BC-L20 自动安平水准仪", added.getModels().get(0).getTitle());
    }

    @Test
    public void minePageShowsTheLoggedInUser() throws Exception {
        // Logs out first, so the login runs from a guest session whatever earlier tests left
        // behind.
        UserSession.getInstance().logout();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edit_passwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Waits until LoginActivity finishes, which is taken as the login being complete, before a
        // new MainActivity reads the session.
        TestServer.until(login::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.icon_mine).performClick();
        TextView nick = (TextView) main.findViewById(R.id.user_nick);
        assertEquals(View.VISIBLE, nick.getVisibility());
        assertEquals("张伟", nick.getText().toString());
        // With a user logged in, the login entry is GONE and the nickname shows instead.
        assertEquals(View.GONE, main.findViewById(R.id.user_login).getVisibility());
    }

    @Test
    public void forgottenPasswordOpensTheResetFlow() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_pwd).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // Using -1 as the default makes a missing extra fail the comparison rather than pass by
        // chance.
        assertEquals(DeviceConstants.MODE_RESET_PWD, intent.getIntExtra(DeviceConstants.MODE_KEY, -1));
        RegistPhoneActivity phone = Robolectric.buildActivity(RegistPhoneActivity.class, intent).setup().get();
        assertEquals("获取验证码", ((TextView) phone.findViewById(R.id.topbar_title)).getText().toString());
        ((EditText) phone.findViewById(R.id.edit_phone)).setText("13800000001");
        phone.findViewById(R.id.btn_regist_next).performClick();
        // There are two waits: one until the server has issued a code for the number, and one
        // until the phone screen has started its successor. peek leaves that intent queued for the
        // get below.
        TestServer.until(() -> server.server.lastCode("13800000001") != null);
        TestServer.until(() -> shadowOf(phone).peekNextStartedActivity() != null);
        Intent next = shadowOf(phone).getNextStartedActivity();
        assertEquals(RegistInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DeviceConstants.MODE_RESET_PWD, next.getIntExtra(DeviceConstants.MODE_KEY, -1));
    }
}
