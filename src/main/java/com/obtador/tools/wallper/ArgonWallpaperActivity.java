/*
 * Builds a wallpaper from a layered preview screen and installs it as the device wallpaper. The
 * user picks a background image and a header image with the Matisse picker, and each image then
 * goes through the CropImage cropper. croppedImageRequest routes the crop result either to the
 * header view or to the background and its blurred copy. Bottom sheets change the preview live:
 * shadow overlays, the header's size, vertical offset, corner radius and visibility, and the
 * background's opacity. The three setting sheets share one BottomSheetDialog whose content is
 * replaced before each show. Setting the wallpaper renders the preview view into a bitmap and
 * passes it to WallpaperManager on a worker thread.
 */
package com.obtador.tools.wallper;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.rennolor.scyh_account.cropper.CropImage;
import cn.rennolor.scyh_account.onClick.OnMultiClickListener;
import cn.rennolor.scyh_account.statusbar.StatusBarUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obtador.tools.R;
import com.obtador.tools.markdown.CustomWaitDialog;
import com.obtador.tools.utils.DimensionUtils;
import com.obtador.tools.utils.DisplayUtil;
import com.obtador.tools.utils.GlideEngine;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.itheima.roundedimageview.RoundedImageView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.IOException;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class ArgonWallpaperActivity extends AppCompatActivity {

    /**
     * The two picker request codes tell a Matisse result for the header apart from one for the
     * background, and both differ from CropImage's own request code.
     */
    private static final int START_CODE_PICTURE_MAIN_SELECT = 1;
    private static final int START_CODE_PICTURE_BG_SELECT = 2;
    private static final String TAG = "ArgonWallpaperActivity";

    private ImageView header_top_shadow_ivw, header_bottom_shadow_ivw;
    private ImageView bg_ivw, bg_blur, status_bar_shadow;
    private LinearLayout header_img_group;
    private RoundedImageView header_ivw;
    /**
     * Null until a header image has been picked. It is kept so the header image can be cropped
     * again to a new shape after a size change, and the re-crop offer is only shown when it is
     * set.
     */
    private Uri mainUri;
    private BottomSheetDialog shadowDialog, modifyDialog;
    private CustomWaitDialog customWaitDialog;
    /**
     * Records which view the next crop result belongs to: 0 for the header, 1 for the background,
     * and -1 before any crop has started. Any other value makes onActivityResult ignore the crop
     * result.
     */
    private int croppedImageRequest = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_argon_wallpaper);
        // The immersive status bar lets the layout draw under the status bar, which is why
        // status_bar_shadow is later padded by the bar height.
        StatusBarUtil.setImmersiveStatusBar(this, true);
        initView();
        shadowDialog = new BottomSheetDialog(this);
        modifyDialog = new BottomSheetDialog(this);
        customWaitDialog = new CustomWaitDialog(this);
        // Not cancelable, so the user cannot dismiss it while the wallpaper is being set. Only the
        // worker thread's callbacks close it.
        customWaitDialog.cancelable(false);
    }

    private void initView() {
        header_bottom_shadow_ivw = findViewById(R.id.header_bottom_shadow_ivw);
        bg_ivw = findViewById(R.id.bg_ivw);
        bg_blur = findViewById(R.id.bg_blur);

        bg_ivw.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // The background picker allows a single image with request code 2. Its result is
                // cropped to the screen's aspect ratio in onActivityResult.
                Matisse
                        .from(ArgonWallpaperActivity.this)
                        .choose(MimeType.ofImage())
                        .countable(false)
                        .showSingleMediaType(true)
                        .maxSelectable(1)
                        .captureStrategy(new CaptureStrategy(true, "lsb"))
                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.media_pick))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(1.0f)
                        .imageEngine(new GlideEngine())
                        .forResult(START_CODE_PICTURE_BG_SELECT);
            }
        });

        status_bar_shadow = findViewById(R.id.status_bar_shadow);
        // Padding the top by the status bar height puts the shadow view's content just below the
        // bar, which the immersive mode leaves drawn over the layout.
        status_bar_shadow.setPadding(0, DimensionUtils.getStatusBarHeight(this), 0, 0);
        header_top_shadow_ivw = findViewById(R.id.header_top_shadow_ivw);
        final View wallpaper = findViewById(R.id.wallpaper);
        // Rendering happens on the main thread. Only the blocking WallpaperManager call runs on
        // the worker thread.
        findViewById(R.id.set_wallpaper).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                customWaitDialog.appear();
                // The capture uses the view's current size, so the view must already be laid
                // out. A zero width or height makes createBitmap throw
                // IllegalArgumentException, which the IOException catch does not handle. The view
                // is drawn here, on the main thread, while the views are not changing.
                final Bitmap resultBitmap = Bitmap.createBitmap(wallpaper.getWidth(), wallpaper.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(resultBitmap);
                wallpaper.draw(canvas);
                new Thread(() -> {
                    // setBitmap can block while the wallpaper is written, so it stays off the main
                    // thread. Either outcome closes the wait dialog.
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(ArgonWallpaperActivity.this.getApplicationContext());
                    try {
                        wallpaperManager.setBitmap(resultBitmap);
                        // The dialog and the Toast are UI objects, so both the success path and
                        // the failure path post back to the main thread.
                        runOnUiThread(() -> {
                            customWaitDialog.dismiss();
                            Toast.makeText(ArgonWallpaperActivity.this, R.string.str_set_ok, Toast.LENGTH_SHORT).show();
                        });
                    } catch (IOException e) {
                        Log.e(TAG, "setWallpaper: ", e);
                        runOnUiThread(() -> {
                            customWaitDialog.dismiss();
                            Toast.makeText(ArgonWallpaperActivity.this, R.string.str_error_try_later, Toast.LENGTH_SHORT).show();
                        });
                    }
                }).start();
            }
        });

        header_ivw = findViewById(R.id.header_ivw);
        // The header starts with a 4 dp corner radius, which matches the starting value of the
        // corner slider in the main sheet.
        header_ivw.setCornerRadius(DimensionUtils.dip2px(getApplicationContext(), 4));
        // Same picker options as the background, but with request code 1. The result is stored in
        // mainUri and cropped to the header view's current aspect ratio.
        header_ivw.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                Matisse
                        .from(ArgonWallpaperActivity.this)
                        .choose(MimeType.ofImage())
                        .countable(false)
                        .showSingleMediaType(true)
                        .maxSelectable(1)
                        .captureStrategy(new CaptureStrategy(true, "lsb"))
                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.media_pick))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(1.0f)
                        .imageEngine(new GlideEngine())
                        .forResult(START_CODE_PICTURE_MAIN_SELECT);
            }
        });

        header_img_group = findViewById(R.id.header_img_group);

        // Each of these three items fills the shared shadowDialog with its own layout and
        // listeners, then shows it. The fill has to come before show, or the sheet would show
        // whatever content it was last given.
        findViewById(R.id.argon_shadow_item_lly).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                setShadowDialog();
                shadowDialog.show();
            }
        });
        findViewById(R.id.argon_main_img_item_lly).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                setMainDialog();
                shadowDialog.show();
            }
        });
        findViewById(R.id.argon_blur_item_lly).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                setBlurDialog();
                shadowDialog.show();
            }
        });
    }

    /**
     * Fills the shared sheet with a slider that controls the background image's opacity. The
     * slider is rebuilt on each open, so it always reflects the current alpha.
     */
    private void setBlurDialog() {
        shadowDialog.setContentView(R.layout.dialog_blyr_main);
        final DiscreteSeekBar discreteSeekBar = shadowDialog.findViewById(R.id.sb_main_blur);
        if (discreteSeekBar != null) {
            // Progress is alpha times 100. After a new background is loaded, alpha is 0.2, so the
            // slider opens at 20.
            discreteSeekBar.setProgress((int) (bg_ivw.getAlpha() * 100));
            discreteSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    if (fromUser) {
                        // Only user drags change the alpha; the setProgress call made while
                        // building the sheet does not. For example, a value of 35 gives an alpha
                        // of 0.35.
                        bg_ivw.setAlpha(value / 100f);
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
        }
        final View close = shadowDialog.findViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    shadowDialog.dismiss();
                }
            });
        }
    }

    /**
     * Fills the shared sheet with sliders for the header's height, width, top offset and corner
     * radius, plus a visibility checkbox. Each slider starts from the view's current state and
     * changes the views directly while it is dragged.
     */
    private void setMainDialog() {
        shadowDialog.setContentView(R.layout.dialog_bottom_main);

        final DiscreteSeekBar sb_main_height = shadowDialog.findViewById(R.id.sb_main_height);
        // The same LayoutParams object is changed and passed back to setLayoutParams, which asks
        // for a new layout with the new height. The position slider below also reads its height.
        final ViewGroup.LayoutParams lp = header_ivw.getLayoutParams();
        if (sb_main_height != null) {
            final int height = header_ivw.getHeight();
            // The height range is fixed in pixels, independent of screen size, and the slider
            // opens at the header's current pixel height.
            sb_main_height.setMin(450);
            sb_main_height.setMax(1130);
            sb_main_height.setProgress(height);
            sb_main_height.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    if (fromUser) {
                        lp.height = value;
                        header_ivw.setLayoutParams(lp);
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                    // The height was captured when the sheet opened. For example, opening at 800,
                    // dragging to 900 and releasing offers a re-crop; dragging back to 800 before
                    // releasing does not. With no header image picked there is nothing to re-crop.
                    if (sb_main_height.getProgress() != height && mainUri != null) {
                        setModifyDialog();
                    }
                }
            });
        }
        final DiscreteSeekBar sb_main_width = shadowDialog.findViewById(R.id.sb_main_width);
        final ViewGroup.LayoutParams group_lp = header_img_group.getLayoutParams();
        if (sb_main_width != null) {
            sb_main_width.setMin(540);
            // Width runs in pixels from 540 up to the full screen width. It is applied to the
            // header group, not to the image view itself.
            sb_main_width.setMax(DisplayUtil.getScreenWidth(getApplicationContext()));
            final int width = header_img_group.getWidth();
            sb_main_width.setProgress(width);
            sb_main_width.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    if (fromUser) {
                        group_lp.width = value;
                        header_img_group.setLayoutParams(group_lp);
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                    if (sb_main_width.getProgress() != width && mainUri != null) {
                        setModifyDialog();
                    }
                }
            });
        }
        final DiscreteSeekBar sb_main_position = shadowDialog.findViewById(R.id.sb_main_position);
        if (sb_main_position != null) {
            sb_main_position.setMin(0);
            // The top offset is applied as the group's top padding. Its maximum is the screen
            // height minus lp.height as read when the sheet opens; for example, a 2340 px screen
            // and an 800 px header allow 0 to 1540.
            sb_main_position.setMax(DisplayUtil.getScreenHeight(getApplicationContext()) - lp.height);
            sb_main_position.setProgress(header_img_group.getPaddingTop());
            sb_main_position.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    if (fromUser) {
                        header_img_group.setPadding(0, value, 0, 0);
                        header_img_group.invalidate();
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
        }
        // The corner slider is in dp, so a value of 8 sets a radius of dip2px(8) pixels.
        final DiscreteSeekBar sb_main_yj = shadowDialog.findViewById(R.id.sb_main_yj);
        if (sb_main_yj != null) {
            sb_main_yj.setMin(0);
            sb_main_yj.setMax(16);
            // Always starts at 4, whatever radius is currently applied. The value is in dp, like
            // the starting radius, and converted to pixels for setCornerRadius.
            sb_main_yj.setProgress(4);
            sb_main_yj.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    if (fromUser) {
                        header_ivw.setCornerRadius(DimensionUtils.dip2px(getApplicationContext(), value));
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
        }
        final MaterialCheckBox ck_main_show = shadowDialog.findViewById(R.id.ck_main_show);
        if (ck_main_show != null) {
            // The sheet's layout is inflated again on every open, so this checkbox starts from the
            // layout's state, not from the header's current visibility.
            ck_main_show.setOnCheckedChangeListener((buttonView, isChecked) -> header_ivw.setVisibility(isChecked ? View.VISIBLE : View.GONE));
        }
        final View close = shadowDialog.findViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    shadowDialog.dismiss();
                }
            });
        }
    }

    /**
     * Shown after a size change once a header image exists. OK crops the original picked image
     * again so the crop frame matches the header's new shape.
     */
    private void setModifyDialog() {
        modifyDialog.setContentView(R.layout.dialog_bottom_modify);
        final View ok = modifyDialog.findViewById(R.id.ok);
        if (ok != null) {
            ok.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    // The width and height are read when OK is tapped, after the new layout from
                    // the slider has been applied. The 0 sends the crop result back to the header.
                    cropImage(mainUri, header_ivw.getWidth(), header_ivw.getHeight(), 0);
                    modifyDialog.dismiss();
                }
            });
        }
        final View close = modifyDialog.findViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    modifyDialog.dismiss();
                }
            });
        }
        modifyDialog.show();
    }

    /**
     * Fills the shared sheet with three checkboxes, each switching one shadow overlay between
     * VISIBLE and GONE.
     */
    private void setShadowDialog() {
        shadowDialog.setContentView(R.layout.dialog_bottom_shadow);
        final MaterialCheckBox ck_top_shadow = shadowDialog.findViewById(R.id.ck_top_shadow);
        if (ck_top_shadow != null) {
            ck_top_shadow.setOnCheckedChangeListener((buttonView, isChecked) -> header_top_shadow_ivw.setVisibility(isChecked ? View.VISIBLE : View.GONE));
        }
        final MaterialCheckBox ck_bottom_shadow = shadowDialog.findViewById(R.id.ck_bottom_shadow);
        if (ck_bottom_shadow != null) {
            ck_bottom_shadow.setOnCheckedChangeListener((buttonView, isChecked) -> header_bottom_shadow_ivw.setVisibility(isChecked ? View.VISIBLE : View.GONE));
        }
        final MaterialCheckBox ck_toolbar_shadow = shadowDialog.findViewById(R.id.ck_toolbar_shadow);
        if (ck_toolbar_shadow != null) {
            ck_toolbar_shadow.setOnCheckedChangeListener((buttonView, isChecked) -> status_bar_shadow.setVisibility(isChecked ? View.VISIBLE : View.GONE));
        }
        final View close = shadowDialog.findViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    shadowDialog.dismiss();
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or cropper does not return RESULT_OK, so the previous images stay as
        // they are.
        if (data != null && resultCode == RESULT_OK) {
            // maxSelectable(1) on both pickers means the first URI is the chosen image.
            List<Uri> uris = Matisse.obtainResult(data);
            if (requestCode == START_CODE_PICTURE_MAIN_SELECT) {
                mainUri = uris.get(0);
                cropImage(mainUri, header_ivw.getWidth(), header_ivw.getHeight(), 0);
            } else if (requestCode == START_CODE_PICTURE_BG_SELECT) {
                // Cropping to the screen's own width and height as the aspect ratio makes the
                // background fit the screen's shape, for example 1080 by 2340.
                int screenWidth = DisplayUtil.getScreenWidth(getApplicationContext());
                int screenHeight = DisplayUtil.getScreenHeight(getApplicationContext());
                cropImage(uris.get(0), screenWidth, screenHeight, 1);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // result of the crop activity
                Uri resultUri = CropImage.getActivityResult(data).getUri();
                // The request code only says that a crop finished. The stored target decides
                // whether the result goes to the header or to the background.
                if (croppedImageRequest == 0) {
                    Glide.with(this).load(resultUri).into(header_ivw);
                } else if (croppedImageRequest == 1) {
                    // The background is loaded as a Bitmap rather than directly into the view,
                    // because the same bitmap is also needed as the input for the blur.
                    Glide.with(this)
                            .asBitmap()
                            .load(resultUri)
                            .into(new CustomViewTarget<ImageView, Bitmap>(bg_ivw) {
                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                }

                                @Override
                                protected void onResourceCleared(@Nullable Drawable placeholder) {
                                }

                                @Override
                                public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    bg_ivw.setImageBitmap(resource);
                                    // Each new background resets the opacity to 0.2, whatever the
                                    // opacity slider was set to before.
                                    bg_ivw.setAlpha(0.2f);
                                    // The RenderScript blur runs on a worker thread. bg_blur.post
                                    // brings the result back to the main thread before Glide
                                    // touches the view. If the blur fails, the error is logged and
                                    // bg_blur keeps its previous image.
                                    new Thread(() -> {
                                        try {
                                            final Bitmap blurBitmap = BlurBitmap.blur(ArgonWallpaperActivity.this.getApplicationContext(), resource);
                                            bg_blur.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Glide.with(bg_blur).load(blurBitmap).into(bg_blur);
                                                }
                                            });
                                        } catch (Exception e) {
                                            Log.e(TAG, "onActivityResult: ", e);
                                        }
                                    }).start();
                                }
                            });
                }
            }
        }
    }

    /**
     * Opens the cropper locked to width:height; for example, a 900 by 1200 header gives a 3:4
     * frame. requestCode is stored as the target for the crop result, not passed to the cropper.
     */
    private void cropImage(Uri uri, int width, int height, int requestCode) {
        CropImage.activity(uri)
                .setAspectRatio(width, height)
                .start(this);
        // start only launches the cropper, and its result arrives in a later onActivityResult
        // call, so setting the target after start is still in time.
        this.croppedImageRequest = requestCode;
    }
}
