/*
 * Puts ImageToTextActivity.getImage behind both the storage-read and camera permissions. If both
 * are already held, the picker opens at once. Otherwise it requests them, and
 * onRequestPermissionsResult sends the result to getImage, onCameraDenied or
 * onCameraNeverAskAgain.
 */
package com.obtador.tools.tool.text;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ImageToTextActivityPermissionsDispatcher {
    /**
     * Identifies this permission request; results with other codes are ignored by the switch.
     */
    private static final int REQUEST_GETIMAGE = 0x2;
    private static final String[] PERMISSION_GETIMAGE = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};
    private ImageToTextActivityPermissionsDispatcher() {
    }

    static void getImageWithPermissionCheck(ImageToTextActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETIMAGE)) {
            target.getImage();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GETIMAGE, REQUEST_GETIMAGE);
        }
    }

    static void onRequestPermissionsResult(ImageToTextActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GETIMAGE:
                // Proceeds only when every requested permission in grantResults was granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getImage();
                } else {
                    // No rationale after a denial is treated as the user having chosen not to be
                    // asked again.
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
