/*
 * Shows a four-digit PIN pad whose mode comes from the launching intent: unlock, remove the stored
 * PIN, set a new PIN and confirm it with a second entry, or check the old PIN before setting a new
 * one. Each key press edits inputBuffer and redraws the dots. The fourth digit disables the keypad
 * and dispatches on pinMode, either acting at once or posting a runnable after 200 ms that
 * re-enables input. The PIN is kept in PreferenceStore under "data4PINCODE", where null means none
 * is set.
 */
package com.cj.twosome.Activity.Common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.twosome.R;

import app.push.PushData;
import app.util.AppUtils;
import dialog.SingleButtonDialog;
import base.BaseActivity;
import base.StartActivityParam;
import helper.PreferenceStore;

public class TsAppLockActivity extends BaseActivity {
	private TextView[] digitButtons;
	private ImageView deleteButton;

	private ImageView[] dotViews;
	private TextView descriptionView;
	private TextView cancelView;

	/**
	 * Digits typed so far, at most four, in press order; it is emptied whenever input is cleared
	 * or the mode view is refreshed.
	 */
	private StringBuffer inputBuffer;

	/**
	 * First entry captured in set mode and compared with the second entry in reenter mode; it is
	 * written to preferences only once both entries match.
	 */
	private String savedPin;

	PreferenceStore preferenceStore;

	/**
	 * Set from the APP_LOCK_BACKGROUND extra; it picks result code 20 instead of 5 on cancel or
	 * back, and changes the time written in onPause.
	 */
	private boolean fromBackground = false;
	private boolean cancelVisible = false;

	public enum PinCodeMode {
		PINCODE_MODE_LOCK, PINCODE_MODE_SET_PASSWORD, PINCODE_MODE_SET_PASSWORD_REENTER, PINCODE_MODE_CHANGE_PASSWORD, PINCODE_MODE_REMOVE_PASSWORD
	}

	/**
	 * Replaced in onCreate by the intent extra, which may leave it null; at run time it moves from
	 * set to reenter mode, or from change to set mode.
	 */
	private PinCodeMode pinMode = PinCodeMode.PINCODE_MODE_LOCK;

