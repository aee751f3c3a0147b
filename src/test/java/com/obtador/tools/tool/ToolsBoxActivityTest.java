/*
 * Checks the main tool box screen: each view pager tab lists its tools in order and each tile
 * starts its screen or a system chooser, a favourite written to the database shows up on the
 * banner and opens its tool, the toolbar opens the user center, and back asks before finishing.
 * Tabs fill their grids asynchronously, so tiles switches the page and polls the fragments until
 * the current grid is complete; other tests in this package reuse it to reach a tile.
 */
package com.obtador.tools.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.rennolor.scyh_account.ui.LibUserCenterMain;

import com.obtador.tools.R;
import com.obtador.tools.Rubbish.RubbishActivity;
import com.obtador.tools.TestSupport;
import com.obtador.tools.audio.audio.AudioPreviewActivity;
import com.obtador.tools.db.entity.CalenderToolDatabase;
import com.obtador.tools.db.entity.ToolsBean;
import com.obtador.tools.tool.Card.NumberActivity;
import com.obtador.tools.tool.Torch.TorchActivity;
import com.obtador.tools.tool.compass.CompassActivity;
import com.obtador.tools.tool.image.ColorPickerActivity;
import com.obtador.tools.tool.image.ImageSpliceActivity;
import com.obtador.tools.tool.ruler.ProtractorActivity;
import com.obtador.tools.tool.ruler.RulerActivity;
import com.obtador.tools.tool.text.ImageToTextActivity;
import com.obtador.tools.tool.text.ReadPhotoActivity;
import com.obtador.tools.wallper.ArgonWallpaperActivity;
import com.obtador.tools.wallper.MyApplication;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ToolsBoxActivityTest {
  /**
   * Tile titles per tab, in display order; each row's length is also the child count tiles waits
   * for, for example 6 on tab 0 and 1 on tab 1.
   */
  private static final int[][] TABS = {
      {R.string.str_pmd, R.string.str_ssq, R.string.str_mp, R.string.str_sgd, R.string.str_ljfl, R.string.str_dsr},
      {R.string.str_spzyp},
      {R.string.str_tppj, R.string.str_ty},
      {R.string.str_tmpm, R.string.str_qbz},
      {R.string.str_znz, R.string.str_zc, R.string.str_ljq},
      {R.string.str_tptqwz, R.string.str_zywfy}};

  /**
   * Polls every fragment the manager holds for one that is resumed and whose rv_tools grid has
   * exactly that tab's tile count; the hit is collected into a list because the lambda cannot
   * assign a local. If the wait ends without a hit the list is empty and get(0) throws.
   */
  static RecyclerView tiles(ToolsBoxActivity activity, int tab) throws InterruptedException {
    ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(tab);
    List<RecyclerView> grid = new ArrayList<>();
    TestSupport.await(() -> {
      for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
        View list = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.rv_tools);
        if (fragment.isResumed() && list != null && ((RecyclerView) list).getChildCount() == TABS[tab].length) {
          grid.add((RecyclerView) list);
          return true;
        }
      }
      return false;
    });
    return grid.get(0);
  }

  @Test
  public void tabsListTheirToolsAndTilesOpenThem() throws InterruptedException {
    TestSupport.tools();
    // Permissions are granted before any tile is tapped, since each tap is expected to start its
    // screen at once.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // Maps tile title to expected screen; the two tiles checked by intent action below have no
    // entry.
    Map<Integer, Class<?>> screens = new HashMap<>();
    screens.put(R.string.str_pmd, RaceLampActivity.class);
    screens.put(R.string.str_ssq, ColorPickerActivity.class);
    screens.put(R.string.str_mp, NumberActivity.class);
    screens.put(R.string.str_sgd, TorchActivity.class);
    screens.put(R.string.str_ljfl, RubbishActivity.class);
    screens.put(R.string.str_dsr, DaysActivity.class);
    screens.put(R.string.str_spzyp, AudioPreviewActivity.class);
    screens.put(R.string.str_tppj, ImageSpliceActivity.class);
    screens.put(R.string.str_qbz, ArgonWallpaperActivity.class);
    screens.put(R.string.str_znz, CompassActivity.class);
    screens.put(R.string.str_zc, RulerActivity.class);
    screens.put(R.string.str_ljq, ProtractorActivity.class);
    screens.put(R.string.str_tptqwz, ImageToTextActivity.class);
    screens.put(R.string.str_zywfy, ReadPhotoActivity.class);
    ToolsBoxActivity activity = Robolectric.buildActivity(ToolsBoxActivity.class).setup().get();

    for (int tab = 0; tab < TABS.length; tab++) {
      RecyclerView grid = tiles(activity, tab);
      for (int i = 0; i < TABS[tab].length; i++) {
        View tile = grid.getChildAt(i);
        assertEquals(activity.getString(TABS[tab][i]), ((TextView) tile.findViewById(R.id.tv_item_grid)).getText().toString());
        tile.performClick();
        // Each tap's intent is taken off the shadow's queue, so the next tap's check sees only its
        // own.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (TABS[tab][i] == R.string.str_tmpm) {
          assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, next.getAction());
        } else if (TABS[tab][i] == R.string.str_ty) {
          assertEquals(Intent.ACTION_GET_CONTENT, next.getAction());
        } else {
          assertEquals(screens.get(TABS[tab][i]).getName(), next.getComponent().getClassName());
        }
      }
    }
  }

  @Test
  public void favouritesBannerAvatarAndLeaving() throws InterruptedException {
    TestSupport.tools();
    ToolsBean compass = TestSupport.tool(R.string.str_znz);
    ToolsBoxActivity activity = Robolectric.buildActivity(ToolsBoxActivity.class).setup().get();
    // Favourited in its screen: the banner shows it on return.
    compass.setAdd(true);
    // Blocks until the insert, run on the io scheduler, completes.
    CalenderToolDatabase.getInstance(MyApplication.context()).toolsDao().insertOne(compass)
        .subscribeOn(Schedulers.io()).blockingAwait();
    Banner banner = activity.findViewById(R.id.banner);
    BannerAdapter<ToolsBean, RecyclerView.ViewHolder> pages = banner.getAdapter();
    List<Integer> page = new ArrayList<>();
    assertTrue(TestSupport.await(() -> {
      for (int i = 0; i < pages.getItemCount(); i++) {
        // The banner adapter's positions can differ from data indices, so getRealPosition maps
        // each one before its tool's name id is compared.
        if (pages.getData(pages.getRealPosition(i)).getName() == R.string.str_znz) {
          page.add(i);
          return true;
        }
      }
      return false;
    }));
    // Tapping the tool's banner page opens it.
    RecyclerView.ViewHolder holder = pages.onCreateViewHolder(banner, 0);
    pages.onBindViewHolder(holder, page.get(0));
    assertEquals(activity.getString(R.string.str_znz), ((TextView) holder.itemView.findViewById(R.id.tv_banner)).getText().toString());
    holder.itemView.performClick();
    assertEquals(CompassActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    activity.findViewById(R.id.toolBar).performClick();
    assertEquals(LibUserCenterMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    activity.onBackPressed();
    // Back shows a confirmation dialog and leaves the activity running until its positive button
    // is pressed; finishing is awaited as it may not happen synchronously.
    AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(ask.isShowing());
    assertTrue(!activity.isFinishing());
    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertTrue(TestSupport.await(activity::isFinishing));
  }
}
