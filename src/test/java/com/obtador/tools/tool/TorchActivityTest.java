/*
 * Checks the torch screen against Robolectric's camera manager: with a flash camera present the
 * button toggles torch mode on camera 0 and swaps its label, and with no camera registered a tap
 * shows the no-flash toast.
 */
package com.obtador.tools.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.widget.Button;

import com.obtador.tools.R;
import com.obtador.tools.tool.Torch.TorchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TorchActivityTest {

  /**
   * Default characteristics with only FLASH_INFO_AVAILABLE set, which is enough to tell a camera
   * with a flash from one without.
   */
  private static CameraCharacteristics camera(boolean flash) {
    CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
    shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
    return characteristics;
  }

  @Test
  public void buttonTurnsTheFlashOnAndOff() {
    CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
    // The camera without a flash is registered too, and only camera 0, which reports one, is
    // expected to light.
    shadowOf(cameras).addCamera("1", camera(false));
    shadowOf(cameras).addCamera("0", camera(true));
    TorchActivity activity = Robolectric.buildActivity(TorchActivity.class).setup().get();
    Button button = activity.findViewById(R.id.btn_torch);

    button.performClick();
    assertTrue(shadowOf(cameras).getTorchMode("0"));
    // While lit, the label offers turning it off.
    assertEquals(activity.getString(R.string.str_torch_off), button.getText().toString());
    button.performClick();
    assertFalse(shadowOf(cameras).getTorchMode("0"));
    assertEquals(activity.getString(R.string.str_torch_on), button.getText().toString());
  }

  @Test
  public void noFlashIsSaid() {
    // No camera is registered in this test.
    TorchActivity activity = Robolectric.buildActivity(TorchActivity.class).setup().get();
    activity.findViewById(R.id.btn_torch).performClick();
    assertEquals(activity.getString(R.string.str_no_flash), ShadowToast.getTextOfLatestToast());
  }
}
