/*
 * Exposes native actions to JavaScript as a Cordova plugin. execute matches the action name, reads
 * positional arguments from the JSON array and passes them to a private handler, which answers
 * through the callback context with success or error. The static getRealPath picks a strategy from
 * the URI scheme. For content URIs it reads the _data column, and if that is empty it decodes the
 * content as a bitmap and writes it as a PNG to a path the caller supplies. For file URIs it
 * strips the prefix; any other string comes back unchanged.
 */
package org.apache.cordova.miretecPlugins;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;

public class FalconLogPlugin extends CordovaPlugin {
    private static final String LOG_TAG = "FileUtils";
    private static final String _DATA = "_data";

    @Override
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) throws JSONException {
        // Returning false for an unknown action tells Cordova it was not handled. A missing or
        // mistyped argument makes the JSONArray getter throw JSONException, which propagates out
        // of execute.
        boolean ret = true;
        if (action.equals("echo")) {
            String message = args.getString(0);
            echo(message, callbackContext);
        } else if (action.equals("echo2")) {
            double aNumber = args.getDouble(0);
            echo2(aNumber, callbackContext);
        } else if (action.equals("getRealPath")) {
            String fileURI = args.getString(0);
            String fileNamePlusDir = args.getString(1);
            getRealPath(fileURI, fileNamePlusDir, callbackContext);
        } else {
            ret = false;
        }
        return ret;
    }

    private void echo(String message, CallbackContext callbackContext) {
        // A null or empty message goes to the error callback instead of being echoed.
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    // returns the square of the number sent from javascript
    private void echo2(double aNumber, CallbackContext callbackContext) {
        Log.d("FalconLogPlugin", "echo 2 entered " + aNumber);
        // String.valueOf on a double keeps the decimal form, so an input of 3 is returned as
        // "9.0".
        callbackContext.success(String.valueOf(aNumber * aNumber)); // this writes to the javascript
                                                                    // success callback function
    }

    private void getRealPath(String uri, String fileNamePlusDir,
            CallbackContext callbackContext) {
        String retString;
        retString = getRealPath(uri, fileNamePlusDir, this.cordova);
        // A null or empty result from the static resolver is reported as an error.
        if (retString != null && retString.length() > 0) {
            callbackContext.success(retString);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }

    }

    /**
     * Retrieves the real path on the Android filesystem from a uri.
     * For content uris without a stored path, the data is decoded as a
     * bitmap and saved as PNG to the given file.
     * 
     * If the real path cannot be resolved, the method returns null
     * 
     * @param uriString
     * @param fileName file to save the decoded bitmap to
     * @param cordova
     * @return the complete path for a filename or null.
     */
    public static String getRealPath(String uriString, String fileName, CordovaInterface cordova) {
        String realPath = null;
        if (uriString.startsWith("content://")) {
            // Only the _data column is projected, so index 0 is that column. Try-with-resources
            // closes the cursor, and a null cursor leaves realPath null.
            try (Cursor cursor = cordova.getActivity().getContentResolver().query(Uri.parse(uriString), new String[] { _DATA }, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    realPath = cursor.getString(0);
                }
            }
            Bitmap databmp = null;
            // if null try stream the data from the bitmap
            if (realPath == null || realPath.length() == 0) {
                // decodeStream returns null for content that is not a decodable image. An
                // IOException from opening or closing the stream is printed and also leaves
                // databmp null.
                try (InputStream filetostream = cordova.getActivity().getContentResolver().openInputStream(Uri.parse(uriString))) {
                    databmp = BitmapFactory.decodeStream(filetostream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (databmp != null) {
                    try {
                        FileOutputStream out = new FileOutputStream(fileName);
                        // PNG is lossless, so the quality value 90 has no effect on the output.
                        databmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.close();
                        // realPath is set only after the write and close succeed; any exception
                        // leaves it null.
                        realPath = fileName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else if (uriString.startsWith("content2://media")) {
            String[] proj = { _DATA };
            Cursor cursor = cordova.getActivity().managedQuery(Uri.parse(uriString), proj, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The column is looked up by name here, so a cursor lacking _data throws
                // IllegalArgumentException.
                int column_index = cursor.getColumnIndexOrThrow(_DATA);
                realPath = cursor.getString(column_index);
            }
            if (realPath == null) {
                LOG.e(LOG_TAG, "Could get real path for URI string %s", uriString);
            }
        } else if (uriString.startsWith("file://")) {
            // strip the "file://" prefix; asset files have no real path
            realPath = uriString.substring(7);
            if (realPath.startsWith("/android_asset/")) {
                LOG.e(LOG_TAG, "Cannot get real path for URI string %s because it is a file:///android_asset/ URI.", uriString);
                realPath = null;
            }
        } else {
            // Any other scheme, or a plain path, is passed back unchanged without checking it.
            realPath = uriString;
        }
        return realPath;
    }

}
