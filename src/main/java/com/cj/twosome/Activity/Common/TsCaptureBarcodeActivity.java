/*
 * Hosts the journeyapps ZXing scanner view, configures CaptureManager from the launching intent
 * and saved state, and starts decoding at once. Each lifecycle callback forwards to CaptureManager
 * after the superclass call.
 */
package com.cj.twosome.Activity.Common;

import android.os.Bundle;
import android.view.KeyEvent;

import com.cj.twosome.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import base.BaseActivity;

// 바코드 즉시 인식 액티비티
public class TsCaptureBarcodeActivity extends BaseActivity {
	private CaptureManager captureManager;
	private DecoratedBarcodeView barcodeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_scanner);

		barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
		captureManager = new CaptureManager(this, barcodeView);
		captureManager.initializeFromIntent(getIntent(), savedInstanceState);
		captureManager.decode();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		captureManager.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys go to the scanner view first; the default handling runs only when the view does not
		// consume the key.
		return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		captureManager.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		captureManager.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		captureManager.onSaveInstanceState(outState);
	}
}
