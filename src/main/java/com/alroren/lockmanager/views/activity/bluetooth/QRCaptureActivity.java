/*
 * The camera may open only when three conditions hold together: the preview surface exists, camera
 * permission is granted and the activity isn't finishing. startCapture is therefore called from
 * onResume, surfaceCreated and the permission result, and returns early until all three are met.
 * Frames are requested one at a time, each frame without a code asking for the next. A timer on
 * the main Handler ends the scan, and stopCapture, run on pause, on surface loss and in
 * finishWithResult, cancels that timer and closes the camera.
 */
package com.alroren.lockmanager.views.activity.bluetooth;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alroren.lockmanager.R;
import com.turing.framework.base.BaseActivity;
import com.turing.framework.utils.annotate.InjectView;
import com.uuzuche.lib_zxing.activity.CameraManager;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 扫描二维码: shows the back camera's preview and reads its frames one after another until one
 * holds a QR code. Finishes with result_type 1 and result_string (the code's text), or with
 * result_type 2 when the camera can't be used or no code is read within SCAN_TIMEOUT.
 */
public class QRCaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Matched in onRequestPermissionsResult; results for any other request code are ignored there.
     */
    private static final int REQUEST_CAMERA = 100;
    /** Milliseconds of scanning before giving up. */
    private static final long SCAN_TIMEOUT = 20000;

    @InjectView(id = R.id.sv_preview)
    SurfaceView sv_preview;

    private final Handler mHandler = new Handler();
    /** The preview surface while it exists. */
    private SurfaceHolder mHolder;

    /**
     * Ends with result type 2 and no text, SCAN_TIMEOUT after the latest successful startCapture.
     */
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            finishWithResult(2, null);
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_qr_capture;
    }

    @Override
    protected void initView() {
        sv_preview.getHolder().addCallback(this);
    }

    @Override
    protected void initData() {
        // When permission is already granted nothing is asked, and the scan starts from onResume
        // or surfaceCreated instead.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty grantResults, which the system delivers when the request is interrupted,
            // counts as a denial and ends the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCapture();
            } else {
                showToast(getString(R.string.qr_camera_denied));
                finishWithResult(2, null);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCapture();
    }

    @Override
    protected void onPause() {
        // The camera is released whenever the activity leaves the foreground; onResume opens it
        // again if the surface is still there.
        stopCapture();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Storing the holder is what lets later startCapture calls from onResume or the permission
        // result open the camera.
        mHolder = holder;
        startCapture();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so no later startCapture opens the camera on a surface that is gone.
        mHolder = null;
        stopCapture();
    }

    /** Opens the camera once the surface is there and the permission granted, and scans. */
    private void startCapture() {
        // isFinishing stops a call arriving after finishWithResult from reopening the camera.
        if (mHolder == null || !hasCameraPermission() || isFinishing()) {
            return;
        }
        try {
            CameraManager.get().openDriver(mHolder);
        } catch (Exception e) {
            // Any failure to open ends the scan with type 2; there is no retry.
            finishWithResult(2, null);
            return;
        }
        // Asks for one frame only; onPreviewFrame asks again after each frame without a code.
        CameraManager.get().requestPreviewFrame(this);
        // Removing first keeps a single pending timeout, so the 20 s window restarts on each
        // successful open.
        mHandler.removeCallbacks(mTimeout);
        mHandler.postDelayed(mTimeout, SCAN_TIMEOUT);
    }

    private void stopCapture() {
        mHandler.removeCallbacks(mTimeout);
        CameraManager.get().closeDriver();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A frame from a camera that has since been closed or replaced is dropped, and since no
        // new frame is requested its chain ends here.
        if (camera != CameraManager.get().getCamera()) {
            return;
        }
        // The decoder needs the frame's width and height to read the raw bytes, taken from the
        // camera's current preview size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = CodeUtils.decodeFrame(data, size.width, size.height);
        if (text != null) {
            finishWithResult(1, text);
        } else {
            // No code in this frame: the chain continues until a code is read, the timeout fires
            // or stopCapture closes the camera.
            CameraManager.get().requestPreviewFrame(this);
        }
    }

    private void finishWithResult(int type, String text) {
        // A second call after finishing has begun is ignored, so only the first outcome is
        // returned.
        if (isFinishing()) {
            return;
        }
        stopCapture();
        Intent data = new Intent();
        data.putExtra("result_type", type);
        if (text != null) {
            data.putExtra("result_string", text);
        }
        // RESULT_OK is used for success and failure alike; callers tell them apart by result_type.
        setResult(RESULT_OK, data);
        finish();
    }
}
