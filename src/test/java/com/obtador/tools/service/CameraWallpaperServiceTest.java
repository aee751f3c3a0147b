/*
 * Checks that the camera wallpaper's engine opens the back camera and previews onto the
 * wallpaper's own surface while visible, then releases it and clears its field once hidden.
 * Robolectric's shadow camera records the opening, preview and release, and the engine's private
 * camera field is read by reflection to reach the exact instance the engine holds.
 */
package com.obtador.tools.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.service.wallpaper.WallpaperService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraWallpaperServiceTest {

  /**
   * Reads the private field named camera declared on the engine's runtime class; getDeclaredField
   * looks only at that class, so the field must be declared there and not inherited.
   */
  private static Camera camera(WallpaperService.Engine engine) throws Exception {
    Field field = engine.getClass().getDeclaredField("camera");
    field.setAccessible(true);
    return (Camera) field.get(engine);
  }

  @Test
  public void cameraRunsWhileTheWallpaperIsVisible() throws Exception {
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    ShadowCamera.addCameraInfo(0, back);
    CameraWallpaperService service = Robolectric.setupService(CameraWallpaperService.class);
    WallpaperService.Engine engine = service.onCreateEngine();

    engine.onVisibilityChanged(true);
    Camera camera = camera(engine);
    assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    assertTrue(shadowOf(camera).isPreviewing());
    assertEquals(engine.getSurfaceHolder(), shadowOf(camera).getPreviewDisplay());

    engine.onVisibilityChanged(false);
    assertTrue(shadowOf(camera).isReleased());
    assertFalse(shadowOf(camera).isPreviewing());
    assertNull(camera(engine));
  }
}
