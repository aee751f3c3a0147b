/*
 * Reads text from a picked photo, translates it between Chinese and English in the cloud, and can
 * speak the translation. The photo comes from a Matisse picker through onActivityResult.
 * translate() runs OCR and translation off the main thread and shows both texts. readAloud()
 * speaks the shown translation with an engine made once and reconfigured later. The language codes
 * and the image path survive recreation through onSaveInstanceState and the restore in onCreate.
 */
package com.obtador.tools.tool.text;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.translate.cloud.MLRemoteTranslateSetting;
import com.huawei.hms.mlsdk.translate.cloud.MLRemoteTranslator;
import com.huawei.hms.mlsdk.tts.MLTtsAudioFragment;
import com.huawei.hms.mlsdk.tts.MLTtsCallback;
import com.huawei.hms.mlsdk.tts.MLTtsConfig;
import com.huawei.hms.mlsdk.tts.MLTtsEngine;
import com.huawei.hms.mlsdk.tts.MLTtsError;
import com.huawei.hms.mlsdk.tts.MLTtsWarn;
import com.obtador.tools.R;
import com.obtador.tools.tool.ToolBaseActivity;
import com.obtador.tools.utils.GlideEngine;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Photo translation: the text read from a picked photo is translated between Chinese and English
 * in the cloud, both are shown, and the translation can be read aloud. The languages and the
 * photo are kept under the keys of Constant.
 */
