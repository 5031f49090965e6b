package com.tornelio.dalingjie.ercode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;

import java.io.IOException;
import java.util.List;

/**
 * 扫描二维码：打开后置摄像头预览，逐帧用 zxing 识别，识别成功后把文字放在 "result" 中返回并关闭。
 */
public class QRcodeScanActivity extends BaseFragmentActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "QRcodeScanActivity";

	private SurfaceView mPreviewView;
	/** 预览表面就绪后才有值 */
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	private Camera.Size mPreviewSize;
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mPreviewView = (SurfaceView) findViewById(R.id.capture_preview);
	}

	@Override
	protected void setViews() {

	}

	@Override
	protected void setListeners() {
		mPreviewView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "open camera", e);
		}
		if (mCamera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			mCamera.setParameters(parameters);
		}
		mPreviewSize = mCamera.getParameters().getPreviewSize();
		// 界面锁定竖屏，预览画面转正
		mCamera.setDisplayOrientation(90);
		mCamera.setPreviewCallback(this);
		if (mSurfaceHolder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			mCamera.stopPreview();
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "start preview", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mSurfaceHolder = holder;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// 预览帧为 NV21，前 width*height 字节即亮度
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width, mPreviewSize.height,
				0, 0, mPreviewSize.width, mPreviewSize.height, false);
		Result result;
		try {
			result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧没有识别出二维码，等下一帧
			return;
		} finally {
			mReader.reset();
		}
		camera.setPreviewCallback(null);
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
}
