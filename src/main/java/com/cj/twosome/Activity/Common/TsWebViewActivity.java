/*
 * Hosts the app's mobile web front end in a WebView and links it to native device features.
 * onCreate sets session and device cookies for the web host, chooses a start URL (the tutorial
 * once, then the entry gate, or a URL taken from a widget, push or deep-link intent), and loads it
 * with an AD_ID header. Pages call TsJSInterface with a JSON message; onNativeCall maps its name
 * to an action number and runs location, camera, contacts, barcode, capture, face-authentication
 * or logout work. Results from other screens come back through the ActivityResultLaunchers or
 * onActivityResult. They reach the page through JsBridge, under the callback name the page
 * registered for that action. TsWebViewClient sends non-web URL schemes to other apps, and
 * TsWebChromeClient opens window.open popups in a dialog whose view becomes popupWebView, which
 * capture and the bridge's origin check use while it exists.
 */
package com.cj.twosome.Activity.Common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import analytics.ScreenTracker;
import base.BaseActivity;
import bridge.JsBridge;
import bridge.JsInterface;

import com.cj.twosome.Activity.NiceFace.SelfCameraActivity;
import com.cj.twosome.Component.WebView.TsWebView;
import com.cj.twosome.R;
import com.cj.twosome.Service.TsFirebaseListenerService;
import com.cj.twosome.TsWidget;
import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.integration.android.IntentIntegrator;

import dialog.BaseDialog;
import dialog.ImageDialog;
import dialog.MultiButtonDialog;
import dialog.SingleButtonDialog;
import dialog.WebViewDialog;
import helper.DefaultLocation;
import helper.LocationHelper;
import helper.PermissionHelper;
import helper.PreferenceStore;
import network.HttpClient;
import app.push.PushData;
import app.push.PushListener;
import app.push.PushManager;
import session.SessionManager;
import app.util.AppUtils;
import app.util.CommonUtils;
import app.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.brivelor.niceandroidlib.SelfCameraUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives push-service results through PushListener and settings-screen reloads through
 * SettingListener. The activity, its page, the popup and the launched screens share state through
 * the fields below, and each field is filled by one step and read by a later callback.
 */
public class TsWebViewActivity extends BaseActivity implements PushListener, TsSettingActivity.SettingListener {
	private static final String TAG = "TsWebViewActivity";
	/**
	 * Set to this instance in onCreate before setupWebView runs. The settings dialog,
	 * isPackageInstalled, the logout branch and the chrome client reach the activity through it,
	 * so it refers to the most recently created instance.
	 */
	public static Activity currentActivity = null;
	private PreferenceStore preferences;
	private LocationHelper locationHelper;

	private TsWebView webView;
	/**
	 * Assigned only when a goCapture request runs, to whichever view was captured. The media-scan
	 * and capture-error broadcast handlers send finishImgDown to this view.
	 */
	public TsWebView imageSaveWebView = null;
	private JsInterface jsInterface;
	/**
	 * Non-null while a window.open popup dialog is showing. It is cleared when the popup closes or
	 * is backed out of, and the bridge origin check, capture and page-height requests use it in
	 * place of webView while it is set.
	 */
	private TsWebView popupWebView;

	private Uri photoUri = null;
	/**
	 * Set when the user confirms the exit dialog. onPause then moves APP_LOCK_TIMER 60 s into the
	 * past, so the lock check in onResume passes on the next start.
	 */
	private boolean exitRequested = false;
	/**
	 * Window for the double back press on the main page. A second press less than 2000 ms after
	 * the recorded one opens the exit dialog.
	 */
	private static final long BACK_PRESS_INTERVAL = 2000;
	private long lastBackPressTime;

	/**
	 * Pending file-chooser results, the single-Uri form for pre-Lollipop and the array form for
	 * newer devices. onActivityResult answers them and sets them back to null, so each chooser
	 * request is answered once.
	 */
	public ValueCallback<Uri> fileChooserCallback;
	public ValueCallback<Uri[]> fileChooserCallbackArray;

	private Button testButton;
	private RelativeLayout addressBarLayout;

	private DownloadManager downloadManager = null;
	private long downloadId;
	
	/**
	 * Kept so showPermissionGuide can dismiss an earlier guide before building a new one. onCreate
	 * and onResume can both ask for the guide on first launch.
	 */
	private ImageDialog guideDialog;
	ContentValues faceContentValues; // request values passed to the face API after SelfCameraActivity returns
	/**
	 * Stored with a "file:" prefix once the temporary file exists. getChooserUri falls back to it
	 * when the camera returns no data URI.
	 */
	private String cameraImagePath; // path of the photo taken for the file chooser
	
	/**
	 * Separate from locationHelper and created lazily, only by getLastLatLng.
	 */
	private LocationHelper gpsHelper = null;
	
	/**
	 * URL that onCreate, onNewIntent and reload load into webView. handleIncomingIntent may
	 * replace it, and it keeps its last value between intents.
	 */
	private String targetUrl;
	private PushManager pushService;

	/**
	 * Payment type from a payment result link, with "Mobile" removed and "" when the parameter is
	 * absent. For example, paytype=GiftMeMobile gives "GiftMe". trackPaymentPage reads it.
	 */
	private String payType = "";

	/**
	 * Constant names are compared with payType as exact, case-sensitive strings. Default and
	 * Cancel match no branch in trackPaymentPage or handleUrlScheme, so they get the default
	 * screen id and the charge result action.
	 */
	public enum PaymentType {
		Default,
		Balance,
		Day,
		GiftMe,
		GiftSend,
		Coop,
		Cancel
	}

	/**
	 * The constant's name() is used as the action string of the payment-result broadcast sent from
	 * handleUrlScheme.
	 */
	public enum PaymentResultAction {
		GiftCardPaymentResult,
		ChargePaymentResult,
		GiftShopPaymentResult;
	}

	/**
	 * Shared by both barcode launchers and reset after every result, kept or not. A result that
	 * arrives 1000 ms or less after the previous one is dropped. Example: results at 5000 ms and
	 * 5600 ms differ by 600, so the second is ignored and the timer moves to 5600.
	 */
	private Long lastBarcodeTime = 0L;
	/**
	 * Created as a field initializer because androidx requires launchers to be registered before
	 * the activity reaches STARTED. The ZXing result is parsed and sent to the page as {"result":
	 * contents} under the callback registered for readBarcode.
	 */
	final ActivityResultLauncher<Intent> barcodeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(final ActivityResult result) {

			long currentTime = SystemClock.elapsedRealtime();
			long timeElapsed = currentTime - TsWebViewActivity.this.lastBarcodeTime;

			if (timeElapsed > 1000) {
				if (result.getResultCode() == Activity.RESULT_OK) {
					String contents = IntentIntegrator.parseActivityResult(result.getResultCode(), result.getData()).getContents();
					try {
						JSONObject response = new JSONObject();
						response.put("result", contents);
						JsBridge.getInstance().send(webView, jsInterface.getCallbackName("readBarcode"), response);
						Logger.debug("onActivityResult", "barcode : " + contents);
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Updated even when the result was dropped or not OK, so a burst of results keeps
			// pushing the window forward.
			lastBarcodeTime = SystemClock.elapsedRealtime();
		}
	});
	
	/**
	 * Receives results from TsReadBarcodeImageActivity, which returns the decoded text in the
	 * "barcode" extra. It uses the same debounce and the same readBarcode callback as the camera
	 * scanner.
	 */
	final ActivityResultLauncher<Intent> barcodeImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(final ActivityResult result) {

			long currentTime = SystemClock.elapsedRealtime();
			long timeElapsed = currentTime - TsWebViewActivity.this.lastBarcodeTime;

			if (timeElapsed > 1000) {
				if (result.getResultCode() == Activity.RESULT_OK) {
					String contents =  result.getData().getStringExtra("barcode");
					try {
						JSONObject response = new JSONObject();
						response.put("result", contents);
						JsBridge.getInstance().send(webView, jsInterface.getCallbackName("readBarcode"), response);
						Logger.debug("onActivityResult", "barcode : " + contents);
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			lastBarcodeTime = SystemClock.elapsedRealtime();
		}
	});

	/**
	 * Reads the contact picked from the phone-number list. Range lint is suppressed because
	 * getColumnIndex can return -1, and the query is wrapped so that any failure leaves name and
	 * number null.
	 */
	final ActivityResultLauncher<Intent> contactLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@SuppressLint("Range")
		@Override
		public void onActivityResult(final ActivityResult result) {

			if (result.getResultCode() == RESULT_OK) {

				Uri uri = result.getData().getData();
				Cursor cursor = null;
				String name = null;
				String number = null;

				try {
					cursor = getContentResolver().query(uri, null, null, null, null);

					// Only the first row is read. An empty or null cursor leaves both values null,
					// so nothing is sent to the page.
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();

						name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
				}
				catch (Exception e) {
				}
				finally {
					// Closed in finally so the cursor is released on the exception path too.
					if (cursor != null) cursor.close();
				}

				// Both values must be non-empty. Otherwise the page's getContacts callback is
				// never invoked.
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(number)) {
					try {
						JSONObject response = new JSONObject();
						JSONObject contact = new JSONObject();
						contact.put("name", name);
						contact.put("number", number);
						response.put("result", contact);
						JsBridge.getInstance().send(webView, jsInterface.getCallbackName("getContacts"), response);
						Logger.debug("onActivityResult", "name : " + name + " / number : " + number);
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	});

	/**
	 * Offers the system location-source settings. The result comes back with request code 0, which
	 * reaches the catch-all branch of onActivityResult and releases any pending file-chooser
	 * callback with null.
	 */
	private void showGpsSettingDialog() {

		Dialog dialog = new MultiButtonDialog.MultiButtonDialogBuilder(this)
				.setMessage(getString(R.string.activity_store_gps_setting_alert))
				.setButtons(new BaseDialog.ButtonInfo().setText(getString(R.string.popup_close)).setButtonType(DialogInterface.BUTTON_NEGATIVE), new BaseDialog.ButtonInfo().setText(getString(R.string.popup_setting)).setButtonType(DialogInterface.BUTTON_POSITIVE))
				.setListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(gpsOptionsIntent, 0);
						}
					}
				}).build();

