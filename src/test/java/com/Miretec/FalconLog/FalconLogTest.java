package com.Miretec.FalconLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FalconLogTest {
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().length() > 0) cursor.addRow(new Object[] { uri.getPath() });
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] whereArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] whereArgs) { return 0; }
    }

    private FalconLog activity;
    private CordovaPlugin plugin;
    private PluginResult result;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(FalconLog.class).setup().get();
        // The engine view is found by id 100 to reach the Cordova web view and its plugin manager.
        CordovaWebViewEngine.EngineView view = activity.findViewById(100);
        plugin = view.getCordovaWebView().getPluginManager().getPlugin("FalconLogPlugin");
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private boolean execute(String action, Object... args) throws Exception {
        // The callback keeps the result in the field instead of sending it to a web view, so no
        // web view is passed.
        return plugin.execute(action, new JSONArray(args), new CallbackContext("FalconLogPlugin1", null) {
            @Override public void sendPluginResult(PluginResult pluginResult) { result = pluginResult; }
        });
    }

    private void assertResult(Status status, String message) {
        // getStatus returns an int, so it is compared with the enum's ordinal.
        assertEquals(status.ordinal(), result.getStatus());
        assertEquals(message, result.getStrMessage());
    }

    @Test
    public void echoReturnsTheMessage() throws Exception {
        execute("echo", "hello");
        assertResult(Status.OK, "hello");
        execute("echo", "");
        assertResult(Status.ERROR, "Expected one non-empty string argument.");
    }

    @Test
    public void echo2ReturnsTheSquare() throws Exception {
        execute("echo2", 3);
        // The argument is squared and sent back as text, so 3 gives "9.0".
        assertResult(Status.OK, "9.0");
    }

    @Test
    public void getRealPathOfFileUrisAndOtherStrings() throws Exception {
        execute("getRealPath", "file:///sdcard/log.txt", "");
        assertResult(Status.OK, "/sdcard/log.txt");
        execute("getRealPath", "file:///android_asset/www/index.html", "");
        // Asset URLs are refused with the same error as an empty argument.
        assertResult(Status.ERROR, "Expected one non-empty string argument.");
        execute("getRealPath", "/sdcard/log.txt", "");
        assertResult(Status.OK, "/sdcard/log.txt");
    }

    @Test
    public void getRealPathOfContentUrisReadsDataOrSavesTheImage() throws Exception {
        execute("getRealPath", "content://media/sdcard/photo.jpg", "");
        assertResult(Status.OK, "/sdcard/photo.jpg");
        String file = new File(activity.getCacheDir(), "photo.png").getPath();
        File source = new File(activity.getCacheDir(), "source.png");
        // The source is a 3-by-2 PNG, so the copy's width of 3 shows it decodes as the same image.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(source));
        FileInputStream image = new FileInputStream(source);
        shadowOf(activity.getContentResolver()).registerInputStream(Uri.parse("content://media"), image);
        execute("getRealPath", "content://media", file);
        assertResult(Status.OK, file);
        assertEquals(3, BitmapFactory.decodeFile(file).getWidth());
        // Checks that the plugin closed the input stream after copying.
        assertFalse(image.getChannel().isOpen());
    }

    @Test
    public void unknownActionIsNotHandled() throws Exception {
        // An unknown action returns false and sends nothing, so result stays null, as JUnit makes
        // a new test instance for each test.
        assertFalse(execute("echo3", "hello"));
        assertNull(result);
    }
}
