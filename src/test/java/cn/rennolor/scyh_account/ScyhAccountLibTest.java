/*
 * Drives ScyhAccountLib through its agreement, login, user-centre and VIP flows under Robolectric.
 * Each flow has the library start a screen for a result from the host, then builds that screen
 * from the recorded intent and reads its result code and intent. The test hands these to the
 * library's matching callback method with the request code, as onActivityResult would. The VIP
 * test injects a purchase through NetTrafficImpl, which unpaid() sets back to null after each
 * test.
 */
package cn.rennolor.scyh_account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.rennolor.scyh_account.model.vip.VipResponseModel;
import cn.rennolor.scyh_account.net.NetTrafficImpl;
import cn.rennolor.scyh_account.ui.LibAccept;
import cn.rennolor.scyh_account.ui.LibAutoLogin;
import cn.rennolor.scyh_account.ui.LibUserCenterMain;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScyhAccountLibTest {
  private final ScyhAccountLib lib = ScyhAccountLib.getInstance();
  /**
   * A fresh host per test; its shadow records the screens the library starts.
   */
  private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

  @After
  public void unpaid() {
    NetTrafficImpl.setPurchaseForTest(null);
  }

  /**
   * Starts the screen that the library asked for and presses its one button.
   */
  private ShadowActivity.IntentForResult pressScreen(Class<? extends Activity> screen, List<Object> result) {
    // Takes the oldest start on the host not yet taken, so calls must follow the order of the
    // starts.
    ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
    assertEquals(screen.getName(), started.intent.getComponent().getClassName());
    Activity activity = Robolectric.buildActivity(screen, started.intent).setup().get();
    ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
    // The result code goes at index 0 and the result intent at index 1, where callers read them.
    result.add(shadowOf(activity).getResultCode());
    result.add(shadowOf(activity).getResultIntent());
    return started;
  }

  @Test
  public void agreementIsRemembered() {
    // Not agreed at first; agree() then starts LibAccept.
    assertFalse(lib.checkAgree(host));
    lib.agree(host);
    List<Object> result = new ArrayList<>();
    ShadowActivity.IntentForResult started = pressScreen(LibAccept.class, result);
    List<Boolean> accepted = new ArrayList<>();
    // Forwards the accept screen's result; the callback must get true exactly once.
    lib.onAcceptCallback(accepted::add, started.requestCode, (int) result.get(0), (android.content.Intent) result.get(1));
    assertEquals(List.of(true), accepted);
    assertTrue(lib.checkAgree(host));
  }

  @Test
  public void loginAndLogout() {
    assertFalse(lib.isLogin());
    lib.login(host);
    // The login screen is set up but nothing is clicked; its result is read as setup left it.
    ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
    ShadowActivity screen = shadowOf(Robolectric.buildActivity(LibAutoLogin.class, login.intent).setup().get());
    List<String> told = new ArrayList<>();
    lib.onLoginCallback(new ScyhAccountLib.ILoginCallback() {
      @Override
      public void success() {
        told.add("success");
      }

      @Override
      public void failed() {
        told.add("failed");
      }
    }, login.requestCode, screen.getResultCode(), screen.getResultIntent());
    assertEquals(List.of("success"), told);
    assertTrue(lib.isLogin());
    assertNotNull(lib.getLoingAccount().getAccount());

    lib.userCenter(host);
    List<Object> result = new ArrayList<>();
    // Pressing the user-centre button must lead to logout, not unregister.
    ShadowActivity.IntentForResult started = pressScreen(LibUserCenterMain.class, result);
    lib.onUserCenterCallback(new ScyhAccountLib.IUserCenterCallback() {
      @Override
      public void onUnregister() {
        told.add("unregister");
      }

      @Override
      public void onLogout() {
        told.add("logout");
      }
    }, started.requestCode, (int) result.get(0), null);
    assertEquals(List.of("success", "logout"), told);
    assertFalse(lib.isLogin());
  }

  @Test
  public void vipChecksStayInForce() {
    List<String> told = new ArrayList<>();
    ScyhAccountLib.IVipCheckCallback callback = new ScyhAccountLib.IVipCheckCallback() {
      @Override
      public void onValidVip() {
        told.add("vip");
      }

      @Override
      public void onNotVip() {
        told.add("not vip");
      }
    };
    lib.vipCheck(callback);
    // Without a purchase or an activity, the check reports not VIP.
    assertEquals(List.of("not vip"), told);
    // With an activity, a user who is not VIP is shown what the VIP brings.
    lib.vipCheck(callback, host);
    // The guide is the latest popup recorded for the application.
    PopupWindow guide = shadowOf(host.getApplication()).getLatestPopupWindow();
    assertTrue(guide.isShowing());
    // With an activity the callback is not called again; the guide is shown instead.
    assertEquals(List.of("not vip"), told);
    assertTrue(lib.isShowAd());

    VipResponseModel paid = new VipResponseModel();
    paid.setVip(1);
    // A purchase with vip set to 1 makes the next check report VIP.
    NetTrafficImpl.setPurchaseForTest(paid);
    lib.vipCheck(callback);
    assertEquals(List.of("not vip", "vip"), told);
  }
}
