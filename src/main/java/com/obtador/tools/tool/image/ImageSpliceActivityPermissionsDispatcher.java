/*
 * Runs getImage(position) only when storage read and camera permissions are granted. When they are
 * missing, it stores a pending request holding the position and asks the system. The result either
 * grants that pending request or shows a denial message, and the pending request is cleared either
 * way.
 */
package com.obtador.tools.tool.image;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class ImageSpliceActivityPermissionsDispatcher {
  private static final int REQUEST_GETIMAGE = 1;

  private static final String[] PERMISSION_GETIMAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  /**
   * Static so it outlives the request dialog; it holds one position at a time, so a second request
   * before the result replaces the first.
   */
  private static GrantableRequest PENDING_GETIMAGE;

  private ImageSpliceActivityPermissionsDispatcher() {
  }

  static void getImageWithPermissionCheck(@NonNull ImageSpliceActivity target, int position) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETIMAGE)) {
      target.getImage(position);
    } else {
      PENDING_GETIMAGE = new ImageSpliceActivityGetImagePermissionRequest(target, position);
      ActivityCompat.requestPermissions(target, PERMISSION_GETIMAGE, REQUEST_GETIMAGE);
    }
  }

  static void onRequestPermissionsResult(@NonNull ImageSpliceActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETIMAGE:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        // Null when no request from this class is pending, for example after the result was
        // already handled.
        if (PENDING_GETIMAGE != null) {
          PENDING_GETIMAGE.grant();
        }
      } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETIMAGE)) {
              target.onCameraNeverAskAgain();
          } else {
              target.onCameraDenied();
          }
      }
      PENDING_GETIMAGE = null;
      break;
      default:
      break;
    }
  }

  private static final class ImageSpliceActivityGetImagePermissionRequest implements GrantableRequest {
    /**
     * Weak so the pending request does not keep a finished activity in memory; each method below
     * does nothing once the activity is gone.
     */
    private final WeakReference<ImageSpliceActivity> weakTarget;

    private final int position;

    private ImageSpliceActivityGetImagePermissionRequest(@NonNull ImageSpliceActivity target, int position) {
      this.weakTarget = new WeakReference<>(target);
      this.position = position;
    }

    @Override
    public void proceed() {
      // Asks again for the same permissions under the same request code.
      ImageSpliceActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_GETIMAGE, REQUEST_GETIMAGE);
    }

    @Override
    public void cancel() {
      ImageSpliceActivity target = weakTarget.get();
      if (target == null) return;
      target.onCameraDenied();
    }

    @Override
    public void grant() {
      ImageSpliceActivity target = weakTarget.get();
      if (target == null) return;
      target.getImage(position);
    }
  }
}
