/*
 * Converts an Android Intent to a JSON string and back. packIntent writes the action, categories,
 * flags, component, type, data URI and extras under short keys, and parseIntent reads the same
 * keys, treating a missing one as absent. Extras are carried as a Bundle that is marshalled into a
 * Parcel, gzipped and then Base64-encoded. Both methods must agree on this key set and encoding,
 * so a key renamed on one side silently drops that field.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galvalia.screenshare.service.AppLog;

public class IntentPacker {
	private static String TAG = "IntentTools";
	
    /**
     * Returns null only when the text is not a JSON object. A missing or malformed "cates" array
     * is logged and skipped, and other absent keys leave the matching Intent field unset.
     */
    public static Intent parseIntent(String intentAsString) {
    	Intent intent;
         try {
        	 	intent = new Intent();
        	 	
        	 	JSONObject object = new JSONObject(intentAsString);
	            
        	 	String action = getStringOrNull(object, "action");
        	 	if (action != null) {
    	        		intent.setAction(action);
        	 	}
        	 	
        	 	try {
        	 		JSONArray categorys = object.getJSONArray("cates");
        	 		for (int i = 0; i < categorys.length(); i++) {
	        	 		intent.addCategory(categorys.getString(i));
        	 		}
        	 	} catch (JSONException e) {
        	 		e.printStackTrace(System.err);
        	 	}
        	 	
        	 	// A missing "flags" key yields 0 and a printed stack trace, and adding 0 changes
        	 	// nothing.
        	 	int flags = getIntOrZero(object, "flags");
    	 		intent.addFlags(flags);
    	 		
    	 		// The component is set only when "compo" is true and both the package and class
    	 		// names are present.
    	 		boolean isComponent = getBooleanOrFalse(object, "compo");
    	 		if (isComponent) {
    	 			String pkg = getStringOrNull(object, "compo_pack");
    	 			String classString = getStringOrNull(object, "compo_class");
    	 			if ((pkg != null) && (classString != null)) {
    	 				ComponentName componentName = new ComponentName(pkg, classString);
    	 				intent.setComponent(componentName);
	    	 		}
    	 		}
     	 		
    	 		String type = getStringOrNull(object, "type");
    	 		if (type != null) {
    	 			intent.setType(type);
    	 		}
    	 		
    	 		String uri = getStringOrNull(object, "uri");
    	 		AppLog.info(TAG, "createIntentFromString URI = " + uri);
    	 		// The type may be null here, in which case only the data is set.
    	 		if (uri != null) {
    	 			// setData alone would clear the type set above
    	 			intent.setDataAndType(Uri.parse(uri), type);
    	 		}
    	 		
    	 		String bundle = getStringOrNull(object, "bundle");
    	 		if (bundle != null) {
    	 			// A bundle that fails to decompress comes back null and is skipped, so the
    	 			// rest of the Intent is still returned.
    	 			Bundle bundleObj = base64ToBundle(bundle);
    	 			if (bundleObj != null) {
    	 				intent.putExtras(bundleObj);
    	 			}
    	 		}
    	 		
         } catch (JSONException e) {
         		e.printStackTrace(System.err);
         		intent = null;
         }
         return intent;
    }
    
    /**
     * Reverses bundleToBase64: it Base64-decodes the text, gunzips it in 1 KB chunks into memory,
     * unmarshalls the bytes into a Parcel and reads the Bundle. The Parcel is recycled in finally
     * on every path.
     */
    private static Bundle base64ToBundle(String bundle) {
        Parcel parcel = Parcel.obtain();
        try{
	        	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	        	
	        	byte[] temp = new byte[1024];
	        	
	        	GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(bundle, Base64.DEFAULT)));
	        	
	        	for (int c = gzip.read(temp); c != -1; c = gzip.read(temp)) {
	        		outStream.write(temp, 0, c);
	        	}
	        	gzip.close();
	        	
	            parcel.unmarshall(outStream.toByteArray(), 0, outStream.size());
	            // unmarshall leaves the position at the end of the data and readBundle reads from
	            // the current position, so it has to be rewound to 0.
	            parcel.setDataPosition(0);
	            
	            return parcel.readBundle();
        }catch(IOException e) {
        		e.printStackTrace();
        		return null;
        }finally{
            parcel.recycle();
        }
	}

	/**
	 * Unlike the other two lookup helpers, this one prints a stack trace when the key is missing.
	 */
	private static int getIntOrZero(JSONObject object, String key) {
    	 	int result;
		try {
			result = object.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace(System.err);
			result = 0;
		}
	 		return result;
    }
    
    private static boolean getBooleanOrFalse(JSONObject object, String key) {
 	 		boolean result = false;
 	 		try {
 	 			result = object.getBoolean(key);
 	 		} catch (JSONException e) {
 	 			// Ignore keys not found, it's what we expect
 	 		}
 	 		return result;
    }
    
    private static String getStringOrNull(JSONObject object, String key) {
    		String result = null;
    		try {
    			result = object.getString(key);
    		} catch (JSONException e) {
    			// Ignore keys not found, it's what we expect
    		}
    		return result;
    }
    
    /**
     * Returns null if building the JSON fails. Null Intent fields are omitted, so parseIntent sees
     * them as absent.
     */
    public static String packIntent(Intent intent) {
    		String intentAsString;
    		JSONObject object;
		try {
			object = new JSONObject();
   		 	putStringIfNotNull(object, "action", intent.getAction());
        	 	
   		 	Set<String> categories = intent.getCategories();
   		 	if (categories != null) {
   		 		JSONArray categoriesObj = new JSONArray(categories);
   		 		object.put("cates", categoriesObj);
   		 	}
        	 	
        	 	// Flags are always written, even when 0.
        	 	object.put("flags", intent.getFlags());
        
        	 	ComponentName component = intent.getComponent();
        	 	if (component != null) {
        	 		// "compo" marks that a component exists, and parseIntent checks it before
        	 		// reading the names.
        	 		object.put("compo", true);
        	 		putStringIfNotNull(object, "compo_pack", component.getPackageName());
        	 		putStringIfNotNull(object, "compo_class", component.getClassName());
        	 	}
    	 	
    	 		putStringIfNotNull(object, "type", 	intent.getType());

    	 		String uri = intent.getDataString();
    	 		putStringIfNotNull(object, "uri", uri);
    	 		AppLog.info(TAG, "packIntentIntoString URI = " + uri);
    	 		
    	 		Bundle extras = intent.getExtras();
    	 		if (extras != null) {
    	 			object.put("bundle", bundleToBase64(extras));
    	 		}
        	 	
       		intentAsString = object.toString();
		} catch (JSONException e) {
			e.printStackTrace(System.err);
			intentAsString = null;
		}
        return intentAsString;
    }

	private static String bundleToBase64(Bundle extras) {
        Parcel parcel = Parcel.obtain();
        try{
        	 	parcel.writeBundle(extras);
        	  
        	 	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        	 	// The buffering layer sits between gzip and the byte array, so nothing is complete
        	 	// in outStream until close flushes it.
        	 	GZIPOutputStream gzip = new GZIPOutputStream(new BufferedOutputStream(outStream));
        	 	gzip.write(parcel.marshall());
        	 	// Closing writes the gzip trailer and flushes the buffer; reading outStream before
        	 	// this would give truncated data.
        	 	gzip.close();
        	 	return Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}finally{
        	 parcel.recycle();
    }
	}

	/**
	 * Leaving the key out keeps getStringOrNull on the reading side returning null.
	 */
	private static void putStringIfNotNull(JSONObject obj, String key, String val) throws JSONException {
    		if (val != null) {
    			obj.put(key, val);
    		}
    }
}
