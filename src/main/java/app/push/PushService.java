/*
 * Receives FCM data messages and turns them into popups and system notifications.
 * onMessageReceived converts the payload to PushData, drops a messageId already in PushDatabase
 * and records new ids, then branches on "kind". "CCS" and "CCS-US" send an upstream receipt and
 * display at once, and "CCS-NR" only displays. Other kinds go to sendMrcReport, whose server reply
 * displays later through PushResponseCallback and PopupRunnable. The static showNotification reads
 * static settings such as soundEnabled, badgeEnabled, channelId, smallIcon and launchActivity.
 * onNewToken stores tokens in regId.dat and reports them through PushManager, and shouldShowPopup
 * and shouldShowNotification are the gates a subclass can override.
 */
package app.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import messaging.AppUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.veltania.pushlib.SafeOnPopupPushActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * PushService 클래스는 FCM 메시지를 처리하는 기본 서비스 클래스입니다.
 * 이 클래스는 FirebaseMessagingService를 상속받아 푸시 메시지 수신 및 처리를 담당합니다.
 *
 * 주요 기능:
 * - FCM 메시지 수신 및 처리
 * - 알림 표시 및 관리
 * - 중복 메시지 필터링
 * - Upstream 메시지 전송
 * - 팝업 표시 및 제어
 *
 * 이 클래스는 상속을 통해 확장될 수 있습니다.
 */
public class PushService extends FirebaseMessagingService {

    // 로그 태그 생성
    private static final String logTag = PushService.class.getSimpleName();

    // 알림 아이콘
    private static int smallIcon = -1;

    // 통신 및 푸시 관련 변수
    public static String serverUrl = "";    // 서버 URL
    public static String appName = "";      // 애플리케이션 이름
    /**
     * Used as both the id and the name of the channel created when no existing channel matches the
     * sound.
     */
    public static String channelId = "";    // Android O 이상에서 사용하는 채널 ID
    public static String iconName = "";     // 알림 아이콘 이름

    // 푸시 수신 시 사운드 재생 여부
    public static boolean soundEnabled = true;
    /**
     * Applied with setShowBadge to whichever channel showNotification picks on Android O and
     * later.
     */
    public static boolean badgeEnabled = true;

    /**
     * This field is static, so a class name set through setLaunchActivity on any instance applies
     * to all of them; an empty or null value makes showNotification fall back to the package's
     * launch intent.
     */
    private static String launchActivity = "";

    // 푸시 토큰 자동 재발행 여부
    private static boolean autoTokenUpdate = false;

    // 푸시 토큰 저장
    private void saveToken(String token) throws IOException {
        FileOutputStream outputStream;
        AppLog.info(logTag, "saveToken=" + token);

        // Overwrites regId.dat with the token. The stream is closed even if write throws, and the
        // IOException reaches onNewToken, which then reports "900".
        outputStream = openFileOutput("regId.dat",
                Context.MODE_PRIVATE);
        try {
            outputStream.write(token.getBytes());
        } finally {
            outputStream.close();
        }
    }

    /**
     * 푸시 토큰이 바뀌거나 만료되었을때 자동 토큰 업데이트.<br />
     *
     * - 자동 토큰 업데이트를 사용하고자 할경우 호출.
     *
     * @param autoUpdate
     * <br />
     * true: 자동 토큰 업데이트 사용<br />
     * false: 자동 토큰 업데이트 미사용
     */
    public static void setAutoTokenUpdate(boolean autoUpdate) {
        // Read by onNewToken only when a new token differs from the stored registration id.
        autoTokenUpdate = autoUpdate;
    }

