/*
 * Lets the user pick an image through the system content picker, reads one barcode from it with
 * ZXing and returns the barcode's text to the caller. onCreate opens the picker, and the picker's
 * callback runs decodeImage. decodeImage gets a downsampled bitmap from loadBitmap, copies its
 * pixels into a luminance source and asks MultiFormatReader to decode it. Only a decoded text sets
 * RESULT_OK with the "barcode" extra. The screen finishes after every pick, so a cancelled pick or
 * an unreadable image leaves the caller the default RESULT_CANCELED.
 */
package com.cj.twosome.Activity.Common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import app.util.Logger;
import base.BaseActivity;

// 이미지에서 바코드 인식 액티비티: 고른 사진의 바코드를 읽어 "barcode"로 돌려준다
public class TsReadBarcodeImageActivity extends BaseActivity {
	private static final String TAG = "TsReadBarcodeImage";
	// longest side the picked image is scaled down to before decoding
	private static final int MAX_IMAGE_SIDE = 2048;

	/**
	 * Registered as a field because activity result launchers must be registered before the
	 * activity is started.
	 */
	final ActivityResultLauncher<String> imageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
		@Override
		public void onActivityResult(Uri uri) {
			String contents = (uri != null) ? decodeImage(uri) : null;

			if (contents != null) {
				Intent data = new Intent();
				data.putExtra("barcode", contents);
				setResult(RESULT_OK, data);
			}
			finish();
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 1 = "C", 2 = "M", 3 = "B" as sent by the web page, 0 = unknown
		int barcodeType = getIntent().getIntExtra("BARCODE_TYPE", 0);
		// The type is only logged; the decode below gets no format hint, so every format the
		// reader supports is tried.
		Logger.debug(TAG, "BARCODE_TYPE : " + barcodeType);

		// Skipped when the activity is recreated, so a restored screen does not open a second
		// picker; the pending result still reaches the registered callback.
		if (savedInstanceState == null) {
			imageLauncher.launch("image/*");
		}
	}

	// Returns the text of the first barcode found in the image, or null
	private String decodeImage(Uri uri) {
		Bitmap bitmap = loadBitmap(uri);
		if (bitmap == null) {
			return null;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The pixel array now holds everything the decoder needs, so the bitmap's memory is freed
		// before the slower decode.
		bitmap.recycle();

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

		MultiFormatReader reader = new MultiFormatReader();
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
			Logger.debug(TAG, "barcode : " + result.getBarcodeFormat() + " " + result.getText());
			return result.getText();
		}
		catch (ReaderException e) {
			Logger.debug(TAG, "no barcode found");
			return null;
		}
	}

	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			BitmapFactory.decodeStream(in, null, bounds);
			in.close();

			int sample = 1;
			// Doubles the sample size until both sides fit. For example, a 5000×3000 image goes
			// 1→2 (2500 is still too wide)→4 and decodes at about 1250×750.
			while (bounds.outWidth / sample > MAX_IMAGE_SIDE || bounds.outHeight / sample > MAX_IMAGE_SIDE) {
				sample *= 2;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
