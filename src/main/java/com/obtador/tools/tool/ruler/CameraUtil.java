/*
 * Opens a camera2 device and streams its preview into a SurfaceTexture. openCamera starts the
 * open. The onOpened callback keeps the device and calls startPreview, which builds a preview
 * session; that session's onConfigured starts the repeating request. stopPreview closes the
 * session, then the device, and setPause decides whether a device that opens later is kept.
 */
package com.obtador.tools.tool.ruler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.util.Collections;

/**
 * Shows a camera's preview on a SurfaceTexture through camera2. While paused, a camera that opens
 * late is closed again at once.
 */
public class CameraUtil {
    private static final String TAG = "CameraUtil";
    private final Activity activity;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    /**
     * Set by the owner around its pause and read only in onOpened.
     */
    private boolean pause;

    public CameraUtil(Activity activity) {
        this.activity = activity;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    @SuppressLint("MissingPermission")
    public void openCamera(SurfaceTexture surfaceTexture, String cameraId) {
        // A device already held means a preview is running or being set up, so a second open is
        // skipped.
        if (cameraDevice != null) {
            return;
        }
        try {
            CameraManager manager = activity.getSystemService(CameraManager.class);
            // With a null handler, the callbacks arrive on the looper of the calling thread.
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    // A device that opens after the owner has paused is closed at once, so the
                    // camera is not held in the background.
                    if (pause) {
                        camera.close();
                        return;
                    }
                    cameraDevice = camera;
                    startPreview(surfaceTexture);
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    camera.close();
                    // Clearing the field lets a later openCamera try again.
                    cameraDevice = null;
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    Log.e(TAG, "onError: " + error);
                    // An error is handled like a disconnect: the code is logged, then the device
                    // is closed and forgotten.
                    onDisconnected(camera);
                }
            }, null);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "openCamera: ", e);
        }
    }

    private void startPreview(SurfaceTexture surfaceTexture) {
        try {
            // The same surface is both the request's target and the session's only output, since
            // camera2 accepts as targets only surfaces that are session outputs.
            Surface surface = new Surface(surfaceTexture);
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    // The session is kept so stopPreview can close it; the repeating request keeps
                    // frames flowing until then.
                    session = cameraCaptureSession;
                    try {
                        session.setRepeatingRequest(builder.build(), null, null);
                    } catch (CameraAccessException | IllegalStateException e) {
                        Log.e(TAG, "startPreview: ", e);
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    Log.e(TAG, "onConfigureFailed");
                }
            }, new Handler(Looper.getMainLooper()));
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "startPreview: ", e);
        }
    }

    /**
     * Ends the preview and lets the camera go.
     */
    public void stopPreview() {
        // The session is closed before the device it belongs to.
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }
}
