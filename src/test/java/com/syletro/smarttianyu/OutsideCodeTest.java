/*
 * Exercises two third-party pieces as the app wires them. The first test makes the ImageLoader
 * singleton, configured by the Application, fetch a PNG from the rule's server. The decoded bitmap
 * must reach both the listener and the ImageView. The second test copies a PNG into external
 * storage DCIM, opens the goods editor and follows its request to MultiImageSelectorActivity,
 * where it taps the file. It then hands the picker's result back to the editor, which must show
 * the image.
 */
package com.syletro.smarttianyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syletro.smarttianyu.activity.ugc.OnSaleGoodsAddActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** The image loader as the Application sets it up, and the image picker returning a file to its caller. */
@RunWith(RobolectricTestRunner.class)
public class OutsideCodeTest {

    @Rule
    public TestServer server = new TestServer();

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void imageFromServerIsShownInImageView() throws Exception {
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        final Bitmap[] loaded = new Bitmap[1];
        // The URL is built from the system property that TestServer sets, so it points at this
        // rule's server and port.
        ImageLoader.getInstance().displayImage(System.getProperty("smartty.server") + "files/p3.png", view,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String uri, View v, Bitmap bitmap) {
                        loaded[0] = bitmap;
                    }
                });
        // until() idles the main looper between checks, which lets the loader's completion
        // callback be delivered.
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return loaded[0] != null;
            }
        });
        // 48 is the expected pixel width of the served file. The second check shows the view got
        // the same bitmap the listener saw.
        assertEquals(48, loaded[0].getWidth());
        assertEquals(loaded[0], ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void pickedImageIsShownByGoodsEditor() throws Exception {
        // The permission is granted up front so no permission request interrupts the flow. The
        // photo is copied from the test resources into DCIM for the picker to list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File photo = new File(dir, "goods.png");
        try (InputStream in = getClass().getResourceAsStream("/stubserver/files/p4.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        OnSaleGoodsAddActivity editor = Robolectric.buildActivity(OnSaleGoodsAddActivity.class).setup().get();
        editor.findViewById(R.id.img1).performClick();

        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, request.intent)
                .setup().get();
        ListView list = findList(picker.getWindow().getDecorView());
        int position = 0;
        // Finds the row whose adapter item equals the copied file's name, comparing items as
        // strings, and later clicks that position.
        while (!"goods.png".equals(list.getAdapter().getItem(position))) {
            position++;
        }
        list.performItemClick(null, position, position);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker returns absolute paths in the EXTRA_RESULT list, and the first one must be
        // the copied photo.
        assertEquals(photo.getAbsolutePath(), result.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT).get(0));

        // The result is passed to the editor by hand, because the two activities were built
        // separately and Robolectric does not link them.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, result);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) editor.findViewById(R.id.img1)).getDrawable();
        assertNotNull(shown);
        // A height of 48 matches the source p4.png, which shows the editor decoded the picked
        // file.
        assertEquals(48, shown.getBitmap().getHeight());
    }

    /**
     * Searches the tree depth-first and returns the first ListView found, or null if there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
