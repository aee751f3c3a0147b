/*
 * Shows a live camera preview behind a protractor overlay, prints the overlay's angle, and toggles
 * a favourite flag stored in a database row. onCreate loads the row and wires the views. The
 * camera opens from onSurfaceTextureAvailable when the texture first appears, from onResume on
 * later resumes, or from onRequestPermissionsResult once permission is granted, and onPause stops
 * the preview. All Rx subscriptions go into mDisposable, which onDestroy clears.
 */
package com.obtador.tools.tool.ruler;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.rennolor.scyh_account.onClick.OnMultiClickListener;

import com.obtador.tools.R;
import com.obtador.tools.db.entity.CalenderToolDatabase;
import com.obtador.tools.db.entity.ToolsBean;
import com.obtador.tools.view.ProtractorView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class ProtractorActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener {
    private final static int REQUEST_CAMERA_CODE = 101;
    private final static String TAG = "ProtractorActivity";
    /**
     * Fixed preview buffer size, also used by configureTransform to map and scale the preview.
     */
    private final Size mPreviewSize = new Size(2400,1080);
    private final String mCameraId = "0";
    private TextureView mCameraPreview;
    private CameraUtil mCameraUtil;
    private TextView mTvAngle;

    private ToolsBean toolsBean;
    private boolean isDoing = false;
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window layout may extend past the screen and draws its own system bar backgrounds,
        // with translucent navigation turned off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        setContentView(R.layout.activity_protractor);
        final ImageView like = findViewById(R.id.like);
        // The query runs on the io scheduler and delivers on the main thread, where the like icon
        // is tinted. An empty result leaves toolsBean null, which disables the like toggle.
        mDisposable.add(CalenderToolDatabase.getInstance(getApplication()).toolsDao().getDataByName(R.string.str_ljq)
        .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        .subscribe(data ->{
            if (data.size() > 0){
                toolsBean = data.get(0);
                if (!toolsBean.isAdd()){
                    // setTint changes the drawable itself, so the icon is gray for a row not added
                    // and takes the like color otherwise.
                    like.getDrawable().setTint(ContextCompat.getColor(this,R.color.gray));
                }else{
                    like.getDrawable().setTint(ContextCompat.getColor(this,R.color.like));
                }
            }
        },e ->{
            Log.e(TAG, "onCreate: ",e );
        }));


        mCameraUtil = new CameraUtil(this);
        mCameraPreview = findViewById(R.id.camera_preview);
        mCameraPreview.setSurfaceTextureListener(this);
        ProtractorView protractorView = findViewById(R.id.protractor_view);
        mTvAngle = findViewById(R.id.tv_angle);
        protractorView.setOnProtractorViewChangeListener(new ProtractorView.OnProtractorViewChangeListener() {
            @Override
            public void onProgressChanged(ProtractorView protractorView, int currentAngle, boolean isMaunal) {

                // The format string comes from str_du and receives the whole-degree angle reported
                // by the view.
                mTvAngle.setText(String.format(Locale.CHINA,getString(R.string.str_du),currentAngle));
            }

            @Override
            public void onStartTrackingTouch(ProtractorView protractorView) {

            }

            @Override
            public void onStopTrackingTouch(ProtractorView protractorView) {

            }
        });

        findViewById(R.id.back).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                onBackPressed();
            }
        });

        like.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // isDoing blocks a second toggle until the write finishes. It is cleared on both
                // success and error. Without a loaded row there is nothing to toggle.
                if (!isDoing && toolsBean != null) {
                    isDoing = true;
                    // The flag is flipped in memory before the write, and the icon is re-tinted
                    // only after the write succeeds.
                    toolsBean.setAdd(!toolsBean.isAdd());

                    mDisposable.add(CalenderToolDatabase.getInstance(getApplication()).toolsDao().insertOne(toolsBean)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> {
                                if (toolsBean.isAdd()) {
                                    like.getDrawable().setTint(ContextCompat.getColor(ProtractorActivity.this, R.color.like));
                                } else {
                                    like.getDrawable().setTint(ContextCompat.getColor(ProtractorActivity.this, R.color.gray));
                                }
                                isDoing = false;
                            },
                                    e -> {
                                        isDoing = false;
                                        Log.e(TAG, "onCreate: ", e);
                                    }));
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the texture is not ready yet, and onSurfaceTextureAvailable opens
        // the camera. On later resumes the texture already exists, so the camera is reopened here.
        mCameraUtil.setPause(false);
        if (mCameraPreview.getSurfaceTexture() != null)
            mCameraUtil.openCamera(mCameraPreview.getSurfaceTexture(),mCameraId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCameraUtil.setPause(true);
        mCameraUtil.stopPreview();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The transform and buffer size are set before the camera opens; without camera permission
        // nothing is opened here.
        configureTransform(width,height);
        surface.setDefaultBufferSize(mPreviewSize.getWidth(),mPreviewSize.getHeight());
        if (hasCameraPermission()){
            mCameraUtil.openCamera(surface,mCameraId);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false means the view does not release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private boolean hasCameraPermission(){
        // checkCallingOrSelfPermission passes if either the calling process or this app holds the
        // camera permission.
        return checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for REQUEST_CAMERA_CODE opens the camera. An empty result array, as from a
        // cancelled request, is skipped.
        if(requestCode == REQUEST_CAMERA_CODE && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED){
            mCameraUtil.openCamera(mCameraPreview.getSurfaceTexture(),mCameraId);
        }
    }

    /**
     * Fits the preview buffer to the view for the current display rotation and applies the matrix
     * to the TextureView; at ROTATION_0 the identity matrix is set.
     */
    private void configureTransform(int viewWidth,int viewHeight){
        int rotation = getWindowManager().getDefaultDisplay().getRotation();//获取屏幕的方向
        Matrix matrix = new Matrix();//创建一个matrix
        RectF viewRectF = new RectF(0,0,viewWidth,viewHeight);//view坐标
        RectF textureRectF = new RectF(0,0,mPreviewSize.getHeight(),mPreviewSize.getWidth());//摄像头预览坐标，宽高互换
        float centerX = viewRectF.centerX(), centerY = viewRectF.centerY();//中心点坐标
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {//如果屏幕是侧边的
            textureRectF.offset(centerX - textureRectF.centerX(), centerY - textureRectF.centerY());//计算矩阵偏移量
            matrix.setRectToRect(viewRectF, textureRectF, Matrix.ScaleToFit.FILL);//将view矩形映射到摄像头矩形
            // For a 2400x1080 view in landscape, scale is max(1080/1080, 2400/2400) = 1; a view
            // half that size gives 0.5.
            float scale = Math.max(viewHeight/ (float) mPreviewSize.getHeight(),viewWidth / (float)mPreviewSize.getWidth());//计算缩放倍率，取较大值使预览按比例充满view
            matrix.postScale(scale, scale, centerX, centerY);//根据计算的值缩放矩形
            // ROTATION_90 is 1 and ROTATION_270 is 3, so this rotates by -90 or +90 degrees.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);//旋转矩阵，适配屏幕
        } else if (Surface.ROTATION_180 == rotation) {//如果屏幕倒置，旋转180度
            matrix.postRotate(180, centerX, centerY);
        }
        mCameraPreview.setTransform(matrix);//将矩阵应用于textureView
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes the subscriptions so no callback reaches the views after destroy.
        mDisposable.clear();
    }
}
