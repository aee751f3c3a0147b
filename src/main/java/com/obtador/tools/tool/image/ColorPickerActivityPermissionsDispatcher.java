/*
 * Runs the image pick only when both storage read and camera permissions are granted, otherwise
 * requests them and routes the result back to the matching activity callback.
 */
package com.obtador.tools.tool.image;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ColorPickerActivityPermissionsDispatcher {
  private static final int REQUEST_GETIMAGE = 0;

  private static final String[] PERMISSION_GETIMAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private ColorPickerActivityPermissionsDispatcher() {
  }

  static void getImageWithPermissionCheck(@NonNull ColorPickerActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETIMAGE)) {
      target.getImage();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GETIMAGE, REQUEST_GETIMAGE);
    }
  }

  static void onRequestPermissionsResult(@NonNull ColorPickerActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETIMAGE:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.getImage();
      } else {
          // When no rationale would be shown after a denial, the user chose not to be asked again,
          // so the never-ask message replaces the plain denial.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETIMAGE)) {
              target.onCameraNeverAskAgain();
          } else {
              target.onCameraDenied();
          }
      }
      break;
      default:
      break;
    }
  }
}
