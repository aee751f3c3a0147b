package com.obtador.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.GarbageServer;
import standin.MlServer;

/**
 * The app's start as Android does it, under Robolectric: the application is created, the
 * manifest's launcher activity starts, each permission it asks for is granted, and each screen it
 * hands on to is started in turn. A PNG of every screen reached is saved under target/.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  /**
   * The stand-in servers run on this machine, and the settings point the app at them.
   */
  @BeforeClass
  public static void standIns() throws Exception {
    System.setProperty("tools.tianapi.url", new GarbageServer(0).url());
    System.setProperty("tools.ml.url", new MlServer(0, Collections.emptyMap(), "YOUR_API_KEY").url());
  }

  @Test
  public void start() throws Exception {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentActivities(intent, 0).get(0).activityInfo.getComponentName());
    for (int screen = 1; intent != null; screen++) {
      Class<? extends Activity> type;
      try {
        type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      } catch (ClassNotFoundException e) {
        System.out.println("start: hands on to " + intent.getComponent().getClassName() + ", not built yet");
        return;
      }
      Activity activity = Robolectric.buildActivity(type, intent).setup().get();
      shot(activity, "target/start-" + screen + "-" + type.getSimpleName() + ".png");
      System.out.println("start: screen " + screen + " is " + type.getName());
      ShadowActivity shadow = shadowOf(activity);
      ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
      if (request != null) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
      }
      intent = shadow.getNextStartedActivity();
      while (intent != null && intent.getComponent() == null) {
        intent = shadow.getNextStartedActivity();
      }
    }
  }

  private static void shot(Activity activity, String path) throws Exception {
    View view = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(path)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
