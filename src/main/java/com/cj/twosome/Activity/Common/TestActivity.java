/*
 * Debug screen that wires each button to one screen, one picker or one app call, and reports every
 * outcome through showResult as a log line and a short toast. Contact, barcode-image and gallery
 * results come back through three launchers registered as fields. The camera scan returns through
 * the older onActivityResult path, where IntentIntegrator reads it. The capture button shares
 * state with TestWebViewActivity through its static captureWebView, so which branch runs depends
 * on whether that screen has been opened.
 */
package com.cj.twosome.Activity.Common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.cj.twosome.Activity.NiceFace.SelfCameraActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.push.PushManager;
import app.test.ActivityTestBinding;
import app.util.AppUtils;
import app.util.Logger;
import base.BaseActivity;
import helper.LocationHelper;
import kr.co.brivelor.niceandroidlib.SelfCameraUtil;
import sms.retriever.SmsRetrieverClient;

/**
 * Debug screen reached from the main screen's hidden test button. Each button opens one screen or
 * runs one call of the app and shows what came back in a toast.
 */
public class TestActivity extends BaseActivity {
	private static final String TAG = "TestActivity";

	private ActivityTestBinding binding;

	/**
	 * Registered as a field initializer because registerForActivityResult must run before the
	 * activity reaches STARTED; registering it from a click handler would throw.
	 */
	final ActivityResultLauncher<Intent> contactLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@SuppressLint("Range")
		@Override
		public void onActivityResult(ActivityResult result) {
			// A cancelled pick, or one with no row URI, returns quietly with no toast.
			if (result.getResultCode() != RESULT_OK || result.getData() == null || result.getData().getData() == null) {
				return;
			}
			String name = null;
			String number = null;
			Cursor cursor = null;
			try {
				// The picked phone row is queried with all columns, and only its first row is
				// read.
				cursor = getContentResolver().query(result.getData().getData(), null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					// If a column is absent, getColumnIndex gives -1 and getString throws; the
					// catch then leaves both values null, so the toast reads "contacts : null /
					// null".
					name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// Closed in finally so the cursor is released on both the normal and the failing
				// path.
				if (cursor != null) cursor.close();
			}
			showResult("contacts : " + name + " / " + number);
		}
	});

	final ActivityResultLauncher<Intent> barcodeImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(ActivityResult result) {
			// The scanned value arrives in the "barcode" extra; a cancelled screen or missing data
			// shows "-" instead.
			if (result.getResultCode() == RESULT_OK && result.getData() != null) {
				showResult("barcode : " + result.getData().getStringExtra("barcode"));
			}
			else {
				showResult("barcode : -");
			}
		}
	});

	final ActivityResultLauncher<Intent> imageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(ActivityResult result) {
			if (result.getResultCode() != RESULT_OK || result.getData() == null || result.getData().getData() == null) {
				return;
			}
			// When resolving a file path fails, the toast falls back to the raw content URI, so
			// the pick is still shown.
			try {
				showResult("image : " + AppUtils.getImagePath(TestActivity.this, result.getData().getData()));
			}
			catch (Exception e) {
				showResult("image : " + result.getData().getData());
			}
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = ActivityTestBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		binding.btnTestBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The main screen reloads the push list page on this broadcast.
		binding.broadcastButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBroadcast(new Intent("com.cj.twosome.broadcastreceiver.pushlist"));
			}
		});

		binding.contactsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				contactLauncher.launch(intent);
			}
		});

		binding.goAppLockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TestActivity.this, TsAppLockActivity.class);
				intent.putExtra("PinCodeMode", TsAppLockActivity.PinCodeMode.PINCODE_MODE_LOCK);
				startActivity(intent);
			}
		});

		binding.goCaptureBarcodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This scan does not go through a launcher; its result reaches onActivityResult
				// below, where IntentIntegrator matches it by request code.
				IntentIntegrator integrator = new IntentIntegrator(TestActivity.this);
				integrator.setCaptureActivity(TsCaptureBarcodeActivity.class);
				integrator.setOrientationLocked(true);
				integrator.setBeepEnabled(false);
				integrator.initiateScan();
			}
		});

		binding.goCardRegistButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TestActivity.this, TestWebViewActivity.class));
			}
		});

		binding.goReadBarcodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				barcodeImageLauncher.launch(new Intent(TestActivity.this, TsReadBarcodeImageActivity.class));
			}
		});

		binding.goSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TestActivity.this, TsSettingActivity.class));
			}
		});

		binding.imagePickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				imageLauncher.launch(intent);
			}
		});

		binding.locationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A helper is made for each press and released right after one read; a null
				// location is shown as "-".
				LocationHelper locationHelper = new LocationHelper(TestActivity.this);
				Location location = locationHelper.getLocation();
				locationHelper.release();
				if (location != null) {
					showResult("location : " + location.getLatitude() + " / " + location.getLongitude());
				}
				else {
					showResult("location : -");
				}
			}
		});

		binding.pushClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushManager.getInstance(getApplicationContext()).logout();
			}
		});

		binding.smsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task ends when the service answers the start request, so the toast shows
				// only whether listening began, never an SMS.
				new SmsRetrieverClient(TestActivity.this).startSmsRetriever().addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						showResult("sms retriever : " + task.isSuccessful());
					}
				});
			}
		});

		// The capture web view lives in TestWebViewActivity; until that screen has been opened there is
		// nothing to capture, so the screen is opened first.
		binding.webviewCaptureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TestWebViewActivity.captureWebView != null) {
					AppUtils.saveWebViewCapture(TestWebViewActivity.captureWebView, TestActivity.this);
				}
				else {
					startActivity(new Intent(TestActivity.this, TestWebViewActivity.class));
				}
			}
		});

		binding.webviewFaceRegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSelfCamera();
			}
		});

		// Verify opens the same camera with the same feature output as register; nothing here
		// tells the two presses apart.
		binding.webviewFaceVerifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSelfCamera();
			}
		});

		// clear_data and push_test name nothing in the app, so they have no handler.
	}

	// Face camera with the feature output the main screen asks for
	private void openSelfCamera() {
		// The output-type extra selects the face-feature result rather than a plain image.
		Intent intent = new Intent(this, SelfCameraActivity.class);
		intent.putExtra(SelfCameraUtil.OUT_PUT_TYPE, SelfCameraUtil.OUT_PUT_FEATURE);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// parseActivityResult returns null for request codes that are not the scanner's, so other
		// results pass through untouched; a cancelled scan gives null contents and shows "barcode
		// : null".
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (result != null) {
			showResult("barcode : " + result.getContents());
		}
	}

	/**
	 * All callers run on the main thread: click handlers, launcher callbacks, and the Task
	 * listener, which runs there when no executor is given. A toast must be shown from a thread
	 * with a Looper.
	 */
	private void showResult(String message) {
		Logger.debug(TAG, message);
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
