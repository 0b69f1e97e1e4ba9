/*
 * A Robolectric test showing that the talents screen lists the talents of the city held by the
 * LocationManager singleton, and loads again after the user picks another city. The city is set
 * before the activity is built. The pick goes through CitySelectActivity while the talents screen
 * is paused, and only after resume are the top bar and list checked for the new city. names()
 * flattens the list into a comma-separated string so each wait can compare the whole content at
 * once.
 */
package com.syletro.smarttianyu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.TestServer;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.model.Talent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 人才信息: the talents of the chosen city, reloaded when the user picks another city. */
@RunWith(RobolectricTestRunner.class)
public class TalentsActivityTest {

    /**
     * The stub server answers the talent requests for both cities.
     */
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void showsTalentsOfTheCityAndReloadsOnCityChange() throws Exception {
        // Set before the activity is built, so both its first request and the top bar use this
        // city.
        LocationManager.getInstance().setCity("北京");
        ActivityController<TalentsActivity> controller = Robolectric.buildActivity(TalentsActivity.class).setup();
        final TalentsActivity activity = controller.get();
        final ListView list = (ListView) activity.findViewById(R.id.recruitment_list);
        assertEquals("北京", ((TextView) activity.findViewById(R.id.topbar_city)).getText().toString());
        // The null check comes first because names() reads the adapter directly.
        TestServer.until(() -> list.getAdapter() != null && names(list).equals("张伟,王强"));

        // The user taps the city and picks 上海 among the hot cities.
        activity.findViewById(R.id.topbar_city).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(CitySelectActivity.class.getName(), pick.getComponent().getClassName());
        // Pausing mimics the talents screen being covered by the city picker, and resume below
        // brings it back as Android would.
        controller.pause();
        CitySelectActivity select = Robolectric.buildActivity(CitySelectActivity.class, pick).setup().get();
        ViewGroup hot = (ViewGroup) select.findViewById(R.id.hot_city);
        // Scans every hot-city cell and taps the one whose text matches. If none matches, nothing
        // is tapped and the checks after resume fail.
        for (int i = 0; i < hot.getChildCount(); i++) {
            View item = hot.getChildAt(i);
            if ("上海".equals(((TextView) item.findViewById(R.id.gridlayout_content)).getText().toString())) {
                item.performClick();
            }
        }
        // Resume is where the talents screen must notice the changed city and request again.
        controller.resume();
        assertEquals("上海", ((TextView) activity.findViewById(R.id.topbar_city)).getText().toString());
        TestServer.until(() -> names(list).equals("李娜"));
    }

    /**
     * Non-Talent items are skipped, and a comma goes only between names: two talents give "张伟,王强",
     * one gives "李娜", an empty adapter gives "".
     */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Talent) {
                names.append(names.length() > 0 ? "," : "").append(((Talent) item).getName());
            }
        }
        return names.toString();
    }
}