		dialog.show();
	}

	// Asks the user to open the app's settings screen to grant the location permission
	private void showLocationSettingDialog() {

		Dialog dialog = new MultiButtonDialog.MultiButtonDialogBuilder(this)
				.setMessage(getString(R.string.activity_store_location_setting_alert))
				.setButtons(new BaseDialog.ButtonInfo().setText(getString(R.string.popup_close)).setButtonType(DialogInterface.BUTTON_NEGATIVE), new BaseDialog.ButtonInfo().setText(getString(R.string.popup_setting)).setButtonType(DialogInterface.BUTTON_POSITIVE))
				.setListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							Intent i = new Intent(
									Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							// Opens this app's detail page in system settings, where location
							// permission can be granted after a permanent denial.
							i.setData(Uri.parse("package:" + currentActivity.getPackageName()));
							currentActivity.startActivity(i);
						}
					}
				}).build();

		dialog.show();
	}

	/**
	 * Shows a non-cancelable dialog with one button. When finishApp is true, that button sends the
	 * task back, finishes the activity and kills the process. When it is false, the button only
	 * closes the dialog.
	 */
	private void showAlertDialog(String title, String message, boolean finishApp) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(finishApp ? "\uc885\ub8cc" : "\ud655\uc778", (dialog, which) -> {
			if (finishApp) {
				moveTaskToBack(true);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Tries to open url directly. If no activity handles it, opens the store listing for
	 * packageName, tagged as browsable and carrying this app's id as the browser application id.
	 */
	private void openExternalApp(String url, String packageName) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.putExtra("com.android.browser.application_id", getPackageName());
			startActivity(intent);
		}
	}
	
	/**
	 * Runs after setUserInfo has saved the session, so the member number it sends is the one just
	 * stored. A token that is empty or equals the literal "NOT REGISTED" skips registration.
	 */
	private void registerPushService() {
		
		Logger.debug(TAG, "[SAFE ON] registerPushService() ");
		
		String token = pushService.getRegistrationId();
		
		if (!TextUtils.isEmpty(token) && !token.equals("NOT REGISTED")) {
			
			Logger.debug(TAG, "[SAFE ON] PUSH Token : " + token);

			AppUtils.putString("KEY_PUSH_TOKEN", pushService.getRegistrationId());
			
			Logger.debug(TAG, "[SAFE ON] regPushService, token : " + pushService.getRegistrationId());
			Logger.debug(TAG, "[SAFE ON] regPushService, MemberNumber : " + SessionManager.getInstance().getMemberNumber() + ", KEY_UUID : " + AppUtils.getDeviceId());
			
			// Registers this member and device id with the push service. The result arrives in
			// onRegistered.
			pushService.sendRegistration(String.valueOf(SessionManager.getInstance().getMemberNumber()), AppUtils.getDeviceId(), false);
		}
	}

	/**
	 * Listens for push-list, media-scan, capture-error and download-complete broadcasts. The null
	 * guard makes repeated calls register only once, and unregisterReceivers clears the field so a
	 * later call can register again.
	 */
	private void registerReceivers() {

		if (broadcastReceiver != null) return;

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cj.twosome.broadcastreceiver.pushlist");
		filter.addAction("com.cj.twosome.broadcastreceiver.media.scan");
		filter.addAction("com.cj.twosome.broadcastreceiver.capture.error");
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Checked apart from the else-if chain below. Each intent has a single action, so
				// at most one branch runs.
				if (intent.getAction().equals("com.cj.twosome.broadcastreceiver.pushlist")) {
					// Loads the push list with the AD_ID header. onPageFinished then clears all
					// notifications for that URL.
					webView.loadUrl("https://mo.cafe-order.example/my/pushList.do", getAdIdHeaders());
				}
				if (intent.getAction().equals("com.cj.twosome.broadcastreceiver.media.scan")) {
					// Sends finishImgDown to the view that was captured, then shows a toast.
					// Nothing is sent if no capture has run yet.
					if (imageSaveWebView != null) {
						JsBridge.getInstance().send(imageSaveWebView, "finishImgDown", null);
					}
					Toast.makeText(TsWebViewActivity.this, "\uc800\uc7a5\uc774 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
				}

				else if (intent.getAction().equals("com.cj.twosome.broadcastreceiver.capture.error")) {
					if (imageSaveWebView != null) {
						JsBridge.getInstance().send(imageSaveWebView, "finishImgDown", null);
					}
					Toast.makeText(TsWebViewActivity.this, "\ud30c\uc77c \uc800\uc7a5\uc5d0 \ubb38\uc81c\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
				}
				else if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
					Toast.makeText(TsWebViewActivity.this, "\ub2e4\uc6b4\ub85c\ub4dc\ub97c \uc644\ub8cc\ud588\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
				}
			}
		};

		registerReceiver(broadcastReceiver, filter);
	}

	public void unregisterReceivers() {
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	public TsWebViewActivity() {
		registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(final ActivityResult result) {
						if (result.getData() != null) {
							if (result.getResultCode() == RESULT_OK) {
							}
						}
					}
				});
	}

	// Location permission check
	private boolean ensureLocationPermission() {

		// Returns true only when fine location is granted (or the device is older than API 23) and
		// location services are on. A missing permission starts a request with code 200 and
		// returns false. That request's result is handled in onRequestPermissionsResult, which
		// repeats the services check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (PermissionHelper.check(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

				Logger.debug(TAG, "===> location, \uc704\uce58 \ud5c8\uc6a9 \ubb38\uc758 \uc2dc\uc2a4\ud15c \ud31d\uc5c5, \ucd5c\ub3002\ubc88 \ud45c\uc2dc ");

				Map<String, Integer> locationPermissionMap = new HashMap<String, Integer>();
				locationPermissionMap.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_DENIED);

				PermissionHelper.request(this, locationPermissionMap, 200);
				return false;
			}
		}

		// Created lazily here, in onRequestPermissionsResult and in appendUserAgent, whichever
		// runs first.
		if (locationHelper == null) {
			locationHelper = new LocationHelper(this);
		}

		if (!locationHelper.isEnabled()) {
			showGpsSettingDialog();
			return false;
		} // location services are off: ask the user to turn them on
		return true;
	}

	/**
	 * Code 100 returns early when every permission is granted and otherwise does nothing more.
	 * Code 200 handles the location request from ensureLocationPermission, and code 300 only logs.
	 * Other codes, such as 1 from requestCameraPermissions, get only the superclass handling.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		Logger.debug(TAG, "<=============================onRequestPermissionsResult");

		if (requestCode == 100) {
			if (grantResults.length > 0 && PermissionHelper.isGranted(permissions, grantResults)) {
				return;
			}
		}

		else if (requestCode == 200) {
			// An empty array, which a cancelled request produces, matches neither branch and is
			// ignored.
			if (grantResults == null) {
				Logger.debug(TAG, "<================= \uc704\uce58\uc778\uc99d null ============onRequestPermissionsResult01");
			}
			else if (grantResults.length > 0) {
				int result = grantResults[0];
				if (result != PackageManager.PERMISSION_GRANTED) {

					Logger.debug(TAG, "<=============== \uc704\uce58\uc778\uc99d \uac70\ubd80\uc2dc ==============onRequestPermissionsResult02");

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Logger.debug(TAG, "<=============================onRequestPermissionsResult02-3");
							Logger.debug(TAG, "<=============================onRequestPermissionsResult02-3");
						}
					});

					Logger.debug(TAG, "<=============================onRequestPermissionsResult02-1");
					return;
				}
				else if (result == PackageManager.PERMISSION_GRANTED) {
					// Permission granted: location services may still be off, so the GPS settings
					// dialog is shown in that case.
					if (locationHelper == null) {
						locationHelper = new LocationHelper(this);
					}

					if (!locationHelper.isEnabled()) {
						showGpsSettingDialog();
						return;
					}

					Logger.debug(TAG, "<=============== \uc704\uce58\uc778\uc99d \ud5c8\uc6a9\uc2dc ==============onRequestPermissionsResult03");
				}
			}
		}
		else if (requestCode == 300) {
			if (grantResults == null) {
				Logger.debug(TAG, "<=============================> \uce74\uba54\ub77c \uad8c\ud55c \uc694\uccad \uc5c6\uc74c ");
			}
			else if (grantResults.length > 0) {
				Logger.debug(TAG, "<=============================> \uce74\uba54\ub77c \uad8c\ud55c \uc694\uccad \uc788\uc74c~~~");
			}
		}
	}

	/**
	 * Builds the page host step by step. The order matters: whole-document drawing must be enabled
	 * before any WebView exists, cookies and the bridge must be in place before the first loadUrl,
	 * and the launchers and receivers must be set before results arrive.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug(TAG, "[SAFE ON] onCreate");

		// WebView.enableSlowWholeDocumentDraw only works before the first WebView is created, so
		// it runs before setContentView inflates one. It lets a capture draw the whole page, not
		// just the visible part.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				WebView.enableSlowWholeDocumentDraw();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		setContentView(R.layout.activity_webview);

		// Must be set before setupWebView, which passes it to TsWebChromeClient as the activity to
		// make fullscreen.
		currentActivity = this;

		webView = (TsWebView) findViewById(R.id.webview);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		webView.getSettings().setJavaScriptEnabled(true);
		
		ImageView introView = (ImageView) findViewById(R.id.ivIntroLogo);

		/******************************
		 * Push
		 ******************************/
		Log.d(TAG, "SafeOn Push Library Version:5.8.0");
		// The listener is set before init so that push results from initialization already reach
		// this activity.
		pushService = PushManager.getInstance(getApplicationContext());
		pushService.setListener(this);
		pushService.init(TsFirebaseListenerService.getSenderId());
		AppUtils.putString("KEY_PUSH_TOKEN", pushService.getRegistrationId());

		/******************************
		 * AdBrix userInfo
		 ******************************/
		Log.d("LOG", "adbrix userInfo onCreate push token ===> " + pushService.getRegistrationId());

		// Cookies go to the web host before the first request, so the entry page gets them on its
		// first load. Third-party cookies are accepted for this view.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setAcceptThirdPartyCookies(webView, true);

		// The token and member cookies are set only when both values exist. The ad id, device
		// model and OS cookies are set on every start.
		if (SessionManager.getInstance().getAccessToken() != null && SessionManager.getInstance().getMemberNumber() != null) {
			cookieManager.setCookie("https://mo.cafe-order.example", "tsat=" + SessionManager.getInstance().getAccessToken());
			cookieManager.setCookie("https://mo.cafe-order.example", "tsmn=" + SessionManager.getInstance().getMemberNumber());
		}
		cookieManager.setCookie("https://mo.cafe-order.example", "tsai=" + SessionManager.getInstance().getAdId());
		cookieManager.setCookie("https://mo.cafe-order.example", "DIVS_CD=1");
		cookieManager.setCookie("https://mo.cafe-order.example", "DEVICE_MODEL=" + Build.MODEL);
		cookieManager.setCookie("https://mo.cafe-order.example", "OS_TYPE=and " + Build.VERSION.RELEASE);
		// Flushes the cookies set above so they are written to storage at once.
		CookieManager.getInstance().flush();

		addressBarLayout = (RelativeLayout) findViewById(R.id.addressBar);
		testButton = (Button) findViewById(R.id.test);
		EditText addressTextEdit = (EditText) findViewById(R.id.url_address);
		ImageButton copyUrlButton = (ImageButton) findViewById(R.id.copyUrl);

		testButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTestScreen();
			}
		});
		
		addressBarLayout.setVisibility(View.GONE);
		
		// Clears any history restored with the view, so back navigation starts from the page
		// loaded below.
		webView.clearHistory();
		// The same interface instance is later added to popup views, so callbacks registered from
		// a popup go into the same name-to-callback table.
		jsInterface = new JsInterface(this, webView);
		preferences = new PreferenceStore(getApplicationContext());
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(this);
		}
		// Installs the WebViewClient and WebChromeClient before any URL is loaded.
		setupWebView();
		
		// The guide repeats on every start until the user taps its button, which stores "Y".
		if (!"Y".equals(preferences.getString("KEY_PERMISSION_GUIDE"))) {
			showPermissionGuide();
		}
		checkStartPermission();
		
		// Added before the first loadUrl, so TsJSInterface exists on the first page.
		webView.addJavascriptInterface(jsInterface, "TsJSInterface");
		
		// The tutorial loads only on the first launch, and the flag is stored at once. Later
		// launches start at the entry gate unless an incoming intent sets another URL.
		if (!"Y".equals(preferences.getString("KEY_TUTORIAL_GUIDE"))) {
			targetUrl = "https://mo.cafe-order.example/tutorial.html";
			preferences.putString("KEY_TUTORIAL_GUIDE", "Y");
		}
		else {
			targetUrl = "https://mo.cafe-order.example/common/enterGate.do";
		}

		// When skipIntentHandling is set, the launch intent is not read and targetUrl keeps the
		// value chosen above.
		if (!skipIntentHandling) {
			handleIncomingIntent(getIntent());
		}
		
		// Lets the settings screen call reload() on this activity when the user returns from it.
		TsSettingActivity.setReloadListener(TsWebViewActivity.this);
		
		appendUserAgent(webView);
		webView.loadUrl(targetUrl, getAdIdHeaders());
		
		// data: URLs are decoded and saved by saveDataUrlImage. Other URLs go to DownloadManager
		// with the page's cookies and user agent, so the server sees the same session.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

				if (url.startsWith("data:")) {
					saveDataUrlImage(url);
					return;
				}
				
				try {
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

					request.setMimeType(mimetype);

					String cookies = CookieManager.getInstance().getCookie(url);
					request.addRequestHeader("cookie", cookies);
					request.addRequestHeader("User-Agent", userAgent);
					request.setDescription("Downloading file...");

					// A file is queued only when Content-Disposition contains "fileName=", with a
					// capital N. Example: attachment; fileName="menu.pdf" splits to "menu.pdf"
					// with quotes, and removing quotes and semicolons gives menu.pdf, saved under
					// public Downloads.
					if (!TextUtils.isEmpty(contentDisposition) && contentDisposition.contains("fileName=")) {
						String fileName = contentDisposition.split("fileName=")[1]
								.replace("filename=","")
								.replace(";", "")
								.replace("\"", "")
								.trim();
					
						request.setTitle(fileName);
						request.allowScanningByMediaScanner();
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
						
						downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
						downloadId = downloadManager.enqueue(request);
						Toast.makeText(TsWebViewActivity.this, "\ud30c\uc77c\uc744 \ub2e4\uc6b4\ub85c\ub4dc \ud569\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		jsInterface.setCallback(new JsInterface.Callback() {
			@Override
			public void onViewHeight(float viewHeight) {
				// Converts the CSS height reported by a popup page to pixels. For example, 500 at
				// density 2.0 is 1000. The value is only logged.
				final float dip = viewHeight * getResources().getDisplayMetrics().density;

				Logger.debug(TAG, "JavascriptInterface callback : getViewHeight() : " + dip);
			}

			@Override
			public void onNativeCall(String params) {

				Logger.debug(TAG, "===> JavascriptInterface callback : callNative(), " + params);

				// Only the app's own pages, in the popup while one is open, may use the bridge.
				if (!isAppPage(((popupWebView != null) ? popupWebView : webView).getUrl())) {
					return;
				}

				try {
					String callbackName = null;

					// The message must hold both "name" and "callback". getString throws
					// JSONException when either key is missing, the outer catch absorbs it, and no
					// action runs.
					JSONObject json = new JSONObject(params);

					String name = json.getString("name");

					int action = -1;
					
					callbackName = json.getString("callback");

					if (!TextUtils.isEmpty(name)) {
						
						// Registering first lets the later asynchronous results (barcode,
						// contacts, face) find the page's callback with getCallbackName(name).
						if (!TextUtils.isEmpty(callbackName)) {
							jsInterface.registerCallback(name, callbackName);
						}

						Logger.debug(TAG, "===> JavascriptInterface name : " + name);

						// Maps each bridge name to an action number. Unknown names keep -1 and
						// reach the default branch, which only logs.
						switch (name) {
							case "setUserInfo":
								action = 0;
							break;

							case "goSettings":
								action = 1;
							break;

							case "popLocation":
								action = 2;
							break;

							case "getLocation":
								action = 3;
							break;

							case "getLocation2":
								action = 4;
							break;

							case "setCameraPermission":
								action = 5;
							break;

							case "getCameraPermissionInfo":
								action = 6;
							break;

							case "getContacts":
								action = 7;
							break;

							case "readBarcode":
								action = 8;
							break;

							case "goCapture":
								action = 9;
							break;

							case "faceRegister":
								action = 10;
							break;

							case "faceVerify":
								action = 11;
							break;

							case "doLogout":
								action = 12;	
							break;
						}

						switch (action) {

							// "param" is a JSON string nested inside the message. The session is
							// saved before registerPushService, because that method reads the
							// member number back from SessionManager.
							case 0: // setUserInfo
								
								Logger.debug(TAG, "[push] ===> JavascriptInterface name : " + name);
								
								try {
									
									AppUtils.putString("KEY_UUID", AppUtils.getDeviceId());
									Logger.debug(TAG, "[push] ===> KEY_UUID : " + AppUtils.getDeviceId());

									JSONObject userInfo = new JSONObject(json.getString("param"));

									String loginToken = userInfo.getString("loginToken");
									String memberNumber = userInfo.getString("memberNumber");

									SessionManager.getInstance().saveSession(loginToken, memberNumber);
									AppUtils.putString("KEY_LOGIN_TOKEN", loginToken);
									AppUtils.putString("KEY_MEMBER_NUMBER", memberNumber);
									
									Logger.debug(TAG, "[push] ===> loginToken(\ud478\uc2dc\ud1a0\ud070\uc544\ub2d8) : " + "****");
									Logger.debug(TAG, "[push] ===> memberNumber : " + memberNumber);
									
									registerPushService();
									// Sends an update broadcast so home-screen widgets show the
									// new login state.
									updateWidget();

								}
								catch (Exception e) {
									e.printStackTrace();
								}

							break;

							case 1: // goSettings
								openSettingsActivity();
							break;

							// Always answers, sending the last known or default position plus a
							// Y/N LocationPermission flag. No dialog is shown.
							case 2: // popLocation
								try {
									if (!hasLocationPermission()) {
										
										JSONObject response = new JSONObject();
										JSONObject location = new JSONObject();
										LatLng latLng = getLastLatLng();
										location.put("latitude", latLng.latitude);
										location.put("longitude", latLng.longitude);
										location.put("LocationPermission", "N");
										response.put("result", location);
										JsBridge.getInstance().send(webView, callbackName, response);
										Logger.debug(TAG, "JavascriptInterface callback : popLocation() result : " + response);
									}
									else {
										
										JSONObject response = new JSONObject();
										JSONObject location = new JSONObject();
										LatLng latLng = getLastLatLng();
										location.put("latitude", latLng.latitude);
										location.put("longitude", latLng.longitude);
										location.put("LocationPermission", "Y");
										response.put("result", location);
										JsBridge.getInstance().send(webView, callbackName, response);
										Logger.debug(TAG, "JavascriptInterface callback : popLocation() result : " + response);
									}
								}
								catch (JSONException e) {
									e.printStackTrace();
								}

							break;

							// Answers without a permission flag, then opens the app-settings
							// dialog when fine location is not granted.
							case 3: // getLocation
								try {
									JSONObject response = new JSONObject();
									JSONObject location = new JSONObject();
									LatLng latLng = getLastLatLng();
									location.put("latitude", latLng.latitude);
									location.put("longitude", latLng.longitude);
									response.put("result", location);
									JsBridge.getInstance().send(webView, callbackName, response);
									Logger.debug(TAG, "JavascriptInterface callback : getLocation() result : " + response);
									
									if (!hasLocationPermission())
									{
										showLocationSettingDialog();
									}
								}
								catch (JSONException e) {
									e.printStackTrace();
								}
							break;

							// Same answer as popLocation. When permission is missing, it also
							// shows the app-settings dialog after sending N.
							case 4: // getLocation2
								try {
									if (!hasLocationPermission()) {
										
										JSONObject response = new JSONObject();
										JSONObject location = new JSONObject();
										LatLng latLng = getLastLatLng();
										location.put("latitude", latLng.latitude);
										location.put("longitude", latLng.longitude);
										location.put("LocationPermission", "N");
										response.put("result", location);
										JsBridge.getInstance().send(webView, callbackName, response);
										Logger.debug(TAG, "JavascriptInterface callback : getLocation2() result : " + response);
										showLocationSettingDialog();
									}
									else {
										
										JSONObject response = new JSONObject();
										JSONObject location = new JSONObject();
										LatLng latLng = getLastLatLng();
										location.put("latitude", latLng.latitude);
										location.put("longitude", latLng.longitude);
										location.put("LocationPermission", "Y");
										response.put("result", location);
										JsBridge.getInstance().send(webView, callbackName, response);
										Logger.debug(TAG, "JavascriptInterface callback : getLocation2() result : " + response);
									}
								}
								catch (JSONException e) {
									e.printStackTrace();
								}
								
							break;

							case 5: // setCameraPermission
								
								Logger.debug(TAG, "===> TsJSInterface.SET_CAMERA_PERMISSION (setCameraPermission) : \uce74\uba54\ub77c \uad8c\ud55c \uc694\uccad ");
								requestCameraPermissions();
							break;

							case 6: // getCameraPermissionInfo
								
								Logger.debug(TAG, "===> TsJSInterface.GET_CAMERA_PERMISSION_INFO (getCameraPermissionInfo) : \uce74\uba54\ub77c \uad8c\ud55c \uc815\ubcf4 \uc5bb\uae30 ");
								
								// Any state other than PERMISSION_DENIED counts as granted. The
								// result value is a JSON string, not a nested object, so the page
								// has to parse it again.
								Boolean isCameraGranted = ContextCompat.checkSelfPermission(TsWebViewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED;
								String camCallbackName = jsInterface.getCallbackName("getCameraPermissionInfo");
								
								Logger.debug(TAG, "===> callbackName 111 : " + camCallbackName);
								
								try {
									JSONObject response = new JSONObject();
									if (isCameraGranted) {
										response.put("result", "{\"CameraPermission\":\"Y\"}");
									} else {
										response.put("result", "{\"CameraPermission\":\"N\"}");
									}
									JsBridge.getInstance().send(webView, camCallbackName, response);
									Logger.error(TAG, "===> result : " + response);
								}
								catch (JSONException e) {
									e.printStackTrace();
								}
							break;

							case 7: // getContacts
								
								// Without contacts permission, the permission is queued and
								// requested, and the method returns. The page has to call
								// getContacts again after the grant, because the picker is not
								// opened.
								if (ContextCompat.checkSelfPermission(TsWebViewActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
									if (ContextCompat.checkSelfPermission(TsWebViewActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
										requiredPermissions.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_DENIED);
										requestMissingPermissions();
										return;
									}
								}

								launchContactPicker();
								
							break;

							case 8: // readBarcode

								// When "image" is "Y", scanning works from an image. The type
								// letter is mapped to BARCODE_TYPE: C gives 1, M gives 2, B gives
								// 3, and any other letter gives 0 with an error log. For example,
								// {"image":"Y","type":"M"} launches with 2. Any other image value
								// opens the camera scanner.
								final JSONObject dto = new JSONObject(json.getString("param"));
								final String imageScan = dto.getString("image");
								
								if (TextUtils.equals(imageScan, "Y")) {
									
									String scanKind = dto.getString("type");
									
									int type = 0;
									
									if (TextUtils.equals(scanKind, "C")) {
										type = 1;
									}
									else if (TextUtils.equals(scanKind, "M")) {
										type = 2;
									}
									else if (TextUtils.equals(scanKind, "B")) {
										type = 3;
									}
									
									else {
										Logger.error(TAG, "JavascriptInterface scanType unknown : " + scanKind);
									}
									
									launchBarcodeImageScan(type);
								}
								
								else {
									launchBarcodeScanner();
								}
								
							break;

							case 9: // goCapture
								
								// The write-storage permission is required only below Android Q.
								// From Q on, the capture goes ahead without it.
								if (ContextCompat.checkSelfPermission(TsWebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
										if (ContextCompat.checkSelfPermission(TsWebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
											requiredPermissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
											requestMissingPermissions();
											return;
										}
									}
								}

								JSONObject param = new JSONObject(json.getString("param"));

								String url = param.getString("url");

								// The url must be non-empty to continue. The saved image comes
								// from the web view's own content.
								if (!TextUtils.isEmpty(url)) {
									
									// Delayed 200 ms on the main looper. The capture runs on the
									// UI thread and targets the popup when one is open.
									new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
										@Override
										public void run() {
											imageSaveWebView = (popupWebView != null) ? popupWebView : webView;
											AppUtils.saveWebViewCapture(imageSaveWebView, TsWebViewActivity.this);
											
											Toast.makeText(TsWebViewActivity.this, "\uc800\uc7a5 \uc911 \uc785\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
										}
									}, 200);
								}

							break;

							case 10: // faceRegister
								
								// Without camera permission, the request is started and the page
								// is told CameraPermission N at once. The register flow does not
								// continue on its own after a grant.
								if (ContextCompat.checkSelfPermission(TsWebViewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
									if (ContextCompat.checkSelfPermission(TsWebViewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
										
										requiredPermissions.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
										requestMissingPermissions();
										
										callbackName = jsInterface.getCallbackName("faceRegister");

										try {
											JSONObject response = new JSONObject();
											response.put("result", "{\"CameraPermission\":\"N\"}");
											JsBridge.getInstance().send(webView, callbackName, response);
											Logger.error(TAG, "result : " + response);
										}
										catch (JSONException e) {
											e.printStackTrace();
										}

										return;
									}
								}
								
								// Copies the request fields into faceContentValues. They stay
								// there for the face API call and the cancel replies after
								// SelfCameraActivity returns. "CharSet" must be present, because
								// getString throws otherwise and the camera never starts, but an
								// empty value is left out.
								try {
									JSONObject registerParam = new JSONObject(json.getString("param"));
									faceContentValues = new ContentValues();
									faceContentValues.put("MID", registerParam.getString("MID"));
									faceContentValues.put("MallUserID", registerParam.getString("MallUserID"));
									faceContentValues.put("UserKey", registerParam.getString("UserKey"));
									faceContentValues.put("EdiDate", registerParam.getString("EdiDate"));
									faceContentValues.put("ReqType", registerParam.getString("ReqType"));
									faceContentValues.put("Moid", registerParam.getString("Moid"));
									faceContentValues.put("SignData", registerParam.getString("SignData"));
									if (!TextUtils.isEmpty(registerParam.getString("CharSet"))) {
										faceContentValues.put("CharSet", registerParam.getString("CharSet"));
									}
									
									Logger.error(TAG, "FACE ID : faceContentValues : " + faceContentValues);

									startFaceRegister(); // SelfCamera Activity CALL
								}
								catch (Exception e) {
									e.printStackTrace();
								}
								
							break;

							case 11: // faceVerify
								
								if (ContextCompat.checkSelfPermission(TsWebViewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
									if (ContextCompat.checkSelfPermission(TsWebViewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
										
										requiredPermissions.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
										
										requestMissingPermissions();
										callbackName = jsInterface.getCallbackName("faceVerify");

										try {
											JSONObject response = new JSONObject();
											response.put("result", "{\"CameraPermission\":\"N\"}");
											JsBridge.getInstance().send(webView, callbackName, response);
										} catch (JSONException e) {
											e.printStackTrace();
										}

										return;
									}
								}
								
								// Same as faceRegister without MallUserID, and the result comes
								// back under request code 9004.
								try {
									JSONObject verifyParam = new JSONObject(json.getString("param"));
									faceContentValues = new ContentValues();
									faceContentValues.put("MID", verifyParam.getString("MID"));
									faceContentValues.put("UserKey", verifyParam.getString("UserKey"));
									faceContentValues.put("EdiDate", verifyParam.getString("EdiDate"));
									faceContentValues.put("ReqType", verifyParam.getString("ReqType"));
									faceContentValues.put("Moid", verifyParam.getString("Moid"));
									faceContentValues.put("SignData", verifyParam.getString("SignData"));
									if (!TextUtils.isEmpty(verifyParam.getString("CharSet"))) {
										faceContentValues.put("CharSet", verifyParam.getString("CharSet"));
									}

									Logger.error(TAG, "FACE ID : faceContentValues : " + faceContentValues);

									startFaceVerify(); // SelfCamera Activity CALL
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							break;

							// Logs out of the push service and the app session, then refreshes the
							// widgets so they show the logged-out state.
							case 12: // doLogout
								PushManager.getInstance(TsWebViewActivity.currentActivity).logout();
								AppUtils.logout();
								updateWidget();
								
							break;

							default:
								Logger.error(TAG, "JavascriptInterface callback : undefined : " + name);
							break;
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Registered last, so broadcasts are handled only once the web view and bridge are set up.
		initKii();
		registerReceivers();
	}

	/**
	 * Loads the face library from the app assets. A null library instance counts as 0, which is
	 * not a failure code. INIT_FAIL1 or INIT_FAIL2 shows a dialog whose only button ends the
	 * process.
	 */
	private void initKii() {
		try {
			SelfCameraUtil selfCameraUtil = SelfCameraUtil.Companion.getInstance();
			int initResult;
			if (selfCameraUtil != null) {
				initResult = selfCameraUtil.init(getAssets());
			} else {
				initResult = 0;
			}
			if (initResult == SelfCameraUtil.INIT_FAIL1 || initResult == SelfCameraUtil.INIT_FAIL2) {
				showAlertDialog("Error", "Kii-lib Init failed", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from the settings screen. It resets targetUrl as well, so a later onNewIntent without
	 * a recognized extra also goes to the entry gate.
	 */
	@Override
	public void reload() {
		targetUrl = "https://mo.cafe-order.example/common/enterGate.do";
		webView.loadUrl("https://mo.cafe-order.example/common/enterGate.do", getAdIdHeaders());

		Logger.debug(TAG,"[\uba54\uc778] \ud658\uacbd\uc124\uc815\uc5d0\uc11c \ub4a4\ub85c\uac00\uae30 \ubc84\ud2bc\uc815/\ubb3c\ub9ac\ud0a4\ub97c \ub20c\ub7ec\uc11c \uba54\uc778\ud654\uba74 \uc7ac\ud638\ucd9c app main reload !!");
	}

	/**
	 * Sends an explicit update broadcast to TsWidget carrying every current widget id. With no
	 * widgets placed, the id array is empty.
	 */
	private void updateWidget() {
		Intent updateWidget = new Intent(this, TsWidget.class);
		updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		int[] wIDs = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), TsWidget.class));
		updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, wIDs);

		sendBroadcast(updateWidget);
	}

	private void openTestScreen() {
		Intent intent = new Intent(this, TestActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Posted to the main looper with a 100 ms delay, so the settings screen starts on the UI
	 * thread whichever thread delivered the bridge call.
	 */
	private void openSettingsActivity() {
		
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				
				Intent intent = new Intent(TsWebViewActivity.this, TsSettingActivity.class);

				startActivity(intent);
				overridePendingTransition(R.anim.activity_in, R.anim.activity_hold);
			}
		}, 100);
	}

	/**
	 * Sets up the ZXing scan with the app's capture screen, 1D formats only, camera id 0, locked
	 * orientation and no beep. The result reaches barcodeLauncher.
	 */
	private void launchBarcodeScanner() {
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setCaptureActivity(TsCaptureBarcodeActivity.class);
		integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
		integrator.setCameraId(0);
		integrator.setOrientationLocked(true);
		integrator.setBeepEnabled(false);
		barcodeLauncher.launch(integrator.createScanIntent());
	}

	private void launchBarcodeImageScan(int type) {
		Intent intent = new Intent(this, TsReadBarcodeImageActivity.class);
		intent.putExtra("BARCODE_TYPE", type);
		barcodeImageLauncher.launch(intent);
	}

	/**
	 * Picks from the phone-number list, so the returned row has the NUMBER column that
	 * contactLauncher reads.
	 */
	private void launchContactPicker() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		contactLauncher.launch(intent);
	}

	/**
	 * Chooses the analytics screen id from payType, falling back to the first id. compareTo(...)
	 * == 0 is an exact, case-sensitive match. For example, "Day" gives DAY, while "" and "Cancel"
	 * keep the default. It is called only for result=Y.
	 */
	private void trackPaymentPage() {
		final ScreenTracker.ScreenId POKPAY = ScreenTracker.ScreenId.SC_MO_TC_106_1;
		final ScreenTracker.ScreenId BALANCE = ScreenTracker.ScreenId.SC_MO_TC_106_2;
		final ScreenTracker.ScreenId DAY = ScreenTracker.ScreenId.SC_MO_TC_106_3;
		final ScreenTracker.ScreenId GIFT_ME = ScreenTracker.ScreenId.SC_MO_TC_201_1;
		final ScreenTracker.ScreenId GIFT_SEND = ScreenTracker.ScreenId.SC_MO_TC_201_2;
		final ScreenTracker.ScreenId COOP = ScreenTracker.ScreenId.SC_MO_GS_106_1;

		ScreenTracker.ScreenId id = POKPAY;

		if (PaymentType.Balance.name().compareTo(payType) == 0) {
			id = BALANCE;
		} else if (PaymentType.Day.name().compareTo(payType) == 0) {
			id = DAY;
		} else if (PaymentType.GiftMe.name().compareTo(payType) == 0) {
			id = GIFT_ME;
		} else if (PaymentType.GiftSend.name().compareTo(payType) == 0) {
			id = GIFT_SEND;
		} else if (PaymentType.Coop.name().compareTo(payType) == 0) {
			id = COOP;
		}

		ScreenTracker.track(TsWebViewActivity.this, id);
	}

	/**
	 * Reports a cancelled face step to the page as a stringified JSON result with code 999C and a
	 * TID taken from the current time. It reads faceContentValues, so a faceRegister or faceVerify
	 * call must have filled it earlier.
	 */
	public void onFaceCanceled(String methodName) {
		Logger.debug(TAG, "FACE ID : canceled : " + methodName);

		String callbackName = jsInterface.getCallbackName(methodName); 

		try {
			JSONObject response = new JSONObject();
			JSONObject object = new JSONObject();
			object.put("ReqType", faceContentValues.getAsString("ReqType"));
			object.put("UserKey", faceContentValues.getAsString("UserKey"));
			object.put("ResultMsg", "\ucde8\uc18c");
			object.put("MID", faceContentValues.getAsString("MID"));
			object.put("Moid", faceContentValues.getAsString("Moid"));
			object.put("ResultCode", "999C");
			object.put("TID", String.valueOf(System.currentTimeMillis()));
			response.put("result", object.toString());
			JsBridge.getInstance().send(webView, callbackName, response);
			Logger.error(TAG, "result : " + response);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the face camera for register (request 9003). Its feature output is handled in
	 * onActivityResult.
	 */
	public void startFaceRegister() {
		Intent intent = new Intent(this, SelfCameraActivity.class);

		intent.putExtra("outputType", SelfCameraUtil.OUT_PUT_FEATURE);
		startActivityForResult(intent, 9003);
	}

	public void startFaceVerify() {
		Intent intent = new Intent(this, SelfCameraActivity.class);

		intent.putExtra("outputType", SelfCameraUtil.OUT_PUT_FEATURE);
		startActivityForResult(intent, 9004);
	}

	/**
	 * Posts the face request values off the UI thread. onPostExecute runs on the UI thread and
	 * picks the page callback by comparing the URL with the register and auth addresses. Any other
	 * URL leaves the callback name null. The server response is sent unparsed as "result".
	 */
	private class FaceApiTask extends AsyncTask<Void, Void, String> {

		private String requestUrl;

		private ContentValues requestValues;

		public FaceApiTask(String actionUrl, ContentValues contentValues) {
			requestUrl = actionUrl;

			requestValues = contentValues;
		}

		@Override
		protected String doInBackground(Void... params) {
			return new HttpClient().post(requestUrl, requestValues);
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			String callbackName = null;

			if (TextUtils.equals(requestUrl, "https://payu.nicepay.co.kr/api/users/face/regist.do")) {
				callbackName = jsInterface.getCallbackName("faceRegister");
			}
			else if (TextUtils.equals(requestUrl, "https://payu.nicepay.co.kr/api/users/face/auth.do")) {
				callbackName = jsInterface.getCallbackName("faceVerify");
			}

			try {
				JSONObject response = new JSONObject();
				response.put("result", result);
				JsBridge.getInstance().send(webView, callbackName, response);
				Logger.debug(TAG, "face result : " + result);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The face and lock-screen branches come first. The file-chooser block after them runs for
	 * every request code, so it answers any pending chooser as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.debug(TAG, "===> onActivityResult requestCode :: " + requestCode + ", resultCode :: " + resultCode);
		
		// A masked face shows a toast and reopens the camera. A usable result is Base64-encoded
		// and then URL-encoded. Base64.DEFAULT adds line breaks, and for example "ab+/=" becomes
		// "ab%2B%2F%3D", with each break sent as %0A.
		if (requestCode == 9003) { // face register
			if (data != null) {
				if (resultCode == RESULT_OK) {
					
					boolean isMask = data.getBooleanExtra("Mask", false);
					
					if (isMask) {
						Toast.makeText(this, "\uc5bc\uad74\uc774 \uac00\ub824\uc838 \uc778\uc2dd\ud560 \uc218 \uc5c6\uc5b4\uc694.", Toast.LENGTH_SHORT).show();
						this.startFaceRegister();
						return;
					}
					
					String feature = null;
					// With no feature bytes, Template is stored as null and the register call
					// still goes out.
					if (data.getByteArrayExtra("getFeature") != null) {
						feature = Base64.encodeToString(data.getByteArrayExtra("getFeature"), Base64.DEFAULT);
						try {
							feature = URLEncoder.encode(feature, "EUC-KR");
							Logger.debug(TAG, "FACE ID : template : " + feature);
						}
						catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					faceContentValues.put("Template", feature);
					new FaceApiTask("https://payu.nicepay.co.kr/api/users/face/regist.do", faceContentValues).execute();
				}
				else if (resultCode == RESULT_CANCELED) {
					
					// On cancel, the page first gets CameraPermission N. If FAKE_FACE is missing
					// or true, onFaceCanceled then sends a second, 999C result.
					String callbackName = jsInterface.getCallbackName("faceRegister");
					
					try {
						JSONObject response = new JSONObject();
						response.put("result", "{\"CameraPermission\":\"N\"}");
						JsBridge.getInstance().send(webView, callbackName, response);
					}
					catch (JSONException e) {
					}
					
					// The default of true means a cancel without this extra counts as a plain
					// cancellation.
					boolean isFakeFace = data.getBooleanExtra("FAKE_FACE", true);
					if (!isFakeFace) {
						Toast.makeText(this, "\uc5bc\uad74\uc744 \uc815\ud655\ud788 \uc778\uc2dd\ud558\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4. \n\ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc138\uc694.", Toast.LENGTH_SHORT).show();
						return;
					}
					else {
						onFaceCanceled("faceRegister");
					}
				}
			}
			else {
				// No result intent at all, for example after a system back, counts as a
				// cancellation.
				onFaceCanceled("faceRegister");
			}
		}
		else if (requestCode == 9004) { // face verify
			if (data != null) {
				if (resultCode == RESULT_OK) {
					
					if (data.getBooleanExtra("Mask", false)) {
						Toast.makeText(this, "\uc5bc\uad74\uc774 \uac00\ub824\uc838 \uc778\uc2dd\ud560 \uc218 \uc5c6\uc5b4\uc694.", Toast.LENGTH_SHORT).show();
						this.startFaceVerify();
						return;
					}
					
					String feature = Base64.encodeToString(data.getByteArrayExtra("getFeature"), Base64.DEFAULT);
					try {
						feature = URLEncoder.encode(feature, "EUC-KR");
						
						Logger.debug(TAG, "FACE ID : template : " + feature);
					}
					catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					faceContentValues.put("Template", feature);
					new FaceApiTask("https://payu.nicepay.co.kr/api/users/face/auth.do", faceContentValues).execute();
				}
				else if (resultCode == RESULT_CANCELED) {
					// FAKE_FACE false means the face was not recognized, so the page gets code
					// P101 with a retry message. A missing or true value goes to onFaceCanceled
					// instead.
					boolean isFakeFace = data.getBooleanExtra("FAKE_FACE", true);
					if (!isFakeFace) {
						
						String callbackName = jsInterface.getCallbackName("faceVerify");

						try {
							JSONObject response = new JSONObject();
							JSONObject object = new JSONObject();
							object.put("ReqType", faceContentValues.getAsString("ReqType"));
							object.put("UserKey", faceContentValues.getAsString("UserKey"));
							object.put("ResultMsg", "\uc5bc\uad74\uc744 \uc815\ud655\ud788 \uc778\uc2dd\ud558\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4. \n\ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc138\uc694.");
							object.put("MID", faceContentValues.getAsString("MID"));
							object.put("Moid", faceContentValues.getAsString("Moid"));
							object.put("ResultCode", "P101");
							object.put("TID", String.valueOf(System.currentTimeMillis()));
							response.put("result", object.toString());
							JsBridge.getInstance().send(webView, callbackName, response);
							Logger.error(TAG, "result : " + response);
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
						return;
					}
					else {
						onFaceCanceled("faceVerify");
					}
				}
			}
			else {
				onFaceCanceled("faceVerify");
			}
		}

		// widget order
		else if (requestCode == 2) {
			// Request code 2 is the lock screen started from onResume. Result 20 or 5 finishes
			// this activity, and RESULT_OK keeps it.
			if (resultCode == 20) {
				finish();
			}
			else if (resultCode == 5) {
				finish();
			}
			else if (resultCode == 5) {
				finish();
			}
			else if (resultCode == RESULT_OK && data != null) {
				Logger.debug(TAG, "<==================================doWidgetOrder DeepLink02");
			}
		}

		// file chooser result
		try {
			// Only a successful result with code 2001 delivers a file. The camera and gallery
			// intents from openImageChooser both use that code.
			if (requestCode == 2001 && resultCode == RESULT_OK) {

				Logger.debug(TAG, "onActivityResult requestCode :: \uac24\ub7ec\ub9ac \ub4f1 ?? " + requestCode + ", resultCode :: " + resultCode);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (fileChooserCallbackArray == null) {
						super.onActivityResult(requestCode, resultCode, data);
						return;
					}

					// A single URI is wrapped in an array, because the newer callback takes an
					// array even when one file is chosen.
					Uri[] result = new Uri[]{getChooserUri(data)};
					fileChooserCallbackArray.onReceiveValue(result);
					fileChooserCallbackArray = null;
				}
				else {
					if (fileChooserCallback == null) {
						super.onActivityResult(requestCode, resultCode, data);
						return;
					}

					Uri result = getChooserUri(data);

					Log.d(getClass().getName(), "openFileChooser : " + result);

					fileChooserCallback.onReceiveValue(result);
					fileChooserCallback = null;
				}
			}

			// any other result: release a pending file chooser callback
			else {
				// This branch also catches cancelled 2001 results and unrelated codes such as 0,
				// 2, 9003 and 9004. Null tells the WebView that no file was chosen, and clearing
				// the fields lets the page open the chooser again.
				Logger.debug(TAG, "onActivityResult requestCode :: \uce74\uba54\ub77c ?? " + requestCode + ", resultCode :: " + resultCode);

				if (fileChooserCallbackArray != null) fileChooserCallbackArray.onReceiveValue(null);
				if (fileChooserCallback != null) fileChooserCallback.onReceiveValue(null);

				fileChooserCallbackArray = null;
				fileChooserCallback = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	} //onActivityResult()

	/**
	 * A gallery pick carries a data URI, which is used as is (or turned into a file path before
	 * Lollipop). A camera capture usually carries none, so the "file:" path saved in
	 * cameraImagePath is used. The result is null when neither exists.
	 */
	private Uri getChooserUri(Intent data) {
		String dataString;
		if (data != null && !TextUtils.isEmpty(data.getDataString())) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				dataString = data.getDataString();
			}
			else {
				dataString = "file:" + AppUtils.getImagePath(this, data.getData());
			}
		}
		else {
			dataString = cameraImagePath;
			if (dataString == null) {
				return null;
			}
		}
		return Uri.parse(dataString);
	}

	// Push service listener
	@Override
	public void onTopicList(final String type, final JSONObject result) {
	}

	@Override
	public void onTopicAgree(
			final String msgType,
			final String regType,
			final String topicId,
			final String topicNm,
			final String agreeYn,
			final JSONObject result
	) {
	}

	/**
	 * Code "000" means success and "901" means token creation failed. Every other code gets a
	 * third message. All three cases are only logged.
	 */
	@Override
	public void onRegistered(final String code, final JSONObject result) {
		
		Logger.debug(TAG, "[SAFE ON] onRegPushServiceResult()  statusCode: " + code + ", result: " + result);
		
		final String msg;
		
		if ("000".equals(code)) msg = "[SAFE ON] onRegPushServiceResult()  : success ";
		else if ("901".equals(code)) msg = "[SAFE ON] onRegPushServiceResult()  : \ud1a0\ud070\uc0dd\uc131\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4. ";
		else msg = "[SAFE ON] onRegPushServiceResult()  : \uc774\ubbf8 \ub4f1\ub85d\ub418\uc5c8\uac70\ub098, \ubcc0\uacbd \uc0ac\ud56d\uc774 \uc5c6\uc2b5\ub2c8\ub2e4. ";

		Logger.debug(TAG, msg);
	}

	@Override
	public void onNotification(String statusCode, JSONObject response) {
		
		Logger.debug(TAG, "[SAFE ON] onRegNotificationResult()  statusCode: " + statusCode + ", result: " + response);
		
		// Any status other than "000" shows a failure toast.
		if (!"000".equals(statusCode)) {
			Toast.makeText(this, "\uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onNotificationAgree(String type, String statusCode, JSONObject result) {
		Logger.debug(TAG, "[SAFE ON] onRegNotificationAgreeResult()  msgType: " + type + ", statusCode: " + statusCode + ", result: " + result);
	}

	@Override
	public void onNotificationLimitTime(String type, String time, JSONObject response) {
	}

	@Override
	public void onPushEvent(String statusCode, String regid) {
		
		Logger.debug(TAG, "[SAFE ON] onRegPushTokenResult()  statusCode: " + statusCode + ", regid: " + regid);
		Logger.debug(TAG, "[SAFE ON] regPushService, token : " + pushService.getRegistrationId());
		
		Logger.debug(TAG, "[SAFE ON] regPushService, MemberNumber : " + SessionManager.getInstance().getMemberNumber() + ", UUID : " + AppUtils.getDeviceId()); 
		
		// Registration is sent again only when a member number is known, so a logged-out device
		// skips it.
		if (SessionManager.getInstance().getMemberNumber() == null) {
			Logger.debug(TAG, "[SAFE ON] regPushService \ud638\ucd9c \uc548\ud568. MemberNumber \uac00 Null");
		}
		else {
			Logger.debug(TAG, "[SAFE ON] regPushService \ud638\ucd9c. memberNumber, UUID, \ud1a0\ud070\uac12 \uc815\ubcf4\uac00 \ub3d9\uae30\ud654 \ub418\ub294\uac83 \uac19\uc74c.");
			pushService.sendRegistration(String.valueOf(SessionManager.getInstance().getMemberNumber()), AppUtils.getDeviceId(), false);
		}
	}

	@Override
	public void onOtherResponse(String name, String status, JSONObject result) {
	}

	/**
	 * Anything other than PERMISSION_DENIED counts as granted, the same rule as the camera check.
	 */
	private boolean hasLocationPermission() {
		
		Boolean isLocationGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED;

		Logger.debug(TAG, "===> location, \uc704\uce58\uad8c\ud55c \ud5c8\uc6a9 \uc5ec\ubd80 : " + isLocationGranted);
		
		if (isLocationGranted) {
			return true;
		}
		return false;
	}

	/**
	 * Starts from the default position and uses the helper's last location when there is one.
	 * Coordinates replace the default only when both are non-zero, so a fix of (37.5, 0.0) still
	 * returns the default.
	 */
	private LatLng getLastLatLng() {
		
		LatLng latLng = new LatLng(DefaultLocation.DEFAULT_LATITUDE, DefaultLocation.DEFAULT_LONGITUDE);

		double latitude = 0.0;
		double longitude = 0.0;

		if (gpsHelper == null) {
			gpsHelper = new LocationHelper(this);
		}

		if (gpsHelper != null) {
			
			if (gpsHelper.getLocation() != null) {

				latitude = gpsHelper.getLocation().getLatitude();
				longitude = gpsHelper.getLocation().getLongitude();
			}

			else {
				latitude = DefaultLocation.DEFAULT_LATITUDE;
				longitude = DefaultLocation.DEFAULT_LONGITUDE;
			}

			Logger.debug(TAG, "latitude : " + latitude + " / longitude : " + longitude);
		}

		if (latitude != 0.0 && longitude != 0.0 ) {
			latLng = new LatLng(latitude, longitude);
		}
		return latLng;
	}

	private Intent getMarketIntent(String url) {
		try {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			String packageName = intent.getPackage();
			if (!TextUtils.isEmpty(packageName)) {
				Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
				if (launchIntent != null) {
					return launchIntent;
				}
				if (isPackageInstalled(packageName)) {
					return intent;
				}
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			}
			return intent;
		}
		catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Any package the package manager knows counts as installed, including a disabled one, whose
	 * enabled flag is only logged. The name is trimmed first.
	 */
	private boolean isPackageInstalled(String packageName) {
		try {
			ApplicationInfo applicationInfo = currentActivity.getPackageManager().getPackageInfo(packageName.trim(), PackageManager.GET_META_DATA).applicationInfo;
			Logger.debug(TAG, "Enabled value = " + applicationInfo.enabled);
			return true;
		}
		catch (PackageManager.NameNotFoundException e) {
			Logger.debug(TAG, "\ud328\ud0a4\uc9c0\uac00 \uc124\uce58 \ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Puts the lock timer 60 s in the past, which makes the next onResume check (now − timer ≥
		// 60000) pass at once.
		if (exitRequested) {
			AppUtils.putLong("APP_LOCK_TIMER", System.currentTimeMillis() - 60000L);
		}
		
		// Cookies are saved on pause: through CookieSyncManager before Lollipop, and by flushing
		// CookieManager on newer versions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().stopSync();
		}
		else {
			CookieManager.getInstance().flush();
		}
	}

	@Override
	public void onBackPressed() {
		// On any URL containing /main.do, back never navigates. It arms the double-press exit or
		// shows the exit dialog.
		if (webView.getUrl() != null && webView.getUrl().contains("/main.do")) {
			long current = System.currentTimeMillis();
			
			// Example: presses at 10,000 and 11,500 ms are 1,500 ms apart, less than 2,000, so the
			// dialog opens. lastBackPressTime is not updated here, so a third quick press opens
			// another dialog.
			if (current - lastBackPressTime < BACK_PRESS_INTERVAL) {
				Dialog dialog = new MultiButtonDialog.MultiButtonDialogBuilder(this)
						.setMessage(getString(R.string.activity_main_finish))
						.setListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									if (locationHelper != null) {
										locationHelper.release();
									}
									// Set before finishAffinity so that onPause, which runs during
									// shutdown, backdates the lock timer.
									exitRequested = true;
									finishAffinity();
									System.exit(0);
								}
							}
						}).build();

				dialog.setCancelable(false);
				dialog.show();
			}
			else {

				lastBackPressTime = current;
				
				Toast.makeText(getApplicationContext(), "'\ub4a4\ub85c\uac00\uae30'\ubc84\ud2bc\uc744 \ud55c \ubc88 \ub354 \ub204\ub974\uc2dc\uba74 \uc885\ub8cc\ub429\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			// Off the main page, back only moves within the web history. When there is no history,
			// nothing happens and the activity stays, because super.onBackPressed is never called.
			if (webView.canGoBack()) {
				
				if (!CommonUtils.getInstance().checkNetwork(TsWebViewActivity.this)) {
					showNetworkErrorDialog(false);
					return;
				}
				
				// Order-complete and result pages block back, so the user cannot return to a
				// submitted form.
				if (webView.getUrl().contains("/od/twosomeOrderComplete.do")) {
					return;
				}
				else if (webView.getUrl().contains("/ts/tsTwosomeOrderComplete.do")) {
					return;
				}
				else if (webView.getUrl().contains("/od/giftCardComplete.do")) {
					return;
				}
				else if (webView.getUrl().contains("/od/giftCardGsResult.do")) {
					return;
				}
				else if (webView.getUrl().contains("/my/myCardMoveComplete.do")) {
					return;
				}
				else {
					webView.goBack();
				}
			}
		}
	}

	private void showError(String errorMessage) {
	}

	/**
	 * Accepts only https URLs whose host is exactly the app's web host. A subdomain, http, or a
	 * null or unparsable URL returns false.
	 */
	private static boolean isAppPage(String url) {
		Uri uri = (url == null) ? null : Uri.parse(url);
		return uri != null && "https".equals(uri.getScheme()) && "mo.cafe-order.example".equals(uri.getHost());
	}

	/**
	 * Used for both the main view and each popup, with a new instance per view, so the timing
	 * fields belong to a single view.
	 */
	private class TsWebViewClient extends WebViewClient {
		long pageStartTime;
		long pageFinishTime;

		/**
		 * Older entry point for URL loading; newer WebViews call the WebResourceRequest overload
		 * below instead. This path skips the location-path check.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

			Logger.debug(TAG, "<================shouldOverrideUrlLoading: " + url);

			if (!CommonUtils.getInstance().checkNetwork(TsWebViewActivity.this)) {
				showNetworkErrorDialog(false);
				return true;
			}
			
			appendUserAgent(view);
			return handleUrlScheme(Uri.parse(url));
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
			final Uri url = request.getUrl();

			Logger.debug(TAG, "<================shouldOverrideUrlLoading01: ");
			
			// Navigating to a store or menu path without fine location is cancelled, and the
			// settings dialog is shown in its place.
			if (isLocationRequiredPath(url.getPath())) {
				if (!hasLocationPermission()) {
					showLocationSettingDialog();
					return true;
				}
			}
			
			if (!CommonUtils.getInstance().checkNetwork(TsWebViewActivity.this)) {
				showNetworkErrorDialog(false);
				return true;
			}

			appendUserAgent(view);
			return handleUrlScheme(url);
		}

		/**
		 * Returns true when the link was handled here, so the WebView does not load it. Returns
		 * false for ordinary http(s) pages, which load normally. The prefixes are checked in
		 * order, so payment links are caught before the general app-scheme branch.
		 */
		private boolean handleUrlScheme(final Uri uri) {
			final String url = uri.toString();

			Logger.debug(TAG, "<========analysisUrl: " + url);

			// Example: a payment link with paytype=GiftSendMobile&result=Y sets payType to
			// GiftSend and tracks GIFT_SEND. It then broadcasts action GiftCardPaymentResult with
			// extras paytype=GiftSend and result=Y.
			if (url.startsWith("twosome://payment?")) {

				payType = Uri.parse(url).getQueryParameter("paytype");

				Logger.debug(TAG, "<==========payType: " + payType);

				final String result = Uri.parse(url).getQueryParameter("result");
				// A missing paytype becomes "" so the equals checks below cannot hit null.
				payType = (payType == null) ? "" : payType.replace("Mobile", "");

				if ("Y".equalsIgnoreCase(result)) {
					trackPaymentPage();
				}
				else if ("N".equalsIgnoreCase(result)) {
					Logger.debug(TAG, "<========\uacb0\uc81c \ucde8\uc18c \ub610\ub294 \uc2e4\ud328");
				}

				PaymentResultAction resultAction = PaymentResultAction.ChargePaymentResult;
				if (payType.equals(PaymentType.GiftMe.name()) || payType.equals(PaymentType.GiftSend.name())) {
					resultAction = PaymentResultAction.GiftCardPaymentResult;
				}
				else if (payType.equals(PaymentType.Coop.name())) {
					resultAction = PaymentResultAction.GiftShopPaymentResult;
				}

				Logger.debug(TAG, "<==========payType: " + payType);

				Intent response = new Intent(resultAction.name());
				response.putExtra("paytype", payType);
				response.putExtra("result", result);
				sendBroadcast(response);

				return true;
			}

			// open in the external browser
			else if (url.startsWith("gobrowser:")) {
				// startsWith is case-sensitive, so gobrowser: and goBrowser: need separate
				// branches. replace strips every occurrence of the prefix, not only the first.
				final String browserUrl = url.replace("gobrowser:","");
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
				startActivity(intent);
				return true;
			}

			else if (url.startsWith("goBrowser:")) {
				final String browserUrl = url.replace("goBrowser:","");
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
				startActivity(intent);
				return true;
			}

			// intent:// URLs
			else if (url.startsWith("intent")) {
				
				// For this fixed list of intent URLs, only the intent's data string is opened, as
				// a view intent, and the intent's own target is ignored. A missing handler is
				// ignored and the link still counts as handled.
				if (url.startsWith("intent://cardName=SAMSUNG")
				|| url.startsWith("intent://mvaccine?siteid=shinhancard")
				|| url.startsWith("intent://droidx3host/?")
				|| url.startsWith("intent://?xid=8523616")
				|| url.startsWith("intent://TID=CJMPIjspCJ"))
				{
					
					Intent intent;
					try {
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					}
					catch (URISyntaxException e) {
						Toast.makeText(TsWebViewActivity.this, "URI\uad6c\ubb38 \uc624\ub958", Toast.LENGTH_LONG).show();
						e.printStackTrace();
						return true;
					}

					Logger.debug(TAG, "URI_INTENT_SCHEME :: " + intent.getDataString());
					
					Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getDataString()));
					try {
						startActivity(marketLaunch);
					}
					catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}

				Intent intent = null;
				String packageName = null;

				try {
					// Adding BROWSABLE and clearing the component and selector means a web link
					// can only reach activities that accept browsable intents through their
					// filters.
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					packageName = intent.getPackage();

					if (intent.resolveActivity(getPackageManager()) != null) {
						startActivity(intent);
						Logger.debug(TAG, "ACTIVITY = " + intent.getPackage());
						return true;
					}

					// Next, the intent's data URI is opened as a plain view. The original link is
					// used when the intent has no data.
					Uri dataUri = uri;

					if (intent.getDataString() != null) {
						dataUri = Uri.parse(intent.getDataString());
					}

					try {
						startActivity(new Intent(Intent.ACTION_VIEW, dataUri));
					}
					catch (ActivityNotFoundException e) {
						// browser_fallback_url is loaded in the main view, even if a popup is
						// showing, and only when it is an http(s) URL. Otherwise openExternalApp
						// tries the raw link and then the package's store page.
						String fallbackUrl = intent.getStringExtra("browser_fallback_url");
						
						// load the fallback web address when the target app is missing
						if (!TextUtils.isEmpty(fallbackUrl) && URLUtil.isNetworkUrl(fallbackUrl)) {
							webView.loadUrl(fallbackUrl);
							Logger.debug(TAG, "fallback url = " + fallbackUrl);
							return true;
						}
						
						// otherwise open the app or its store page
						else {
							openExternalApp(url, packageName);
						}
					}
				}
				catch (URISyntaxException e) {
					e.printStackTrace();
				}
				// intent links are always reported as handled, including after a parse error, so
				// the WebView never tries to load them itself.
				return true;
			}

			// Play Store
			else if (url.startsWith("market://")) {
				
				startActivity(getMarketIntent(url));
				return true;
			}

			else if (url.startsWith("lguthepay-xpay://reqpay?")) {
				// These payment-app schemes are opened directly. If no app handles them, the store
				// page of the listed package opens.
				openExternalApp(url, "com.lguplus.paynow");
				return true;
			}

			else if (url.startsWith("lguthepay://reqpay?")) {
				openExternalApp(url, "com.lguplus.paynow");
				return true;
			}

			else if (url.startsWith("smartxpay-transfer://?")) {
				openExternalApp(url, "kr.co.uplus.ecredit");
				return true;
			}
			
			else if (url.startsWith("vguardend://")) {
				return true;
			}
			
			else if (url.startsWith("ahnlabv3mobileplus:")) {
				// If the security app is not installed, its store page opens and the main view
				// steps back off the page that asked for it. If it is installed, nothing is
				// launched.
				if (getPackageManager().getLaunchIntentForPackage("com.ahnlab.v3mobileplus") == null) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.ahnlab.v3mobileplus")));
					
					if (webView.canGoBack()) {
						webView.goBack();
					}
				}
				return true;
			}

			else if (url.startsWith("sms:")) {
				// sms: and mailto: open a compose screen. tel: opens the dialer with the number
				// filled in and does not place the call.
				Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				startActivity(i);
				return true;
			}
			else if (url.startsWith("tel:")) {
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(i);
				return true;
			}
			else if (url.startsWith("mailto:")) {
				Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				startActivity(i);
				return true;
			}

			else if (isTwosomeScheme(uri)) {
				handleAppScheme(uri);
				return true;
			}
			return false;
		}

		/**
		 * Matches by substring, so "/ts/tsStoreList.do" matches and so does any longer path that
		 * contains a listed entry. A null path never matches.
		 */
		private boolean isLocationRequiredPath(String path) {
			if (path == null) {
				return false;
			}

			List<String> approvedUrlList = new ArrayList<String>(
					Arrays.asList(
							"/mn/twosomeOrderMain.do",
							"/mn/wholeCakeList.do",
							"/so/storeList.do",
							"/ev/stampList.do",
							"/my/myFavMenuList.do",
							"/mn/menuList.do",
							"/ts/tsWholeCakeList.do",
							"/ts/tsStoreList.do",
							"/ts/tsSearchStoreList.do",
							"/ts/menuCartList.do",
							"/ts/tsMenuDetail.do")
			);

			if (approvedUrlList.isEmpty()) {
				return false;
			}

			for (String value : approvedUrlList) {
				if (!value.isEmpty()) {
					if (path.contains(value)) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Refreshes the user agent on every page start, because location services may have changed
		 * since the last page.
		 */
		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger.debug(TAG, "<================onPageStarted: " + url);

			pageStartTime = System.currentTimeMillis();
			
			appendUserAgent(view);
			
			// Clearing history at the entry gate makes it the oldest page, so back cannot go to
			// pages before it.
			if (TextUtils.equals(url, "https://mo.cafe-order.example/common/enterGate.do")) view.clearHistory();
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
			pageFinishTime = System.currentTimeMillis();
			long loadTime = pageFinishTime - pageStartTime;

			Logger.debug(TAG, "<================onPageFinished: " + loadTime + "msec : " + url);

			// A popup page reports its scroll height back through the bridge, which reaches
			// onViewHeight.
			if (view == popupWebView) {
				view.loadUrl("javascript:TsJSInterface.getViewHeight(document.body.scrollHeight)");
			}
			
			if (TextUtils.equals(url, "https://mo.cafe-order.example/my/pushList.do")) {
				 NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				 if (notificationManager != null) {
					 notificationManager.cancelAll();
				 }
			}
		}

		@Override
		public void onLoadResource(final WebView view, final String url) {
			Logger.debug(TAG, "<=============analysisScheme onLoadResource url :: " + url);

			// Losing the network during a resource load stops the page and shows the network error
			// dialog.
			if (!CommonUtils.getInstance().checkNetwork(TsWebViewActivity.this)) {
				showNetworkErrorDialog(false);
				view.stopLoading();
			}
		}

		/**
		 * Maps a WebViewClient error code to a message for showError. The code 0 passed on pre-M
		 * devices matches no ERROR_ constant and gets the default message.
		 */
		private void showWebError(int errorCode) {
			switch (errorCode) {
				case ERROR_BAD_URL:
					showError("\uc798\ubabb\ub41c URL");
				break;

				case ERROR_CONNECT:
					showError("\uc11c\ubc84\ub85c \uc5f0\uacb0 \uc2e4\ud328");
				break;

				case ERROR_FAILED_SSL_HANDSHAKE:
					showError("SSL handshake \uc218\ud589 \uc2e4\ud328");
				break;

				case ERROR_TIMEOUT:
					showError("\uc5f0\uacb0 \uc2dc\uac04 \ucd08\uacfc");
				break;

				case ERROR_UNSUPPORTED_AUTH_SCHEME:
					showError("\uc9c0\uc6d0\ub418\uc9c0 \uc54a\ub294 \uc778\uc99d \uccb4\uacc4");
				break;

				case ERROR_UNSUPPORTED_SCHEME:
					showError("URI\uac00 \uc9c0\uc6d0\ub418\uc9c0 \uc54a\ub294 \ubc29\uc2dd");
				break;

				case ERROR_TOO_MANY_REQUESTS:
					showError("\ud398\uc774\uc9c0 \ub85c\ub4dc\uc911 \ub108\ubb34 \ub9ce\uc740 \uc694\uccad \ubc1c\uc0dd");
				break;

				case ERROR_REDIRECT_LOOP:
					showError("\ub108\ubb34 \ub9ce\uc740 \ub9ac\ub514\ub809\uc158");
				break;
				
				case ERROR_FILE_NOT_FOUND:
					showError("\ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
				break;

				case ERROR_FILE:
					showError("\uc77c\ubc18 \ud30c\uc77c \uc624\ub958");
				break;

				case ERROR_PROXY_AUTHENTICATION:
					showError("\ud504\ub85d\uc2dc\uc5d0\uc11c \uc0ac\uc6a9\uc790 \uc778\uc99d \uc2e4\ud328");
				break;

				case ERROR_AUTHENTICATION:
					showError("\uc11c\ubc84\uc5d0\uc11c \uc0ac\uc6a9\uc790 \uc778\uc99d \uc2e4\ud328");
				break;

				case ERROR_IO:
					showError("\uc11c\ubc84\uc5d0\uc11c \uc77d\uac70\ub098 \uc11c\ubc84\ub85c \uc4f0\uae30 \uc2e4\ud328");
				break;

				case ERROR_HOST_LOOKUP:
					showError("\uc11c\ubc84 \ub610\ub294 \ud504\ub85d\uc2dc \ud638\uc2a4\ud2b8 \uc774\ub984 \uc870\ud68c \uc2e4\ud328");
				break;

				case ERROR_UNKNOWN:
					showError("\uc77c\ubc18 \uc624\ub958");
				break;

				default:
					showError("\ub2e4\uc2dc \uc811\uc18d\ud574 \uc8fc\uc138\uc694.");
			}
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {

			Logger.debug(TAG, "<=============onReceivedError description" + description + " failingUrl: " + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
			showWebError(errorCode);
		}

		/**
		 * On API 23 and up this is called for sub-resources as well as the main page, and the code
		 * is read from the error object. Older versions pass 0.
		 */
		@Override
		public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
			
			Logger.debug(TAG, "<=============onReceivedError : error: " + request.getUrl());
			super.onReceivedError(view, request, error);

			int errorCode = 0;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				errorCode = error.getErrorCode();
				Logger.debug(TAG, "errorCode : " + errorCode);
			}

			showWebError(errorCode);
		}

		@Override
		public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);

			int statusCode = errorResponse.getStatusCode();

			showError("onReceivedHttpError : " + statusCode);
		}
	}

	/**
	 * Handles popups, JavaScript alert and confirm dialogs, fullscreen video, page permission
	 * requests and the file chooser for the main view.
	 */
	public class TsWebChromeClient extends WebChromeClient {

		private FrameLayout fullscreenContainer;
		private View customView;
		private WebChromeClient.CustomViewCallback customViewCallback;
		private int originalOrientation;
		private Activity activity = null;
		private final FrameLayout.LayoutParams fullscreenLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		public TsWebChromeClient(Activity act) {
			activity =  act;
		}

		// Opens window.open() popups in a dialog holding a new web view
		@Override
		@SuppressLint("SetJavaScriptEnabled")
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resutlMsg) {
			
			Logger.debug(TAG, "POPUP : onCreateWindow");

			// Only logs the opener's URL. The popup is created whether the URL is empty or not.
			if (TextUtils.isEmpty(view.getUrl()) == false) {
				Logger.debug(TAG, "POPUP : onCreateWindow : URL ===> " + view.getUrl());
			}
			
	        // Shown before popupWebView is assigned and non-cancelable, so the key listener below
	        // is the only back handling.
	        WebViewDialog webViewDialog = new WebViewDialog(TsWebViewActivity.this);
	        
			webViewDialog.setCancelable(false);
	        webViewDialog.show();

	        webViewDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Reacts to the key-up only, so one press is handled once. Back first walks
					// the popup's history. At its first page, it asks the page to close, removes
					// the view, cancels the dialog and clears popupWebView.
					if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
						if (popupWebView != null) {
							if (popupWebView.canGoBack()) {
								popupWebView.goBack();
								return true;
								
							} else {
								popupWebView.loadUrl("javascript:self.close();");
								webView.removeView(popupWebView);
							}
						}
						dialog.cancel();
						popupWebView = null;
						return true;
					}
					return false;
				}
	        });
	        
			// The popup gets the same bridge object and user-agent marker as the main view, so its
			// pages can call native actions.
			popupWebView = webViewDialog.getWebView();
			popupWebView.addJavascriptInterface(jsInterface, "TsJSInterface");
			appendUserAgent(popupWebView);

			popupWebView.setWebViewClient(new TsWebViewClient());
			// The popup's chrome client overrides only onCloseWindow, so its alerts and file
			// choosers use WebChromeClient defaults.
			popupWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onCloseWindow(WebView window) {
					if (popupWebView != null) {
						popupWebView.loadUrl("javascript:window.close();");
						popupWebView = null;
					}
					webViewDialog.dismiss();
				}
			});

			// Passing the new view back through the transport and sending the message is what
			// connects it to the page's window.open call. Returning true tells the WebView a
			// window was created.
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resutlMsg.obj;
			transport.setWebView(popupWebView);
			resutlMsg.sendToTarget();
			return true;
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage message) {
			return super.onConsoleMessage(message);
		}

		/**
		 * The decision is posted to the UI thread. Requests from the app's own https host get
		 * every resource they asked for, and all other origins are denied.
		 */
		@TargetApi(21)
		@Override
		public void onPermissionRequest(final PermissionRequest request) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isAppPage(request.getOrigin().toString())) {
						request.grant(request.getResources());
					}
					else {
						request.deny();
					}
				}
			});
		}

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
		}

		/**
		 * Alert
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			
			// Returning true means the WebView shows no dialog of its own. The script stays paused
			// until the positive button confirms.
			if (getApplicationContext() != null && isFinishing() == false) {

				Dialog dialog = new SingleButtonDialog.SingleButtonDialogBuilder(view.getContext())
						.setMessage(message)
						.setListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									result.confirm();
									dialog.dismiss();
								}
							}
						}).build();

				dialog.setCancelable(false);
				dialog.show();
			}

			return true;
		}

		/**
		 * Confirm
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			
			// Positive confirms, so the page's confirm() returns true. Negative cancels, so it
			// returns false. The dialog cannot be dismissed any other way.
			if (getApplicationContext() != null && isFinishing() == false) {
				Dialog dialog = new MultiButtonDialog.MultiButtonDialogBuilder(view.getContext())
						.setMessage(message)
						.setListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									result.confirm();
								}
								else if (which == DialogInterface.BUTTON_NEGATIVE) {
									result.cancel();
								}
							}
						}).build();

				dialog.setCancelable(false);
				dialog.show();
			}

			return true;
		}

		/**
		 * Video
		 */
		@Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback customViewCallback) {
           // The variant with an orientation argument uses the same fullscreen path and ignores
           // the orientation.
           onShowCustomView(view, customViewCallback);
        }

		@android.annotation.TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// A second fullscreen request while one is showing is refused at once through its
				// callback.
				if (customView != null) {
					callback.onCustomViewHidden();
					return;
				}

				// Saves the orientation so onHideCustomView can restore it. The video sits in a
				// black frame added to the decor view over the page.
				originalOrientation = activity.getRequestedOrientation();
				FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();

				fullscreenContainer = new FullscreenFrameLayout(activity);
				fullscreenContainer.addView(view, fullscreenLayoutParams);
				decor.addView(fullscreenContainer, fullscreenLayoutParams);
				customView = view;

				setFullscreen(true);
				customViewCallback = callback;
				decor.setSystemUiVisibility(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			super.onShowCustomView(view, callback);
		}

		@Override
		public void onHideCustomView() {
			// Undoes onShowCustomView in reverse and then tells the WebView the custom view is
			// gone. Calls with nothing showing return early.
			if (customView == null) {
				return;
			}
			setFullscreen(false);

			FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
			decor.removeView(fullscreenContainer);
			fullscreenContainer = null;
			customView = null;
			customViewCallback.onCustomViewHidden();

			activity.setRequestedOrientation(originalOrientation);
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
		
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

			Log.d("onShowFileChooser" , "5.0+");
			// A chooser that is still pending is answered with null first, so the WebView is not
			// left waiting on two callbacks.
			if(fileChooserCallbackArray != null) {
				fileChooserCallbackArray.onReceiveValue(null);
				fileChooserCallbackArray = null;
			}

			fileChooserCallbackArray = filePathCallback;
			// A page that asks for capture gets the camera only. Otherwise a gallery chooser
			// opens, with the camera offered as an extra choice.
			boolean isCapture = fileChooserParams.isCaptureEnabled();

			Log.d("onShowFileChooser : " , String.valueOf(isCapture));

			openImageChooser(isCapture);
			return true;
		}

		/**
		 * Black backdrop for fullscreen video. Returning true from onTouchEvent consumes touches
		 * so they do not reach the page underneath.
		 */
		private class FullscreenFrameLayout extends FrameLayout {
			public FullscreenFrameLayout(Context context) {
				super(context);
				setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// Consume all touch events so they don't get dispatched to the view
				// beneath this view.
				return true;
			}
		}

		/**
		 * Sets or clears only the FLAG_FULLSCREEN bit and leaves the other window flags as they
		 * are, using OR to set and AND NOT to clear.
		 */
		private void setFullscreen(boolean enabled) {
			Window window = activity.getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;

			if (enabled) {
				winParams.flags |= bits;
			}
			else {
				winParams.flags &= ~bits;
				
				if (customView != null) {
					customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				}
			}
			window.setAttributes(winParams);
		}
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Logger.debug(TAG, "[SAFE ON] onNewIntent");
		Logger.debug(TAG, "<========================onNewIntent");
		
		if (intent != null) {

			// Notifications are cleared and the intent is read only when intent handling is not
			// skipped.
			if (!skipIntentHandling) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				
				if (notificationManager != null) {
					notificationManager.cancelAll();
				}
				
				handleIncomingIntent(intent);
			}
			
			// Always reloads targetUrl. Without a recognized extra, that is the previous target.
			webView.loadUrl(targetUrl, getAdIdHeaders());
		}
	}

	// Picks the start URL from a widget action, a push message or a deep link
	private void handleIncomingIntent(Intent intent) {
		// Order of precedence: a widget extra, then push data, then a deep-link URI. Only the
		// first that is present is used.
		if (intent == null) {
			return;
		}

		if (intent.hasExtra("target_from_widget")) {
			String target = intent.getStringExtra("target_from_widget");
			Logger.debug(TAG, "target :" + target);
			targetUrl = "https://mo.cafe-order.example/common/enterGate.do?widgetAction=" + target;
			// Clearing the stored intent means a recreated activity does not handle the same
			// widget action again.
			setIntent(null);
			return;
		}

		if (intent.hasExtra("pushInfo")) {
			PushData pushData = (PushData) intent.getSerializableExtra("pushInfo");
			if (pushData != null) {
				String pushLinkUrl = pushData.getValue("WEB_URL");
				if (!TextUtils.isEmpty(pushLinkUrl)) {
					Logger.debug(TAG, "[SAFE ON] pushLinkUrl : " + pushLinkUrl);
					// A push link with a browser prefix opens externally and leaves targetUrl
					// unchanged. Any other non-empty link becomes the page to load.
					if (pushLinkUrl.startsWith("gobrowser:")) {
						String browserUrl = pushLinkUrl.replace("gobrowser:", "");
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl)));
					}
					else if (!pushLinkUrl.startsWith("goBrowser:")) {
						targetUrl = pushLinkUrl;
					}
					else {
						String browserUrl = pushLinkUrl.replace("goBrowser:", "");
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl)));
					}
				}

				try {
					// Reports that the push message was opened. A failure is printed and does not
					// stop the flow.
					pushService.handleOpen(pushData.getValue("messageId"));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			setIntent(null);
			return;
		}

		if (intent.getDataString() != null) {
			Logger.debug(TAG, "<=============================setDeepLinkUrl : " + intent.getDataString());

			if (intent.getDataString().startsWith("twosome://")) {
				try {
					// getQueryParameter decodes once and URLDecoder decodes again. Example:
					// url=/menu%253Fid%253D1 becomes /menu%3Fid%3D1 and then /menu?id=1. Values
					// that do not start with "/" are ignored, so only paths on the app's host are
					// loaded.
					String deepLinkUrl = Uri.parse(intent.getDataString()).getQueryParameter("url");
					Logger.debug(TAG, "<==========deepLinkUrl: " + deepLinkUrl);

					if (!TextUtils.isEmpty(deepLinkUrl) && deepLinkUrl.startsWith("/")) {
						targetUrl = "https://mo.cafe-order.example" + URLDecoder.decode(deepLinkUrl, "UTF-8");
					}
				}
				catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Logger.debug(TAG, "[SAFE ON] onResume");

		// Clears all notifications each time the screen returns to the front.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if (notificationManager != null) {
			notificationManager.cancelAll();
		}

		// If the guide has not been finished, it is shown. If it has been finished and permissions
		// are still missing, the settings dialog is shown.
		if (!PermissionHelper.areAllGranted(this, requiredPermissions)) {
			if ("Y".equals(preferences.getString("KEY_PERMISSION_GUIDE"))) {
				if (!hasAllPermissions()) {
					showPermissionSettingDialog();
				}
			}
			else {
				showPermissionGuide();
			}
		}
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().startSync();
		}

		// App lock: with a PIN stored and APP_LOCK_TIMER 60 s or more in the past, the lock screen opens;
		// its result (20/5 = not unlocked) comes back as request code 2 in onActivityResult.
		if (!isFinishing() && preferences.getString("data4PINCODE") != null
				&& System.currentTimeMillis() - AppUtils.getLong("APP_LOCK_TIMER", 0L) >= 60000L) {
			Intent lockIntent = new Intent(this, TsAppLockActivity.class);
			lockIntent.putExtra("PinCodeMode", TsAppLockActivity.PinCodeMode.PINCODE_MODE_LOCK);
			lockIntent.putExtra("APP_LOCK_BACKGROUND", true);
			startActivityForResult(lockIntent, 2);
		}
	}

	/**
	 * Unregisters the broadcast receivers and backdates the lock timer, so the next launch asks
	 * for the PIN.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceivers();

		AppUtils.putLong("APP_LOCK_TIMER", System.currentTimeMillis() - 60000L);
	}

	@Override
	protected void onStart() {
		super.onStart();

		Logger.debug(TAG, "<========================onStart");
	}

	private void setupWebView() {
		// Hardware layer rendering, then this activity's two clients, set before the first load.
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		webView.setWebViewClient(new TsWebViewClient());
		webView.setWebChromeClient(new TsWebChromeClient(currentActivity));
	}

	private void showPermissionGuide() {

		// Dismisses any guide already showing so the two start-up paths do not stack dialogs.
		BaseActivity.dismissDialog(guideDialog);

		guideDialog = new ImageDialog(this)
				.setImageRes(R.drawable.permission_guide)
				.setContentDescription(getString(R.string.desc_permission_alert))
				.setButtons(
						new ImageDialog.ImageDialogButton()
								.setButtonId(DialogInterface.BUTTON_POSITIVE)
								.setText(getString(R.string.popup_ok))
				)
				.setListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stored on any button, so the guide does not return. The permission
						// requests follow only for the positive button.
						preferences.putString("KEY_PERMISSION_GUIDE", "Y");

						if (which == DialogInterface.BUTTON_POSITIVE) {

							ensureLocationPermission();
							requestMissingPermissions();
						}
					}
				});
		
		guideDialog.setCancelable(false);
		guideDialog.show();
	}

	// Handles twosome:// links: outlink opens the external browser, menuMove closes this screen when logged in
	private void handleAppScheme(final Uri uri) {

		// needlogin and braze hosts do nothing. outlink opens its url parameter in an external
		// browser. menuMove closes this screen only when an access token exists.
		final String host = uri.getHost();

		Logger.debug(TAG, "<================analysisScheme: " + host);

		if (host.equalsIgnoreCase("needlogin")) {
		}
		else if (host.equalsIgnoreCase("outlink")) {
			openExternalBrowser(uri);
		}
		else if (host.equalsIgnoreCase("menuMove")) {
			
			if (SessionManager.getInstance().getAccessToken() != null) {
				final String id = uri.getQueryParameter("menuId");
				finish();
			}
		}
		else if (host.equalsIgnoreCase("braze")) {
			 return;
		}
	}

	/**
	 * Opens the url query parameter in an external app, does nothing when it is empty, and shows a
	 * toast when no activity can handle it.
	 */
	private void openExternalBrowser(final Uri uri) {

		final String url = uri.getQueryParameter("url");
		Logger.debug(TAG, "<================executeExternalBrowser: " + url);

		if (TextUtils.isEmpty(url)) {
			return;
		}

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
		catch (android.content.ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.msg_no_browser_app), Toast.LENGTH_SHORT).show();
		}
	}
	
	public static boolean isTwosomeScheme(final Uri uri) {
		return uri != null && uri.getScheme().equalsIgnoreCase("twosome");
	}

	/**
	 * Builds a new map on each call, so every load sends the current ad id.
	 */
	private Map<String, String> getAdIdHeaders() {
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("AD_ID", SessionManager.getInstance().getAdId());
		return extraHeaders;
	}
	
	private void appendUserAgent(final WebView webView) {
		
		if (locationHelper == null) {
			locationHelper = new LocationHelper(this);
		}
		
		WebSettings webSettings = webView.getSettings();

		String ua = webSettings.getUserAgentString();
		
		String SPEC_LAST = " isgpson";
		
		// The marker is removed first and added back only when location services are on, so
		// repeated calls never add it twice.
		if (ua.contains(SPEC_LAST)) {
			ua = ua.replace(SPEC_LAST, "");
		}
		
		if (locationHelper.isEnabled()) {
			ua += SPEC_LAST;
		}
		webSettings.setUserAgentString(ua);
		
		Logger.debug(TAG, "<================setUserAgent: " + ua);
	}

	/**
	 * Asks for camera, write and read storage in one request with code 1, unless all three are
	 * already granted. The request is skipped when the system would show a rationale for write
	 * storage or camera.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void requestCameraPermissions() {
		
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
		}
		else {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
				
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
			}
		}
	}

	// Image chooser (camera or gallery)
	private void openImageChooser(boolean isCapture) {

		// Works only when a camera app can handle capture. Without one, no chooser opens.
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (captureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			
			try {
				photoFile = createImageFile();
				captureIntent.putExtra("PhotoPath", cameraImagePath);
			} catch (Exception ex) {
				// Error occurred while creating the File
				Log.e(getClass().getName(), "Unable to create Image File", ex);
			}

			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The "file:" form is what getChooserUri uses when the camera result carries no
				// URI.
				cameraImagePath = "file:" + photoFile.getAbsolutePath();
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
			} else {
				captureIntent = null;
			}
			
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					String packageName = getApplicationContext().getPackageName();
					Log.d(TAG, "strpa =====>" + packageName);
					Log.d(TAG, "photoFile =====>" + photoFile);

					photoUri = FileProvider.getUriForFile(this, packageName + ".fileprovider", photoFile);

				} else {
					photoUri = Uri.fromFile(photoFile);
				}
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			}catch (Exception ex){
				Log.e(TAG, "error =====>" + ex.getMessage());
			}

			if (!isCapture) {
				Intent galleryIntent = new Intent(Intent.ACTION_PICK);
				galleryIntent.setType("vnd.android.cursor.dir/image");

				// Intent.setDataAndType() method to set both URI and MIME Type
				galleryIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				// The gallery picker is the main intent and the camera is added as an extra entry.
				// Either choice returns with request code 2001.
				Intent chooserIntent = Intent.createChooser(galleryIntent, "\uc0ac\uc9c4 \uac00\uc838\uc62c \ubc29\ubc95\uc744 \uc120\ud0dd\ud558\uc138\uc694.");

				// offer the camera next to the gallery
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

				startActivityForResult(chooserIntent, 2001);
			} else {
				startActivityForResult(captureIntent, 2001);
			}
		}
	}

    /**
     * Creates a temporary JPEG_<timestamp>_….jpg file, with createTempFile adding a random part.
     * The directory is the public Pictures folder or the app's external files folder, depending on
     * the storage-state comparison. Any failure returns null.
     */
    private File createImageFile() {
		try {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			String imageFileName = "JPEG_" + timeStamp + "_";

			Log.d(TAG, "imageFileName =====>" + imageFileName);

			File storageDir;
			if(Environment.getExternalStorageState().equals(Environment.DIRECTORY_PICTURES)) {
				Log.d(TAG, "Environment.DIRECTORY_PICTURES =====> true ");
				storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			}
			else {
				Log.d(TAG, "Environment.DIRECTORY_PICTURES =====> false ????? ");
				storageDir = getExternalFilesDir(null);
			}

			Log.d(TAG, "storageDir =====>" + storageDir);

			File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);

			Log.d(TAG, "imageFile =====>" + imageFile);

			return imageFile;
		}
		catch (Exception e) {
			Log.e(TAG, "===> createImageFile() error !!!!!!");

			e.printStackTrace();

			return null;
		}
	}

	/**
	 * Example: "data:image/png;base64,…" gives extension png, from between the first "/" and the
	 * first ";". It is saved as <millis>.png in public Downloads, decoded from the text after the
	 * first ",", written, and scanned into the media store. The path is returned even when writing
	 * failed, and only IOException is caught here.
	 */
	public String saveDataUrlImage(String dataUrl) {
		String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
		String file_extension = dataUrl.substring(dataUrl.indexOf("/") + 1, dataUrl.indexOf(";"));
		String file_name = System.currentTimeMillis() + "." + file_extension;
		File myDir = new File(root);
		File file = new File(myDir, file_name);

		try {
			if (!myDir.exists()) {
				myDir.mkdirs();
			}

			if (!file.exists()) {
				file.createNewFile();
			}

			Toast.makeText(TsWebViewActivity.this, "\ud30c\uc77c\uc744 \ub2e4\uc6b4\ub85c\ub4dc \ud569\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
			String base64Image = dataUrl.substring(dataUrl.indexOf(",") + 1);
			byte[] decodedByte = Base64.decode(base64Image, Base64.DEFAULT);
			OutputStream output = new FileOutputStream(file);
			try {
				output.write(decodedByte);
			}
			finally {
				output.close();
			}

			MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri uri) {
					Logger.info("ExternalStorage", "Scanned " + path + ":");
					Logger.info("ExternalStorage", "-> uri=" + uri);
					if (uri != null) {
						String MIME = dataUrl.substring(dataUrl.indexOf(":") + 1, dataUrl.indexOf("/"));
						// notification that opens the saved file
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, MIME + "/*");
						// The id is the day and time as ddHHmmss. For example, day 25 at 14:30:59
						// gives 25143059. Its largest value, 31235959, fits in an int, and saves
						// within the same second share an id.
						int id = Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.KOREA).format(new Date()));
						PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
						NotificationManager mNotifyMgr;
						NotificationCompat.Builder mBuilder = null;
						mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						try {
							// Channels are required from Android O. Creating an existing channel
							// again is ignored by the system, so this can run on every save.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								// Android 8.0+ needs a notification channel
								String CHANNEL_ID = "TOWSOME";
								CharSequence CHANNEL_NAME = "\ub2e4\uc6b4\ub85c\ub4dc";
								int IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;

								NotificationChannel mChannel = null;
								mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, IMPORTANCE);
								mChannel.setShowBadge(false);
								mNotifyMgr.createNotificationChannel(mChannel);
								mBuilder = new NotificationCompat.Builder(TsWebViewActivity.this, CHANNEL_ID)
										.setSmallIcon(R.drawable.tw_emblem)
										.setContentTitle(URLDecoder.decode(file_name, "UTF-8"))
										.setContentText(URLDecoder.decode("\uc800\uc7a5\uc774 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", "UTF-8"))
										.setAutoCancel(true)
										.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
							}
							else {
								mBuilder = new NotificationCompat.Builder(TsWebViewActivity.this)
										.setSmallIcon(R.drawable.tw_emblem)
										.setContentTitle(URLDecoder.decode(file_name, "UTF-8"))
										.setContentText(URLDecoder.decode("\uc800\uc7a5\uc774 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", "UTF-8"))
										.setAutoCancel(true)
										.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
							}
							mBuilder.setContentIntent(pendingIntent);
						}
						catch (UnsupportedEncodingException e) { e.printStackTrace(); }

						if (mBuilder != null) {
							mNotifyMgr.notify(id, mBuilder.build());
						}
						else {
							Logger.debug(TAG, "error");
						}
					}
				}
			});
		}
		catch (IOException e) {
			Logger.warnWithThrowable("ExternalStorage", "Error writing " + file, e);
			Toast.makeText(getApplicationContext(), "\ud30c\uc77c \uc800\uc7a5\uc5d0 \ubb38\uc81c\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
		}
		return file.toString();
	}

}
