/*
 * Scans barcodes from a camera preview and switches a scan light through a remote service.
 * startScan records the timeout, camera number, surface view and listener, then builds the
 * decoder, hooks the surface, opens the camera driver and starts preview. Each preview frame is
 * first checked against the timeout, then converted to a bitmap, rotated and handed to ZXing; the
 * first decoded code goes to the listener and closes the camera. The singleton keeps scan state in
 * fields shared by startScan, the preview callback and stopScan.
 */
package com.sytadex.sdk.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.sytadex.sdk.api.IScannerApi;
import com.sytadex.sdk.api.ScanListener;
import com.sytadex.sdk.constant.AidlDataKey;
import com.sytadex.sdk.constant.SdkResultCode;
import com.sytadex.sdk.entity.SdkResult;
import com.sytadex.sdk.utils.AidlDataUtils;
import com.sytadex.sdk.utils.NV21ToBitmap;
import com.sytadex.sdk.utils.SdkLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ScannerManager implements IScannerApi {

	private final static String TAG = IScannerApi.class.getSimpleName();
	private static volatile IScannerApi instance = null;
	private static final String MODULE_NAME = AidlDataKey.Module.SCANNERAPI;
	private static final int DEFAULT_TIMEOUT = 30;
	private static final int ROTATION_DEGREES = 270;
	private final com.sytadex.sdk.a sdk;
	private Context context;
	private unnamed.g cameraDriver;
	private MultiFormatReader multiFormatReader;
	private NV21ToBitmap nv21Converter;
	private SurfaceHolder surfaceHolder;
	/**
	 * Scan timeout in seconds; startScan replaces it and stopScan restores the 30-second default.
	 */
	private long timeoutSeconds = DEFAULT_TIMEOUT;
	/**
	 * Set at each startScan; preview frames measure elapsed time from here.
	 */
	private long startTimeMillis = 0;
	private SurfaceView surfaceView;
	private String cameraId;
	private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
	
	ScanListener scanListener;
	private State state = State.STATE_PREVIEW;
	
	static{
		ORIENTATIONS.append(Surface.ROTATION_0, 90);
		ORIENTATIONS.append(Surface.ROTATION_90, 0);
		ORIENTATIONS.append(Surface.ROTATION_180, ROTATION_DEGREES);
		ORIENTATIONS.append(Surface.ROTATION_270, 180);
	}
	
	private enum State {
		STATE_PREVIEW,STATE_CAPTURE,STATE_RECORD
	}

	public static final List<BarcodeFormat> SUPPORTED_FORMATS = Collections.unmodifiableList(Arrays.asList(BarcodeFormat.values()));
	private int cameraIndex = 0;

	/**
	 * 单例方法
	 * @return IScannerApi
	 */
	public static IScannerApi getInstance(Context context) {
		// Double-checked locking on a volatile field creates one instance; the context passed on
		// later calls is ignored.
		if (instance == null) {
			synchronized (ScannerManager.class) {
				if (instance == null)
					instance = new ScannerManager(context);
			}
		}
		return instance;
	}

	private ScannerManager(Context context) {
		this.context = context;
		sdk = com.sytadex.sdk.a.getInstance(context);
	}

	private void closeCamera() {
		if (cameraDriver != null) {
			// Clearing the preview callback first stops further frames from reaching setBitmap
			// while the driver closes.
			cameraDriver.previewPicture(null);
			cameraDriver.closeDriver();
		}
	}
	
	private void getCameraResolution() {
		CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		CameraCharacteristics characteristics = null;
		try {
			characteristics = cameraManager.getCameraCharacteristics(cameraId);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
		StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

		for(Size size : map.getOutputSizes(SurfaceTexture.class)) {

			Log.d("Camera2", "Supported output size: " + size.getWidth() + "x" + size.getHeight());
		}
	}

	private void initCamera() {
		cameraDriver = new unnamed.g(context);
		// Order matters: the reader must exist before preview frames arrive, and
		// setSurfaceListener fills surfaceHolder, which openDriver reads next.
		initMulti();
		setSurfaceListener();
		openDriver(surfaceHolder,cameraIndex);
	}
	
	private void initMulti() {
		Map<DecodeHintType, Object> hintsMap = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Every ZXing BarcodeFormat is allowed, so any supported symbology can match.
		hintsMap.put(DecodeHintType.POSSIBLE_FORMATS, ScannerManager.SUPPORTED_FORMATS);
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hintsMap);
	}
	
	private void openDriver(SurfaceHolder holder,int cameraIndex) {
		try {
			if (cameraDriver != null) {
				cameraDriver.openDriver(holder,cameraIndex);
				setPreviewListener();
				cameraDriver.startPreview();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setBitmap(Bitmap bitmap) {

		Matrix matrix = new Matrix();
		matrix.postRotate(ROTATION_DEGREES);
		// Rotating by 270 degrees swaps the sides, so a 640x480 preview frame becomes a 480x640
		// bitmap before decoding.
		bitmap = Bitmap.createBitmap(bitmap, 0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
		Bitmap b1 = bitmap;
		int width = b1.getWidth();
		int height = b1.getHeight();
		int[] pixels = new int[width * height];
		b1.getPixels(pixels, 0, width, 0, 0, width, height);
		SdkLog.d(TAG, "image size:" + pixels.length + ", width:" + width + ", height:" + height);
		RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
		Result rawResult = null;
		try {
			// A frame with no readable code throws NotFoundException, which is ignored so the next
			// frame is tried; reset clears decoder state either way.
			rawResult = multiFormatReader.decodeWithState(binaryBitmap);
		} catch (NotFoundException e) {
			// Continue
		} finally {
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			SdkLog.d(TAG, "rawResult: " + rawResult.toString());
			if (scanListener != null) {
				// The listener receives the text from Result.toString, and the camera then closes
				// so later frames no longer reach the decoder.
				scanListener.onResult(SdkResult.success(rawResult.toString()));
			}
			closeCamera();
		}
	}
	
	private void setPreviewListener() {
		nv21Converter = new NV21ToBitmap(context);
		if (cameraDriver != null) {
			cameraDriver.previewPicture(new Camera.PreviewCallback() {
				@Override public void onPreviewFrame(byte[] data, Camera camera) {
					final long now = System.currentTimeMillis();
					// The timeout is checked only when a frame arrives; with a 30-second timeout,
					// a frame at 30001 ms after startScan reports TIMEOUT and stops the scan.
					if (now - startTimeMillis > timeoutSeconds * 1000) {
						if (scanListener != null) {
							scanListener.onResult(SdkResult.error(SdkResultCode.TIMEOUT));
						}
						stopScan();
						return;
					}

					// The preview size is read for each frame so the NV21 bytes are converted with
					// matching dimensions.
					Camera.Size size = camera.getParameters().getPreviewSize();
					Bitmap bitmap = nv21Converter.nv21ToBitmap(data, size.width, size.height);
					setBitmap(bitmap);
				}
			});
		}
	}

	private void setSurfaceListener() {
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setKeepScreenOn(true);// 设置屏幕常亮
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override public void surfaceCreated(SurfaceHolder holder) {
				// Opens the driver again with the holder passed here, using the camera index from
				// startScan.
				openDriver(holder,cameraIndex);
			}

			@Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
	}

	/**
	 * 系统扫描灯环控制开关
	 *
	 * @param lightOn 开关状态
	 * @return SdkResult
	 */
	@Override
	public SdkResult light(boolean lightOn) {
		unnamed.c service = sdk.getRemoteApi();
		if (service != null) {
			try {
					// The light state travels to the remote service under the key open; a missing
					// service or a RemoteException yields SERVER_ERR.
					Bundle params = AidlDataUtils.createBundleBoolean("open", lightOn);
					String response = service.dispatchSyncApi(MODULE_NAME, AidlDataKey.ScannerApi.LIGHT, params);
					return AidlDataUtils.response2SdkResult(response);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return SdkResult.error(SdkResultCode.SERVER_ERR);
	}

	/**
	 *
	 * @param scanTimeout 扫码超时时间(秒)
	 * @param cameraNumber  使用的摄像头编号
	 * @param surfaceView 用于显示画面
	 * @param listener 扫码结果回调，param为String类型(扫描成功)
	 * @return SdkResult
	 */
	@Override
	public SdkResult startScan(int scanTimeout, int cameraNumber, SurfaceView surfaceView, ScanListener listener) {
		try {
			// cameraNumber serves both as a camera ID string and as the driver index.
			this.cameraId = String.valueOf(cameraNumber);
			this.cameraIndex = cameraNumber;
			this.context = context.getApplicationContext();
			this.surfaceView = surfaceView;
			scanListener = listener;
			this.timeoutSeconds = scanTimeout;
			startTimeMillis = System.currentTimeMillis();
			// Any exception during setup is caught below and returned as ERROR with its message,
			// instead of being thrown.
			initCamera();
		}catch (Exception e){
			SdkLog.e(TAG," " + e.getMessage());
			return SdkResult.error(SdkResultCode.ERROR, " " + e.getMessage());
		}
		return SdkResult.success();
	}

	/**
	 * 停止扫码
	 *
	 * @return SdkResult
	 */
	@Override
	public SdkResult stopScan(){
		// Closing does nothing when no driver exists, and success is returned either way.
		closeCamera();
		timeoutSeconds = DEFAULT_TIMEOUT;
		return SdkResult.success(null);
	}
}
