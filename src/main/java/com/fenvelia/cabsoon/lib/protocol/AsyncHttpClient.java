/*
 * Runs HTTP POST and GET requests on a shared pool of four threads and hands each response, parsed
 * by Gson into the requested class, to a callback. Each request builds its own client, sends the
 * secret as a header, reads the whole body as UTF-8 and shuts that client down afterwards. The
 * callback runs on a pool thread, not the caller's, and is called once per request: with the
 * parsed object, or with null when sending, reading or parsing fails.
 */
package com.fenvelia.cabsoon.lib.protocol;

import android.util.Log;

import com.google.gson.Gson;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class AsyncHttpClient {

    public AsyncHttpClient() {

    }

    /**
     * Returns at once. The body is sent as given, under a JSON content type, so the caller must
     * pass text that is already serialized JSON.
     */
    public <T> void post(final String url, final String secret, final String body,
                         final AsyncHttpClientCallback<T> callback, final Class<T> dataType) {

        executor.execute(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "POST " + url + ", " + body);
                HttpClient httpclient = new DefaultHttpClient();
                boolean delivered = false;
                try {
                    HttpPost httppost = new HttpPost(url);
                    StringEntity entityParam = new StringEntity(body, "UTF-8");
                    entityParam.setContentType(new BasicHeader("Content-Type",
                            "application/json; charset=UTF-8"));
                    httppost.setEntity(entityParam);
                    httppost.setHeader("secret", secret);

                    // The status code is not inspected, so any response body goes to Gson; one it
                    // cannot parse into dataType ends as onData(null).
                    HttpResponse response = httpclient.execute(httppost);

                    String responseBody = IOUtils.toString(response.getEntity().getContent(), "UTF-8");
                    Log.i(TAG, "GOT " + responseBody);

                    // An exception thrown by onData lands in the catch below and is only logged.
                    T data = gson.fromJson(responseBody, dataType);
                    // Set before onData, so the catch does not call the callback a second time.
                    delivered = true;
                    callback.onData(data);
                } catch (Exception e) {
                    Log.e(TAG, "exception when post", e);
                    if (!delivered) callback.onData(null);
                } finally {
                    // Runs on both success and failure and releases the per-request client's
                    // connections; no client outlives its request.
                    httpclient.getConnectionManager().shutdown();
                }
            }
        });
    }

    /**
     * Same flow as post but with no body, so any query parameters must already be in the url.
     */
    public <T> void get(final String url, final String secret,
                        final AsyncHttpClientCallback<T> callback,
                        final Class<T> dataType) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "GET " + url);
                HttpClient httpclient = new DefaultHttpClient();
                boolean delivered = false;
                try {
                    HttpGet httpGet = new HttpGet(url);
                    httpGet.setHeader("secret", secret);
                    HttpResponse response = httpclient.execute(httpGet);
                    String responseBody = IOUtils.toString(response.getEntity().getContent(), "UTF-8");
                    Log.i(TAG, "GOT " + responseBody);

                    T data = gson.fromJson(responseBody, dataType);
                    delivered = true;
                    callback.onData(data);
                } catch (Exception e) {
                    Log.e(TAG, "exception when get", e);
                    if (!delivered) callback.onData(null);
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
            }
        });
    }

    /**
     * Shared by both methods: at most four requests run at once, and later ones wait in the queue.
     */
    private Executor executor = Executors.newFixedThreadPool(4);
    /**
     * Gson is thread-safe, so one instance serves all pool threads.
     */
    private Gson gson = new Gson();

    private static final String TAG = "AsyncHttpClient";
}
