/*
 * Runs the app's start as a whole. It checks the application object, the tools table it fills and
 * the account library's setup. It then checks the splash screen's permission request and its
 * hand-off to the tools box once every permission is granted.
 */
package com.obtador.tools.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.rennolor.scyh_account.ScyhAccountLib;

import com.obtador.tools.TestSupport;
import com.obtador.tools.wallper.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void appStartsAndSplashHandsOnToTheMainScreen() throws InterruptedException {
    // The application is the app's own class, so its start-up code ran before the test.
    assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
    // The application's start fills the tools table in the background.
    assertEquals(MyApplication.TOOL_AMOUNT, TestSupport.tools().size());
    // The modules were initialised: the account library has the app config.
    assertNotNull(ScyhAccountLib.getInstance().getApp());
    // The version that it reports to the account back end is the app's.
    assertEquals(1, ScyhAccountLib.getInstance().getAppVersionCode());
    assertEquals("1.0", ScyhAccountLib.getInstance().getAppVersionText());

    // setup drives the splash screen through create, start and resume before the checks.
    ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
    SplashActivity splash = controller.get();
    ShadowActivity shadow = shadowOf(splash);
    // The request made during setup; its request code is passed back below.
    ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
    String[] asked = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.CAMERA};
    assertArrayEquals(asked, request.requestedPermissions);
    // Only the permission request has started so far, not the main screen.
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
    // After the permission request intent, no other activity has been started.
    assertNull(shadow.getNextStartedActivity());

    // Granted on the application as well, so checks made after the callback also see the
    // permissions as held.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
    // The result is delivered by hand, with three grants in the order the permissions were asked.
    splash.onRequestPermissionsResult(request.requestCode, asked,
        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    Intent next = shadow.getNextStartedActivity();
    // Compared by class-name string, so the test needs no reference to the tools box class.
    assertEquals("com.obtador.tools.tool.ToolsBoxActivity", next.getComponent().getClassName());
    // The splash screen finishes itself after handing on.
    assertTrue(splash.isFinishing());
  }
}
