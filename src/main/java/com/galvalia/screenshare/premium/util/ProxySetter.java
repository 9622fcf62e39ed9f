/*
 * Points a WebView's HTTP proxy at a host and port, or clears it, by reflection on platform
 * internals, choosing the path by API level. Below API 11 it reaches the request queue of
 * android.webkit.Network and writes its mProxyHost field; from API 11 it builds an
 * android.net.ProxyProperties and passes it to the static WebViewCore.sendStaticMessage.
 * applyProxy takes its values from the application's connection object.
 */
package com.galvalia.screenshare.premium.util;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.galvalia.screenshare.premium.activity.BrowserApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.HttpHost;

public class ProxySetter {
    /**
     * Needs BrowserApplication.instance and its connection set before the call; the getters read
     * them without a null check.
     */
    public static boolean applyProxy(WebView webView, Context context){
        return applyProxyWith(webView, context, getProxyHost(context), getProxyPort(context), getProxyBypass(context));
    }

    private static String getProxyHost(Context context) {
        return BrowserApplication.instance.connection.getProxyHost();
    }

    private static int getProxyPort(Context context) {
        return BrowserApplication.instance.connection.getProxyPort();
    }

    private static int getProxyBypass(Context context) {
        return BrowserApplication.instance.connection.getServicePort();
    }

    // static helper for a safe call
    public static void clearProxySafely(WebView webView, Context context){
        // Every exception from the reflective calls is swallowed, so a caller cannot tell whether
        // the proxy was cleared.
        try {
            clearProxy(webView, context);
        } catch (Exception e) {
            // Just fail silently
        }
    }
    
    /**
     * Sets the WebView proxy through reflection. Returns false when the
     * proxy could not be set.
     */
    public static boolean applyProxyWith(WebView webView, Context context, String host, int port, int bypass) {
        try {
            if(Build.VERSION.SDK_INT < 11) {
                // A null request queue returns false without changing anything.
                Object requestQueueObject = getRequestQueue(context);
                if(requestQueueObject != null) {
                    // Create Proxy config object and set it into request Q
                    HttpHost httpHost = new HttpHost(host, port, "http");
                    // The proxy is stored as an HttpHost with the http scheme in the queue's
                    // mProxyHost field.
                    DialogHelper.setField(requestQueueObject, "mProxyHost", httpHost);
                    return true;
                } else {
                    return false;
                }
                
            } else { // Build.VERSION.SDK_INT >= 11
                return applyWebKitProxy(host, port);
            }
        } catch (Exception ee) {
        }
        return false; // exception thrown
    }

	private static boolean applyWebKitProxy( String host, int port)
    throws ClassNotFoundException, IllegalAccessException, InstantiationException,
    NoSuchMethodException, InvocationTargetException 
    {
        
        // Class.forName throws ClassNotFoundException when a class is absent, which applyProxyWith
        // turns into false.
        Class webViewCoreClass = Class.forName("android.webkit.WebViewCore");
        Class proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
                
        if(webViewCoreClass != null && proxyPropertiesClass != null) {
            
            // preparations: access to WebView internals via reflection
            Method m = webViewCoreClass.getDeclaredMethod("sendStaticMessage", int.class, Object.class);
            // The constructor takes host, port and a string, passed as null below; setAccessible
            // lets both members be called even if they are not public.
            Constructor p = proxyPropertiesClass.getConstructor(String.class, int.class, String.class);
            m.setAccessible(true);
            p.setAccessible(true);
            
             // make property object
            Object properties = p.newInstance(host, port, null);
            
             // send message 193 to WebViewCore
            m.invoke(null, 193, properties);
            
            return true;
        } else {
            return false;
        }
    }
    
    public static void clearProxy(WebView webView, Context context) throws ClassNotFoundException, IllegalAccessException, InstantiationException,
    NoSuchFieldException, NoSuchMethodException, InvocationTargetException  {
        if(Build.VERSION.SDK_INT < 11) {
            Object requestQueueObject = getRequestQueue(context);
            if(requestQueueObject != null) {
                DialogHelper.setField(requestQueueObject, "mProxyHost", null);
            }
        } else {
            // Clearing on newer API levels sends the same message with a null host and port 0.
            applyWebKitProxy(null, 0);
        }
    }
    
    private static Object getNetworkClass(Context context) throws ClassNotFoundException {        
        return Class.forName("android.webkit.Network");
    }
    
    /**
     * Yields null when getInstance or the mRequestQueue field gives null; a missing Network class
     * throws instead.
     */
    private static Object getRequestQueue(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException,
    NoSuchMethodException, InvocationTargetException {
        
        Object ret = null;         
        Object networkClass = getNetworkClass(context);
        
        if(networkClass != null) {
            // Calls the static getInstance(Context) on the Network class through
            // DialogHelper.invokeMethod.
            Object networkObject = DialogHelper.invokeMethod(networkClass, "getInstance", new Object[]{context}, Context.class);
            if(networkObject != null) {
                ret = DialogHelper.getField(networkObject, "mRequestQueue");
            }
        }
        
        return ret;
    }
}
