/*
 * Runs a test screen that loads a page, given in the TEST_URL extra or a fixed default, into a
 * WebView, and routes the links that page opens. A second capture WebView gets the same settings
 * and chrome client. Links the WebView can't load itself are handed to other apps: payment and
 * intent: links, the store page for missing apps, and tel: links. Links on the app's own custom
 * scheme are handled by host: a login prompt, an external browser, or closing the screen.
 * onBackPressed and checkReturnUrl share the static webView and the targetUrl field to choose
 * between following return_url, going back in history, or finishing. A broadcast receiver is
 * registered in onCreate and unregistered in onDestroy, and it reports saved or failed image
 * downloads back to the page.
 */
package com.cj.twosome.Activity.Common;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import base.BaseActivity;

import bridge.JsBridge;

import com.cj.twosome.Component.WebView.TsCaptureWebView;
import com.cj.twosome.Component.WebView.TsWebView;
import com.cj.twosome.R;

import app.test.WebViewTestBinding;

import dialog.MultiButtonDialog;
import dialog.SingleButtonDialog;

import java.net.URISyntaxException;

import session.SessionManager;

import app.util.CommonUtils;
import app.util.Logger;

/**
 * Every callback, listener and helper here works on the static webView field, so it is the view
 * most recently set up by onCreate.
 */
public class TestWebViewActivity extends BaseActivity {
    private final static String TAG = TestWebViewActivity.class.getSimpleName();
    /**
     * View binding inflated in onCreate, whose root becomes the content view.
     */
    private WebViewTestBinding binding;
    /**
     * Static and so shared by all instances; each onCreate overwrites it, and the receiver, error
     * dialog and back handling all read it.
     */
    public static TsWebView webView;
    /**
     * Static like webView; it only gets the common settings and chrome client, so
     * ErrorWebViewClient stays its page client.
     */
    public static TsCaptureWebView captureWebView;
    /**
     * Starts as the TEST_URL extra or the default address, and is replaced with return_url when
     * checkReturnUrl follows it; elsewhere it is only logged.
     */
    private String targetUrl;

    /**
     * Intent 위임
     */
    private Intent parseIntentUri(String uri) {
        Logger.debug(TAG, "<=============analysisScheme getIntentFromUri :: " + uri);
        try {
            // URI_INTENT_SCHEME reads the "intent:...#Intent;...;end" form, and the BROWSABLE
            // category limits resolution to activities that accept links from a browser.
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector makes the intent resolve by action, data and
            // category alone, so a link can't name an exact activity to start.
            intent.setComponent(null);
            intent.setSelector(null);
            // Strips the URI grant flags so a parsed link can't pass read or write access to this
            // app's content URIs on to the app it starts.
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            String pkgName = intent.getPackage();

            // With no package named, or with the package installed, the parsed intent is used as
            // it is; otherwise the caller gets a store details intent for that package, so
            // startParsedIntent opens the store.
            if (pkgName == null || getPackageManager().getLaunchIntentForPackage(pkgName) != null) {
                return intent;
            } else {
                return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
            }
        } catch (URISyntaxException uriException) {
            uriException.printStackTrace();
            // Null tells startParsedIntent to do nothing.
            return null;
        }
    }

    /**
     * 크롬 클라이언트 재정의
     */
    protected WebChromeClient chromeClient = new WebChromeClient() {
        /**
         * 웹의 Console 로그 메세지를 받을 수 있다.
         */
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Passes the message to the default handling and keeps its return value, so console
            // output is not consumed here.
            return super.onConsoleMessage(consoleMessage);
        }

