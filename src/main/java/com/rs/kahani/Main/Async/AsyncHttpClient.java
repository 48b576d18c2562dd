/*
 * get and post both end in send, which starts one new thread per request. A null body leaves the
 * connection on its default GET, while post always builds a body, even an empty one, so its
 * request goes out as a POST. The response is read whole on that thread, and only the finished
 * string crosses to the main thread.
 */
package com.rs.kahani.Main.Async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Sends a request off the main thread and hands the response body to the handler on the main
 * thread. A failed request is logged under the caller's tag and calls no handler.
 */
public class AsyncHttpClient {

    public interface AsyncHttpResponseHandler {
        void onSuccess(String response);
    }

    public void get(Context context, String tag, String url, AsyncHttpResponseHandler handler) {
        send(tag, url, null, handler);
    }

    /** Sends the params as an application/x-www-form-urlencoded body. */
    public void post(Context context, String tag, String url, ArrayList<NameValuePair> params, AsyncHttpResponseHandler handler) {
        // For (device_id, device-1) and (page_no, 1) the body becomes
        // "device_id=device-1&page_no=1"; URLEncoder turns a space into "+".
        StringBuilder body = new StringBuilder();
        try {
            for (NameValuePair param : params) {
                body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getName(), "UTF-8"))
                        .append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (Exception ex) {
            // A null list, name or value ends up here, so nothing is sent.
            Log.e(tag, "Request to " + url + " failed", ex);
            return;
        }
        // Empty params give "", not null, so send still makes a POST.
        send(tag, url, body.toString(), handler);
    }

    private void send(final String tag, final String url, final String body, final AsyncHttpResponseHandler handler) {
        // Bound to the main looper rather than the caller's, so get and post may be called from
        // any thread.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (body != null) {
                        connection.setRequestMethod("POST");
                        // Without doOutput, getOutputStream would throw.
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    // A 4xx or 5xx status throws here, so an answer such as 404 goes to the catch
                    // and no handler runs.
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    // Decoding once, after all the chunks are in, keeps a multi-byte character
                    // that is split across two 4096-byte reads intact.
                    final String response = bytes.toString("UTF-8");
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs later on the main thread, outside this try, so an exception
                            // from onSuccess is not logged here.
                            handler.onSuccess(response);
                        }
                    });
                } catch (Exception ex) {
                    Log.e(tag, "Request to " + url + " failed", ex);
                }
            }
        }).start();
    }
}
