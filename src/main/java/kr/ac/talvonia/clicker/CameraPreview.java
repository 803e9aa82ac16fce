/*
 * Drives the camera preview for a supplied Camera. When the surface is created or changed, it sets
 * a 90-degree display rotation, attaches the surface, installs the frame callback, starts the
 * preview and requests one autofocus. surfaceChanged stops any running preview first, so the whole
 * start sequence runs again for the new surface size. Every step is skipped when the camera is
 * null, and failures are only logged.
 */
package kr.ac.talvonia.clicker;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 카메라 미리보기 화면. 서피스가 준비되면 미리보기와 프레임 콜백, 첫 자동초점을 시작한다.
 * 카메라가 null이면 아무것도 하지 않고, 카메라 해제는 ClickerQrRead가 한다.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
		super(context);
		mCamera = camera;
		previewCallback = previewCb;
		autoFocusCallback = autoFocusCb;

		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// 카메라 해제는 ClickerQrRead.releaseCamera에서 한다.
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mHolder.getSurface() == null || mCamera == null)
			return;

		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			// 미리보기가 시작되지 않은 상태
		}
		startPreview(holder);
	}

	private void startPreview(SurfaceHolder holder) {
		if (mCamera == null)
			return;

		try {
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			// Autofocus is requested once per preview start; any repeated focusing is left to the
			// caller's autoFocusCallback.
			mCamera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
		}
	}
}
