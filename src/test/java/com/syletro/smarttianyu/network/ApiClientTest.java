/*
 * Exercises ApiClient's observables through ProgressObserver subclasses that record outcomes in a
 * shared two-slot array: a value in slot 0 and an error in slot 1. await polls until either slot
 * is filled. The tests cover a screen loading news, a refused connection that must still dismiss
 * the progress dialog, and a multipart upload whose returned link is downloaded again and compared
 * byte for byte.
 */
package com.syletro.smarttianyu.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.TestServer;
import com.syletro.smarttianyu.activity.NewsActivity;
import com.syletro.smarttianyu.database.NewsDao;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.CommonProgressDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

/** ApiClient against the stand-in server: a screen's request, a failure, an upload. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Slot 0 takes the onNext value and slot 1 the onError throwable; slot 0 must be cleared
     * before a second request reuses it.
     */
    private final Object[] result = new Object[2];

    private ProgressObserver observer(CommonProgressDialog dialog) {
        return new ProgressObserver(dialog) {
            @Override
            public void onNext(Object o) {
                // A ResponseBody is read into a byte array at once because its stream can be
                // consumed only once; any other value is stored as it arrives.
                result[0] = o instanceof ResponseBody ? bytes((ResponseBody) o) : o;
            }

            @Override
            public void onError(Throwable e) {
                // Keeping the superclass call preserves ProgressObserver's own error handling,
                // which the dialog test relies on to close the dialog.
                super.onError(e);
                result[1] = e;
            }
        };
    }

    private static byte[] bytes(ResponseBody body) {
        try {
            return body.bytes();
        } catch (Exception e) {
            // Rethrows unchecked so this can be called from onNext, which declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    private void await() throws Exception {
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null || result[1] != null;
            }
        });
    }

    @Test
    public void newsScreenShowsServerNews() throws Exception {
        // Empties the local news table so the list can only be filled from the server.
        NewsDao.getInstance().deleteAll();
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.article_list);
        TestServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // The server serves four news items.
        assertEquals(4, list.getAdapter().getCount());
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.news_title);
        assertEquals("北斗三号全面开通服务", title.getText().toString());
    }

    @Test
    public void unreachableServerReachesOnErrorAndClosesDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonProgressDialog dialog = new CommonProgressDialog();
        dialog.show(activity.getFragmentManager(), null);
        // Lets the DialogFragment transaction run so the dialog is showing before the request
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());

        // Binding to a free port and closing it at once leaves an address with nothing listening,
        // so the connect is refused with ConnectException.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("smartty.server", "http://localhost:" + closed.getLocalPort() + "/");
        ApiClient.getInstance().postJson("getBanners", new HashMap<String, String>()).subscribe(observer(dialog));
        await();
        assertTrue(result[1] instanceof ConnectException);
        // The dismissal runs on the main looper, so the looper must run before checking isAdded.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void uploadedPhotoIsServedBack() throws Exception {
        File photo = File.createTempFile("avatar", ".png");
        // uploadMultipart takes a File, so the bundled PNG resource is copied into a temporary
        // file first.
        try (InputStream in = getClass().getResourceAsStream("/stubserver/files/p5.png")) {
            Files.copy(in, photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("method", "userPhotoSetting");
        params.put("username", "13800000001");
        params.put("file", photo);
        // A null dialog means the request runs with no progress UI.
        ApiClient.getInstance().uploadMultipart(params).subscribe(observer(null));
        await();
        String link = ResponseParser.parseLink((String) result[0]);
        // The upload reply holds a link that must sit under the configured server base followed by
        // files/.
        assertTrue(link.startsWith(System.getProperty("smartty.server") + "files/"));

        // Clears slot 0; otherwise await would return at once with the upload reply instead of
        // waiting for the download.
        result[0] = null;
        ApiClient.getInstance().downloadFile(link).subscribe(observer(null));
        await();
        // The downloaded bytes must equal the uploaded file exactly.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), (byte[]) result[0]);
    }
}
