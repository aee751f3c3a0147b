/*
 * Hosts the tool box screen: a tabbed pager, an avatar button that opens the account user center,
 * and a carousel banner of tools loaded from the local database. onCreate builds the views and the
 * disposable container, then calls getData, whose result fills the banner adapter on the main
 * thread; onDestroy disposes that subscription. Banner taps go to openTool, which starts a tool
 * activity directly or, for the wallpaper and doodle tools, goes through
 * ToolsBoxActivityPermissionsDispatcher, which calls back into startWallpaper, getImage or a
 * denial toast. A picked image comes back in onActivityResult and is handed to DoodleActivity with
 * a derived save path.
 */
package com.obtador.tools.tool;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.g23c.doodle.DoodleParams;
import cn.rennolor.module_ad.exit.BaseExitActivity;
import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.model.account.AccountModel;
import cn.rennolor.scyh_account.onClick.OnMultiClickListener;
import cn.rennolor.scyh_account.utils.LibSpCache;
import cn.rennolor.scyh_account.utils.LibUtils;

import com.obtador.tools.R;
import com.obtador.tools.Rubbish.RubbishActivity;
import com.obtador.tools.audio.audio.AudioPreviewActivity;
import com.obtador.tools.db.entity.CalenderToolDatabase;
import com.obtador.tools.db.entity.ToolsBean;
import com.obtador.tools.grid.ToolBannerAdapter;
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
import com.obtador.tools.utils.DisplayUtil;
import com.obtador.tools.wallper.ArgonWallpaperActivity;
import com.google.android.material.tabs.TabLayout;
import com.itheima.roundedimageview.RoundedImageView;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;
import com.youth.banner.util.BannerUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.obtador.tools.utils.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class ToolsBoxActivity extends BaseExitActivity {

    private static final String TAG = "ToolsBoxActivity";
    /**
     * Request code for the image picker started in getImage; onActivityResult reacts only to this
     * code.
     */
    private static final int START_CODE_IMAGE_SELECT = 888;
    private RoundedImageView mHeadPortrait;
    /**
     * Collects the database subscription from getData so onDestroy can cancel it. It is created in
     * onCreate before getData is called, which would otherwise add to a null field.
     */
    private CompositeDisposable mDisposable;

    private ToolBannerAdapter toolBannerAdapterAdd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_box);
        // The tab strip takes its titles and pages from the pager adapter through
        // setupWithViewPager, so the adapter must be set on the pager first.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabLayout);
        tabs.setupWithViewPager(viewPager);
        // The avatar view is looked up by the toolBar id; its image is set in onResume, not here.
        mHeadPortrait = findViewById(R.id.toolBar);
        mHeadPortrait.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                ScyhAccountLib.getInstance().userCenter(ToolsBoxActivity.this);
            }
        });
        mDisposable = new CompositeDisposable();

        Banner banner =findViewById(R.id.banner);
        // Starts with no data; getData supplies the list later and notifies the adapter.
        toolBannerAdapterAdd = new ToolBannerAdapter(this,null);
        banner.addBannerLifecycleObserver(this)//添加生命周期观察者
                .setAdapter(toolBannerAdapterAdd);
        banner.setIndicator(new CircleIndicator(this));
        banner.setIndicatorGravity(IndicatorConfig.Direction.CENTER);
        // Only the bottom margin is converted from dp, 12dp to pixels; the top margin of 40 is
        // passed as raw pixels.
        banner.setIndicatorMargins(new IndicatorConfig.Margins(0, 40, 0, (int) BannerUtils.dp2px(12)));
        //Indicator
        banner.setIndicatorNormalColor(getResources().getColor(R.color.gray));
        banner.setIndicatorSelectedColor(getResources().getColor(R.color.bg));
        banner.setBannerGalleryEffect(18, 10);
        banner.setBannerRound2(20f);
        // Ten ARGB tints sharing the same partial alpha. The header gradient starts from the first
        // tint and then follows the selected banner page.
        int[] colors_bg = new int[]{
                0x8aef9a9a,
                0x8af48fb1,
                0x8ace93d8,
                0x8ab39ddb,
                0x8a9fa8da,
                0x8a90caf9,
                0x8a81d4fa,
                0x8a80deea,
                0x8a80cbc4,
                0x8ae57373
        };
        LinearLayout ll_top=findViewById(R.id.ll_top);
        // A single drawable instance is kept and mutated by the page listener, which captures it
        // along with ll_top and colors_bg.
        GradientDrawable bg = new GradientDrawable();
        int[] colors = {colors_bg[0], Color.BLACK};
        //设置颜色的方向  头部开始  尾部结束   组成单个样式一个效果
        bg.setColors(colors);
        bg.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // The radial gradient is centered at the top middle (fractions 0.5 and 0.0) with a radius
        // of one screen width. On a screen 1080 pixels wide, it runs from the tint at the top
        // center to black 1080 pixels away.
        bg.setGradientRadius(DisplayUtil.getScreenWidth(this));
        bg.setGradientCenter(0.5f, 0.0f);

        ll_top.setBackground(bg);
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position % 10 cycles through all ten tints, so page 10 uses colors_bg[0] and
                // page 11 uses colors_bg[1].
                int[] colors = {colors_bg[position%colors_bg.length], Color.BLACK};
                bg.setColors(colors);
                ll_top.setBackground(bg);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Banner taps open the matching tool through openTool.
        toolBannerAdapterAdd.setOnItemClick(toolsBean ->{

            openTool(toolsBean);
        } );

        // Runs last so the adapter and the disposable container already exist when the query
        // result arrives.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the avatar is refreshed each time the screen returns to the
        // foreground.
        AccountModel loingAccount = ScyhAccountLib.getInstance().getLoingAccount();
        if (loingAccount != null && !TextUtils.isEmpty(loingAccount.getAccount())) {
            String avator = LibSpCache.getInstance(this).getAvator(loingAccount.getAccount());
            // Builds files dir/avator/stored name; for example, a stored name of a.png gives files
            // dir/avator/a.png. A missing file falls back to the logged-out image, as does a null
            // account or an empty account name.
            String imagpath = getFilesDir().getAbsolutePath()
                    + File.separator
                    + "avator"
                    + File.separator
                    + avator;
            File file = new File(imagpath);
            if (file.exists()) {
                mHeadPortrait.setImageBitmap(LibUtils.getLoacalBitmap(file.getAbsolutePath()));
            } else {
                mHeadPortrait.setImageResource(R.drawable.libic_user_unlogin);
            }
        } else {
            mHeadPortrait.setImageResource(R.drawable.libic_user_unlogin);
        }
    }


    /**
     * 跳转工具的方法
     *
     * @param toolsBean
     */
    private void openTool(ToolsBean toolsBean) {
        // Compares the bean's string resource id with each tool name in turn and starts the first
        // matching screen; an id matching none does nothing. The wallpaper and doodle entries are
        // not started directly but through the dispatcher, which runs the action only once the
        // needed permission is held.
        if (toolsBean.getName() == R.string.str_pmd) {
            startActivity(new Intent(this, RaceLampActivity.class));
        } else if (toolsBean.getName() == R.string.str_ssq) {
            startActivity(new Intent(this, ColorPickerActivity.class));
        } else if (toolsBean.getName() == R.string.str_zc) {
            startActivity(new Intent(this, RulerActivity.class));
        } else if (toolsBean.getName() == R.string.str_dsr) {
            startActivity(new Intent(this, DaysActivity.class));
        } else if (toolsBean.getName() == R.string.str_znz) {
            startActivity(new Intent(this, CompassActivity.class));
        } else if (toolsBean.getName() == R.string.str_tmpm) {
            ToolsBoxActivityPermissionsDispatcher.startWallpaperWithPermissionCheck(ToolsBoxActivity.this);
        } else if (toolsBean.getName() == R.string.str_spzyp) {
            startActivity(new Intent(this, AudioPreviewActivity.class));
        }else if (toolsBean.getName() == R.string.str_sgd) {
            startActivity(new Intent(this, TorchActivity.class));
        }else if (toolsBean.getName() == R.string.str_mp) {
            startActivity(new Intent(this, NumberActivity.class));
        }else if (toolsBean.getName() == R.string.str_ljfl) {
            startActivity(new Intent(this, RubbishActivity.class));
        }else if (toolsBean.getName() == R.string.str_tppj) {
            startActivity(new Intent(this, ImageSpliceActivity.class));
        }else if (toolsBean.getName() == R.string.str_qbz) {
            startActivity(new Intent(this, ArgonWallpaperActivity.class));
        }else if (toolsBean.getName() == R.string.str_ljq) {
            startActivity(new Intent(this, ProtractorActivity.class));
        }else if (toolsBean.getName() == R.string.str_tptqwz) {
            startActivity(new Intent(this, ImageToTextActivity.class));
        }else if (toolsBean.getName() == R.string.str_zywfy) {
            startActivity(new Intent(this, ReadPhotoActivity.class));
        }else if (toolsBean.getName() == R.string.str_ty) {
            ToolsBoxActivityPermissionsDispatcher.getImageWithPermissionCheck(ToolsBoxActivity.this);
        }
    }

    /**
     * 更换动态壁纸
     */
    void startWallpaper() {
        // Reached only from the dispatcher once CAMERA is granted. Opens the system live wallpaper
        // change screen with CameraWallpaperService preselected as the component.
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getApplication(), CameraWallpaperService.class));
        startActivity(intent);
    }

    void onCameraDenied() {
        // Called by the dispatcher when CAMERA is refused but may still be requested again.
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    void onCameraNeverAskAgain() {
        // Called by the dispatcher when CAMERA is refused and the system will no longer show the
        // request.
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }

    void getImage() {
        // Opens the Matisse picker for a single image, with camera capture enabled, and delivers
        // the chosen path to onActivityResult under START_CODE_IMAGE_SELECT. Reached only from the
        // dispatcher after READ_EXTERNAL_STORAGE is granted.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(false)
                .showSingleMediaType(true)
                .captureStrategy(new CaptureStrategy(true, "lsb"))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.media_pick))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                // 缩略图的比例
                .thumbnailScale(1.0f)
                // 最大选择数量
                .maxSelectable(1)
                // 引擎 Glide or Picasso
                .imageEngine(new GlideEngine())
                .forResult(START_CODE_IMAGE_SELECT);
    }

    void onGetImageDenied() {
        // A storage refusal shows the camera denial text, and the never-ask-again case below
        // likewise reuses the camera text.
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    void onGetImageAskAgain() {
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The dispatcher matches the request code against its own codes and calls back
        // startWallpaper, getImage or one of the denial methods; it ignores any other code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to the dispatcher
        ToolsBoxActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results that carry data are handled. The doodle editor's request code 7 has
        // no branch here, so its result is ignored.
        if (requestCode == START_CODE_IMAGE_SELECT && data != null) {
            List<String> select = Matisse.obtainPathResult(data);
            // maxSelectable(1) in getImage allows at most one path, so the first entry is the
            // chosen image.
            String path = select.get(0);
            if (!TextUtils.isEmpty(path)) {
                DoodleParams params = new DoodleParams();
                params.mImagePath = path;
                // Requires a '/' in the path, or substring throws; the extension, if any, is
                // dropped. Example: "/sdcard/DCIM/a.jpg" becomes "/sdcard/DCIM" + "/a" +
                // "_doodle.jpg" = "/sdcard/DCIM/a_doodle.jpg".
                params.mSavePath = path.substring(0, path.lastIndexOf("/")) + path.substring(path.lastIndexOf("/"), path.lastIndexOf(".") > path.lastIndexOf("/") ? path.lastIndexOf(".") : path.length()) + "_doodle.jpg";
                Log.e(TAG, "onActivityResult: " + path);
                Log.e(TAG, "onActivityResult: " + params.mSavePath);
                params.mIsFullScreen = false;
                // 画笔粗细比例
                params.mPaintUnitSize = 6;
                // 画笔颜色
                params.mPaintColor = Color.RED;
                params.mSupportScaleItem = true;
                DoodleActivity.startActivityForResult(this, params,7);
            }
        }
    }

    private void getData() {
        // Queries the added tools on an io thread and delivers them on the main thread, where the
        // banner adapter may be touched. The subscription is added to mDisposable so onDestroy
        // stops delivery to a finished activity.
        mDisposable.add(CalenderToolDatabase
                .getInstance(getApplication())
                .toolsDao()
                .getAddData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(toolsBeans -> {
                    // An empty result leaves the banner with its current data instead of clearing
                    // it.
                    if (toolsBeans.size() > 0) {
                        toolBannerAdapterAdd.setDatas(toolsBeans);
                        toolBannerAdapterAdd.notifyDataSetChanged();
                    }
                }, throwable -> {
                    // Errors are only logged, and the banner keeps whatever it showed.
                    Log.e(TAG, "initToolDb: ", throwable);
                }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops any pending database result from reaching the banner adapter after
        // destruction.
        mDisposable.dispose();
    }


}
