/*
 * Shows one grid of tool tiles and launches the chosen tool. The section number from newInstance
 * selects which rows the tools DAO returns. The result is loaded on an IO thread and handed to the
 * grid adapter on the main thread, and a tile click runs openTool. Two tools need runtime
 * permissions and go through PlaceholderFragmentPermissionsDispatcher, which calls back
 * startWallpaper or getImage once permission is granted. The picked image then comes back in
 * onActivityResult and is passed to the doodle editor.
 */
package com.obtador.tools.tool;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.g23c.doodle.DoodleParams;

import com.obtador.tools.R;
import com.obtador.tools.Rubbish.RubbishActivity;
import com.obtador.tools.audio.audio.AudioPreviewActivity;
import com.obtador.tools.db.entity.CalenderToolDatabase;
import com.obtador.tools.db.entity.ToolsBean;
import com.obtador.tools.grid.DividerGridItemDecoration;
import com.obtador.tools.service.CameraWallpaperService;
import com.obtador.tools.tool.Card.NumberActivity;
import com.obtador.tools.tool.Torch.DoodleActivity;
import com.obtador.tools.tool.Torch.TorchActivity;
import com.obtador.tools.tool.compass.CompassActivity;
import com.obtador.tools.tool.image.ColorPickerActivity;
import com.obtador.tools.tool.image.ImageSpliceActivity;
import com.obtador.tools.tool.ruler.ProtractorActivity;
import com.obtador.tools.tool.ruler.RulerActivity;
import com.obtador.tools.tool.text.ImageToTextActivity;
import com.obtador.tools.tool.text.ReadPhotoActivity;
import com.obtador.tools.wallper.ArgonWallpaperActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.obtador.tools.utils.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PlaceholderFragment extends Fragment {

  private static final String TAG = "PlaceholderFragment";

  /**
   * The fragment argument representing the section number for this fragment.
   */
  private static final String ARG_SECTION_NUMBER = "section_number";
  /**
   * Holds the DAO subscription so onDestroyView can cancel it once the grid's views are gone.
   */
  private final CompositeDisposable compositeDisposable = new CompositeDisposable();
  /**
   * Request code for the image picker; onActivityResult acts only on results that carry this code.
   */
  private static final int START_CODE_IMAGE_SELECT = 1987;
  private ToolGridAdapter toolGridAdapter;
  /**
   * Section number read from the arguments; it stays 0 when the fragment has none.
   */
  private int describe;
  private boolean isDoing = false;

  /**
   * Creating through this factory stores the index in the arguments bundle, which the system
   * restores when it re-creates the fragment, unlike a constructor parameter.
   */
  public static PlaceholderFragment newInstance(int index) {
    PlaceholderFragment fragment = new PlaceholderFragment();
    Bundle bundle = new Bundle();
    bundle.putInt(ARG_SECTION_NUMBER, index);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      describe = getArguments().getInt(ARG_SECTION_NUMBER);
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager attaches the returned view itself.
    return inflater.inflate(R.layout.list_fragment, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    RecyclerView recyclerView = view.findViewById(R.id.rv_tools);
    recyclerView.addItemDecoration(new DividerGridItemDecoration(requireContext()));

    toolGridAdapter = new ToolGridAdapter(requireContext());
    // The query runs on an IO thread, and results come back on the main thread because they touch
    // the adapter.
    compositeDisposable.add(getData(describe)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(toolsBeans -> {
          // An empty result leaves whatever the adapter already holds in place rather than
          // clearing it.
          if (toolsBeans.size() > 0) {
            toolGridAdapter.setData(toolsBeans);
            Log.e(TAG, "onViewCreated: " + toolsBeans.size());
          }
        }, throwable -> Log.e(TAG, "onViewCreated: ", throwable)));

    // The adapter is attached at once, before the query returns, and fills when setData runs.
    recyclerView.setAdapter(toolGridAdapter);

    toolGridAdapter.setOnItemClick(this::openTool);
  }

  private Observable<List<ToolsBean>> getData(int index) {

    // The section number is the value passed to getDataByDescribe, so it filters the tools by that
    // field.
    return CalenderToolDatabase.getInstance(requireActivity().getApplication()).toolsDao()
        .getDataByDescribe(index);
  }

  /**
   * Matches the tile by its name string resource id; a name not listed here does nothing. The
   * wallpaper and image tiles go through the permission dispatcher instead of starting an activity
   * directly.
   */
  private void openTool(ToolsBean toolsBean) {
    if (toolsBean.getName() == R.string.str_pmd) {
      startActivity(new Intent(requireContext(), RaceLampActivity.class));
    } else if (toolsBean.getName() == R.string.str_ssq) {
      startActivity(new Intent(requireContext(), ColorPickerActivity.class));
    } else if (toolsBean.getName() == R.string.str_zc) {
      startActivity(new Intent(requireContext(), RulerActivity.class));
    } else if (toolsBean.getName() == R.string.str_dsr) {
      startActivity(new Intent(requireContext(), DaysActivity.class));
    } else if (toolsBean.getName() == R.string.str_znz) {
      startActivity(new Intent(requireContext(), CompassActivity.class));
    } else if (toolsBean.getName() == R.string.str_tmpm) {
      // Needs camera permission before the wallpaper chooser opens.
      PlaceholderFragmentPermissionsDispatcher.startWallpaperWithPermissionCheck(
          PlaceholderFragment.this);
    } else if (toolsBean.getName() == R.string.str_spzyp) {
      startActivity(new Intent(requireContext(), AudioPreviewActivity.class));
    } else if (toolsBean.getName() == R.string.str_sgd) {
      startActivity(new Intent(requireContext(), TorchActivity.class));
    } else if (toolsBean.getName() == R.string.str_mp) {
      startActivity(new Intent(requireContext(), NumberActivity.class));
    } else if (toolsBean.getName() == R.string.str_ljfl) {
      startActivity(new Intent(requireContext(), RubbishActivity.class));
    } else if (toolsBean.getName() == R.string.str_tppj) {
      startActivity(new Intent(requireContext(), ImageSpliceActivity.class));
    } else if (toolsBean.getName() == R.string.str_qbz) {
      startActivity(new Intent(requireContext(), ArgonWallpaperActivity.class));
    } else if (toolsBean.getName() == R.string.str_ljq) {
      startActivity(new Intent(requireContext(), ProtractorActivity.class));
    } else if (toolsBean.getName() == R.string.str_tptqwz) {
      startActivity(new Intent(requireContext(), ImageToTextActivity.class));
    } else if (toolsBean.getName() == R.string.str_zywfy) {
      startActivity(new Intent(requireContext(), ReadPhotoActivity.class));
    } else if (toolsBean.getName() == R.string.str_ty) {
      // Needs storage read permission before the picker opens.
      PlaceholderFragmentPermissionsDispatcher.getImageWithPermissionCheck(
          PlaceholderFragment.this);
    }
  }

  /**
   * Opens the system live wallpaper chooser with CameraWallpaperService preselected; it is reached
   * only after the camera permission check passes.
   */
  void startWallpaper() {
    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
        new ComponentName(requireContext(), CameraWallpaperService.class));
    startActivity(intent);
  }

  /**
   * Called by the dispatcher when camera permission is refused but may still be asked again.
   */
  void onCameraDenied() {
    Toast.makeText(requireContext(), R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
  }

  /**
   * Called when camera permission is refused and the system will no longer prompt.
   */
  void onCameraNeverAskAgain() {
    Toast.makeText(requireContext(), R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT)
        .show();
  }

  /**
   * Opens the Matisse picker for a single image, in portrait only, with camera capture enabled;
   * the selection returns to onActivityResult under START_CODE_IMAGE_SELECT.
   */
  void getImage() {
    Matisse.from(this)
        .choose(MimeType.ofImage())
        .countable(false)
        .showSingleMediaType(true)
        .captureStrategy(new CaptureStrategy(true, "lsb"))
        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.media_pick))
        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        .thumbnailScale(1f)
        .maxSelectable(1)
        .imageEngine(new GlideEngine())
        .forResult(START_CODE_IMAGE_SELECT);
  }

  /**
   * Storage permission refused; the same camera-denied message is shown.
   */
  void onGetImageDenied() {
    Toast.makeText(requireContext(), R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
  }

  void onGetImageAskAgain() {
    Toast.makeText(requireContext(), R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT)
        .show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A null intent carries no selection, so nothing is opened.
    if (requestCode == START_CODE_IMAGE_SELECT && data != null) {
      // maxSelectable is 1, so the first path is the only selection.
      String filePath = Matisse.obtainPathResult(data).get(0);
      if (!TextUtils.isEmpty(filePath)) {
        DoodleParams params = new DoodleParams();
        params.mImagePath = filePath;
        // The path must contain a '/'; the file's extension, if any, is dropped. For example,
        // "/sdcard/DCIM/a.png" becomes "/sdcard/DCIM" + "/a" + "_doodle.jpg", giving
        // "/sdcard/DCIM/a_doodle.jpg", and "/sdcard/my.pics/a" gives "/sdcard/my.pics/a_doodle.jpg".
        String savePath = filePath.substring(0, filePath.lastIndexOf("/")) + filePath.substring(
            filePath.lastIndexOf("/"), filePath.lastIndexOf(".") > filePath.lastIndexOf("/")
                ? filePath.lastIndexOf(".") : filePath.length())
            + "_doodle.jpg";
        params.mSavePath = savePath;
        Log.e(TAG, "onActivityResult: " + filePath);
        Log.e(TAG, "onActivityResult: " + savePath);
        // 是否全屏模式
        params.mIsFullScreen = false;
        // 画笔初始大小
        params.mPaintUnitSize = 6;
        // 画笔颜色
        params.mPaintColor = Color.RED;
        // 支持缩放item
        params.mSupportScaleItem = true;

        // The editor is started for a result under request code 8, with the paths and brush
        // settings above.
        DoodleActivity.startActivityForResult(this, params, 8);

      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // The dispatcher maps the request code back to getImage, startWallpaper or a denial message.
    PlaceholderFragmentPermissionsDispatcher.onRequestPermissionsResult(PlaceholderFragment.this,
        requestCode, grantResults);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // clear rather than dispose, so the container stays usable if a new view is created and
    // onViewCreated subscribes again.
    compositeDisposable.clear();
  }
}
