/*
 * Sends form-encoded POST requests to the push server over HttpURLConnection. postForm makes one
 * request and returns the body. registerDevice wraps it in up to five attempts with doubling
 * sleeps and marks the device registered through GCMRegistrar. unregisterDevice makes a single
 * attempt, and sendUserResponse reports a user's answer to a message with up to three attempts.
 * Each of the three callers reports progress as DISPLAY_MESSAGE_ACTION broadcasts and keeps a text
 * log in preferences, and all of them block the calling thread, so they must run off the main
 * thread.
 */
package com.galvalia.screenshare.premium.client;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Helper class used to communicate with the server.
 */
public final class GcmServerClient {

    private static final Random random = new Random();

    /**
     * Issue a POST request to the server.
     *
     * @param endpoint POST address.
     * @param params request parameters.
     * @return the response body.
     *
     * @throws IOException propagated from POST.
     */
    private static String postForm(String endpoint, Map<String, String> params)
            throws IOException {
        URL url;
        String result="";
        
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // A malformed endpoint surfaces as an unchecked IllegalArgumentException, which the
            // IOException handlers in the callers do not catch.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Keys are written as given and only values are URL-encoded; a null value becomes the
            // text "null". For regId "a b" the body is "regId=a+b". HashMap iteration order
            // decides the parameter order.
            bodyBuilder.append(param.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        // getBytes uses the platform default charset, and the fixed-length mode below must match
        // exactly this byte count.
        final byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        BufferedReader rd = null;
        OutputStream out = null;
        
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            out = conn.getOutputStream();
            out.write(bytes);
            
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = "";

            while ((line = rd.readLine()) != null) {
              // Lines are joined without separators, so a body of "ok" then "done" on two lines
              // returns "okdone".
              result += line;
            }            
            
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            // A non-200 status is turned into an IOException, which the callers treat as a failed
            // attempt.
            if (status != 200) {
              throw new IOException("Post failed with error code " + status);
            }
            
            
        } finally {
        	// Streams are closed and the connection is dropped on every exit; a close failure is
        	// only printed, so the exception already in flight still propagates.
        	try
        	{
        		if (out != null)
        			out.close();
        		if (rd != null)
        			rd.close();
        	}catch(IOException e)
        	{
        		e.printStackTrace();
        	}
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
    
    static void sendUserResponse(Context context, String regId, String msgId, String response)
    {
		String serverUrl = GcmHelper.responseUrl;
        
        String message = "\n" + "userResponse device regId = " + regId;
        message += "\nmsgID = " + msgId;
        message += "\nresponse = " + response;
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("msgId", msgId);        
        params.put("regId", regId);
        params.put("result", response);

        // Three attempts with a fixed 500 ms pause after each failure, including the last; the
        // logged retry number runs 0, 1, 2.
        int maxAttempts = 3;
        for(int i = 1; i <= maxAttempts; i++)
        {        	
        	try {
            		String result = postForm(serverUrl, params);
            		
            		GcmHelper.broadcastMessage(context, "server response:" + result);
            		message += "\nserver response:" + result;
            		break;
            	
        	} 
        	catch (IOException e) 
        	{
        		GcmHelper.broadcastMessage(context, "userResponse error, attempt retry:" + (i - 1));
            	message += "\nuserResponse error, attempt retry:" + (i - 1);
        		
            
        		try {
        			Thread.sleep(500);
        		} catch (InterruptedException e1) {
        			e1.printStackTrace();
        		}    	                
        	}
        }
        
        // The whole run is appended to the common log at once, after the loop ends, whether or not
        // any attempt succeeded.
        GcmHelper.savePreference(context, GcmHelper.PREFERENCE_COMMONLOG, GcmHelper.loadPreference(context, GcmHelper.PREFERENCE_COMMONLOG) + message);
    }

    /**
     * Register this account/device pair within the server.
     *
     * @return whether the registration succeeded or not.
     */
    static boolean registerDevice(Context context, String regId) {
        String serverUrl = GcmHelper.registerUrl + "/register";
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        
        String message = "registering device (regId = " + regId + ")";
        
        // The first wait is 2000 to 2999 ms and doubles after each failure; with 2500 the waits
        // are 2500, 5000, 10000 and 20000 ms, about 37.5 s in total before the fifth attempt.
        long backoff = random.nextInt(1000) + 2000;
        
        
        
        final int MAX_ATTEMPTS = 5; 
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
        	
        	message += "\nAttempt #" + i + " to register";
            try {
            	GcmHelper.broadcastMessage(context, context.getString(R.string.server_registering, i, MAX_ATTEMPTS));
                postForm(serverUrl, params);
                GCMRegistrar.setRegisteredOnServer(context, true);
                String m = context.getString(R.string.server_registered);
                GcmHelper.broadcastMessage(context, m);
                message += "\n" + m;
                // savePreference replaces PREFERENCE_REGLOG, so it holds only the log of the
                // latest register or unregister run.
                GcmHelper.savePreference(context, GcmHelper.PREFERENCE_REGLOG, message);
                return true;
            } catch (IOException e) {
                
                message += "\nFailed to register on attempt " + i;
                
                // No sleep after the last failure; control falls through to the error report.
                if (i == MAX_ATTEMPTS) {
                            	
                    break;
                }
                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Activity finished before we complete - exit.
                    Thread.currentThread().interrupt();
                    
                    // The interrupt flag is restored above so callers still see it, and the log
                    // gathered so far is saved before giving up.
                    message += "\nThread interrupted: abort remaining retries!";
                    
                    GcmHelper.savePreference(context, GcmHelper.PREFERENCE_REGLOG, message);
                    
                    return false;
                }
                // increase backoff exponentially
                backoff += backoff;
            }
        }
        String m = context.getString(R.string.server_register_error, MAX_ATTEMPTS);
        
        message += "\n" + m;
        
        GcmHelper.savePreference(context, GcmHelper.PREFERENCE_REGLOG, message);
        
        
        GcmHelper.broadcastMessage(context, m);
        return false;
    }

    /**
     * Unregister this account/device pair within the server.
     */
    static void unregisterDevice(Context context, String regId) {
        String serverUrl = GcmHelper.registerUrl + "/unregister";
        Map<String, String> params = new HashMap<String, String>();
        
        String message = "unregistering device (regId = " + regId + ")";
        
        params.put("regId", regId);
        // Only one attempt. On failure the registered-on-server flag is left as it was, and the
        // error text includes the exception message.
        try {
            postForm(serverUrl, params);
            GCMRegistrar.setRegisteredOnServer(context, false);
            String m = context.getString(R.string.server_unregistered);
            message += "\n" + m;
            GcmHelper.broadcastMessage(context, m);
        } catch (IOException e) {
            String m = context.getString(R.string.server_unregister_error,
                    e.getMessage());
            message += "\n" + m;
            GcmHelper.broadcastMessage(context, m);
        }
        GcmHelper.savePreference(context, GcmHelper.PREFERENCE_REGLOG, message);
    }

}