public class ReadPhotoActivity extends ToolBaseActivity {
  private static final int START_CODE_PHOTO_SELECT = 14;
  /**
   * source and dest start as "en" and "zh", and the direction button only swaps them.
   */
  private String source = "en";
  private String dest = "zh";
  private String imagePath;
  private ImageView photo;
  private Button direction;
  private TextView sourceText, destText, status;
  private MLTtsEngine ttsEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Restored before super.onCreate, so setRealContentView already sees the saved direction and
    // photo.
    if (savedInstanceState != null) {
      source = savedInstanceState.getString(Constant.SOURCE_VALUE, source);
      dest = savedInstanceState.getString(Constant.DEST_VALUE, dest);
      imagePath = savedInstanceState.getString(Constant.IMAGE_PATH_VALUE);
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  protected View setRealContentView(FrameLayout content) {
    View view = LayoutInflater.from(this).inflate(R.layout.activity_read_photo, null);
    photo = view.findViewById(R.id.photo);
    direction = view.findViewById(R.id.btn_direction);
    sourceText = view.findViewById(R.id.tv_source);
    destText = view.findViewById(R.id.tv_dest);
    status = view.findViewById(R.id.tv_status);
    showDirection();
    if (imagePath != null) {
      // A photo restored after recreation is shown again without picking.
      photo.setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }
    // The picker allows one image, in portrait only; its result comes back in onActivityResult
    // under START_CODE_PHOTO_SELECT.
    photo.setOnClickListener(v -> Matisse.from(this)
        .choose(MimeType.ofImage())
        .countable(false)
        .showSingleMediaType(true)
        .maxSelectable(1)
        .captureStrategy(new CaptureStrategy(true, "lsb"))
        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.media_pick))
        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        .thumbnailScale(1.0f)
        .imageEngine(new GlideEngine())
        .forResult(START_CODE_PHOTO_SELECT));
    direction.setOnClickListener(v -> {
      String swap = source;
      source = dest;
      dest = swap;
      showDirection();
    });
    view.findViewById(R.id.btn_translate).setOnClickListener(v -> translate());
    view.findViewById(R.id.btn_read).setOnClickListener(v -> readAloud());
    return view;
  }

  private void showDirection() {
    // The label follows source only: "zh" gives the Chinese-to-English label, anything else the
    // English-to-Chinese one.
    direction.setText(getString("zh".equals(source) ? R.string.str_zh_to_en : R.string.str_en_to_zh));
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(Constant.SOURCE_VALUE, source);
    outState.putString(Constant.DEST_VALUE, dest);
    outState.putString(Constant.IMAGE_PATH_VALUE, imagePath);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == START_CODE_PHOTO_SELECT && resultCode == RESULT_OK && data != null) {
      List<String> paths = Matisse.obtainPathResult(data);
      // Only the first path is used. An empty list clears the path, so translate asks for a
      // picture again.
      imagePath = paths.isEmpty() ? null : paths.get(0);
      if (imagePath != null) {
        photo.setImageBitmap(BitmapFactory.decodeFile(imagePath));
      }
    }
  }

  private void translate() {
    if (TextUtils.isEmpty(imagePath)) {
      Toast.makeText(this, R.string.str_select_picture_first, Toast.LENGTH_SHORT).show();
      return;
    }
    status.setText(R.string.str_recognizing);
    // The translator is built on each call, with the direction in force at the time of the tap.
    MLRemoteTranslator translator = MLRemoteTranslator.getInstance(MLApplication.getInstance(),
        new MLRemoteTranslateSetting.Factory().setSourceLangCode(source).setTargetLangCode(dest).create());
    // firstOrError takes the first OCR result and fails if none comes. Runs of whitespace, line
    // breaks included, become single spaces. Empty text or the "no text found" result skips the
    // cloud call and yields two empty strings, which are reported as no text. OCR and the blocking
    // syncTranslate run on the io scheduler, and the pair comes back on the main thread, original
    // text first.
    mDisposable.add(OcrAnalyser.getInstance().analyse(imagePath)
        .firstOrError()
        .map(text -> OcrAnalyser.getInstance().getParsedText(text).replaceAll("\\s+", " ").trim())
        .map(text -> text.isEmpty() || "no text found".equals(text)
            ? new String[]{"", ""} : new String[]{text, translator.syncTranslate(text)})
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(texts -> {
          // Clears the progress text set before the work started.
          status.setText(null);
          if (texts[0].isEmpty()) {
            Toast.makeText(this, R.string.str_no_text_found, Toast.LENGTH_SHORT).show();
          }
          sourceText.setText(texts[0]);
          destText.setText(texts[1]);
        }, e -> {
          // Any failure, in OCR or in translation, clears the status and shows the parse-failure
          // message.
          Log.e(TAG, "translate: ", e);
          status.setText(null);
          Toast.makeText(this, R.string.sorry_for_parse_fail, Toast.LENGTH_SHORT).show();
        }));
  }

  private void readAloud() {
    String text = destText.getText().toString();
    if (TextUtils.isEmpty(text)) {
      Toast.makeText(this, R.string.str_no_text_found, Toast.LENGTH_SHORT).show();
      return;
    }
    // The voice follows dest: Chinese text is read with the Chinese voice, anything else with the
    // English one.
    boolean chinese = "zh".equals(dest);
    MLTtsConfig config = new MLTtsConfig().setSynthesizeMode("online")
        .setLanguage(chinese ? "zh-Hans" : "en-US").setPerson(chinese ? "Female-zh" : "Female-en");
    // One engine is kept for the screen, and later calls only update its config, so a swapped
    // direction changes the voice.
    if (ttsEngine == null) {
      ttsEngine = new MLTtsEngine(config);
      ttsEngine.setTtsCallback(new MLTtsCallback() {
        @Override
        public void onError(String taskId, MLTtsError err) {
          // Callbacks reach the views through runOnUiThread, whatever thread they arrive on.
          runOnUiThread(() -> status.setText(getString(R.string.str_read_failed, err.getErrorId())));
        }

        @Override
        public void onWarn(String taskId, MLTtsWarn warn) {
        }

        @Override
        public void onRangeStart(String taskId, int start, int end) {
        }

        @Override
        public void onAudioAvailable(String taskId, MLTtsAudioFragment audioFragment, int offset,
            Pair<Integer, Integer> range, Bundle bundle) {
        }

        @Override
        public void onEvent(String taskId, int eventId, Bundle bundle) {
          // One event id sets the reading status and another clears it; all other events are
          // ignored.
          if (eventId == 5) {
            runOnUiThread(() -> status.setText(R.string.str_reading));
          } else if (eventId == 7) {
            runOnUiThread(() -> status.setText(null));
          }
        }
      });
    } else {
      ttsEngine.updateConfig(config);
    }
    // QUEUE_FLUSH drops anything still queued, so a second tap restarts with the current text.
    ttsEngine.speak(text, MLTtsEngine.QUEUE_FLUSH);
  }

  @Override
  protected void onDestroy() {
    if (ttsEngine != null) {
      // Shuts down the engine only if one was made.
      ttsEngine.shutdown();
    }
    super.onDestroy();
  }

  @Override
  protected Drawable setBackground() {
    return null;
  }

  @Override
  protected int getToolName() {
    return R.string.str_zywfy;
  }
}
