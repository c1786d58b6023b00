/*
 * Static helpers built around one application Context that init stores: preference reads and
 * writes through a PreferenceStore, the app version name, a device identifier, dp-to-pixel
 * conversion, logout and session-cookie clearing, CODE_128 barcode bitmaps, and saving a WebView
 * snapshot to MediaStore. Most getters and setters return the default or null, or do nothing,
 * until init has run; dpToPx and logout use the fields without that check, so init must come
 * first. The capture path runs saveWebViewCapture, then captureWebView for the bitmap, a
 * MediaStore insert and PNG write, getImagePath for the file path, and finally a media scan plus
 * broadcasts, or an error broadcast on failure.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import helper.PreferenceStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;

import session.SessionManager;

import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppUtils {
    /**
     * Set only by init and null before it; the guarded methods treat null as "not initialized".
     */
    private static Context appContext;
    /**
     * Created in init together with appContext; the guarded methods test appContext, not this
     * field, so they rely on both being set at once.
     */
    private static PreferenceStore preferences;

    /**
	 * DP to Pixel
	 */
	public static int dpToPx(float dp) {
        // applyDimension multiplies by the display density and the cast truncates: 10dp at density
        // 2.625 gives 26.25, returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, appContext.getResources().getDisplayMetrics());
    }

    /**
     * getVersionName
     */
    public static String getVersionName() {

        if (appContext == null) {
            return null;
        }

        try {
            final PackageManager packageManager = appContext.getPackageManager();
			// Flags 0 request no extra package data, since only versionName is read.
			final PackageInfo info = packageManager.getPackageInfo(appContext.getPackageName(), 0);

            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The package name is the app's own, and this catch turns the checked exception into a
            // null result.
            return null;
        }
    }

    /**
     * getLong
     */
    public static long getLong(String key, long def) {
        if (appContext == null) {
            return def;
        }

        return preferences.getLong(key, def);
    }

    /**
     * getString
     */
    public static String getString(String key) {
        if (appContext == null) {
            return null;
        }

        return preferences.getString(key);
    }

    /**
     * getDeviceId
     */
    public static String getDeviceId() {
        if (appContext == null) {
            return null;
        }

        // Stays null if the lookup throws SecurityException, so callers must accept a null id.
        String devId = null;
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // From Android 10 (Q) the Settings.Secure ANDROID_ID is used; below that the telephony
            // id is read, which throws SecurityException without the phone-state permission and is
            // swallowed by the catch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                devId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                devId = telephonyManager.getDeviceId();
            }
        } catch (SecurityException e) {
        }

        Logger.debug("TsUtils", "GetUUID : " + devId);

        return devId;
    }

    /**
     * init
     */
    public static void init(Context context) {
        // Calling this again replaces both the context and the preference store.
        appContext = context;
		preferences = new PreferenceStore(appContext);
    }

    /**
     * 로그아웃
     */
    public static void logout() {
		Logger.debug("TsUtils", "Logout()");

        // The session is cleared first, then one stored entry is removed; preferences is used
        // without a null check, so init must have run.
        SessionManager.getInstance().clearSession();
        preferences.remove("data4PINCODE");
    }

    /**
     * clearState
     */
    public static void clearState() {
    }

    /**
     * putLong
     */
    public static void putLong(String key, long value) {
        if (appContext == null) {
            return;
        }
        // Before init, writes are dropped silently with no error.
        preferences.putLong(key, value);
    }

    /**
     * putString
     */
    public static void putString(String key, String value) {
        if (appContext == null) {
            return;
        }

        preferences.putString(key, value);
    }


    /**
     * captureWebView
     */
    private static Bitmap captureWebView(WebView wv) {
    	// capturePicture records the whole document shown, not only the visible part, so the
    	// bitmap can be taller than the screen.
    	Picture p = wv.capturePicture();
    	PictureDrawable pDrawable = new PictureDrawable(p);
    	int width = pDrawable.getIntrinsicWidth();
		int height = pDrawable.getIntrinsicHeight();

		Logger.debug("TsUtils", "captureWebViewEx width : " + width + " / height : " + height);

		// A zero or negative size, as with an empty page, returns null because createBitmap
		// rejects such sizes; saveWebViewCapture turns null into an error broadcast.
		if (width <= 0 || height <= 0) {
    		return null;
    	} else {

        	//1. bitmap 생성
        	Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        	// The canvas wraps bmp, so drawing the picture writes straight into the bitmap's
        	// pixels.
        	Canvas cvs = new Canvas(bmp);
        	p.draw(cvs);

        	return bmp;
    	}
    }

    /**
     * Session Cookie 제거
     * @param context context
     */
    public static void removeSessionCookies(Context context) {
        // API 22 and later uses the asynchronous removeSessionCookies with no callback, and flush
        // writes the cookie store to disk; older releases need the CookieSyncManager steps below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Session Cookie만 삭제
            CookieManager.getInstance().removeSessionCookies(null);
            CookieManager.getInstance().flush();
        } else {
            // 구버전 방식으로 Session Cookie 삭제
            CookieSyncManager cookieManager = CookieSyncManager.createInstance(context);
            // Removal happens between startSync and stopSync, and sync pushes the changed store
            // out right away.
            cookieManager.startSync();
            CookieManager.getInstance().removeSessionCookie();
            cookieManager.stopSync();
            cookieManager.sync();
        }
    }

    /***
     * createBarcode
     */
    public static Bitmap createBarcode(String code, int width, int height) {
        // Stays null if encoding throws, for example on characters CODE_128 cannot carry, so the
        // caller gets null on failure.
        Bitmap imgBarcode = null;
        MultiFormatWriter bw = new MultiFormatWriter();
        BarcodeFormat format = BarcodeFormat.CODE_128;
        try {
            // The loop below reads only the requested width by height area of this matrix.
            BitMatrix bm = bw.encode(code, format, width, height);
            imgBarcode = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    // Set bits become black and clear bits white, one setPixel call per pixel: a
                    // 600 by 150 barcode makes 90,000 calls.
                    imgBarcode.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgBarcode;
    }

    /**
     * Renders the WebView to a PNG in the shared images collection and announces the result by
     * broadcast: on success a scan-completed broadcast and a media-scan intent follow, while a
     * null capture, a failed insert or a failed write each send the capture-error broadcast.
     */
    public static void saveWebViewCapture(WebView view, Context context) {
        Logger.debug("TsUtils", "===============================doCaptureWebView start :: ");

        // view convert to Bitmap
        Bitmap image = captureWebView(view);

        if (image != null) {
            ContentValues values = new ContentValues();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 and later IS_PENDING 1 hides the new row from other apps until the
                // write finishes and it is cleared below.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
            }
            // The millisecond timestamp gives each capture its own name.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "CAPTURE_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            // A failed insert leaves uri null, which counts as a failed save.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            String mSaveFullPath = null;
            try {
                if (uri == null) throw new FileNotFoundException("MediaStore insert failed");
                // Writes through the content resolver into the row just inserted.
                FileOutputStream fstream = (FileOutputStream) context.getContentResolver().openOutputStream(uri);
                image.compress(Bitmap.CompressFormat.PNG, 100, fstream);
                if (fstream != null) {
                    fstream.flush();
                    fstream.close();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                }
                // Writes the values back, which on Android 10 and later carries IS_PENDING 0 and
                // publishes the image.
                context.getContentResolver().update(uri, values, null, null);
                // The filesystem path is needed because scanFile and the scan intent work on
                // paths, not content URIs.
                mSaveFullPath = getImagePath(context, uri);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Copied into a final local so the anonymous listener can read it; a failed save sends
            // the error broadcast instead of a scan.
            final String savedPath = mSaveFullPath;
            if (savedPath == null) {
                context.sendBroadcast(new Intent("com.cj.twosome.broadcastreceiver.capture.error"));
                return;
            }
            // scanFile runs asynchronously, so this method returns before the listener fires and
            // sends its two broadcasts.
            MediaScannerConnection.scanFile(context, new String[]{savedPath}, new String[] {"image/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String s, Uri uri) {
                    context.sendBroadcast(new Intent("com.cj.twosome.broadcastreceiver.media.scan"));
                        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        File f = new File(savedPath);
                        Uri contentUri = Uri.fromFile(f);
                        mediaScanIntent.setData(contentUri);
                        context.sendBroadcast(mediaScanIntent);
                }
            });
        } else {
            // Reached when captureWebView returned null for an empty-sized page.
            context.sendBroadcast(new Intent("com.cj.twosome.broadcastreceiver.capture.error"));
        }

        Logger.debug("TsUtils", "===============================doCaptureWebView Finished :: ");

    }

    /**
     * Reads the DATA column, the file path, for a content URI; moveToNext moves onto the first
     * row, so the query must return at least one row.
     */
    public static String getImagePath(Context context, Uri uri){
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        cursor.moveToNext();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        cursor.close();
        return path;
    }
}
