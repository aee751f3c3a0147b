/*
 * Lets the user choose up to nine images, reorder them by dragging, replace or delete single
 * tiles, and stitch them into one picture. One path list is shared by the adapter and the drag
 * callback, so removals, swaps and replacements show in both. The picker is reached through the
 * permission dispatcher, with position -1 meaning a fresh multi-pick and any other value a
 * one-image replacement of that slot. Stitching runs in SpliceImageTask, whose callbacks drive a
 * wait dialog and, on success, a media scan of the new file.
 */
package com.obtador.tools.tool.image;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennolor.scyh_account.onClick.OnMultiClickListener;

import com.obtador.tools.R;
import com.obtador.tools.markdown.CustomWaitDialog;
import com.obtador.tools.tool.ToolBaseActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.obtador.tools.utils.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.List;

public class ImageSpliceActivity extends ToolBaseActivity {
    private static final String TAG = "ImageSpliceActivity";
    private static final int START_CODE_IMAGE_SELECT = 8;
    private static final int START_CODE_IMAGES_SELECT = 88;
    /**
     * Slot awaiting a replacement image; set in getImage and read back in onActivityResult.
     * Static, so it is shared by every instance of this class.
     */
    private static int position;
    private TextView tips;
    private ImageAdapter imageAdapter;
    private DragItemTouchHelperCallBack<String, ImageAdapter> dragItemTouchHelperCallBack;
    private CustomWaitDialog customWaitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tips = findViewById(R.id.tips);
        tips.setText(R.string.str_need_tow_pic);
        RecyclerView recyclerView = findViewById(R.id.list);
        // Three tiles per row; being a grid, the drag callback allows moves in all four
        // directions.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        imageAdapter = new ImageAdapter();
        imageAdapter.setOnItemClick(new ImageAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                // A tile tap passes that tile's position through the permission check, leading to
                // a one-image replacement of the slot.
                ImageSpliceActivityPermissionsDispatcher.getImageWithPermissionCheck(ImageSpliceActivity.this, position);
            }

            @Override
            public void onDelete(int position) {
                // The adapter's list is the same object the drag callback holds, so both lose the
                // item.
                imageAdapter.getListData().remove(position);
                imageAdapter.notifyItemRemoved(position);
                // rebind the following items so their click positions stay correct
                imageAdapter.notifyItemRangeChanged(position, imageAdapter.getItemCount() - position);
            }
        });
        recyclerView.setAdapter(imageAdapter);

        dragItemTouchHelperCallBack = new DragItemTouchHelperCallBack<>(imageAdapter);

        new ItemTouchHelper(dragItemTouchHelperCallBack).attachToRecyclerView(recyclerView);

        findViewById(R.id.down).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                List<String> listData = imageAdapter.getListData();
                // Stitching needs at least two images; a null list means nothing has been picked
                // yet.
                if (listData == null || listData.size() < 2) {
                    Toast.makeText(ImageSpliceActivity.this, R.string.Please_select, Toast.LENGTH_SHORT).show();
                    return;
                }

                new SpliceImageTask(new SpliceImageTask.TaskCallBack() {
                    @Override
                    public void onInit() {
                        // Created once and reused on later stitches.
                        if (customWaitDialog == null) {
                            customWaitDialog = new CustomWaitDialog(ImageSpliceActivity.this);
                            customWaitDialog.message(getString(R.string.Stitching));
                            customWaitDialog.cancelable(false);
                        }
                        customWaitDialog.appear();
                    }

                    @Override
                    public void onUpDate(int current) {
                        // Example: on the third of five images the message is the Stitching text,
                        // a line break, then "3/5".
                        String format = getString(R.string.Stitching) + "\r\n" + current + "/" + imageAdapter.getItemCount();
                        customWaitDialog.message(format);
                    }

                    @Override
                    public void onFinish(String path) {
                        Log.e(TAG, "onFinish: ");
                        // No path: a picture could not be read or the result not saved. The
                        // pictures stay, so one can be replaced before stitching again.
                        if (path == null) {
                            customWaitDialog.vanish();
                            Toast.makeText(ImageSpliceActivity.this, R.string.str_error_try_later, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Asks the media scanner to index the new file so gallery apps can see it.
                        Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intentBc.setData(Uri.fromFile(new File(path)));
                        sendBroadcast(intentBc);
                        customWaitDialog.vanish();
                        Toast.makeText(ImageSpliceActivity.this, R.string.str_splicing_finish, Toast.LENGTH_SHORT).show();
                        // Clears the shared list, emptying the grid and the drag callback's data
                        // alike.
                        imageAdapter.clear();
                    }
                }).execute(listData);
            }
        });
    }

    @Override
    protected int getToolName() {
        return R.string.str_tppj;
    }

    @Override
    protected Drawable setBackground() {
        return null;
    }

    @Override
    protected View setRealContentView(FrameLayout parent) {
        return LayoutInflater.from(this).inflate(R.layout.activity_image_splice, null);
    }

    @Override
    protected int setOptionsMenu() {
        return R.menu.tools_select_image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == START_CODE_IMAGES_SELECT) {
                List<String> strings = Matisse.obtainPathResult(data);
                // The same list object goes to the drag callback and the adapter so drags reorder
                // what is shown; a new multi-pick replaces the previous selection as a whole.
                dragItemTouchHelperCallBack.setDatas(strings);
                imageAdapter.setListData(strings);
                tips.setText(R.string.str_sort);
            } else if (requestCode == START_CODE_IMAGE_SELECT) {
                List<String> strings = Matisse.obtainPathResult(data);
                // maxSelectable(1) for this request code limits the result to one path.
                String s = strings.get(0);
                // Replaces the slot in place. This is reached only from a tile tap, but a screen
                // made again while the picker was open has no list, and no slot to replace.
                if (s != null && imageAdapter.getListData() != null) {
                    imageAdapter.getListData().set(position, s);
                    imageAdapter.notifyItemChanged(position);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.getImage) {
            // -1 asks getImage for a fresh multi-pick rather than a slot replacement.
            ImageSpliceActivityPermissionsDispatcher.getImageWithPermissionCheck(this, -1);

        }
        return super.onOptionsItemSelected(item);
    }

    void getImage(int position) {
        // Picker settings shared by both modes: images only, camera capture on, portrait only.
        SelectionCreator selectionCreator = Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(false)
                .showSingleMediaType(true)
                .captureStrategy(new CaptureStrategy(true, "lsb"))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.media_pick))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(1.0f)
                .imageEngine(new GlideEngine());
        // -1 picks up to nine images that replace the whole list; any other value stores the slot
        // and picks one image for it.
        if (position == -1) {
            selectionCreator.maxSelectable(9);
            selectionCreator.forResult(START_CODE_IMAGES_SELECT);
        } else {
            ImageSpliceActivity.position = position;
            selectionCreator.maxSelectable(1);
            selectionCreator.forResult(START_CODE_IMAGE_SELECT);
        }
    }

    /**
     * Called by the dispatcher when a permission was refused but may still be requested again.
     */
    void onCameraDenied() {
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by the dispatcher when the system will no longer show the permission request.
     */
    void onCameraNeverAskAgain() {
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // NOTE: delegate the permission handling to the dispatcher
        ImageSpliceActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
