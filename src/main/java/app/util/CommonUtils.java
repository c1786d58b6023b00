/*
 * Static helpers for hex encoding, compact timestamps and SHA-256 digests, plus instance helpers
 * for URL decoding, a connectivity check and a general emptiness test, reached through a lazily
 * created singleton. The static helpers need no instance, and the instance holds only a log tag.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

public class CommonUtils {

    /**
     * Tag passed to Logger by the instance methods.
     */
    private String logTag = CommonUtils.class.getSimpleName();
    private static CommonUtils instance = null;

    /**
     * Each byte becomes two lowercase hex digits, with negative bytes shown unsigned: {0x0A,
     * (byte)0xFF} gives "0aff".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static String timestamp() {
        // Gives 14 digits, year to second, in the device time zone; the fixed locale keeps the
        // digits as plain ASCII.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",Locale.KOREA);
        return formatter.format(new Date());
    }

    public static byte[] sha256(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            digest.update(value.getBytes());
            // Always 32 bytes, so toHex of the result is 64 characters.
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Callers get null only if the SHA-256 algorithm is unavailable.
            return null;
        }
    }

    private CommonUtils() {

    }

    /**
     * Created on first call and the same instance is returned afterward.
     */
    public static CommonUtils getInstance() {
        if(instance == null) {
            instance = new CommonUtils();
        }
        return instance;
    }

    public String decodeUrl(String para) {
        // Returned on any failure: a malformed escape such as "%zz" or a null argument throws, the
        // generic catch handles it, and the result is "".
        String returnPara = "";
        try {
            returnPara = URLDecoder.decode(para, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.debug(logTag , e.getMessage());
            return returnPara;
        } catch (Exception e) {
            Logger.debug(logTag , e.getMessage());
            return returnPara;
        }
        return returnPara;
    }

    public boolean checkNetwork(Activity act) { // 네트워크 상태 체크

        Logger.debug(logTag, "======checkNetwork");

        // 네트워크 상태 체크.
        boolean isNetwork = false;

        try{
            // On API 21 and later, any active network counts as connected, and the method returns
            // from inside this branch without reaching the check at the end.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){ // Lollipop 이상인 경우 활성 네트워크로 체크한다.
                ConnectivityManager connectivityManager = (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(connectivityManager.getActiveNetworkInfo() == null) { // 네트워크 접속이 안된 경우.
                    Logger.debug(logTag, "======network not connect");
                    return false;
                }else{ // 네트워크 접속이 된 경우.
                    Logger.debug(logTag, "======checkNetwork connect");
                    return true;
                }
            }else{

                ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);

                // Before API 21, a connected Wi-Fi or mobile network counts; a missing NetworkInfo
                // counts as not connected.
                NetworkInfo Wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean isWifiConn = false;
                if(Wifi != null)
                    isWifiConn = Wifi.isConnected();

                NetworkInfo Mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                boolean isMobileConn = false;
                if(Mobile != null)
                    isMobileConn = Mobile.isConnected();

                if (isWifiConn || isMobileConn) {
                    Logger.debug(logTag, "======network connect.");
                    isNetwork = true;
                } else {
                    Logger.debug(logTag, "======network not connect.");
                }

            }

        }catch (Exception e){
            // An exception leaves isNetwork false, so the method then returns false.
            e.printStackTrace();
        }



        // 네트워크 상황 체크 결과 인터넷에 접속할 수 없는 상황인 경우...
        if(isNetwork == false){
            Logger.debug(logTag, "======network not connect.");
            return false;
        }else{
            Logger.debug(logTag, "======network connect.");
            return true;
        }
    }

    /**
     * True for null, an empty ArrayList, an empty string or the literal "null", a finishing
     * Activity, an empty JSONArray or a showing Dialog; any other object, such as an empty
     * LinkedList, gives false.
     */
    public boolean isEmpty(Object object) {

		if(object == null) return true;

		if(object instanceof ArrayList<?>)
			if(((ArrayList<?>)object).size() <= 0) return true;

		if(object instanceof String) {
			String str = (String) object;

			if(TextUtils.isEmpty(str)) return true;
			if(str.equals("null")) return true;
		}

		if(object instanceof Activity)
			if(((Activity)object).isFinishing()) return true;

		if(object instanceof JSONArray)
			if(((JSONArray)object).length() <= 0) return true;

		if(object instanceof Dialog)
			if (((Dialog) object).isShowing()) return true;

		return false;
	}
}
