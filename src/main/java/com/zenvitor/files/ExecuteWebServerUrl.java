/*
 * Sends the parameter map as a POST. If asked, it first adds the device's ANDROID_ID under a key
 * the caller names. On execute it shows the optional progress dialog and does the I/O on a new
 * thread. Back on the main thread it dismisses the dialog and calls the listener. Set the loader,
 * the device token and the listener before execute: the map is read on the worker thread, and the
 * listener is called with no null check.
 */
package com.zenvitor.files;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.entebbetaxi.Passenger.R;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zenvitor.lib.GeneralFunctions;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts its parameters as a form to the backend URL setting off the main thread and hands the answer
 * ("" when none came) to the listener on the main thread.
 */
public class ExecuteWebServerUrl {

    public interface SetDataResponse {
        void setResponse(String responseString);
    }

    private final Context context;
    /**
     * The caller's map is kept as is, not copied, and setIsDeviceTokenGenerate adds its entry to
     * that same map.
     */
    private final HashMap<String, String> parameters;
    private SetDataResponse dataResponseListener;
    private KProgressHUD loader;

    public ExecuteWebServerUrl(Context context, HashMap<String, String> parameters) {
        this.context = context;
        this.parameters = parameters;
    }

    public void setLoaderConfig(Context context, boolean showLoader, GeneralFunctions generalFunc) {
        // Replaces any earlier loader; passing false clears it, so execute then shows no dialog.
        loader = showLoader ? KProgressHUD.create(context) : null;
    }

    public void setIsDeviceTokenGenerate(boolean isDeviceTokenGenerate, String key, GeneralFunctions generalFunc) {
        if (isDeviceTokenGenerate) {
            // ANDROID_ID comes from Settings.Secure and is the same for every request from this
            // device and app signing key.
            parameters.put(key, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
    }

    public void setDataResponseListener(SetDataResponse dataResponseListener) {
        this.dataResponseListener = dataResponseListener;
    }

    public void execute() {
        if (loader != null) {
            loader.show();
        }
        // Read on the calling thread before the worker starts, since the worker only needs the
        // finished string.
        String serverUrl = context.getString(R.string.server_url);
        new Thread(() -> {
            String responseString = "";
            try {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    // Pairs are joined with & in HashMap iteration order, which is unspecified.
                    // Keys and values are URL-encoded, and a null value becomes the text "null"
                    // through String.valueOf. For example, type=getDetail and iMemberId=7 give
                    // "type=getDetail&iMemberId=7" or the reverse.
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
                // Allowing output turns the request into a POST; the form is sent as the request
                // body.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                // getInputStream throws an IOException for HTTP error statuses (400 and up), so
                // those also end with "" for the listener.
                responseString = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // no answer: the listener gets ""
            }
            // An effectively final copy, so the main-thread lambda can capture it.
            String response = responseString;
            // Posting to the main looper lets the listener touch views; the loader is dismissed
            // before the listener runs.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (loader != null) {
                    loader.dismiss();
                }
                dataResponseListener.setResponse(response);
            });
        }).start();
    }
}
