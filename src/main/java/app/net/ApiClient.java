/*
 * Sends every request through one lazily made Volley queue. postForm and uploadFile pass the URL
 * through serverUrl and route the reply text to the listener's onSuccess. Failures go through
 * errorListener, which reduces them to one message for onError. postForm creates the queue when
 * needed, while uploadFile uses the field directly.
 */
package app.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.net.response.ResponseListener;

/**
 * Sends the app's requests through one Volley queue. When the system property fenbenix.server
 * is set (e.g. http://127.0.0.1:8085), every URL's scheme and host are replaced by it.
 */
public class ApiClient {

    public static final String TAG = "ApiClient";
    public static RequestQueue requestQueue;

    /**
     * synchronized so that two first calls cannot build two queues; the application context keeps
     * the queue from holding on to an Activity.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static String serverUrl(String url) {
        String server = System.getProperty("fenbenix.server");
        if (server == null || server.isEmpty()) return url;
        int hostStart = url.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + path;
    }

    public static Response.ErrorListener errorListener(final ResponseListener listener) {
        return error -> {
            String message;
            // A reply with a body, such as an HTTP error status, is decoded as UTF-8 and given to
            // RideJsonParser.parseErrorMessage; failures with no response use the exception's text
            // instead.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                message = RideJsonParser.parseErrorMessage(new String(error.networkResponse.data, StandardCharsets.UTF_8));
            } else {
                message = error.getMessage() != null ? error.getMessage() : error.toString();
            }
            Log.e(TAG, "onErrorResponse: " + message);
            listener.onError(message);
        };
    }

    public static void postForm(Context context, String url, int method, final Map<String, String> params,
                                final Map<String, String> headers, final ResponseListener listener) {
        StringRequest request = new StringRequest(method, serverUrl(url), listener::onSuccess, errorListener(listener)) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these into the body for POST and PUT requests.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // null headers fall back to Volley's defaults.
                return headers != null ? headers : super.getHeaders();
            }
        };
        getRequestQueue(context).add(request);
    }

    public void uploadFile(String url, File file, long totalBytes, String fileFieldName, Map<String, String> headers,
                           Map<String, String> params, final ResponseListener listener) {
        MultipartUploadRequest request = new MultipartUploadRequest(serverUrl(url), errorListener(listener),
                listener::onSuccess, file, totalBytes, params, headers, fileFieldName, null);
        // The queue exists once a postForm has run; the login and splash lookups always come first.
        requestQueue.add(request);
    }
}
