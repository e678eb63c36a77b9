/*
 * Registers a push-notification ID with a tenant's UPS server over HTTP. The constructor builds
 * the client's endpoint and a Basic authorization header from CCR credentials. Api.register then
 * sends one PUT with a JSON body and reports a 200 reply through a UpsCallback. Failures to
 * connect, send, read or parse come back as -1 rather than as exceptions.
 */
package core;

import android.content.Context;
import android.util.Log;

import com.telteno.ms.ccr.CcrManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Client of the UPS (push registration) server of a tenant.
 */
public final class UpsClient {
    private static final String TAG = "UpsClient";
    public final Api api;

    /**
     * Missing credentials throw NullPointerException.
     */
    public UpsClient(Context context, String baseUrl, CcrManager.Credentials credentials, String userAgent) {
        String basic = credentials.clientUuid + ":" + credentials.password;
        // baseUrl must end with "/", because "clients/" is appended directly. Client "u1" with
        // password "p" gives "Basic dTE6cA==", the Base64 of "u1:p" in UTF-8.
        api = new Api(baseUrl + "clients/" + credentials.clientUuid + "/pns",
            "Basic " + Base64.getEncoder().encodeToString(basic.getBytes(StandardCharsets.UTF_8)), userAgent);
    }

    public static final class Api {
        private final String url;
        private final String authorization;
        private final String userAgent;

        Api(String url, String authorization, String userAgent) {
            this.url = url;
            this.authorization = authorization;
            this.userAgent = userAgent;
        }

        /**
         * Sends the push ID; returns the HTTP status, or -1 when no answer came. On 200 the
         * callback gets the body and the profile name in it.
         */
        public int register(String pnsId, UpsCallback callback) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setRequestMethod("PUT");
                    // Enables a request body; the body is written before getResponseCode, so it
                    // goes out with the request.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Authorization", authorization);
                    connection.setRequestProperty("User-Agent", userAgent);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        // Sends {"pnsId":"..."}; with a null pnsId, org.json drops the key and the
                        // body is {}.
                        out.write(new JSONObject().put("pnsId", pnsId).toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // HTTP error statuses such as 401 come back here as numbers; they are not
                    // thrown.
                    int status = connection.getResponseCode();
                    // Any other status is returned as is, with no body read and no callback.
                    if (status == HttpURLConnection.HTTP_OK) {
                        String body = read(connection.getInputStream());
                        callback.trackResponse(body);
                        // A body that is not JSON or lacks profileName throws JSONException after
                        // trackResponse has run, so the method returns -1 even though the server
                        // answered 200.
                        callback.saveProfileName(new JSONObject(body).getString("profileName"));
                    }
                    return status;
                } finally {
                    // Runs on every path, including the return and the caught exceptions.
                    connection.disconnect();
                }
            } catch (IOException | JSONException e) {
                Log.w(TAG, "UPS registration failed", e);
                return -1;
            }
        }

        private static String read(InputStream in) throws IOException {
            // try-with-resources closes the connection's stream once it has been read.
            try (InputStream input = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream and never 0 with a 4096-byte buffer, so
                // the loop ends only at the end of the stream.
                for (int n; (n = input.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        }
    }
}
