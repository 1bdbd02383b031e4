/*
 * Opens the camera once the permission is granted, reopens it on each resume and releases it on
 * each pause. A preview needs both an open camera and a surface, and openCamera and surfaceCreated
 * each call startPreview, which only starts when both are present, so they may come in either
 * order. Each frame is decoded on a new thread while the decoding flag holds off other frames. The
 * thread posts SUCCESS, which returns the text and finishes, or FAILED, which frees the flag for
 * the next frame.
 */
package com.ellarel.yicall.ui;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellarel.yicall.R;
import com.ellarel.yicall.ui.component.ZActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.IOException;
import java.util.List;

import rx.functions.Action1;

/**
 * 扫一扫：用相机预览画面识别二维码，识别到后以 RESULT_OK 返回，extra "result" 为二维码内容。
 */
public class QRScanActivity extends ZActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private ImageView backBtn;// 返回键
	private Camera camera;
	private SurfaceHolder surfaceHolder;// 预览画面，创建后才有
	private int width, height;// 预览帧的大小
	/**
	 * onResume reopens the camera only when this is set, so it does nothing before the permission
	 * is granted.
	 */
	private boolean granted;// 已获得相机权限
	/**
	 * Stops decodes from overlapping. It is set when a frame is taken and cleared by FAILED or by
	 * a fresh openCamera; after SUCCESS the screen finishes with it still set.
	 */
	private boolean decoding;// 正在识别一帧
	private final QRCodeReader reader = new QRCodeReader();
	private final int SUCCESS = 1;
	private final int FAILED = 2;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Intent intent = new Intent();
				intent.putExtra("result", (String) msg.obj);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case FAILED:
				// Clearing the flag lets the next preview frame be decoded.
				decoding = false;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		backBtn = (ImageView) findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((SurfaceView) findViewById(R.id.scan_preview)).getHolder().addCallback(this);
		new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
			@Override
			public void call(Boolean aBoolean) {
				if (aBoolean) {
					granted = true;
					openCamera();
				} else {
					Toast.makeText(QRScanActivity.this, "未获取相机权限", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (granted) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed before release, so no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void openCamera() {
		// Prevents a second open when both the permission answer and onResume call this, and
		// prevents opening while the screen is finishing.
		if (camera != null || isFinishing()) {
			return;
		}
		try {
			// Camera.open() with no id opens the first back-facing camera and returns null when
			// there is none; it throws when the camera cannot be opened, and that case is caught
			// and handled the same way as null.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
		// For example, a sensor at 90 with the display at rotation 0 gives 90; with the display at
		// ROTATION_90, degrees is 90 and the result is (90 - 90 + 360) % 360 = 0.
		camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous focus is set only where it is supported, so setParameters is not called with
		// a mode the camera lacks.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// The decoder needs these as the frame size to read from each buffer.
		width = parameters.getPreviewSize().width;
		height = parameters.getPreviewSize().height;
		// A fresh open clears a flag that was left set by a decode running when the activity
		// paused.
		decoding = false;
		camera.setPreviewCallback(this);
		startPreview();
	}

	private void startPreview() {
		if (camera != null && surfaceHolder != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 预览帧（NV21，前 width*height 字节为亮度）交给后台线程识别，一次只识别一帧 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (decoding) {
			return;
		}
		decoding = true;
		// Copied to locals so the thread decodes with the size in effect when this frame arrived.
		final int w = width, h = height;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = FAILED;
				try {
					// Only the first w*h bytes, the luminance plane, are read, and the whole frame
					// is the crop area, not mirrored.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false);
					// decode throws a ReaderException when no QR code is found, which leaves what
					// at FAILED.
					msg.obj = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
					msg.what = SUCCESS;
				} catch (ReaderException e) {
					// 这一帧里没有可识别的二维码
				}
				// The result goes through the handler, so setResult and finish run on the UI
				// thread rather than on this worker thread.
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface may appear before or after the camera opens; startPreview handles either
		// order.
		surfaceHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Until a new surface is created, startPreview does not bind a display.
		surfaceHolder = null;
	}

}
