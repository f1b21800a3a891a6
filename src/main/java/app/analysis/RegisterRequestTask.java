/*
 * Sends one GET to the given URL, reads the whole response body and logs the status code. Any
 * failure, including a malformed URL or an error status (which makes getInputStream throw), is
 * logged and not rethrown.
 */
package app.analysis;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.wingchan.sadailylotto.FCMMessagingService;

/** Sends the registration GET and reads the server's answer. */
public final class RegisterRequestTask implements Runnable {
    public final String logTag = RegisterRequestTask.class.getName();
    public final FCMMessagingService service;
    public final String url;

    public RegisterRequestTask(FCMMessagingService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            try (InputStream is = conn.getInputStream()) {
                // The body is read to its end and thrown away; only the status code is used.
                while (is.read() != -1) {
                }
            }
            Log.i(logTag, "Register: " + conn.getResponseCode());
        } catch (Exception e) {
            Log.e(logTag, "RegisterRequestTask:" + e.toString());
        }
    }
}
