/*
 * Runs the app's launch screen: it works through a chain of startup checks and then hands off to
 * TsWebViewActivity. onCreate closes a duplicate launcher start or a rooted device, then prepares
 * cookies, the security provider and the advertising id, and sends the app version request. Each
 * network reply comes back on its own Handler, and that Handler starts the next step: version
 * check, then urgent notice, then an optional login token check, then routeToStartScreen. An
 * update or urgent-notice dialog can stop the chain or close the activity, and any listed error
 * code jumps straight to the main screen. Intents that arrive later through onNewIntent wait in
 * pendingIntent while a token check runs.
 */
package com.cj.twosome.Activity.Common;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.widget.Toast;

import builder.RequestBuilder;

import com.cj.twosome.R;
import com.cj.twosome.TsWidget;

import helper.TaskRunner;

import base.BaseActivity;
import base.StartActivityParam;

import helper.RootChecker;

import dialog.BaseDialog;
import dialog.MultiButtonDialog;
import dialog.SingleButtonDialog;
import dialog.UrgentNoticeDialog;

import session.SessionManager;

import api.RequestSender;
import api.RequestType;

import app.util.AppUtils;
import app.util.CommonUtils;
import app.util.Logger;

import model.ApiData;
import model.ApiResponse;

import network.NetworkRequest;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.push.PushData;

import com.google.android.gms.security.ProviderInstaller;

/**
 * All three Handlers are field initializers built with the activity instance, so they use the
 * looper of the thread that constructs activities, which is the main thread, and their callbacks
 * may touch views and dialogs.
 */
public class TsIntroActivity extends BaseActivity {

    private static final String TAG = "TsIntroActivity";

    /**
     * Holds the update dialog from the version reply; showPendingDialog shows whatever is stored
     * here, and onDestroy dismisses it if it is still showing.
     */
    private BaseDialog activeDialog = null;
    /**
     * Holds an intent from onNewIntent that waits for a login token check; routeToStartScreen
     * makes it the current intent, and both launch methods reset it to null so onResume does not
     * route it a second time.
     */
    private Intent pendingIntent = null;
    /**
     * Set by onNewIntent's token request and cleared when a LOGIN_TOKEN_AUTH reply arrives; while
     * it is true, onResume leaves pendingIntent alone. The urgent-notice path starts a token check
     * without setting it.
     */
    private boolean tokenAuthRunning = false;