        /**
         * 위치정보 사용여부 받는다.
         */
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // Grants location to every origin without asking; false for retain means the grant is
            // not remembered and the callback runs again next time.
            callback.invoke(origin, true, false);
        }

        /**
         * window.alert 대신 커스텀 alert 띄운다.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Logger.debug(TAG, "<===============onJsAlert view :: " + view + ", url :: " + CommonUtils.getInstance().decodeUrl(url) + ", message :: " + message + ", result :: " + result + ", isFinishing :: " + isFinishing());
            // Returning true below tells the WebView the alert is handled, so the page waits until
            // result.confirm() runs from the OK button.
            if (getApplicationContext() != null && !isFinishing()) {
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
            // Returned even when no dialog was shown.
            return true;
        }

        /**
         * window.confirm 대신 커스텀 onJsConfirm 띄운다
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            Logger.debug(TAG, "<===============onJsConfirm url :: " + url);
            // Unlike onJsAlert there is no isFinishing guard. OK confirms and Cancel cancels, and
            // since the dialog can't be cancelled otherwise, the page always gets one of the two.
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            // Handled here, so the WebView's own confirm dialog is never shown.
            return true;
        }
    };

    /**
     * 웹뷰 화면 설정
     */
    private void setupWebView(WebView webView) {
        // Hardware layers from KitKat on, software below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        else webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        WebSettings settings = webView.getSettings();
        // Disables the HTTP cache, so every load goes to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // From Lollipop on, HTTP subresources load even inside HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies must be turned on per WebView from Lollipop on, so it is done for
        // each view passed in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) cookieManager.setAcceptThirdPartyCookies(webView, true);
        // For the main webView this client is replaced later in onCreate; captureWebView keeps it.
        webView.setWebViewClient(new ErrorWebViewClient());
        // Wide viewport with overview mode lays pages out at their meta viewport width, zoomed out
        // to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        // A fixed 100 percent text zoom stops the system font size from rescaling page text.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    /**
     * True only for a non-null URI whose scheme matches "twosome", ignoring case; handleUri uses
     * it to send such links to handleSchemeHost.
     */
    private boolean isTwosomeScheme(Uri uri) {
        Logger.debug(TAG, "<========isTwosomeScheme url analysisScheme :: " + targetUrl);
        return uri !=null && uri.getScheme().equalsIgnoreCase("twosome");
    }

    /**
     * Returns true when the URL was taken over here, and the WebView must then not load it; false
     * for empty input or an unmatched prefix. The branches are checked in order and the first
     * matching prefix wins. The ahnlab branch goes back in the static webView, not in the view
     * passed in.
     */
    private boolean handlePayScheme(WebView webView, String url) {
        Logger.debug(TAG, "<=============analysisScheme pay :: " + url);
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("twosome://payment?")) {
                String paytype = Uri.parse(url).getQueryParameter("paytype");
                String result = Uri.parse(url).getQueryParameter("result");
                Logger.debug(TAG, "<==========payType: " + (paytype == null ? "" : paytype.replace("Mobile","")));
                if ("Y".equalsIgnoreCase(result)) {
                    onPaymentDone();
                } else if ("N".equalsIgnoreCase(result)) {
                    Log.e(TAG, "결제 취소 또는 실패");
                }
                return true;
            } else if(url.startsWith("intent:")) {
                // For these fixed prefixes only the data URI is taken from the intent link and
                // sent out as a plain ACTION_VIEW, so the package, component and extras of the
                // link are dropped.
                if (url.startsWith("intent://cardName=SAMSUNG") || url.startsWith("intent://mvaccine?siteid=shinhancard") || url.startsWith("intent://droidx3host/?") ||url.startsWith("intent://?xid=8523616") || url.startsWith("intent://TID=CJMPIjspCJ")) {
                    Logger.debug(TAG, "<=============analysisScheme pay :: 12" + url);
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException exception) {
                        Toast.makeText(this, "URI구문 오류", Toast.LENGTH_LONG).show();
                        exception.printStackTrace();
                        return true;
                    }
                    Logger.debug(TAG, "<===========URI_INTENT_SCHEME :: 2222 :: " + intent.getDataString());
                    Uri uri = Uri.parse(intent.getDataString());
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        exception.printStackTrace();
                    }
                } else {
                    Logger.debug(TAG, "<=============analysisScheme pay :: 13" + url);
                    // Any other intent: link goes through parseIntentUri, which opens the store
                    // when its package isn't installed.
                    startParsedIntent(url);
                }

                Logger.debug(TAG, "<===========URI_INTENT_SCHEME :: 11 " + url);
                // This check runs after one of the two launches above has already happened.
                if (url.contains("scheme=ispmobile")) {

                    Logger.debug(TAG, "<===========URI_INTENT_SCHEME ::2222 " + url);
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        String packageName = intent.getPackage();

                        // If the named package has no launch intent, the link goes through
                        // startParsedIntent again, which opens its store page; if it is installed,
                        // this screen finishes.
                        if (getPackageManager().getLaunchIntentForPackage(packageName) == null) {
                            startParsedIntent(url);
                        } else {
                            finish();
                        }
                    } catch (URISyntaxException exception) {
                        exception.printStackTrace();

                        // A link that fails to parse here also closes the screen.
                        finish();
                    }
                } else {

                    Logger.debug(TAG, "<===========URI_INTENT_SCHEME ::333 " + url);
                }
                // Every intent: link is consumed, whether or not an app started.
                return true;

            } else if(url.startsWith("market://")) {
                Logger.debug(TAG, "<=============analysisScheme pay :: 14" + url);
                startParsedIntent(url);
                return true;

            } else if(url.startsWith("lguthepay-xpay://reqpay?")) {
                Logger.debug(TAG, "<=============analysisScheme pay :: 15" + url);
                // Two link forms go to the same fallback package when nothing can handle them.
                startActivityOrMoveToMarket(url, "com.lguplus.paynow");
                return true;

            } else if(url.startsWith("lguthepay://reqpay?")) {
                Logger.debug(TAG, "<=============analysisScheme pay :: 16" + url);
                startActivityOrMoveToMarket(url, "com.lguplus.paynow");
                return true;

            } else if(url.startsWith("smartxpay-transfer://?")) {
                Logger.debug(TAG, "<=============analysisScheme pay :: 17" + url);
                startActivityOrMoveToMarket(url, "kr.co.uplus.ecredit");
                return true;

            } else if(url.startsWith("vguardend://")) {
                Logger.debug(TAG, "<=============analysisScheme pay :: 18" + url);
                // Swallowed so the WebView doesn't try to load the scheme; nothing is started.
                return true;

            } else if(url.startsWith("ahnlabv3mobileplus:")) {
                Logger.debug(TAG, "<=============analysisScheme pay :: 19" + url);
                // If the package is installed nothing is launched and the link is only consumed;
                // otherwise its store page opens and the web history steps back one page.
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.ahnlab.v3mobileplus");

                if (intent == null) {
                    Logger.debug(TAG, "<=============analysisScheme pay :: 20" + url);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.ahnlab.v3mobileplus"));
                    startActivity(intent);

                    if (webView.canGoBack()) {
                        Logger.debug(TAG, "<===========URI_INTENT_SCHEME ::3333 " + url);
                        webView.goBack();
                    }
                }
                return true;

            } else {
                Logger.debug(TAG, "URI_INTENT_SCHEME :: " + url);
            }
        }
        // False lets the caller load the URL in the WebView.
        return false;
    }

    /**
     * The early return keeps the receiver from being registered twice; unregisterDownloadReceiver
     * nulls the field so this can run again.
     */
    private void registerDownloadReceiver() {
        if (broadcastReceiver != null) return;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cj.twosome.broadcastreceiver.media.scan");
        intentFilter.addAction("com.cj.twosome.broadcastreceiver.capture.error");
        intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");

        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both the media scan and the capture error broadcasts end by sending
                // "finishImgDown" to the page through JsBridge so it can end its download state.
                // DOWNLOAD_COMPLETE only shows a toast.
                if (intent.getAction().equals("com.cj.twosome.broadcastreceiver.media.scan")) {
                    Toast.makeText(TestWebViewActivity.this, "저장이 완료되었습니다.", Toast.LENGTH_SHORT).show();
                    JsBridge.getInstance().send(webView, "finishImgDown" ,null);
                } else if(intent.getAction().equals("com.cj.twosome.broadcastreceiver.capture.error")) {
                    Toast.makeText(TestWebViewActivity.this, "파일 저장에 문제가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                    JsBridge.getInstance().send(webView, "finishImgDown" ,null);
                } else if(intent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETE")) {
                    Toast.makeText(TestWebViewActivity.this, "저장이 완료되었습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Called from onDestroy; the null check makes a second call a no-op.
     */
    public void unregisterDownloadReceiver() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * Intent URL 로 앱 실행, 잘못된 URL 이거나 실행할 앱이 없으면 무시
     */
    private void startParsedIntent(String url) {
        // A null result means the link failed to parse.
        Intent intent = parseIntentUri(url);
        if (intent == null) return;
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            // An intent that no activity can take is dropped after the stack trace is printed.
            exception.printStackTrace();
        }
    }

    /**
     * Tries to open the URL as ACTION_VIEW. If no activity handles it, opens the store details
     * page for packageName instead. EXTRA_APPLICATION_ID carries this app's package name so a
     * browser that handles the store link can reuse one window for it.
     */
    private void startActivityOrMoveToMarket(String url, String packageName) {
        Logger.debug(TAG, "<======startActivityOrMoveToMarket :: 01");
        try {
            Logger.debug(TAG, "<======startActivityOrMoveToMarket :: 02");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException exception) {
            Logger.debug(TAG, "<======startActivityOrMoveToMarket :: 03");
            exception.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
            startActivity(intent);
        }
    }

    private void onPaymentDone() {

    }

    /**
     * Chooses the action from the host of a custom-scheme URI, ignoring case. With a login token,
     * menuMove just finishes; without one it shows the login prompt. An unknown host does nothing,
     * but handleUri still reports the link as handled.
     */
    private void handleSchemeHost(Uri uri) {
        Logger.debug(TAG, "<=============analysisScheme url analysisScheme :: " + targetUrl);
        String type = uri.getHost();
        Logger.debug(TAG, "<=============analysisScheme url analysisScheme :: 12" + type);

        if (type.equalsIgnoreCase("needlogin")) {
            Logger.debug(TAG, "<=============analysisScheme url analysisScheme :: 13" + type);    // 로그인 필요
            showLoginDialog();
        } else if (type.equalsIgnoreCase("outlink")) {
            Logger.debug(TAG, "<=============analysisScheme url analysisScheme :: 14" + type);    // 외부 링크
            openExternalBrowser(uri);
        } else if (type.equalsIgnoreCase("menuMove")) {
            Logger.debug(TAG, "<=============analysisScheme url analysisScheme :: 15" + type);
            if(SessionManager.getInstance().getAccessToken() != null) {
                Logger.debug(TAG, "<=============analysisScheme url analysisScheme :: 17" + type);
                uri.getQueryParameter("menuId");
                finish();
            } else {
                Logger.debug(TAG, "<=============analysisScheme url analysisScheme :: 16" + type);
                showLoginDialog();
            }
        }
    }

    /**
     * tel: opens the dialer and http(s) opens an outside app through ACTION_VIEW. Custom-scheme
     * links go to handleSchemeHost, and all three return true. Anything else returns false so the
     * WebView loads it.
     */
    private boolean handleUri(Uri uri) {
        String data = uri.toString();
        Logger.debug(TAG, "<========analysisScheme analysisUrl url :: " + data);
        Intent intent = null;
        if (data.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(data));
        } else if (data.startsWith("http://") || data.startsWith("https://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        } else if (isTwosomeScheme(uri)) {
            handleSchemeHost(uri);
            return true;
        } else {
            return false;
        }
        // Unguarded, so an ActivityNotFoundException here is thrown to the caller.
        startActivity(intent);
        return true;
    }

    /**
     * Shows errors as dialogs and routes links through handleUri. Only captureWebView keeps this
     * client, because onCreate replaces it on the main webView.
     */
    private class ErrorWebViewClient extends WebViewClient {

        /**
         * Maps a WebViewClient ERROR_ constant to a Korean message; any other code, such as the 0
         * default below, gets the "please reconnect" message.
         */
        private void showErrorForCode(int code) {

            String errorMsg = "";
            switch (code) {
                case ERROR_UNKNOWN:
                    errorMsg = "일반 오류";
                    break;
                case ERROR_HOST_LOOKUP:
                    errorMsg = "서버 또는 프록시 호스트 이름 조회 실패";
                    break;
                case ERROR_UNSUPPORTED_AUTH_SCHEME:
                    errorMsg = "지원되지 않는 인증 체계";
                    break;
                case ERROR_AUTHENTICATION:
                    errorMsg = "서버에서 사용자 인증 실패";
                    break;
                case ERROR_PROXY_AUTHENTICATION:
                    errorMsg = "프록시에서 사용자 인증 실패";
                    break;
                case ERROR_CONNECT:
                    errorMsg = "서버로 연결 실패";
                    break;
                case ERROR_IO:
                    errorMsg = "서버에서 읽거나 서버로 쓰기 실패";
                    break;
                case ERROR_TIMEOUT:
                    errorMsg = "연결 시간 초과";
                    break;
                case ERROR_REDIRECT_LOOP:
                    errorMsg = "너무 많은 리디렉션";
                    break;
                case ERROR_UNSUPPORTED_SCHEME:
                    errorMsg = "URI가 지원되지 않는 방식";
                    break;
                case ERROR_FAILED_SSL_HANDSHAKE:
                    errorMsg = "SSL handshake 수행 실패";
                    break;
                case ERROR_BAD_URL:
                    errorMsg = "잘못된 URL";
                    break;
                case ERROR_FILE:
                    errorMsg = "일반 파일 오류";
                    break;
                case ERROR_FILE_NOT_FOUND:
                    errorMsg = "파일을 찾을 수 없습니다";
                    break;
                case ERROR_TOO_MANY_REQUESTS:
                    errorMsg = "페이지 로드중 너무 많은 요청 발생";
                    break;
                default:
                    errorMsg = "다시 접속해 주세요.";
                    break;
            }

            showErrorDialog(errorMsg);
        }

        /**
         * Only the positive button stops loading and closes the screen; other buttons just dismiss
         * the dialog.
         */
        private class ErrorDialogListener implements DialogInterface.OnClickListener{
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == Dialog.BUTTON_POSITIVE){
                    webView.stopLoading();
                    finish();
                }
            }
        }

        /**
         * The dialog is built only when the CommonUtils check of this activity returns false.
         */
        private void showErrorDialog(String message){
            if(!CommonUtils.getInstance().isEmpty(TestWebViewActivity.this)){
                SingleButtonDialog dialog = new SingleButtonDialog.SingleButtonDialogBuilder(TestWebViewActivity.this).setMessage(message).setListener(new ErrorDialogListener()).build();
                dialog.show();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.debug(TAG, "<=============analysisScheme onLoadResource url :: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.debug(TAG, "<========analysisScheme onPageFinished url :: " + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.debug(TAG, "<=============analysisScheme onPageStarted url :: " + url);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Legacy callback for main-frame load failures.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.debug(TAG, "<=============onReceivedError description" + description + " failingUrl: " + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
            showErrorForCode(errorCode);
        }

        /**
         * Newer callback, which can also fire for subresources.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Logger.debug(TAG, "<=============onReceivedError : error: " );
            super.onReceivedError(view, request, error);
            // Stays 0 below Marshmallow; 0 matches none of the negative ERROR_ constants, so the
            // generic message is shown.
            int errorCode = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                errorCode = error.getErrorCode();
            }
            showErrorForCode(errorCode);
        }

        /**
         * Runs for each HTTP error response, including subresources, so a missing image also shows
         * a dialog with its status code, for example "onReceivedHttpError : 404".
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            showErrorDialog("onReceivedHttpError : " + errorResponse.getStatusCode());
        }

        /**
         * request.getUrl() is read only on Lollipop and later.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Logger.debug(TAG, "<========analysisScheme shouldOverrideUrlLoading url :: 22 " + targetUrl);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                uri = request.getUrl();
            }
            return handleUri(uri);
        }

        /**
         * 화면 로딩 이벤트가 발생 시 해당 링크 처리
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Logger.debug(TAG, "<========analysisScheme shouldOverrideUrlLoading url :: : " + url);

            if( url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:") || url.startsWith("intent://")) {
                Logger.debug(TAG, "<========analysisScheme shouldOverrideUrlLoading url :: 22: " + url);
                view.loadUrl(url);
                return true;
            }
            return handleUri(Uri.parse(url));
        }
    }

    /**
     * Return URL
     * return_url 값이 CLOSE 인 경우 화면 종료,
     * return_url 값이 다른 URL 인 경우 targetUrl 로 저장하고 이동,
     * return_url 이 없고 URL 에 Fg=PE 가 있으면 화면 종료
     */
    private boolean checkReturnUrl() {
        // Returns true when it finished the screen or loaded a new page, and the caller must then
        // stop. For example, "…?return_url=close" finishes, "…?return_url=https%3A%2F%2Fh%2Fx" is
        // decoded by getQueryParameter and loaded, and a URL with no return_url that contains
        // "Fg=PE" anywhere finishes.
        Logger.debug(TAG, "<=============analysisScheme checkReturnUrl :: " + targetUrl);
        if(CommonUtils.getInstance().isEmpty(webView)) {
            return false;
        } else {
            String url = webView.getUrl();
            if(CommonUtils.getInstance().isEmpty(url)) {
                return false;
            } else {
                Uri uri = Uri.parse(url);
                String returnUrl = uri.getQueryParameter("return_url");
                if(!CommonUtils.getInstance().isEmpty(returnUrl)) {
                    if(returnUrl.equalsIgnoreCase("close")) {
                        finish();
                        return true;
                    } else {
                        // Stored in targetUrl before loading, so the address stays in targetUrl
                        // for later use.
                        targetUrl = returnUrl;
                        webView.loadUrl(targetUrl);
                        return true;
                    }
                } else if(!CommonUtils.getInstance().isEmpty(url) && url.contains("Fg=PE")) {
                    finish();

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 로그인 필요 팝업 보기
     */
    private void showLoginDialog() {
        // MultiButtonDialog with the need-login message. The negative button or cancelling closes
        // the screen; the positive button only logs.
        Logger.debug(TAG, "<=============doLoginScheme");
        Dialog dialog = new MultiButtonDialog.MultiButtonDialogBuilder(this).setMessage(getResources().getString(R.string.msg_need_login)).setListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    Logger.debug(TAG, "<=============TsLoginActivity  ");
                } else if(which == DialogInterface.BUTTON_NEGATIVE) {
                    finish();
                }
            }
        }).build();
        // A back press or touch outside the dialog counts as refusing and closes the screen, like
        // the negative button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    private void openExternalBrowser(Uri uri) {
        Logger.debug(TAG, "<=============analysisScheme executeExternalBrowser :: " + targetUrl);
        String url = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(url))
            return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.msg_no_browser_app), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * App 앱 설치 여부 체크
     */
    private boolean isAppInstalled(String uri) {
        // Resolves the URL as ACTION_VIEW. It is true only if some activity outside this app
        // handles it, so links that only this app handles are not launched again.
        Logger.debug(TAG, "<========appInstalledOrNot uri :: " + uri);
        PackageManager pm = getPackageManager();
        ComponentName app = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).resolveActivity(pm);
        return app != null && !getPackageName().equals(app.getPackageName());
    }

    /**
     * Only logs; no request code is handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "<========================onActivityResult");
    }

    /**
     * Decides the back action from the current page URL; nothing happens when CommonUtils reports
     * the webView as empty.
     */
    @Override
    public void onBackPressed() {

        Logger.debug(TAG, "<==========onBackPressed url 00 ");

        if(CommonUtils.getInstance().isEmpty(webView)) return;

        String url = webView.getUrl();
        String[] slices = null;
        boolean hasPayment = false;

        if (!CommonUtils.getInstance().isEmpty(url)) {
            slices = url.split("&");
            for (int i = 1; i < slices.length; i++) {
                Logger.debug(TAG, "<==========onBackPressed Test slice :: &" + slices[i] + ", count :: " + i);
                if (slices[i].compareTo("Fg=PE") == 0) {
                    hasPayment = true;
                    continue;
                }
            }
        }

        // Fg=PE
        if (hasPayment == false) {
            Logger.debug(TAG, "<==========onBackPressed url :: " + url);

            // Only logs; the flow below is the same either way.
            if (!CommonUtils.getInstance().isEmpty(url) && url.contains("CJONEID=null")) {

                Logger.debug(TAG, "<==========onBackPressed url====== :: " + url);
            }

            // return_url 적용
            if(checkReturnUrl()) {
                Logger.debug(TAG, "<==========onBackPressed url02 :: " + url);
                return;

            } else {
                // 이전 화면이 없으면 화면 종료
                if (webView.canGoBack() == false) {
                    Logger.debug(TAG, "<==========onBackPressed url03 :: " + url);
                    finish();

                    // 히스토리 상의 이전 화면으로 이동
                } else {
                    Logger.debug(TAG, "<==========onBackPressed url01 :: " + url);
                    webView.goBack();
                }
            }
        } else {
            // A match above means the URL contains "Fg=PE", so checkReturnUrl follows a non-empty
            // return_url or finishes. The else branch only logs, so back never moves through
            // history here.
            if(checkReturnUrl()) {
                Logger.debug(TAG, "<==========onBackPressed url02-1 :: " + webView.getUrl());
                return;

            } else {
                Logger.debug(TAG, "<==========onBackPressed !!04 " + webView.getUrl());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any WebView is created, and the binding inflate below creates both, so
        // that whole-page drawing, not just the visible part, is available for capture.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        binding = WebViewTestBinding.inflate(getLayoutInflater());

        // Kept so it can become the content view after the web views are set up and loading has
        // started.
        RelativeLayout baseLayout = binding.getRoot();

        /**
         * 전달받은 URL 설정
         */
        targetUrl = (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("TEST_URL"))) ? getIntent().getStringExtra("TEST_URL") : "https://mobile.example/common/enterGate.do";

        // Filling the static fields here lets the receiver and dialog listeners reach the current
        // views.
        webView = binding.webView;
        captureWebView = binding.captureWebView;

        /** 웹뷰 화면설정 */
        setupWebView(webView);
        // Both views share one chrome client, so alerts and confirms from either show native
        // dialogs.
        setupWebView(captureWebView);

        webView.setWebChromeClient(chromeClient);
        captureWebView.setWebChromeClient(chromeClient);

        /**
         * shouldOverrideUrlLoading
         */
        this.webView.setWebViewClient(new WebViewClient() {
            // Replaces the ErrorWebViewClient set in setupWebView, so the main webView gets no
            // error dialogs or handleUri routing; its links go through the steps below.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug(TAG, "<========================analysisScheme shouldOverrideUrlLoading in setWebViewClient, url0 :: " + CommonUtils.getInstance().decodeUrl(url));

                // http and https pages load in the WebView itself.
                if (URLUtil.isNetworkUrl(url)) {
                    return false;
                }

                Logger.debug(TAG, "<========================analysisScheme shouldOverrideUrlLoading in setWebViewClient, url11 :: " + CommonUtils.getInstance().decodeUrl(url));

                // Links an outside app can open are handed to it directly, before any
                // scheme-specific handling.
                if (isAppInstalled(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                Logger.debug(TAG, "<========================analysisScheme shouldOverrideUrlLoading in setWebViewClient, url12 :: " + CommonUtils.getInstance().decodeUrl(url));

                // Empty URLs get a toast instead of a load.
                if(TextUtils.isEmpty(url)) {
                    Toast.makeText(TestWebViewActivity.this, "URL 이 잘못되었습니다.", Toast.LENGTH_SHORT).show();
                    return true;
                }
                Logger.debug(TAG, "<========================analysisScheme shouldOverrideUrlLoading in setWebViewClient, url13 :: " + url);

                // Payment, intent:, store and the other app-specific schemes are taken over here.
                if (handlePayScheme(view, url)) {
                    return true;
                }
                Logger.debug(TAG, "<========================analysisScheme shouldOverrideUrlLoading in setWebViewClient, url14 :: " + CommonUtils.getInstance().decodeUrl(url));

                // Anything left is loaded in the view, and the call reports the link as handled.
                view.loadUrl(url);
                return true;
            }
        });

        // Loading starts before setContentView; the view is already attached to the inflated
        // layout.
        webView.loadUrl(targetUrl);

        /**
         * 화면 보이기
         */
        setContentView(baseLayout);

        // Registered only after the static webView is set, since the receiver sends its JsBridge
        // messages to it.
        registerDownloadReceiver();
    }


    /**
     * Unregisters after the base class teardown and nulls the field, so a new instance can
     * register again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterDownloadReceiver();
    }    

    /**
     * Only calls the base class.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only calls the base class.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Only calls the base class; the WebViews keep running while the screen is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();

    }
}
