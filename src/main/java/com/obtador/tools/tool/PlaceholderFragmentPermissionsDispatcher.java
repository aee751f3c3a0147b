/*
 * Runtime-permission gate for the two protected actions of PlaceholderFragment. Each check method
 * runs its action at once if the permission is held, and otherwise requests it under its own
 * request code. onRequestPermissionsResult, fed by the fragment, then runs the action or one of
 * two denial callbacks.
 */
package com.obtador.tools.tool;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class PlaceholderFragmentPermissionsDispatcher {

  /**
   * The request codes must differ so the result switch can tell the two requests apart.
   */
  private static final int REQUEST_STARTWALLPAPER = 4;

  private static final String[] PERMISSION_STARTWALLPAPER = new String[] { "android.permission.CAMERA" };

  private static final int REQUEST_GETIMAGE = 3;

  private static final String[] PERMISSION_GETIMAGE = new String[] { "android.permission.READ_EXTERNAL_STORAGE" };

  private PlaceholderFragmentPermissionsDispatcher() {
  }

  static void startWallpaperWithPermissionCheck(@NonNull PlaceholderFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_STARTWALLPAPER)) {
      target.startWallpaper();
    } else {
      target.requestPermissions(PERMISSION_STARTWALLPAPER, REQUEST_STARTWALLPAPER);
    }
  }

  static void getImageWithPermissionCheck(@NonNull PlaceholderFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_GETIMAGE)) {
      target.getImage();
    } else {
      target.requestPermissions(PERMISSION_GETIMAGE, REQUEST_GETIMAGE);
    }
  }

  /**
   * Unknown request codes fall through and do nothing.
   */
  static void onRequestPermissionsResult(@NonNull PlaceholderFragment target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETIMAGE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getImage();
        } else {
          // After a denial, no rationale to show means the system will not prompt again, so the
          // never-ask-again message is used; otherwise the plain denial message is shown.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETIMAGE)) {
            target.onGetImageAskAgain();
          } else {
            target.onGetImageDenied();
          }
        }
        break;
      case REQUEST_STARTWALLPAPER:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startWallpaper();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target,
              PERMISSION_STARTWALLPAPER)) {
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