    public TsIntroActivity() {
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TsIntroActivity.this.finish();
            }
        };
    }

    private void loadAdvertisingId(){

        // getAdvertisingIdInfo blocks on Play services and may not run on the main thread, so the
        // lookup is given to TaskRunner instead of running inline; onCreate does not wait for it.
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                AdvertisingIdClient.Info advertisingIdInfo = null;

                try {
                    // Any failure, such as Play services being unavailable, leaves
                    // advertisingIdInfo null, and the session's id stays unchanged.
                    advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(advertisingIdInfo != null) {
                    try {
                        SessionManager.getInstance().setAdvertisingId(advertisingIdInfo.getId());
                    } catch (Exception e) {
                        // 세션매니저 어드버러이징 아이디 세팅시 에러발생
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void routeToStartScreen() {

        // Runs after the token check, or directly when no login is stored. A parked intent from
        // onNewIntent first replaces the current one, so the widget, push and data checks below
        // read the newest launch request. A widget target takes priority over push data when both
        // are present.
        if(pendingIntent != null) {
            setIntent(pendingIntent);
        }

        if (getIntent().hasExtra("target_from_widget")){

            String target = getIntent().getStringExtra("target_from_widget");
            Logger.debug(TAG,"target :"+target);
            // Example: an intent whose target_from_widget extra names a page passes that name on
            // to TsWebViewActivity, together with the intent's data URI.
            launchMainActivityWithTarget(target);
        } else if (getIntent().hasExtra("pushInfo")) {

            //noinspection deprecation
            PushData pushInfo = (PushData) getIntent().getSerializableExtra("pushInfo");
            // A pushInfo extra that holds null still launches the main screen, only without the
            // push extra.
            launchMainActivityWithPush(pushInfo);

            Logger.debug(TAG, "[SAFE ON] Start from PUSH :"+pushInfo);
        } else {
            launchMainActivity();
        }
    }

    private void initSecurityProvider() {
        try {
            // Updates the platform security provider through Google Play services before any
            // request in this class goes out. On either exception the stack trace is printed and
            // startup goes on with the current provider.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException
                | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * 최신버전 체크를 위한 비교 코드
     */
    private boolean isUpdateRequired(String latestVersion) {

        // Compares dot-separated numeric version names part by part, from left to right. Example:
        // current 1.2 against latest 1.10 splits into [1,2] and [1,10]; part 0 ties, and part 1
        // gives 2 < 10, so an update is required. A missing part counts as 0, so 1.2 against 1.2.0
        // is equal and the result is false.
        Logger.debug(TAG, "isNeedUpdateVersion()  updateVersion: " + latestVersion);
        String currentVersion = AppUtils.getVersionName();

        boolean isNeedUpdate = false;

        // If the latest or the current version is empty, no update is needed and nothing is saved.
        if (TextUtils.isEmpty(latestVersion) || TextUtils.isEmpty(currentVersion)) {
            return isNeedUpdate;
        }

        // 최종 업데이트 버전명 저장.
        AppUtils.putString("KEY_LATEST_VERSION", latestVersion);

        // KEY_LATEST_VERSION is saved before parsing starts, so it is stored even when the
        // comparison later fails or finds no update.
        try {
            String[] curArray = currentVersion.split("\\.");
            String[] latestArray = latestVersion.split("\\.");

            int maxLen = Math.max(curArray.length, latestArray.length);

            // The first unequal part decides the result; if every part ties, the loop ends and
            // false is returned.
            for (int i = 0; i < maxLen; i++) {
                int cur = 0;
                int latest = 0;
                if (i < curArray.length) {
                    cur = Integer.parseInt(curArray[i]);
                }
                if (i < latestArray.length) {
                    latest = Integer.parseInt(latestArray[i]);
                }

                if (cur < latest) {
                    return true;
                } else if (cur > latest) {
                    return false;
                }
            }

        } catch (Exception e) {
            // A non-numeric part, such as 2a in 1.2a, throws NumberFormatException and counts as
            // no update required.
            isNeedUpdate = false;
        }

        return isNeedUpdate;
    }

    /**
     * 기존기기 여부 확인
     */
    private boolean isRunningDevice() {

        String savedUUID = AppUtils.getString("KEY_UUID");
        String deviceUUID = AppUtils.getDeviceId();

        // The device counts as the same device only when the saved id is present and equals the
        // current device id. On a first run the saved id is empty, so this returns false and the
        // caller logs out.
        if (TextUtils.isEmpty(savedUUID) || TextUtils.isEmpty(deviceUUID) || !TextUtils.equals(savedUUID, deviceUUID)) {
            Logger.debug(TAG, "[push] isRunningDevice(신규기기) ===> savedUUID : "+savedUUID+", deviceUUID : "+deviceUUID);
            return false;  // 신규기기 입니다.
        }
        Logger.debug(TAG, "[push] isRunningDevice(기존기기) ===> savedUUID : "+savedUUID+", deviceUUID : "+deviceUUID);
        return true;  // 기존기기 입니다.
    }

    /**
     * 메인화면 호출
     */
    private void launchMainActivity() {
        Logger.debug(TAG, "<==>==launchMainActivity()");
        // launchMainActivityWithTarget skips an empty target, so no widget extra is added.
        launchMainActivityWithTarget("");
    }

    /**
     * 통신 오류 시 메인화면 호출
     */
    private void launchMainActivityOnNetworkError(boolean networkError) {
        // A failed version, notice or token request does not hold the user on the intro; the main
        // screen opens as launchMainActivity opens it, without a widget target or push data.
        Logger.debug(TAG, "<==>==launchMainActivity()  networkError: " + networkError);
        launchMainActivity();
    }

    private void launchMainActivityWithTarget(String target) {
        Logger.debug(TAG, "<==>==launchMainActivity()  target: " + target);
        // The main screen gets the fade animation extra and the data URI of the current intent,
        // which may be the pending intent that routeToStartScreen swapped in.
        Intent intent = new Intent(this, TsWebViewActivity.class);
        intent.putExtra("START_ACTIVITY_ANIMATION", StartActivityParam.AnimationType.ANIMATION_FADE);
        // With SINGLE_TOP and CLEAR_TOP, an existing main screen in the task is reused: activities
        // above it are removed and it receives this intent, instead of a second copy being
        // stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (!TextUtils.isEmpty(target)) {
            intent.putExtra("target_from_widget",target);
        }
        intent.setData(getIntent().getData());
        startActivity(intent);
        overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);

        // Clearing the field here keeps onResume from routing the same pending intent again.
        pendingIntent = null;
    }

    private void launchMainActivityWithPush(PushData pushInfo) {
        Logger.debug(TAG, "launchMainActivity()  pushInfo: " + pushInfo);
        // Unlike the widget path, this intent carries neither the animation extra nor the incoming
        // data URI; it has only the push data and the same flags.
        Intent intent = new Intent(this, TsWebViewActivity.class);

        if (pushInfo != null) {
            intent.putExtra("pushInfo", pushInfo);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);

        pendingIntent = null;
    }

    @Override
    public void finish() {
        Logger.info(TAG, "finish()");
        super.finish();
        // This is called after super.finish so that the closing transition uses the fade pair
        // instead of the default exit animation.
        overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
    }

    @Override
    public void onBackPressed() {
        // 인트로 화면에서는 뒤로가기를 막는다
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 closes the intro; no other request code is handled here.
        if (requestCode == 1) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(TAG, "[SAFE ON] onCreate");
        Logger.warn(TAG, "=========================================================onCreate()");

        setContentView(R.layout.activity_intro);

        Logger.debug(TAG, "UUID : "+AppUtils.getDeviceId());

        // When the app already has a task and this is a plain launcher start (MAIN action with
        // LAUNCHER category), the intro closes. The existing task is then shown as it was, and the
        // startup chain does not run again on top of it.
        if (!isTaskRoot()) {

            final Intent intent = getIntent();

            if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // Device 안정성 체크
        if(RootChecker.isRooted()){
            // A rooted device sees a short toast, and the intro closes before any request is sent.
            Toast.makeText(this, getString(R.string.intro_rooting_device_msg), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Cookie acceptance is turned on before the requests below go out and before the web view
        // screen opens.
        CookieManager.getInstance().setAcceptCookie(true);

        initSecurityProvider();
        loadAdvertisingId();

        // Without a network connection the chain stops here: no version request is sent, and
        // nothing in this method closes the intro.
        if (!CommonUtils.getInstance().checkNetwork(this)) {
            return;
        }

        // Starts the reply chain; every later step is driven by the Handlers below.
        checkAppVersion();
    }

    @Override
    protected void onDestroy() {
        Logger.warn(TAG, "onDestroy()");
        super.onDestroy();

        // A dialog still attached when the activity is destroyed would leak its window, so it is
        // dismissed and the reference is dropped.
        if(null != activeDialog && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
        activeDialog = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.warn(TAG, "[SAFE ON] onNewIntent");

        // A stored access token and member number mean the login is checked again before the new
        // intent is used: the intent is parked, and tokenAuthRunning holds onResume back until
        // loginTokenHandler does the routing.
        if (SessionManager.getInstance().getAccessToken() != null && SessionManager.getInstance().getMemberNumber() != null) {
            pendingIntent = intent;
            tokenAuthRunning = true;
            // 꺼져 있던 자동로그인 ON 상태일경우 responce에서 처리 로그인ON -> 로그인OFF 일때는 재로그인 필요
            requestLoginTokenAuth();
        } else {

            // With no stored login, the new intent is used at once. The widget and push checks are
            // separate, so each extra that is present starts the main screen once, and an intent
            // with neither extra starts nothing.
            if(intent.hasExtra("target_from_widget")){

                String target = intent.getStringExtra("target_from_widget");
                Logger.debug(TAG,"target :"+target);

                launchMainActivityWithTarget(target);
            }

            if (intent.hasExtra("pushInfo")) {

                //noinspection deprecation
                PushData pushInfo = (PushData) intent.getSerializableExtra("pushInfo");

                // A pushInfo extra that holds null still opens the plain main screen.
                if (pushInfo != null) {
                    launchMainActivityWithPush(pushInfo);
                } else {
                    launchMainActivity();
                }
            }
        }

    }

    @Override
    protected void onPause() {
        Logger.warn(TAG, "onPause()");
        super.onPause();

        // Each pause saves the current time minus 60000 ms, one minute earlier, under
        // APP_LOCK_TIMER.
        AppUtils.putLong("APP_LOCK_TIMER", System.currentTimeMillis()-60000L);
    }

    @Override
    protected void onResume() {
        // A resume that follows onNewIntent finds the parked intent. Routing happens here only
        // when no token check is in flight; otherwise loginTokenHandler does it when the reply
        // arrives.
        super.onResume();

        // 토큰 인증 후 보류된 인텐트로 화면 이동
        if (pendingIntent != null && !tokenAuthRunning) {
            routeToStartScreen();
        }
    }

    /**
     * 앱버전 체크
     */
    private void checkAppVersion() {
        Logger.debug(TAG, "<==>===checkAppVersionAPI()");
        RequestType reqType = RequestType.APP_VERSION;
        // The APP_VERSION request has no body; its reply arrives on _AppVersionCheckHandler.
        RequestBuilder request = RequestSender.createRequest(reqType);
        RequestSender.send(reqType, request, _AppVersionCheckHandler);
    }

    /**
     * 앱버전 체크후 결과 처리
     */
    private Handler _AppVersionCheckHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Handles the APP_VERSION reply. Code 17 carries the parsed NetworkRequest in the
            // message bundle under the key Value. The listed error codes open the main screen
            // directly, and any other code is ignored. Every path returns false.
            Logger.debug(TAG, "<==>===handleMessage() in _AppVersionCheckHandler  msg.what: " + msg.what);

            switch (msg.what) {
                case 17:
                    Logger.verbose(TAG, "<==>===case uConnectorHandler.PARSER_DOWNLOAD_END:");
                    Bundle bundle = msg.getData();
                    NetworkRequest dataObj = (NetworkRequest) bundle.get("Value");
                    ApiResponse response = dataObj.getResponse();

                    // A reply whose type is not APP_VERSION is ignored, so another request's
                    // result cannot move this step forward.
                    if (response.getType().compareTo(RequestType.APP_VERSION.name()) != 0) {
                        return false;
                    }

                    // response body
                    ApiData responseBody = response.getData();
                    // With no rows, control falls through to requestUrgentNotice below.
                    if (responseBody != null && responseBody.getRows() != null
                            && responseBody.getRows().size() > 0) {

                        String OS_TYPE_CD = responseBody.getField("OS_TYPE_CD").getValue().toString();
                        String VER_NO = responseBody.getField("VER_NO").getValue().toString();
                        String VER_IMP_CD = responseBody.getField("VER_IMP_CD").getValue().toString();
                        String POPUP_DSLP_YN = responseBody.getField("POPUP_DSLP_YN").getValue().toString();
                        String APP_STOR_URL = responseBody.getField("APP_STOR_URL").getValue().toString();

                        // OS 체크
                        if (isUpdateRequired(VER_NO) && TextUtils.equals(OS_TYPE_CD, "1")) {

                            // This point is reached only when isUpdateRequired returned true and
                            // OS_TYPE_CD is 1. Because isUpdateRequired is evaluated first, the
                            // latest version is saved even when the OS code differs. Backslashes
                            // are removed, so a\/b becomes a/b.
                            String marketUrl = APP_STOR_URL.replace("\\", "").trim();

                            // url이 Null 일 경우 해당패키지에 마켓 정보를 불러오는 로직
                            if(null == marketUrl || marketUrl.compareTo("null") == 0 || TextUtils.isEmpty(marketUrl)) {
                                // 패키지 명으로 된 마켓정보를 불러오는 마켓 정보 스킴.
                                marketUrl = "market://details?id=" + getPackageName();
                            }

                            // This runs after the fallback, so KEY_MARKET_URL holds either the
                            // cleaned server URL or a market link built from this package name.
                            AppUtils.putString("KEY_MARKET_URL", marketUrl);

                            // A final copy is needed so the click listeners below can capture it.
                            final String finalMarketUrl = marketUrl;

                            // 필수 업데이트
                            if (TextUtils.equals(VER_IMP_CD, "1")) {
                                // Mandatory update: whichever button is pressed, the intro
                                // finishes. The positive button first tries to open the store, and
                                // shows a toast if no activity can handle the URL.
                                DialogInterface.OnClickListener _upDateDlgClick = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if(which == DialogInterface.BUTTON_POSITIVE) {

                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(finalMarketUrl));

                                            try {
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();

                                                Toast.makeText(TsIntroActivity.this, "wrong market url", Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        finish();
                                    }
                                };

                                activeDialog = new MultiButtonDialog.MultiButtonDialogBuilder(TsIntroActivity.this).setMessage(getString(R.string.intro_app_version_check_major)).setListener(_upDateDlgClick).build();
                                // Cancelling the mandatory dialog also closes the intro, so the
                                // chain cannot go on without an update.
                                activeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        TsIntroActivity.this.finish();
                                    }
                                });

                                showPendingDialog();

                                // Returning here skips requestUrgentNotice; the chain stops at
                                // this dialog.
                                return false;
                            } else if ("Y".equals(POPUP_DSLP_YN) && TextUtils.equals(VER_IMP_CD, "2")) { // 선택 업데이트

                                // Optional update, shown only when POPUP_DSLP_YN is Y and
                                // VER_IMP_CD is 2. A successful store launch closes the intro. A
                                // failed launch, any other button, or a cancel goes on to the
                                // urgent notice request.
                                DialogInterface.OnClickListener _upDateDlgClick = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if(which == DialogInterface.BUTTON_POSITIVE) {

                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(finalMarketUrl));

                                            try {
                                                startActivity(intent);
                                                TsIntroActivity.this.finish();
                                                // This return stops the store path from also sending
                                                // the urgent notice request.
                                                return;
                                            } catch (Exception e) {
                                                e.printStackTrace();

                                                Toast.makeText(TsIntroActivity.this, "wrong market url", Toast.LENGTH_LONG).show();
                                            }

                                        }
                                        requestUrgentNotice();
                                    }
                                };

                                activeDialog = new MultiButtonDialog.MultiButtonDialogBuilder(TsIntroActivity.this).setMessage(getString(R.string.intro_app_version_check_minor)).setListener(_upDateDlgClick).build();
                                activeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        requestUrgentNotice();
                                    }
                                });

                                showPendingDialog();

                                // From here the chain resumes only through this dialog's click or
                                // cancel listeners.
                                return false;
                            }
                        }

                    }

                    // Reached when rows are missing, no update is required, the OS code differs,
                    // or the update kind matches neither dialog.
                    requestUrgentNotice();

                    return false;
                // 통신 오류 응답
                case 0:
                case 1:
                case 2:
                case 4:
                case 6:
                case 32:
                case 65:
                case 66:
                case 68:
                case 97:
                case 129:
                    // A listed error code skips the remaining checks, the token check and the
                    // widget refresh, and opens the plain main screen.
                    launchMainActivityOnNetworkError(true);
                    break;
            }
            return false;
        }
    });

    private void showPendingDialog() {
        // Nothing is shown once the activity is finishing, because its window is going away; a
        // null activeDialog is also skipped.
        if(!isFinishing() && null != activeDialog) {
            activeDialog.show();
        }
    }

    /**
     * 긴급 공지사항
     */
    private void requestUrgentNotice() {
        Logger.debug(TAG, "<==>===========================requestUrgentNotice()");
        RequestType reqType = RequestType.INTRO_URGENT_NOTICE;
        RequestBuilder request = RequestSender.createRequest(reqType);
        // urgentNoticeHandler receives the reply and decides between showing the notice and going
        // on to the login step.
        RequestSender.send(reqType, request, urgentNoticeHandler);
    }

    /**
     * 긴급 공지사항 결과 처리
     */
    private Handler urgentNoticeHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Handles the INTRO_URGENT_NOTICE reply with the same message codes and the same type
            // check as the version handler.
            Logger.debug(TAG, "handleMessage() in _UrgentNoticeHandler  msg.what: " + msg.what);

            switch (msg.what) {
                case 17:
                    Logger.debug(TAG, "<==>========================requestUrgentNotice()01");
                    Logger.verbose(TAG, "case uConnectorHandler.PARSER_DOWNLOAD_END:");
                    Bundle bundle = msg.getData();
                    NetworkRequest dataObj = (NetworkRequest) bundle.get("Value");
                    ApiResponse response = dataObj.getResponse();

                    if (response.getType().compareTo(RequestType.INTRO_URGENT_NOTICE.name()) != 0) {
                        return false;
                    }

                    //결과 데이터
                    ApiData responseBody = response.getData();
                    Logger.debug(TAG, "response body :" + responseBody);
                    if (responseBody != null && responseBody.getRows() != null
                            && responseBody.getRows().size() > 0) {

                        // A notice counts as active only when both title and text are present; if
                        // either one is empty, startup goes on below.
                        String urgentNoticeTitle = responseBody.getField("ANNO_TITL_NM").getValue().toString();
                        String urgentNoticeText = responseBody.getField("ANNO_CNTNT").getValue().toString();


                        // 긴급 공지 체크
                        if (TextUtils.isEmpty(urgentNoticeTitle)
                                || TextUtils.isEmpty(urgentNoticeText)) {

                            // 신규기기 체크
                            if (!isRunningDevice()) {

                                // Logout runs before the session check below whenever the stored
                                // device id is missing or differs from the current one.
                                Logger.debug(TAG, "[push] isRunningDevice(신규기기) ===> Logout()");
                                AppUtils.logout();
                            }

                            // Widgets are refreshed on every start that continues past the notice,
                            // whether or not a login is then checked.
                            updateAppWidgets();

                            // With a stored access token and member number, the login is verified
                            // first; otherwise the session is cleared and routing happens at once.
                            if(SessionManager.getInstance().getAccessToken() != null
                                    && SessionManager.getInstance().getMemberNumber() != null) {
                                requestLoginTokenAuth();
                            } else {
                                SessionManager.getInstance().clearSession();
                                routeToStartScreen();
                            }
                            break;
                        }

                        // An active notice blocks startup: the dialog cannot be cancelled and its
                        // only button closes the intro, so the main screen is never opened from
                        // this path.
                        UrgentNoticeDialog urgentNoticeDialog = new UrgentNoticeDialog(TsIntroActivity.this);
                        urgentNoticeDialog.setButtons(new UrgentNoticeDialog.UrgentNoticeButton()
                                .setButtonId(DialogInterface.BUTTON_POSITIVE).setText(getString(R.string.popup_ok)))
                                .setListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if(which == DialogInterface.BUTTON_POSITIVE) {
                                            finish();
                                        }
                                    }
                                });

                        urgentNoticeDialog.setCancelable(false);

                        // The notice is shown only while the activity is not finishing; the title
                        // and message are set on the dialog after it is shown.
                        if(!isFinishing()) {
                            urgentNoticeDialog.show();
                            urgentNoticeDialog.setTitle(urgentNoticeTitle);
                            urgentNoticeDialog.setMessage(urgentNoticeText);
                        }

                    }

                    break;
                // 통신 오류 응답
                case 0:
                case 1:
                case 2:
                case 4:
                case 6:
                case 32:
                case 65:
                case 66:
                case 68:
                case 97:
                case 129:
                    // Error codes are routed the same way as in the version step.
                    launchMainActivityOnNetworkError(true);
                    break;
            }
            return false;
        }
    });

    /**
     * 위젯업데이트
     */
    private void updateAppWidgets() {

        // Sends the standard APPWIDGET_UPDATE broadcast directly to TsWidget with the ids of all
        // its placed widgets, so every instance is asked to redraw. With no widgets placed the id
        // array is empty, and the broadcast still goes out.
        Intent in = new Intent(this, TsWidget.class);
        in.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
                new ComponentName(getApplication(), TsWidget.class));
        in.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(in);
    }

    private Handler loginTokenHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Handles the LOGIN_TOKEN_AUTH reply, whether the request came from the urgent-notice
            // step or from onNewIntent.
            Logger.debug(TAG, "handleMessage() in _LoginTokenAuthHandler  msg.what: " + msg.what);

            switch (msg.what) {
                case 17:
                    Logger.debug(TAG, "<==>========================_LoginTokenAuthHandler()01");
                    Logger.verbose(TAG, "case uConnectorHandler.PARSER_DOWNLOAD_END:");
                    Bundle bundle = msg.getData();
                    NetworkRequest dataObj = (NetworkRequest) bundle.get("Value");
                    ApiResponse response = dataObj.getResponse();

                    if (response.getType().compareTo(RequestType.LOGIN_TOKEN_AUTH.name()) != 0) {
                        return false;
                    }
                    // The flag is cleared only after the type matches, so an unrelated reply never
                    // releases onResume's hold.
                    tokenAuthRunning = false;

                    //결과 데이터
                    ApiData responseBody = response.getData();
                    Logger.debug(TAG, "response body :" + responseBody);
                    if (responseBody != null && responseBody.getRows() != null
                            && responseBody.getRows().size() > 0) {

                        // An rst value equal to S keeps the session; any other value, including an
                        // empty one, clears it.
                        String rst = responseBody.getField("rst").getValue().toString();
                        String rstCd = responseBody.getField("rstCd").getValue().toString();
                        String rstMsg = responseBody.getField("rstMsg").getValue().toString();

                        if (TextUtils.equals(rst, "S")) {
                            // The session is saved again with the token and member number it
                            // already holds, and then the start screen opens.
                            SessionManager.getInstance().saveSession(SessionManager.getInstance().getAccessToken(), SessionManager.getInstance().getMemberNumber());
                            // 아래 실행에서 updateAppWidgets
                            routeToStartScreen();
                        } else {
                            // On failure the session and the web cookies are dropped, and a notice
                            // that cannot be cancelled explains the logout; routing to the start
                            // screen waits for its positive button.
                            SessionManager.getInstance().clearSession();
                            AppUtils.removeSessionCookies(TsIntroActivity.this);
                            Dialog dialog = new SingleButtonDialog.SingleButtonDialogBuilder(TsIntroActivity.this).setMessage("로그인이 해제되었습니다.\n다시 로그인해주세요.").setListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if(which == DialogInterface.BUTTON_POSITIVE) {
                                        dialog.dismiss();
                                        routeToStartScreen();
                                    }
                                }

                            }).build();

                            dialog.setCancelable(false);
                            dialog.show();
                        }

                        // This runs after either branch, so on failure the widgets are refreshed
                        // while the dialog is still open, before any routing.
                        updateAppWidgets();
                    }

                    break;
                // 통신 오류 응답
                case 0:
                case 1:
                case 2:
                case 4:
                case 6:
                case 32:
                case 65:
                case 66:
                case 68:
                case 97:
                case 129:
                    // An error reply opens the plain main screen, and tokenAuthRunning stays as it
                    // was.
                    launchMainActivityOnNetworkError(true);
                    break;
            }
            return false;
        }
    });

    /**
     * 로그인 토큰 요청
     */
    private void requestLoginTokenAuth() {
        Logger.debug(TAG, "<= push =>===========================requestLoginTokenAuth()");
        RequestType reqType = RequestType.LOGIN_TOKEN_AUTH;
        RequestBuilder request = RequestSender.createRequest(reqType);

        ApiData requestBody = ApiData.create();
        // The body pairs the stored accessToken with mbrNo; every caller checks that both are
        // non-null before calling this method.
        requestBody.put("accessToken", SessionManager.getInstance().getAccessToken());
        requestBody.put("mbrNo", SessionManager.getInstance().getMemberNumber());

        request.setBody(requestBody);

        // loginTokenHandler receives the reply, clears tokenAuthRunning, and does the routing.
        RequestSender.send(reqType, request, loginTokenHandler);
    }

}
