/*
 * Turns on and off the flash of the first camera that reports one, from a single button, through
 * CameraManager's torch mode. The camera id is looked up once in setRealContentView. setTorch
 * switches the flash, and onDestroy switches it off if it is on.
 */
package com.obtador.tools.tool.Torch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obtador.tools.R;
import com.obtador.tools.tool.ToolBaseActivity;

/**
 * The torch: one button turns the flash of the first camera that has one on and off, and shows
 * whether it is on. The torch is turned off when the screen goes.
 */
public class TorchActivity extends ToolBaseActivity {
  private static final String TAG = "TorchActivity";
  private CameraManager cameraManager;
  private String cameraId;
  private boolean on;
  private Button button;

  @Override
  protected View setRealContentView(FrameLayout content) {
    View view = LayoutInflater.from(this).inflate(R.layout.activity_torch, null);
    cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
    try {
      for (String id : cameraManager.getCameraIdList()) {
        // Boolean.TRUE.equals also treats a missing value as no flash, and the loop stops at the
        // first camera that has one.
        if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
          cameraId = id;
          break;
        }
      }
    } catch (CameraAccessException e) {
      Log.e(TAG, "setRealContentView: ", e);
    }
    button = view.findViewById(R.id.btn_torch);
    button.setOnClickListener(v -> setTorch(!on));
    return view;
  }

  private void setTorch(boolean turnOn) {
    if (cameraId == null) {
      Toast.makeText(this, R.string.str_no_flash, Toast.LENGTH_SHORT).show();
      return;
    }
    try {
      cameraManager.setTorchMode(cameraId, turnOn);
      // on changes only when setTorchMode succeeds, so after a failure the button still shows the
      // earlier state.
      on = turnOn;
    } catch (CameraAccessException e) {
      Log.e(TAG, "setTorch: ", e);
    }
    // The label names the action of the next tap: off while lit, on while dark.
    button.setText(on ? R.string.str_torch_off : R.string.str_torch_on);
    button.setSelected(on);
  }

  @Override
  protected void onDestroy() {
    if (on) {
      setTorch(false);
    }
    super.onDestroy();
  }

  @Override
  protected Drawable setBackground() {
    return null;
  }

  @Override
  protected int getToolName() {
    return R.string.str_sgd;
  }
}
