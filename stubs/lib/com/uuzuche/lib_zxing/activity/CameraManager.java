/*
 * Stands in for the ZXing capture library (com.uuzuche.lib_zxing), which no registry serves: opens
 * the back camera, shows its preview on a surface with a preview size suited to the screen, and
 * hands single preview frames to a callback. One camera at a time, so it is a single object.
 */
package com.uuzuche.lib_zxing.activity;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class CameraManager {

    /** Larger previews only make decoding slower. */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private static final CameraManager INSTANCE = new CameraManager();

    private Camera mCamera;

    public static CameraManager get() {
        return INSTANCE;
    }

    /** The open camera, or null. */
    public Camera getCamera() {
        return mCamera;
    }

    /** Opens the back camera and starts its preview on the surface (an open one is kept); throws when that fails. */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (mCamera != null) {
            return;
        }
        Camera camera = Camera.open();
        if (camera == null) {
            throw new IOException("no back camera");
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = bestPreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            // Back cameras are mounted for landscape; a portrait screen turns the preview.
            camera.setDisplayOrientation(ZXingLibrary.sScreenHeight > ZXingLibrary.sScreenWidth ? 90 : 0);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            camera.release();
            throw e;
        }
        mCamera = camera;
    }

    /** The next preview frame goes to the callback, once. */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(callback);
        }
    }

    public void closeDriver() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** The supported size closest to the screen's shape, the larger one on a tie. */
    private static Camera.Size bestPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || ZXingLibrary.sScreenWidth <= 0 || ZXingLibrary.sScreenHeight <= 0) {
            return null;
        }
        float screenRatio = (float) Math.max(ZXingLibrary.sScreenWidth, ZXingLibrary.sScreenHeight)
                / Math.min(ZXingLibrary.sScreenWidth, ZXingLibrary.sScreenHeight);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (size.width * size.height > MAX_PREVIEW_PIXELS) {
                continue;
            }
            float diff = Math.abs((float) Math.max(size.width, size.height) / Math.min(size.width, size.height) - screenRatio);
            if (best == null || diff < bestDiff - 0.01f
                    || (diff < bestDiff + 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }
}