    /**
     * Splits messageId into a two-character tableKey and the rest, so "01123456" sends tableKey
     * "01" and messageId "123456", together with type, to "/mrc/android". The PushResponseCallback
     * set on the client is the only path by which messages of this branch reach the screen. A
     * messageId shorter than two characters makes substring throw; the exception is logged and no
     * report is sent.
     */
    private void sendMrcReport(Context context, RemoteMessage message, PushData pushData) {
        if (pushData.getValue("messageId") != null
                && pushData.getValue("messageId").length() >= 0
                && pushData.getValue("type") != null
                && pushData.getValue("type").length() >= 0) {
            try {
                Map<String, String> requestMap = new HashMap<String, String>();

                requestMap.put("messageId", pushData.getValue("messageId")
                        .substring(2));
                requestMap.put("tableKey", pushData.getValue("messageId")
                        .substring(0, 2));
                requestMap.put("type", pushData.getValue("type"));
                PushHttpClient httpClient = new PushHttpClient(this);
                httpClient.request("/mrc/android", requestMap);
                httpClient
                        .setMrcListener(new PushResponseCallback(this, pushData, context, message));
            } catch (Exception e) {
                AppLog.info(logTag, e.getMessage());
            }
        }
    }

    /**
     * 푸시 정보를 표시합니다.
     *
     * @param context
     * @param pushData
     * @param when
     */
    public static void showNotification(Context context, PushData pushData,
                                        long when) {
        // Messages whose type is "00" or whose alert is empty show nothing.
        if (pushData.getValue("type").equals("00")
                || pushData.getValue("alert").isEmpty()) {
            return;
        }

        try {

            Intent intent;
            NotificationManager notiManager;
            Notification notification = null;

            PendingIntent contentIntent;
            // messageId must parse as a long, and the cast to int keeps only the low 32 bits, so
            // 4294967297 becomes 1. A non-numeric id throws and is caught at the end, so nothing
            // is shown. The same number serves as the PendingIntent request code and the notify
            // id, so a repeated id replaces the earlier notification.
            int notificationId = (int) Long.parseLong(pushData
                    .getValue("messageId"));

            // The start value -1 means the icon is not resolved yet; it is then looked up once and
            // kept unless setSmallIcon changes it.
            if (smallIcon < 0) {
                smallIcon = AppUtils.getPushIconId(context);
            }

            if (launchActivity != null && launchActivity.length() > 0) {
                intent = new Intent();
                intent.setComponent(new ComponentName(AppUtils
                        .getAppPackageName(context), launchActivity));
            } else {
                intent = context.getPackageManager()
                        .getLaunchIntentForPackage(AppUtils.getAppPackageName(context));
            }

            // CLEAR_TOP and NEW_TASK are added only when AppUtils.findTaskIndex returns a
            // non-negative index, while SINGLE_TOP is added in every case.
            if (AppUtils.findTaskIndex(context, AppUtils.getAppPackageName(context), 100) >= 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The activity receives the whole PushData under "pushInfo", the same key the popup
            // activity gets.
            intent.putExtra("pushInfo", pushData);

            // Android 12 (S) and later expect a PendingIntent to state its mutability, so
            // FLAG_IMMUTABLE is passed there, and older versions get no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(context,
                        notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(context,
                        notificationId, intent, 0);
            }

            Notification.Builder builder;

            notiManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Android O(26) 버전부터 채널 설정
            String sound = pushData.getValue("sound");
            // On Android O and later the sound comes from the channel. A sound name such as
            // "bell.mp3" becomes "bell", and an existing channel whose description equals it is
            // reused. Otherwise, or when the sound is null or disabled, the channel with id
            // channelId is created and used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                List<NotificationChannel> channelList;
                NotificationChannel channel = null;
                String currentChannelId;
                if (sound != null && soundEnabled) {
                    if (sound.indexOf(".") > -1) {
                        sound = sound.substring(0, sound.indexOf("."));
                    }
                    // 시스템에 등록된 채널 리스트를 가져오는 코드
                    channelList = notiManager.getNotificationChannels();

                    for (int i = 0; channelList != null && i < channelList.size(); i++) {
                        if (sound.equals(channelList.get(i).getDescription())) {
                            channel = channelList.get(i);
                            break;
                        }
                    }
                    if (channel != null) {
                        channel.setShowBadge(badgeEnabled);
                        builder = new Notification.Builder(context, channel.getId());
                        currentChannelId = channel.getId();
                    } else {
                        channel = new NotificationChannel(channelId, channelId,
                                NotificationManager.IMPORTANCE_DEFAULT);
                        // Configure the notification channel.
                        channel.setShowBadge(badgeEnabled);
                        // Creating a channel whose id already exists adds no second channel, so
                        // channelId names one channel however often this runs.
                        notiManager.createNotificationChannel(channel);
                        builder = new Notification.Builder(context, channelId);
                        currentChannelId = channelId;
                    }
                } else {
                    channel = new NotificationChannel(channelId, channelId,
                            NotificationManager.IMPORTANCE_DEFAULT);
                    // Configure the notification channel.
                    channel.setShowBadge(badgeEnabled);
                    if (!soundEnabled) {
                        channel.setSound(null, null);
                    }
                    notiManager.createNotificationChannel(channel);
                    builder = new Notification.Builder(context, channelId);
                    currentChannelId = channelId;
                }
                // Notification Channel ID를 담은 Builder 객체 생성
                builder.setChannelId(currentChannelId);
            } else {
                // 오레오 버전 이전
                builder = new Notification.Builder(context);
                // Before O the sound is a raw resource looked up by its name without the extension
                // and played on the notification stream.
                if (sound != null && !sound.isEmpty() && soundEnabled) {
                    if (sound.indexOf(".") > -1) {
                        sound = sound.substring(0, sound.indexOf("."));
                    }
                    builder.setSound(
                            Uri.parse("android.resource://" + AppUtils.getAppPackageName(context) + "/"
                                            + context.getResources().getIdentifier(sound, "raw", AppUtils.getAppPackageName(context))),
                            AudioManager.STREAM_NOTIFICATION);
                } else {
                    // With no usable sound name the defaults apply, and setSound(null) removes the
                    // sound when it is disabled.
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    if (!soundEnabled) {
                        builder.setSound(null);
                    }
                }
            }

            String title = pushData.getValue("title");
            String alert = pushData.getValue("alert");

            if (title == null && alert != null) {
                builder.setContentTitle(pushData.getValue("title"));
            }

            builder.setContentTitle(pushData.getValue("title"));
            builder.setContentText(pushData.getValue("alert"));
            builder.setTicker(pushData.getValue("alert"));
            builder.setContentIntent(contentIntent);
            builder.setWhen(when);
            // Before O the default sound would override the sound chosen above, so it is left out
            // when sound is off or a sound name is given.
            builder.setDefaults(soundEnabled && TextUtils.isEmpty(sound) ? Notification.DEFAULT_ALL
                    : Notification.DEFAULT_ALL & ~Notification.DEFAULT_SOUND);
            builder.setAutoCancel(true);
            builder.setSmallIcon(smallIcon);

            String stsUrl = pushData.getValue("STS_URL");
            String stsYn = pushData.getValue("STS_YN");

            // The big picture is used only when STS_YN is "Y" and STS_URL is present; if the
            // download fails, notification stays null here.
            if (Build.VERSION.SDK_INT > 8 && "Y".equals(stsYn) && stsUrl != null && stsUrl.length() > 0) {
                try {
                    Bitmap image = AppUtils.downloadBitmap(stsUrl);
                    if (image != null) {
                        String thumbnailUrl = pushData.getValue("THUMBNAIL_URL");
                        // A THUMBNAIL_URL, when present, becomes the large icon; otherwise the big
                        // picture itself is used. A failed thumbnail download is only logged, and
                        // the big picture is still built.
                        if (Build.VERSION.SDK_INT > 11 && thumbnailUrl != null && thumbnailUrl.length() > 0) {
                            try {
                                builder.setLargeIcon(AppUtils
                                        .downloadBitmap(thumbnailUrl));
                            } catch (Exception e) {
                                AppLog.error(logTag, e.getMessage(), e);
                            }
                        } else if (Build.VERSION.SDK_INT > 11) {
                            builder.setLargeIcon(image);
                        }
                        notification = new Notification.BigPictureStyle(builder)
                                .bigPicture(image)
                                .setBigContentTitle(pushData.getValue("title"))
                                .setSummaryText(pushData.getValue("alert"))
                                .build();
                    }
                } catch (Exception e) {
                    AppLog.info(logTag, e.getMessage());
                }
            } else if (Build.VERSION.SDK_INT > 8 && !"Y".equals(stsYn)
                    && "Y".equals(AppUtils.getBigTextFlag(context))) {
                notification = new Notification.BigTextStyle(builder).bigText(alert)
                        .setBigContentTitle(title).build();
            } else {
                notification = builder.build();
            }

            // If the image branch failed, the notification is shown without the picture.
            if (notification == null) {
                notification = builder.build();
            }
            notiManager.notify(notificationId, notification);
        } catch (Exception e) {
            // Any failure while building or posting is only logged, and the message then shows no
            // notification.
            AppLog.info(logTag, e.getMessage());
        }
    }

    public static void setSmallIcon(int smallIcon) {
        PushService.smallIcon = smallIcon;
    }

    // Meesaage 건이 Map형태로 들어와서 PushData로 변환하는 부분
    private PushData toPushData(Map<String, String> pushMessage) {
        // Copies each entry. String.valueOf turns a null value into the text "null", and entries
        // with a null key are left out.
        PushData pushData = new PushData();
        for (String key : pushMessage.keySet()) {
            String msg = String.valueOf(pushMessage.get(key));
            if (key != null) {
                pushData.putValue(key, msg);
            }
        }
        return pushData;
    }

    /**
     * Shared static handle, replaced by a new PushDatabase on each lookup or insert and closed
     * right after use.
     */
    private static PushDatabase messageDb;

    // Message ID가 filtering대상인지 확인하는 메소드
    private boolean isDuplicateMessage(Context context, String id) {

        boolean isMessageId;

        // Returns true only when PushDatabase already holds this id; onMessageReceived uses it to
        // drop repeated deliveries.
        messageDb = new PushDatabase(context);
        messageDb.open();
        isMessageId = messageDb.hasMessage(id);
        messageDb.close();

        AppLog.info(logTag, "isMessageId:" + id + " [" + isMessageId + "]");
        return isMessageId;
    }

    // 수신한 Message ID를 DB에 저장하는 메소드
    private void saveMessageRecord(Context context, String id, PushData pushData) {
        // Only a null id is skipped, so an empty messageId is still inserted. The id is stored
        // with the current local time as a 14-digit yyyyMMddHHmmss string.
        if (id != null) {
            Date d = new Date();
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss",
                    Locale.getDefault());
            messageDb = new PushDatabase(context);
            messageDb.open();
            messageDb.insertMessage(id, f.format(d));
            messageDb.close();
        }
    }

    // 수신한 서비스 kind값을 파일로 저장하는 메소드
    private void saveMessageKind(String kind) {
        FileOutputStream outputStream;
        // Any kind starting with "CCS", such as "CCS-US" or "CCS-NR", is stored as "CCS", and a
        // null kind leaves kind.dat empty. Other kinds are written unchanged, replacing the
        // earlier content.
        if (kind != null && kind.startsWith("CCS")) {
            kind = "CCS";
        } else if (kind == null) {
            kind = "";
        }
        try {
            AppLog.info(logTag, "saveKindFile" + kind);

            outputStream = openFileOutput("kind.dat", Context.MODE_PRIVATE);
            outputStream.write(kind.getBytes());
            outputStream.close();
        } catch (IOException e) {
            AppLog.error(logTag, "saveKindFile:" + e.getMessage(), e);
        }
    }

    // Upstream message 전송하는 부분..
    public void sendUpstream(final Context context, final String senderId,
                             final Bundle data, final RemoteMessage message) {
        AppLog.info(logTag, "###############SENDER ID : " + senderId);

        // doInBackground reads messageId, tableKey and pnsType from the bundle. It then adds the
        // package name, a device identifier (or the device UUID when that is empty) and a
        // Connection entry, and sends every bundle entry as data of one upstream message.
        AsyncTask<Bundle, Void, Boolean> upstreamSendTask = new AsyncTask<Bundle, Void, Boolean>() {
            String messageId = "";
            String tableKey = "";

            String pnsType = "";

            @Override
            protected Boolean doInBackground(Bundle... params) {
                Bundle dataBundle = params[0];
                messageId = dataBundle.getString("messageId");
                tableKey = dataBundle.getString("tableKey");
                pnsType = dataBundle.getString("pnsType");

                dataBundle.putString("Spns-Authorization", context.getPackageName());
                String deviceId = AppUtils.getDeviceIdentifier(context);
                dataBundle.putString("Spns-Udid", TextUtils.isEmpty(deviceId) ? AppUtils.getDeviceUuid(context) : deviceId);
                dataBundle.putString("Connection", "close");

                boolean isValid = false;

                // The upstream address is the sender id at fcm.googleapis.com, and the message id
                // rejoins tableKey and messageId, so "01" and "123456" give back "01123456".
                RemoteMessage.Builder messageBuilder = new RemoteMessage.Builder(senderId + "@fcm.googleapis.com");
                messageBuilder.setMessageId(tableKey + messageId);

                for (String key : dataBundle.keySet()) {
                    String value = dataBundle.getString(key);
                    AppLog.info(logTag, "key : " + key + ", value : " + value);
                    messageBuilder.addData(key, value);
                }

                // Success here only means send did not throw; the later outcome arrives through
                // onMessageSent or onSendError.
                try {
                    FirebaseMessaging.getInstance().send(
                            messageBuilder.build());

                    isValid = true;
                } catch (Exception e) {
                    AppLog.error(logTag, "" + e.getMessage(), e);
                }
                return isValid;
            }

            @Override
            protected void onPostExecute(Boolean status) {
                boolean isValid = status;
                AppLog.info(logTag, "sendUpStream : " + pnsType + " [" + messageId + "] " + (isValid ? "Success" : "Failure"));
            }

        };

        upstreamSendTask.execute(data);
    }

    /**
     * 액티비티에서 푸시정보를 받기 위해 시스템이 실행할 액티비티의 이름을 설정한다. <br />
     * - 푸시에 의해 시작되는 액티비티의 full name을 설정한다.(pakage명을 포함) 예:
     * com.example.gcmdemo.Sti1Activity
     *
     * @param className 액티비티 명.
     */
    public void setLaunchActivity(String className)
    {
        launchActivity = className;
    }

    /**
     * 서버에서 메시지가 왔을때
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data payloads are processed; a message with nothing but a notification payload is
        // just logged below.
        if (remoteMessage.getData().size() > 0) {
            AppLog.info(logTag, "Message data payload: " + remoteMessage.getData());
            try {

                PushData pushData = toPushData(remoteMessage.getData());

                String msgId = pushData.getValue("messageId");

                // Duplicate message filter
                if (msgId != null && msgId.length() > 0 && isDuplicateMessage(PushService.this, msgId)) {
                    AppLog.warn(logTag, "Duplicate Message ID : " + msgId);
                    return;
                }
                // 수신한 Message ID를 저장
                saveMessageRecord(PushService.this, msgId, pushData);
                String kind = pushData.getValue("kind");
                // CCS 이관 Kind 처리
                if ("CCS-US".equals(kind) || "CCS".equals(kind)) {

                    Bundle dataBundle = new Bundle();

                    dataBundle.putString("messageId", pushData.getValue("messageId")
                            .substring(2));
                    dataBundle.putString("tableKey", pushData.getValue("messageId")
                            .substring(0, 2));
                    dataBundle.putString("pnsType", "receive");
                    sendUpstream(PushService.this, remoteMessage.getFrom(), dataBundle, remoteMessage);
                    // shouldShowNotification gates both the popup and the notification, and the
                    // notification is still posted when the popup starts.
                    if (shouldShowNotification(PushService.this,
                            remoteMessage, pushData)) {
                        if ("Y".equals(pushData.getValue("POPUP_YN"))
                                && shouldShowPopup(PushService.this,
                                remoteMessage, pushData)
                                && AppUtils.findTaskIndex(this, AppUtils.getAppPackageName(this), 1) >= 0) {
                            startActivity(new Intent(PushService.this,
                                    SafeOnPopupPushActivity.class).setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(
                                    "pushInfo", pushData));
                        }
                        showNotification(PushService.this, pushData,
                                System.currentTimeMillis());
                    }
                } else if ("CCS-NR".equals(kind)) {
                    // CCS 서버 처리 (MRC 계산 하지 않음.)
                    if (shouldShowNotification(PushService.this,
                            remoteMessage, pushData)) {
                        if ("Y".equals(pushData.getValue("POPUP_YN"))
                                && shouldShowPopup(PushService.this,
                                remoteMessage, pushData)
                                && AppUtils.findTaskIndex(this, AppUtils.getAppPackageName(this), 1) >= 0) {
                            startActivity(new Intent(PushService.this,
                                    SafeOnPopupPushActivity.class).setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(
                                    "pushInfo", pushData));
                        }

                        showNotification(PushService.this, pushData,
                                System.currentTimeMillis());
                    }

                } else {
                    // MRC 서버 처리 (MRC 계산.)
                    sendMrcReport(PushService.this, remoteMessage, pushData);
                }
                // 수신한 Kind값을 파일로 저장
                saveMessageKind(kind);
            } catch (Exception e) {
                // Any exception, such as a messageId shorter than two characters in the CCS
                // branch, is logged and skips saveMessageKind.
                AppLog.error(logTag, "onMessage:" + e.getMessage(), e);
            }
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification payload is only logged here; this method posts no notification for
            // it.
            AppLog.info(logTag, "Message Notification Body: "
                    + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId, exception);
        AppLog.info(logTag, "Upstream Send Error  :  " + msgId);
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        AppLog.info(logTag, "Upstream Send Success MessageId   :  " + msgId);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppLog.info(logTag, "Refreshed token: " + token);

        // A null token reports "999". With no stored registration id, the token is saved and
        // reported as "000", and an identical token does nothing. A different token goes to
        // PushManager.register when autoTokenUpdate is set, and otherwise it is saved and reported
        // as "000". Any exception, including a failed save, reports "900".
        try {
            if (token != null) {
                String regId = PushManager.getInstance(this).getRegistrationId();

                if (regId == null || regId.isEmpty()) {
                    saveToken(token);
                    PushManager.getInstance(this).onPushEvent("000", token);
                } else {
                    if (regId.equals(token)) {
                        return;
                    }

                    AppLog.info(logTag, "isAutoTokenUpdate=" + autoTokenUpdate);
                    if (autoTokenUpdate) {
                        // In this branch onNewToken does not write the token to regId.dat;
                        // register receives it instead.
                        PushManager.getInstance(this).register(token);
                    } else {
                        saveToken(token);
                        PushManager.getInstance(this).onPushEvent("000", token);
                    }
                }
            } else {
                PushManager.getInstance(this).onPushEvent("999", token);
            }
        } catch (Exception e) {
            AppLog.info(logTag, e.getMessage());
            PushManager.getInstance(this).onPushEvent("900", token);
        }
    }

    /**
     * Implemented by PushResponseCallback, which sendMrcReport hands to PushHttpClient through
     * setMrcListener.
     */
    interface ResponseListener {
        void onResult(String sender, JSONObject object);
    }


    // 푸시 화면 표시에 대한 조건을 확인.
    public boolean shouldShowPopup(Context context, RemoteMessage remoteMessage,
                                   PushData pushData) {
        // Returns true here; a subclass can override it to suppress the popup while the
        // notification still shows.
        return true;
    }

    // 알림 표시에 대한 조건을 확인.
    public boolean shouldShowNotification(Context context,
                                          RemoteMessage remoteMessage, PushData pushData) {
        // Returns true here; returning false in an override suppresses both popup and
        // notification, in the CCS branches and in PopupRunnable alike.
        return true;
    }
}
