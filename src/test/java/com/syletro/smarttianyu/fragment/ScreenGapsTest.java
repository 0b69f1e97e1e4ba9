package com.syletro.smarttianyu.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The parameter page of a product that is not cached shows the fetched description. */
@RunWith(RobolectricTestRunner.class)
public class ScreenGapsTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void uncachedProductShowsFetchedDescription() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProductParameterFragment page = new ProductParameterFragment();
        Bundle args = new Bundle();
        args.putString("productId", "1");
        page.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        final TextView desc = page.getView().findViewById(R.id.desc);
        TestServer.until(() -> desc.getText().length() > 0);
        assertEquals("2秒级测角精度，免棱镜测距1000米。", desc.getText().toString());
    }
}