	private View.OnClickListener digitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == deleteButton.getId()) {
				if (inputBuffer.length() > 0)
					inputBuffer.deleteCharAt(inputBuffer.length() - 1);
			}

			// Digit i is appended only while fewer than four are held, so a fifth press is
			// ignored, but onDigitsChanged still runs after every click.
			for (int i = 0; i < 10; i++) {
				if (v.getId() == digitButtons[i].getId())
					if (inputBuffer.length() < 4)
						inputBuffer.append(i);
			}

			onDigitsChanged();
		}
	};

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only lock mode sets a code here, and this call carries no data, so it replaces the
			// result intent built in onCreate.
			if (pinMode == PinCodeMode.PINCODE_MODE_LOCK) {
				setResult(fromBackground ? 20 : 5);
			}
			finish();
		}
	};

	private Handler handler = new Handler();

	/**
	 * Runs after a wrong PIN in lock or remove mode; the mode stays the same and only the input is
	 * reset.
	 */
	private Runnable wrongPinRunnable = new Runnable() {
		@Override
		public void run() {
			descriptionView.setText(getString(R.string.activity_pincode_mismatch_retry));
			clearInput();
			setInputEnabled(true);

		}
	};

	private Runnable savePinRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs 200 ms after the fourth digit; the keypad was disabled then, so the buffer
			// still holds exactly those digits.
			savedPin = inputBuffer.toString();
			pinMode = PinCodeMode.PINCODE_MODE_SET_PASSWORD_REENTER;
			updateModeView();
			setInputEnabled(true);
		}
	};

	private Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			// In reenter mode a mismatch keeps savedPin, so only the confirmation is retried; in
			// change mode a correct old PIN moves to set mode, whose updateModeView resets the
			// input.
			if (pinMode == PinCodeMode.PINCODE_MODE_SET_PASSWORD_REENTER) {
				clearInput();
				setInputEnabled(true);
				descriptionView.setText(getString(R.string.activity_pincode_mismatch_retry));
			} else if (pinMode == PinCodeMode.PINCODE_MODE_CHANGE_PASSWORD) {
				savedPin = "";
				pinMode = PinCodeMode.PINCODE_MODE_SET_PASSWORD;
				updateModeView();
			}
			setInputEnabled(true);
		}
	};

	private Runnable resetRunnable = new Runnable() {
		@Override
		public void run() {
			descriptionView.setText(getString(R.string.activity_pincode_mismatch_retry));
			clearInput();
			setInputEnabled(true);
		}
	};

	/**
	 * In change mode a matching old PIN goes to retryRunnable, which advances to set mode; a wrong
	 * one only resets the input.
	 */
	private void postRetry(boolean pinMatch) {
		if (pinMatch)
			handler.postDelayed(retryRunnable, 200);
		else
			handler.postDelayed(resetRunnable, 200);
	}

	private void handleLockResult(boolean pinMatch) {

		boolean finish = false;

		if (pinMatch) {
			// Only lock and remove modes reach this method; remove deletes the stored PIN before
			// closing.
			switch (pinMode) {
				case PINCODE_MODE_LOCK: {
					finish = true;
				}
				break;

				case PINCODE_MODE_REMOVE_PASSWORD: {
					preferenceStore.remove("data4PINCODE");
					finish = true;
				}
				break;
			}
		} else {
			handler.postDelayed(wrongPinRunnable, 200);
			return;
		}

		if (finish) {
			finish();
		}
	}

	/**
	 * On a match the first entry becomes the stored PIN and the screen closes; on a mismatch
	 * retryRunnable clears the input after 200 ms.
	 */
	private void handleReenterResult(boolean pinMatch) {
		if (pinMatch) {
			preferenceStore.putString("data4PINCODE", savedPin);
			finish();
		} else {
			handler.postDelayed(retryRunnable, 200);
		}
	}

	private void setInputEnabled(boolean enabled) {
		for (int i = 0; i < 10; i++) {
			digitButtons[i].setClickable(enabled);
		}

		deleteButton.setClickable(enabled);
	}

	private void onDigitsChanged() {
		// Dot i-1 is lit when the buffer holds at least i digits; with two digits, dots 0 and 1
		// are on and dots 2 and 3 are off.
		for (int i = 4; i > 0; i--) {
			switch (i) {
				default:
					if (i > inputBuffer.length()) {
						dotViews[i - 1].setImageResource(R.drawable.img_dot_off);
					} else {
						dotViews[i - 1].setImageResource(R.drawable.img_dot_on);
					}
					break;
			}
		}

		// pinMode is null when the intent carried no mode
		if (inputBuffer.length() == 4) {
			boolean pinMatch = false;
			// Disabling before dispatch blocks presses while a delayed runnable is pending; each
			// mode branch later re-enables input or finishes the activity.
			setInputEnabled(false);

			if (pinMode != null) {
				switch (pinMode) {
					case PINCODE_MODE_LOCK:
					case PINCODE_MODE_REMOVE_PASSWORD: {
						pinMatch = isPinMatch();
						handleLockResult(pinMatch);
					}
					break;

					case PINCODE_MODE_SET_PASSWORD: {
						handler.postDelayed(savePinRunnable, 200);
					}
					break;

					case PINCODE_MODE_SET_PASSWORD_REENTER: {
						pinMatch = (savedPin.compareTo(inputBuffer.toString()) == 0);
						handleReenterResult(pinMatch);
					}
					break;

					case PINCODE_MODE_CHANGE_PASSWORD: {
						pinMatch = isPinMatch();
						postRetry(pinMatch);
					}
					break;
				}
			}
		}

	}

	private boolean isPinMatch() {
		String pinCode = preferenceStore.getString("data4PINCODE");

		// With no PIN stored nothing matches.
		if (pinCode != null && inputBuffer.toString().compareTo(pinCode) == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Button array index equals the digit that button enters, which digitClickListener relies on
	 * when it appends i.
	 */
	private void initViews() {
		inputBuffer = new StringBuffer();

		digitButtons = new TextView[10];
		digitButtons[0] = (TextView) findViewById(R.id.btn_num_0);
		digitButtons[1] = (TextView) findViewById(R.id.btn_num_1);
		digitButtons[2] = (TextView) findViewById(R.id.btn_num_2);
		digitButtons[3] = (TextView) findViewById(R.id.btn_num_3);
		digitButtons[4] = (TextView) findViewById(R.id.btn_num_4);
		digitButtons[5] = (TextView) findViewById(R.id.btn_num_5);
		digitButtons[6] = (TextView) findViewById(R.id.btn_num_6);
		digitButtons[7] = (TextView) findViewById(R.id.btn_num_7);
		digitButtons[8] = (TextView) findViewById(R.id.btn_num_8);
		digitButtons[9] = (TextView) findViewById(R.id.btn_num_9);

		deleteButton = (ImageView) findViewById(R.id.btn_num_delete);

		dotViews = new ImageView[4];
		dotViews[0] = (ImageView) findViewById(R.id.img_password_num1);
		dotViews[1] = (ImageView) findViewById(R.id.img_password_num2);
		dotViews[2] = (ImageView) findViewById(R.id.img_password_num3);
		dotViews[3] = (ImageView) findViewById(R.id.img_password_num4);

		descriptionView = (TextView) findViewById(R.id.textview_phrase_password2);

		cancelView = (TextView) findViewById(R.id.textview_cancel_newpassword);

		for (int i = 0; i < 10; i++) {
			digitButtons[i].setOnClickListener(digitClickListener);
		}
		deleteButton.setOnClickListener(digitClickListener);
		cancelView.setOnClickListener(cancelClickListener);

		updateModeView();
	}

	private void clearInput() {
		for (int i = 4; i > 0; i--) {
			switch (i) {
				default:
					dotViews[i - 1].setImageResource(R.drawable.img_dot_off);
					inputBuffer.setLength(0);
					break;
			}
		}
	}

	/**
	 * Resets the input, sets the prompt and cancel-link visibility for the current mode, and
	 * re-enables the keypad; a null mode only gets the reset.
	 */
	private void updateModeView() {
		inputBuffer.setLength(0);
		clearInput();

		if (pinMode != null) {
			switch (pinMode) {
				case PINCODE_MODE_LOCK: {
					if (cancelVisible) {
						cancelView.setVisibility(View.VISIBLE);
					} else {
						cancelView.setVisibility(View.GONE);
					}

					descriptionView.setText(getString(R.string.activity_pincode_desc_input_password));
				}
				break;

				case PINCODE_MODE_SET_PASSWORD: {
					cancelView.setVisibility(View.VISIBLE);
					String pinCode = preferenceStore.getString("data4PINCODE");
					// When a PIN already exists, a fixed word is prepended to the new-password
					// prompt.
					if (pinCode != null) {
						descriptionView.setText("새로운 " + getString(R.string.activity_pincode_desc_new_input_password));
					} else {
						descriptionView.setText(getString(R.string.activity_pincode_desc_new_input_password));
					}
				}
				break;

				case PINCODE_MODE_SET_PASSWORD_REENTER: {
					cancelView.setVisibility(View.VISIBLE);
					preferenceStore.getString("data4PINCODE");
					descriptionView.setText(getString(R.string.activity_pincode_desc_new_reinput_password));
				}
				break;

				case PINCODE_MODE_CHANGE_PASSWORD: {
					cancelView.setVisibility(View.VISIBLE);
					descriptionView.setText(getString(R.string.activity_pincode_desc_input_old_password));
				}
				break;

				case PINCODE_MODE_REMOVE_PASSWORD: {
					cancelView.setVisibility(View.GONE);
					descriptionView.setText(getString(R.string.activity_pincode_desc_input_password));
				}
				break;

				default:
					break;
			}
		}

		setInputEnabled(true);
	}

	@Override
	public void onBackPressed() {
		// Same result rule as the cancel link: in lock mode the result becomes code 20 when opened
		// from background, else 5.
		if (pinMode == PinCodeMode.PINCODE_MODE_LOCK) {
			setResult(fromBackground ? 20 : 5);
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_applock);

		preferenceStore = new PreferenceStore(this.getApplicationContext());

		Intent intent = getIntent();
		pinMode = (PinCodeMode) intent.getSerializableExtra("PinCodeMode");
		fromBackground = intent.getBooleanExtra("APP_LOCK_BACKGROUND", false);

		if (pinMode == PinCodeMode.PINCODE_MODE_LOCK) {
			transitionType = StartActivityParam.AnimationType.ANIMATION_FADE;
		}

		// 푸시알림으로 받은 정보 저장
		Intent nintent = new Intent();
		nintent.setData(getIntent().getData());
		// A widget target takes precedence over push data, so at most one of them is copied into
		// the result intent, and an empty target is dropped.
		if (intent.hasExtra("target_from_widget")) {
			String target = (String) intent.getSerializableExtra("target_from_widget");
			if (!TextUtils.isEmpty(target)) {
				nintent.putExtra("target_from_widget", target);
			}
		} else if (intent.hasExtra("pushInfo")) {
			PushData pushdata = (PushData) intent.getSerializableExtra("pushInfo");
			if (pushdata != null) {
				nintent.putExtra("pushInfo", pushdata);
			}
		}
		// Becomes the result for closing through a match or the dialog; cancel or back in lock
		// mode replace it.
		setResult(Activity.RESULT_OK, nintent);

		// 아무 것도 입력되어있지 않으면 잠그지 않음
		boolean isPincodeEmpty = (preferenceStore.getString("data4PINCODE") == null);
		if (pinMode == PinCodeMode.PINCODE_MODE_LOCK) {
			if (isPincodeEmpty) {
				// finish() does not stop onCreate, so the views are still built before the
				// activity closes.
				finish();
			}

			cancelVisible = intent.getBooleanExtra("CANCEL_VISIBLE", false);
		}

		// Changing with no stored PIN falls back to setting a new one.
		if (pinMode == PinCodeMode.PINCODE_MODE_CHANGE_PASSWORD && isPincodeEmpty) {
			pinMode = PinCodeMode.PINCODE_MODE_SET_PASSWORD;
		}

		if (pinMode == PinCodeMode.PINCODE_MODE_REMOVE_PASSWORD && isPincodeEmpty) {
			new SingleButtonDialog.SingleButtonDialogBuilder(this).setTitle(getString(R.string.popup_pincode_title_password))
					.setMessage(getString(R.string.popup_pincode_desc_password_empty)).setListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								finish();
							}
						}
					}).build().show();
		}

		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When opened from background and the current input does not match, the stored time is set
		// one minute back: at 1,000,000 ms it stores 940,000 instead of 1,000,000.
		if (fromBackground && !isPinMatch()) {
			AppUtils.putLong("APP_LOCK_TIMER", System.currentTimeMillis() - 60 * 1000L);
		} else {
			AppUtils.putLong("APP_LOCK_TIMER", System.currentTimeMillis());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
