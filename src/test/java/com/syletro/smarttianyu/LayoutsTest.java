/*
 * Uses reflection over the static int fields of the generated R.layout class to inflate each
 * layout it lists. Each layout goes into a throwaway FrameLayout parent inside a real activity, so
 * theme attributes resolve.
 */
package com.syletro.smarttianyu;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Every layout of the app inflates, with the app's own widgets and the support views in it. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Field layout : R.layout.class.getFields()) {
            try {
                assertNotNull(inflater.inflate(layout.getInt(null), new FrameLayout(activity), false));
            } catch (RuntimeException e) {
                // Wrapping the exception adds the field name to the error, so the layout that
                // failed inside the loop can be identified.
                throw new AssertionError("layout " + layout.getName(), e);
            }
        }
    }
}
