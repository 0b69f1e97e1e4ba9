/*
 * Drives the registration screens under Robolectric against the HTTP server that the TestServer
 * rule provides: phone entry, then SMS code and password, then identity choice, then a fresh login
 * with the new number. Each screen is built from the Intent that the previous screen actually
 * started, which next picks up, so the tests follow the same chain of activities the app launches.
 * Some tests repoint requests through the smartty.server system property so that they fail or
 * stall. logout runs after every test so that no session carries over into the next one.
 */
package com.syletro.smarttianyu.activity.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.EditText;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.TestServer;
import com.syletro.smarttianyu.database.UserDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.util.DeviceConstants;
import com.syletro.smarttianyu.widget.CommonProgressDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

/** Registering with a phone number and SMS code, then logging in with the new account. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest {

    /**
     * Used both to register and to log in; the server's lastCode lookup is keyed by this number.
     */
    private static final String TEL = "19912345678";

    @Rule
    public TestServer server = new TestServer();

    @After
    public void logout() {
        // Clears the singleton session so that the next test starts logged out.
        UserSession.getInstance().logout();
    }

    private static Intent next(final Activity activity) throws Exception {
        // A one-element array lets the anonymous Callable hand its result back, because Java
        // closures cannot assign to a local variable.
        final Intent[] started = new Intent[1];
        // Screens start other screens only after network replies, so this polls the shadow until
        // it has recorded an Intent. getNextStartedActivity removes the Intent it returns, so each
        // started activity is handed out once.
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Fills in the SMS code and password on RegistInfoActivity and returns the identity screen. */
    private static IdentitySelectActivity submitCode(RegistInfoActivity info, String code) throws Exception {
        ((EditText) info.findViewById(R.id.edit_verify_code)).setText(code);
        ((EditText) info.findViewById(R.id.edit_passwd)).setText("abc123");
        info.findViewById(R.id.btn_commit).performClick();
        // Building the next screen from the Intent that was really started gives it whatever
        // extras the previous screen put in.
        return Robolectric.buildActivity(IdentitySelectActivity.class, next(info)).setup().get();
    }

    @Test
    public void registeredPhoneLogsIn() throws Exception {
        Intent start = new Intent().putExtra(DeviceConstants.MODE_KEY, DeviceConstants.MODE_DEFAULT);
        RegistPhoneActivity phone = Robolectric.buildActivity(RegistPhoneActivity.class, start).setup().get();
        ((EditText) phone.findViewById(R.id.edit_phone)).setText(TEL);
        // This step must leave a code on the server for TEL, because the test reads that code
        // below without pressing the get-code button.
        phone.findViewById(R.id.btn_regist_next).performClick();
        RegistInfoActivity info = Robolectric.buildActivity(RegistInfoActivity.class, next(phone)).setup().get();
        // Submits the exact code the server issued, so only the rest of the flow is under test.
        IdentitySelectActivity identity = submitCode(info, server.server.lastCode(TEL));
        identity.findViewById(R.id.identity_personal).performClick();
        // A successful registration leads to LoginActivity rather than straight into the app.
        assertEquals(LoginActivity.class.getName(), next(identity).getComponent().getClassName());

        // Drops any session that registration may have opened, so the login below really uses the
        // new account's password.
        UserSession.getInstance().logout();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText(TEL);
        ((EditText) login.findViewById(R.id.edit_passwd)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes its activity on success, so polling isFinishing waits out the network
        // round-trip.
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // The session, the local user table and the stored type must all reflect the new account
        // and its personal identity choice.
        assertEquals(TEL, UserSession.getInstance().getUsername());
        assertEquals(TEL, UserDao.getInstance().findUser(TEL).getPhone());
        assertEquals(DeviceConstants.USER_TYPE_PERSONAL, UserSession.getInstance().user.getType());
    }

    @Test
    public void loginScreenAnswersWhileFavouritesAreOnTheWay() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edit_passwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // The login request is on its way; the server then takes the favourites' connections and
        // does not answer yet.
        try (ServerSocket slow = new ServerSocket(0)) {
            // The bound socket accepts connections through the OS backlog but never reads or
            // replies, so the favourites requests hang. Port 0 asks the OS for any free port.
            System.setProperty("smartty.server", "http://localhost:" + slow.getLocalPort() + "/");
            long start = System.currentTimeMillis();
            TestServer.until(new Callable<Boolean>() {
                public Boolean call() {
                    return "13800000001".equals(UserSession.getInstance().getUsername());
                }
            });
            // Waiting for the favourites here would take their 10 s timeouts, twice over.
            assertTrue(System.currentTimeMillis() - start < 8000);
            // The username is already in the session, so login itself has succeeded, yet the
            // screen must stay open while the favourites are outstanding.
            assertFalse(login.isFinishing());
            // Closing the socket makes the hung requests fail, after which the screen is expected
            // to finish. The try-with-resources block closes it a second time, which has no
            // further effect.
            slow.close();
            TestServer.until(new Callable<Boolean>() {
                public Boolean call() {
                    return login.isFinishing();
                }
            });
        }
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        // Starts directly on RegistInfoActivity with the phone in its extras, skipping the phone
        // screen.
        Intent start = new Intent().putExtra("phone", TEL).putExtra(DeviceConstants.MODE_KEY, DeviceConstants.MODE_DEFAULT);
        RegistInfoActivity info = Robolectric.buildActivity(RegistInfoActivity.class, start).setup().get();
        // Requests an SMS code, then polls until the server has recorded one for TEL.
        info.findViewById(R.id.get_verifycode).performClick();
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return server.server.lastCode(TEL) != null;
            }
        });
        // Picks a code that is certain to differ from the one issued: if the issued code is
        // 000000, 111111 is sent; otherwise 000000 is sent.
        String wrong = server.server.lastCode(TEL).equals("000000") ? "111111" : "000000";
        final IdentitySelectActivity identity = submitCode(info, wrong);
        identity.findViewById(R.id.identity_personal).performClick();
        // The refusal is reported only through a toast, so the test polls for that text.
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused code must leave the user on this screen.
        assertNull(shadowOf(identity).getNextStartedActivity());
    }

    @Test
    public void failedRegisterClosesTheProgressDialog() throws Exception {
        Intent start = new Intent().putExtra("phone", TEL).putExtra(DeviceConstants.MODE_KEY, DeviceConstants.MODE_DEFAULT);
        RegistInfoActivity info = Robolectric.buildActivity(RegistInfoActivity.class, start).setup().get();
        final IdentitySelectActivity identity = submitCode(info, "123456");
        // Nothing normally listens on localhost port 1, so the register request fails with a
        // connection error.
        System.setProperty("smartty.server", "http://localhost:1/");
        identity.findViewById(R.id.identity_personal).performClick();
        // Commits the progress dialog fragment that the click added. Without this, the poll below
        // could pass before the dialog was ever shown.
        identity.getFragmentManager().executePendingTransactions();
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                // Passes once no CommonProgressDialog remains among the fragments, meaning the
                // failure path dismissed it.
                for (Fragment shown : identity.getFragmentManager().getFragments()) {
                    if (shown instanceof CommonProgressDialog) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
