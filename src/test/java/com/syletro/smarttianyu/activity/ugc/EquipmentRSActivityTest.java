/*
 * A test of the screen that lists a user's own sale and rent listings. It logs in through the API,
 * then adds a rent listing, so the account holds one approved sale and one rent still under
 * review. It then opens the screen, waits for the load, checks each row's model, price and review
 * state, and follows both a row click and the publish button into the editor. post wraps an
 * ApiClient call and waits for the reply, and text reads a TextView inside a row.
 */
package com.syletro.smarttianyu.activity.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.TestServer;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.User;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.ResponseParser;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** 我的租售: the user's own listings with their review state, and the way into the editor. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentRSActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void showsOwnListingsWithReviewStateAndOpensEditor() throws Exception {
        // Logged in as 13800000001 (owns one approved sale), as LoginActivity leaves the session.
        Map<String, Object> params = new HashMap<>();
        params.put("username", "13800000001");
        // The password is sent as the MD5 of its Base64 form, built with AppUtils.
        params.put("passwd", AppUtils.md5(AppUtils.base64Encode("123456")));
        User user = ResponseParser.parseUser(post("login", params));
        UserSession.getInstance().user.copy(user);
        UserSession.getInstance().setUsername(user.getUsername());
        // The user has just published a rent listing, still under review.
        params.put("title", "GNSS接收机出租");
        params.put("brand", "远景仪器");
        params.put("product", "GNSS接收机");
        params.put("model", "YJ-G5");
        params.put("price", "120");
        // The reply holds the new listing's id under response.deviceRentId; it is kept so the
        // editor intent can be checked against it.
        String rentId = new JSONObject(post("addDeviceRent", params)).getJSONObject("response").getString("deviceRentId");

        final EquipmentRSActivity activity = Robolectric.buildActivity(EquipmentRSActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.equipment_list);
        // The progress panel hides once loading ends; only then is the adapter count read
        // directly.
        TestServer.until(() -> activity.findViewById(R.id.progress_panel).getVisibility() == View.GONE);
        // Two rows: the sale at position 0, then the rent just added at position 1.
        assertEquals(2, list.getAdapter().getCount());
        View sale = list.getAdapter().getView(0, null, list);
        assertEquals("YJ-L32 电子水准仪", text(sale, R.id.model_text));
        assertEquals("已上架", text(sale, R.id.state_text));
        View rent = list.getAdapter().getView(1, null, list);
        // Rent prices carry a per-day unit, so "120" shows as 120元/天.
        assertEquals("120元/天", text(rent, R.id.price_text));
        assertEquals("审核中", text(rent, R.id.state_text));

        // A row opens the editor on that listing, which it finds in the local cache.
        list.performItemClick(rent, 1, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EquipmentAddActivity.class.getName(), edit.getComponent().getClassName());
        // The intent carries only the listing's id.
        assertEquals(rentId, edit.getStringExtra("id"));
        // Building the editor from that intent shows that it fills the form from the id alone,
        // here with the rent listing's title.
        EquipmentAddActivity editor = Robolectric.buildActivity(EquipmentAddActivity.class, edit).setup().get();
        assertEquals("GNSS接收机出租", ((EditText) editor.findViewById(R.id.title_edit)).getText().toString());

        // 发布 opens the editor with no extras, that is, for a new listing.
        activity.findViewById(R.id.topbar_edit).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(EquipmentAddActivity.class.getName(), add.getComponent().getClassName());
        assertNull(add.getExtras());
    }

    /**
     * Calls an API method and blocks until the observer stores its reply; it returns the raw
     * response text.
     */
    private static String post(String method, Map<String, Object> params) throws Exception {
        final String[] reply = new String[1];
        ApiClient.getInstance().postJson(method, params).subscribe(new ProgressObserver<String>() {
            @Override
            public void onNext(String response) {
                reply[0] = response;
            }
        });
        TestServer.until(() -> reply[0] != null);
        return reply[0];
    }

    /**
     * Reads the text of the TextView with the given id inside a row view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
