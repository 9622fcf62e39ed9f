/*
 * Posts a device's registration id to the GCM server with up to five attempts and exponential
 * backoff, reporting progress by broadcast and keeping a log in the PREFERENCE_GCM_REGLOG
 * preference. register() builds the parameters and loops; post() does a single form-encoded HTTP
 * POST and returns the response body or throws IOException. A success also marks the device
 * registered on the server through GCMRegistrar.
 */
package com.galvalia.screenshare.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.galvalia.screenshare.premium.client.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public final class ServerRegistrar {
	
	private static final Random random = new Random();
	
	private static String post(String endpoint,Map<String, String> params) throws IOException {
        URL url;
        BufferedReader in = null;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // A malformed endpoint is rethrown as IllegalArgumentException, which register's
            // IOException handler does not catch.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Keys and values are joined without URL-encoding: {regId=abc} gives the body
            // "regId=abc", and two entries give "k1=v1&k2=v2" in the map's iteration order.
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        byte[] bytes = body.getBytes();
        OutputStream out = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // Fixed-length mode sends a Content-Length equal to this byte count, so exactly
            // bytes.length bytes must be written.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            out = conn.getOutputStream();
            out.write(bytes);
            
            // handle the response
            String response = "";
            in = new BufferedReader(
            new InputStreamReader(conn.getInputStream())
            );
            for (String line; (line = in.readLine()) != null;)
            {
                // Line breaks are dropped: a reply of "ok" and "fine" on two lines is returned as
                // "okfine".
                response += line;
            }
            
            out.close();
            // For statuses of 400 and above getInputStream() has already thrown an IOException;
            // both paths count as one failed attempt in register.
            int status = conn.getResponseCode();
            if (status != 200) {
              throw new IOException("Post failed with error code " + status);
            }
            return response;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                	in.close();
                }
            } catch (IOException e) {
            e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static boolean register(final Context context, final String regId) {
        String serverUrl = GcmHelper.registerUrl + "/register";
        String log = "registering device (regId = " + regId + ")";
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        // The first wait is 2000–2999 ms and doubles after each failed attempt but the last:
        // starting at 2500 the sleeps are 2500, 5000, 10000 and 20000 ms, 37.5 s in all.
        long backoff = random.nextInt(1000) + 2000;
        for (int i = 1; i <= 5; i++) {
        	log += "\nAttempt #" + i + " to register";
            try {
                GcmHelper.broadcastMessage(context,
                        context.getString(R.string.server_registering, i, 5));
                post(serverUrl, params);
                // Reached only if post returned without throwing, that is, the status was 200.
                GCMRegistrar.setRegisteredOnServer(context, true);
                String message = context.getString(R.string.server_registered);
                GcmHelper.broadcastMessage(context, message);
                log += "\n"+message;
                GcmHelper.putPreference(context, "PREFERENCE_GCM_REGLOG", log);
                return true;
            } catch (IOException e) {
            	log += "\nFailed to register on attempt " + i;
                if (i == 5) {
                    break;
                }
                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag so the caller can still see it; the log is saved
                    // but no failure broadcast is sent.
                    Thread.currentThread().interrupt();
                	log += "\nThread interrupted: abort remaining retries!";
                	GcmHelper.putPreference(context, "PREFERENCE_GCM_REGLOG", log);
                    return false;
                }
                backoff *= 2;
            }
        }
        String message = context.getString(R.string.server_register_error, 5);
        log += "\n"+message;
        GcmHelper.putPreference(context, "PREFERENCE_GCM_REGLOG", log);
        GcmHelper.broadcastMessage(context, message);
        return false;
    }
}
