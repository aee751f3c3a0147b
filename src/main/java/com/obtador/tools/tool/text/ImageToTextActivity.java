/*
 * Screen that lets the user pick one image, shows it, extracts its text through the shared
 * OcrAnalyser and lets the text be shared. The image button goes through
 * ImageToTextActivityPermissionsDispatcher, which calls getImage only once storage and camera
 * permissions are granted. getImage opens the Matisse picker, and onActivityResult stores the
 * chosen file in path. The recognize button needs that path and runs the analysis off the main
 * thread, writing the text or a failure message into ocrResult. The share button sends whatever
 * ocrResult holds, and onDestroy disposes pending work and the wait dialog.
 */
package com.obtador.tools.tool.text;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.rennolor.module_ad.view.WaitAdDialog;
import cn.rennolor.scyh_account.onClick.OnMultiClickListener;

import com.obtador.tools.R;
import com.obtador.tools.tool.ToolBaseActivity;
import com.google.android.material.textfield.TextInputEditText;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.obtador.tools.utils.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class ImageToTextActivity extends ToolBaseActivity {
    private ImageView imageContent;
    private TextInputEditText ocrResult;

    /**
     * {@link io.reactivex.disposables.CompositeDisposable}实例
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * File path of the picked image, written only in onActivityResult; while it is null or empty,
     * recognizeText shows a toast and does nothing.
     */
    private String path;
    /**
     * Created lazily on the first recognition and reused afterwards; it is shown for the duration
     * of each OCR request.
     */
    private WaitAdDialog waitAdDialog;
    /**
     * Request code handed to Matisse.forResult and matched in onActivityResult to recognise the
     * picker's result.
     */
    private static final int START_CODE_IMAGE_SELECT = 0x8;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routed through the dispatcher so the picker opens only with storage and camera
        // permissions; otherwise the system permission prompt is shown first.
        findViewById(R.id.image).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                ImageToTextActivityPermissionsDispatcher.getImageWithPermissionCheck(ImageToTextActivity.this);
            }
        });
        ocrResult = findViewById(R.id.ocr_result);
        imageContent = findViewById(R.id.image_content);
        findViewById(R.id.recognize).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
            recognizeText();
            }
        });
        findViewById(R.id.share).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Editable text = ocrResult.getText();
                // The emptiness check below uses the Editable itself, so both a null Editable and
                // zero-length text lead to the toast instead of a share.
                String textString = text != null ? text.toString() : null;
                if (!TextUtils.isEmpty(text)) {
                    Intent send = new Intent();
                    send.setAction(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    // The subject is left empty; only EXTRA_TEXT carries the recognised text.
                    send.putExtra(Intent.EXTRA_SUBJECT, "");
                    send.putExtra(Intent.EXTRA_TEXT, textString);
                    startActivity(Intent.createChooser(send, getString(R.string.str_share_to)));
                }else{
                    Toast.makeText(ImageToTextActivity.this, R.string.change_text,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Needs path to be set first, then shows the wait dialog and subscribes to
     * OcrAnalyser.analyse.
     */
    private void recognizeText() {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(ImageToTextActivity.this, R.string.str_select_picture_first, Toast.LENGTH_SHORT).show();
            return;
        }
        if (waitAdDialog==null) {
            waitAdDialog = new WaitAdDialog(this, false);
        }
        waitAdDialog.show();
        // analyse stores the path on the singleton and returns an Observable that does nothing
        // until subscribed. subscribeOn(io) runs the bitmap decode and request setup off the UI
        // thread, and observeOn(mainThread) brings the result back for the view updates. Adding
        // the subscription to compositeDisposable lets onDestroy dispose it.
        compositeDisposable.add(OcrAnalyser.getInstance().analyse(path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The dialog is dismissed in both the success and error callbacks, so it never
                    // stays up after a result.
                    waitAdDialog.dismiss();
                    ocrResult.setText(OcrAnalyser.getInstance().getParsedText(result));
                }, throwable -> {
                    waitAdDialog.dismiss();
                    Log.e("ToolBaseActivity", "onMultiClick: ", throwable);
                    // Any failure, such as a decode or network error, is logged and replaced by a
                    // fixed message in the result field.
                    ocrResult.setText(R.string.sorry_for_parse_fail);
                }));
    }

    /**
     * Package-private so the dispatcher can call it after permissions are granted. It allows
     * exactly one image with camera capture enabled, locks the picker to portrait, and renders
     * thumbnails with Glide.
     */
    void getImage() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(false)
                .showSingleMediaType(true)
                .maxSelectable(1)
                .captureStrategy(new CaptureStrategy(true, "lsb"))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.media_pick))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(1)
                .imageEngine(new GlideEngine())
                .forResult(START_CODE_IMAGE_SELECT);
    }

    /**
     * Called by the dispatcher when the user denies the permissions but may still be asked again.
     */
    void onCameraDenied() {
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by the dispatcher when a denial came with no rationale to show, treated as "never ask
     * again".
     */
    void onCameraNeverAskAgain() {
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher decides whether to open the picker or show one of the denial toasts.
        ImageToTextActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_CODE_IMAGE_SELECT) {
            // data can be null when the picker returns without a selection; in that case the
            // previous path is kept.
            if (data != null) {
                List<String> strings = Matisse.obtainPathResult(data);
                // maxSelectable(1) means only the first entry is used.
                path = strings.get(0);
                if (path != null) {
                    // The full file is decoded for the preview; recognition later decodes it again
                    // from the same path.
                    imageContent.setImageBitmap(BitmapFactory.decodeFile(path));
                }
            }
        }
    }

    @Override
    protected View setRealContentView(FrameLayout frameLayout) {
        // Inflated with a null parent; the base class receives the view through this return value.
        return LayoutInflater.from(this).inflate(R.layout.activity_image_text, null);
    }

    @Override
    protected int getToolName() {
        return R.string.str_tptqwz;
    }

    @Override
    protected Drawable setBackground() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes any OCR subscription still in flight so its callbacks do not touch the views or
        // dialog of a destroyed activity.
        compositeDisposable.clear();
        if (waitAdDialog!=null) {
            waitAdDialog.onDestroy();
        }
    }
}
