/*
 * Runs the front camera's preview and passes each frame to Kf3Process until it returns a final
 * code. The camera is opened in onResume and released in onPause. The preview starts only once
 * both the camera and the surface exist, which can happen in either order, so openCamera and the
 * surface callbacks each try startPreview. Every frame is turned upright with the rotation
 * computed at open time before it is handed over. finishWith sets done, and done stops frame
 * handling and keeps onResume from reopening the camera.
 */
package com.cj.twosome.Activity.NiceFace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cj.twosome.R;

import java.io.IOException;

import kr.co.brivelor.niceandroidlib.Kf3Process;
import kr.co.brivelor.niceandroidlib.SelfCameraUtil;

// 얼굴 등록/인증용 셀프 카메라 액티비티
// 전면 카메라 미리보기 프레임을 하나씩 Kf3Process 에 넘기고, 진행 중 코드에는 안내 문구를 보여 주며,
// 최종 코드가 나오면 결과를 돌려주고 끝난다.
//  - 특징값(2) : RESULT_OK + getFeature(byte[])
//  - 얼굴 이미지(1) / 분석 없음(3) : RESULT_OK + getImage(byte[])
//  - 마스크(-4) : RESULT_OK + Mask=true
//  - 위조 얼굴(-6) : RESULT_CANCELED + FAKE_FACE=true
//  - 뒤로 : RESULT_CANCELED
public class SelfCameraActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "SelfCameraActivity";

	public static final String MASK = "Mask";
	public static final String FAKE_FACE = "FAKE_FACE";

	private SurfaceView surfaceView;
	private TextView guideView;

	private Camera camera;
	private boolean surfaceReady;
	private int previewWidth;
	private int previewHeight;
	// 프레임을 똑바로 세우려면 시계 방향으로 돌려야 하는 각도
	private int frameRotation;

	private Kf3Process kf3Process;
	/**
	 * Once set, later frames are ignored and the camera is not reopened on resume.
	 */
	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_camera);

		surfaceView = (SurfaceView) findViewById(R.id.self_camera_preview);
		guideView = (TextView) findViewById(R.id.self_camera_guide);
		findViewById(R.id.self_camera_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// With no output type in the intent, feature output is requested.
		kf3Process = new Kf3Process(getIntent().getIntExtra(SelfCameraUtil.OUT_PUT_TYPE, SelfCameraUtil.OUT_PUT_FEATURE));
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!done) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	// 전면 카메라(없으면 0번)를 열고 미리보기 프레임을 받도록 한다
	private void openCamera() {
		int cameraId = 0;
		Camera.CameraInfo cameraInfo = null;
		int count = Camera.getNumberOfCameras();
		for (int i = 0; i < count; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				cameraInfo = info;
				break;
			}
		}
		// With no front camera, camera 0 is opened (cameraId stays 0) and its info is read so the
		// rotation math has a sensor orientation; with no cameras, cameraInfo stays null and
		// orientation 0 is used.
		if (cameraInfo == null && count > 0) {
			cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(0, cameraInfo);
		}

		try {
			camera = Camera.open(cameraId);
		}
		catch (RuntimeException e) {
			Log.e(TAG, "camera open failed : " + e);
			finishWith(RESULT_CANCELED, null);
			return;
		}

		int degrees = 0;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		int orientation = cameraInfo != null ? cameraInfo.orientation : 0;
		if (cameraInfo != null && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Example: front sensor orientation 270 with display rotation 0 gives frameRotation
			// 270 and a display orientation of 90.
			frameRotation = (orientation + degrees) % 360;
			// 전면 카메라 미리보기는 좌우가 뒤집혀 보이므로 반대로 돌린다
			camera.setDisplayOrientation((360 - frameRotation) % 360);
		}
		else {
			// Example: back sensor orientation 90 with the display turned 90 gives (90-90+360)%360
			// = 0; adding 360 keeps the value non-negative before the modulo.
			frameRotation = (orientation - degrees + 360) % 360;
			camera.setDisplayOrientation(frameRotation);
		}

		// The preview size is read once here; onPreviewFrame uses it to split each NV21 buffer.
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		camera.setPreviewCallback(this);
		startPreview();
	}

	private void startPreview() {
		if (camera == null || !surfaceReady) {
			return;
		}
		try {
			// Stopping first lets this run again from surfaceChanged after the preview has already
			// started.
			camera.stopPreview();
			camera.setPreviewDisplay(surfaceView.getHolder());
			camera.startPreview();
		}
		catch (IOException e) {
			Log.e(TAG, "camera preview failed : " + e);
			finishWith(RESULT_CANCELED, null);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before release so onPreviewFrame is not called for this
			// camera afterwards.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	/**
	 * 카메라가 미리보기 프레임(NV21, 미리보기 크기)을 넘겨주는 곳. 프레임을 세워 Kf3Process 에 넘기고 결과 코드를 처리한다.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (done || data == null) {
			return;
		}

		Bitmap frame = nv21ToBitmap(data, previewWidth, previewHeight, frameRotation);
		// The frame's code decides the outcome; a code not listed below leaves the guide text as
		// it is and waits for the next frame.
		int code = kf3Process.putBitmap(frame);

		switch (code) {
			case Kf3Process.LIVE_FEATURE_CODE:
				finishWith(RESULT_OK, new Intent().putExtra(SelfCameraUtil.GET_FEATURE, kf3Process.getBytesImage()));
				break;
			case Kf3Process.LIVE_FACE_CODE:
			case Kf3Process.NONE_CODE:
				finishWith(RESULT_OK, new Intent().putExtra(SelfCameraUtil.GET_IMAGE, kf3Process.getBytesImage()));
				break;
			case Kf3Process.MASK_FACE_CODE:
				finishWith(RESULT_OK, new Intent().putExtra(MASK, true));
				break;
			case Kf3Process.FAKE_FACE_CODE:
				finishWith(RESULT_CANCELED, new Intent().putExtra(FAKE_FACE, true));
				break;
			case Kf3Process.MIN_FACE_SIZE:
				guideView.setText(R.string.self_camera_guide_closer);
				break;
			case Kf3Process.FACE_LOCATION_ERR_CODE:
				guideView.setText(R.string.self_camera_guide_center);
				break;
			case Kf3Process.NON_FACE_CODE:
				guideView.setText(R.string.self_camera_guide_no_face);
				break;
			case Kf3Process.FACE_DIRECTION_ERR_CODE:
			case Kf3Process.FACE_ANGLE_ERR_CODE:
				guideView.setText(R.string.self_camera_guide_front);
				break;
			case Kf3Process.PROCESSING_CODE:
				guideView.setText(R.string.self_camera_guide_processing);
				break;
		}
	}

	private void finishWith(int resultCode, Intent data) {
		// done is set first so frames still arriving during teardown are dropped instead of
		// setting a second result.
		done = true;
		releaseCamera();
		setResult(resultCode, data);
		finish();
	}

	// NV21(Y 평면 뒤에 V,U 가 번갈아 오는 평면) 프레임을 ARGB 비트맵으로 바꾸며 rotation 만큼 시계 방향으로 돌린다
	private static Bitmap nv21ToBitmap(byte[] nv21, int width, int height, int rotation) {
		// For 90 and 270 the output lies on its side, so width and height trade places.
		boolean swap = rotation == 90 || rotation == 270;
		int outWidth = swap ? height : width;
		int outHeight = swap ? width : height;
		int frameSize = width * height;
		int[] argb = new int[frameSize];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int luma = nv21[y * width + x] & 0xff;
				// Each 2×2 pixel block shares one V,U pair after the Y plane. For example, with
				// 640×480 at x=5, y=3 the index is 307200 + 1*640 + 4 = 307844: V is there and U
				// at the next index.
				int uvIndex = frameSize + (y >> 1) * width + (x & ~1);
				int v = (nv21[uvIndex] & 0xff) - 128;
				int u = (nv21[uvIndex + 1] & 0xff) - 128;
				// Fixed-point arithmetic: the coefficients are scaled by 1024 and shifted back by
				// 10 bits, and clamp keeps each channel within 0..255.
				int r = clamp(luma + ((1436 * v) >> 10));
				int g = clamp(luma - ((352 * u + 731 * v) >> 10));
				int b = clamp(luma + ((1815 * u) >> 10));

				int outX;
				int outY;
				switch (rotation) {
					// A 90° turn moves source (x, y) to column height-1-y, row x; for 640×480,
					// pixel (0,0) lands at (479,0) in the 480-wide output.
					case 90: outX = height - 1 - y; outY = x; break;
					case 180: outX = width - 1 - x; outY = height - 1 - y; break;
					case 270: outX = y; outY = width - 1 - x; break;
					default: outX = x; outY = y; break;
				}
				// Full alpha plus the packed channels gives the 0xAARRGGBB layout that
				// createBitmap expects for ARGB_8888.
				argb[outY * outWidth + outX] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(argb, outWidth, outHeight, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}
}
