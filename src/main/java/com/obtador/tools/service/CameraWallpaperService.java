package com.obtador.tools.service;

import android.hardware.Camera;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The transparent-screen live wallpaper: while the wallpaper is visible, the back camera's preview
 * is drawn on it, so the screen seems to see through the phone; hidden or gone, the camera is let
 * go.
 */
public class CameraWallpaperService extends WallpaperService {
  private static final String TAG = "CameraWallpaperService";

  @Override
  public Engine onCreateEngine() {
    return new CameraEngine();
  }

  class CameraEngine extends Engine {
    private Camera camera;

    @Override
    public void onVisibilityChanged(boolean visible) {
      if (visible) {
        startPreview();
      } else {
        stopPreview();
      }
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
      stopPreview();
      super.onSurfaceDestroyed(holder);
    }

    @Override
    public void onDestroy() {
      stopPreview();
      super.onDestroy();
    }

    private void startPreview() {
      if (camera != null) {
        return;
      }
      try {
        camera = Camera.open();
        if (camera == null) {
          return;
        }
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(getSurfaceHolder());
        camera.startPreview();
      } catch (IOException | RuntimeException e) {
        Log.e(TAG, "startPreview: ", e);
        stopPreview();
      }
    }

    private void stopPreview() {
      if (camera != null) {
        camera.stopPreview();
        camera.release();
        camera = null;
      }
    }
  }
}
