/*
 * Builds OkHttp requests against a base URL and hands each back wrapped in an inner Request that
 * nothing sends until subscribe is called. postJson and postJsonRaw serialize a Map to a JSON
 * body, uploadMultipart turns one into a form, and downloadFile fetches an absolute URL. subscribe
 * enqueues the call on the single shared OkHttpClient. Its callback routes the outcome through
 * deliver, which runs the observer either on the main thread through a shared Handler or directly
 * on OkHttp's callback thread, depending on the flag fixed when the Request was made. Each Request
 * keeps no state after sending, so subscribing the same one twice sends a second call.
 */
package com.syletro.smarttianyu.network;

import android.os.Handler;
import android.os.Looper;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.SmartTYApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP client for the server API. Each call returns a Request that is sent when subscribed;
 * the reply body reaches onNext as a String (downloadFile: the ResponseBody), failures and
 * non-2xx replies reach onError.
 */
public class ApiClient {

    /**
     * Content type of postJson and postJsonRaw bodies; the charset makes the JSON text go out as
     * UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.parse("application/octet-stream");

    /**
     * Created lazily; getInstance is synchronized so two threads racing on first use still get one
     * instance.
     */
    private static ApiClient instance;

    /**
     * One client for every request, so all calls share its connection pool and dispatcher threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main Looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /** Read per call: System property "smartty.server", else R.string.server_url. */
    private static String baseUrl() {
        String url = System.getProperty("smartty.server");
        // Checked on every request, so setting the system property at run time redirects all
        // requests built after that point.
        return url != null ? url : SmartTYApplication.getInstance().getString(R.string.server_url);
    }

    /** POSTs the params as JSON to base + method; delivers on the main thread. */
    public Request postJson(String method, Map<String, ?> params) {
        return new Request(jsonRequest(method, params), true, false);
    }

    /** Like postJson, but delivers on OkHttp's worker thread (callers count down latches). */
    public Request postJsonRaw(String method, Map<String, ?> params) {
        return new Request(jsonRequest(method, params), false, false);
    }

    /** POSTs a multipart form to base + params.get("method"); File values are file parts. */
    public Request uploadMultipart(Map<String, Object> params) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof File) {
                File file = (File) value;
                // The file is sent under its own file name with the octet-stream type, whatever
                // its real content.
                body.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(FILE, file));
            } else if (value != null) {
                // Null values are left out of the form, unlike jsonRequest, which sends them as
                // JSON null. The "method" entry itself is also sent as a form field.
                body.addFormDataPart(entry.getKey(), value.toString());
            }
        }
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(baseUrl() + params.get("method")).post(body.build()).build();
        return new Request(request, true, false);
    }

    /** GETs an absolute url; onNext gets the okhttp3.ResponseBody on OkHttp's worker thread. */
    public Request downloadFile(String url) {
        return new Request(new okhttp3.Request.Builder().url(url).build(), false, true);
    }

    private okhttp3.Request jsonRequest(String method, Map<String, ?> params) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                // Only Integer values stay numeric; every other type is sent as its toString, e.g.
                // {page=2, flag=true, id=7L} becomes {"page":2,"flag":"true","id":"7"}.
                json.put(entry.getKey(), value == null ? JSONObject.NULL
                        : value instanceof Integer ? value : value.toString());
            }
        } catch (JSONException e) {
            // Rethrown unchecked, so callers need no try block around building a request.
            throw new IllegalArgumentException(e);
        }
        return new okhttp3.Request.Builder().url(baseUrl() + method)
                .post(RequestBody.create(JSON, json.toString())).build();
    }

    /** One pending call; subscribe sends it. */
    public class Request {
        /**
         * Request is an inner class, so each instance uses the enclosing ApiClient's client and
         * mainHandler.
         */
        private final okhttp3.Request request;
        private final boolean onMainThread;
        private final boolean rawBody;

        Request(okhttp3.Request request, boolean onMainThread, boolean rawBody) {
            this.request = request;
            this.onMainThread = onMainThread;
            this.rawBody = rawBody;
        }

        public void subscribe(final ProgressObserver observer) {
            // enqueue returns at once; both callbacks below run later on an OkHttp worker thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(observer, null, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (!response.isSuccessful()) {
                        // Closed here because the body is never read on this path, and an unclosed
                        // response keeps its connection held. A 404 reply reaches onError as
                        // IOException("HTTP 404").
                        response.close();
                        deliver(observer, null, new IOException("HTTP " + response.code()));
                        return;
                    }
                    if (rawBody) {
                        // The unread body is handed over as is, so the observer owns it and has to
                        // read or close it.
                        deliver(observer, response.body(), null);
                        return;
                    }
                    try {
                        // string() reads the whole body into memory and closes it; a read failure
                        // midway is reported through onError instead.
                        deliver(observer, response.body().string(), null);
                    } catch (IOException e) {
                        deliver(observer, null, e);
                    }
                }
            });
        }

        /**
         * Exactly one of value and error is used: an error gives onError only, and otherwise
         * onNext is followed by onComplete, so onComplete never follows a failure.
         */
        private void deliver(final ProgressObserver observer, final Object value, final Throwable error) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (error != null) {
                        observer.onError(error);
                    } else {
                        observer.onNext(value);
                        observer.onComplete();
                    }
                }
            };
            if (onMainThread) {
                mainHandler.post(runnable);
            } else {
                // Without main-thread delivery the observer runs inline on OkHttp's callback
                // thread and must not touch views.
                runnable.run();
            }
        }
    }
}
