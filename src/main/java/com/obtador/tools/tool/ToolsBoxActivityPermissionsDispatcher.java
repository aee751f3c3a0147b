/*
 * Runs a ToolsBoxActivity action only when its permission is held. Otherwise it requests the
 * permission and finishes the action once the result arrives through onRequestPermissionsResult.
 * Each action pairs a request code with a permission array, and the result switch uses those codes
 * to pick the callback.
 */
package com.obtador.tools.tool;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ToolsBoxActivityPermissionsDispatcher {
    /**
     * Codes 6 and 5 must stay distinct so that each result reaches the right action.
     */
    private static final int REQUEST_STARTWALLPAPER = 6;
    private static final String[] PERMISSION_STARTWALLPAPER = new String[] {"android.permission.CAMERA"};
    private static final int REQUEST_GETIMAGE = 5;
    private static final String[] PERMISSION_GETIMAGE = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};

    private ToolsBoxActivityPermissionsDispatcher() {
    }

    static void startWallpaperWithPermissionCheck(ToolsBoxActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTWALLPAPER)) {
            target.startWallpaper();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTWALLPAPER, REQUEST_STARTWALLPAPER);
        }

    }

    static void getImageWithPermissionCheck(ToolsBoxActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_GETIMAGE)) {
            target.getImage();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GETIMAGE, REQUEST_GETIMAGE);
        }

    }

    /**
     * After a refusal, a false rationale flag means the user chose not to be asked again, so the
     * never-ask-again callback runs; otherwise the plain denial callback runs. Unknown codes do
     * nothing.
     */
    static void onRequestPermissionsResult(ToolsBoxActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_GETIMAGE:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.getImage();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETIMAGE)) {
                    target.onGetImageAskAgain();
                } else {
                    target.onGetImageDenied();
                }
                break;
            case REQUEST_STARTWALLPAPER:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.startWallpaper();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTWALLPAPER)) {
                    target.onCameraNeverAskAgain();
                } else {
                    target.onCameraDenied();
                }
        }

    }
}
