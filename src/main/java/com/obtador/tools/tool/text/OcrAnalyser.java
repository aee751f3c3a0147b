/*
 * One shared instance that runs remote text recognition on an image file and turns the result into
 * plain text. analyse only records the path and returns a lazy Observable. Each subscription
 * decodes the file, builds a new remote analyzer for Chinese and English, sets the API key and
 * sends the recognition result or error to the emitter. getParsedText then flattens the result
 * into words, lines and blocks. release frees the analyzer created by the latest subscription.
 */
package com.obtador.tools.tool.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.text.MLRemoteTextSetting;
import com.huawei.hms.mlsdk.text.MLText;
import com.huawei.hms.mlsdk.text.MLTextAnalyzer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class OcrAnalyser {
    /**
     * Created eagerly when the class loads; callers reach it through getInstance.
     */
    private static final OcrAnalyser instance = new OcrAnalyser();

    /**
     * Replaced by a new analyzer on every subscription, so release only affects the most recent
     * one.
     */
    private MLTextAnalyzer analyzer;
    private static final String TAG = "OcrAnalyser";
    private static final String APP_KEY = "YOUR_API_KEY";
    private final ObservableOnSubscribe<MLText> mOnSubscribe;
    /**
     * Written by analyse and read when a subscription runs, so each request uses the path set last
     * before it subscribes.
     */
    private String img_path;

    public OcrAnalyser() {
        // The method reference is bound to this instance, so every Observable from analyse reads
        // the current field values.
        mOnSubscribe = this::remoteAnalyzer;
    }

    /**
     * Runs on the subscribing thread, which is the io scheduler in the activity. Success goes out
     * through onNext and failure through onError.
     */
    private void remoteAnalyzer(ObservableEmitter<MLText> observableEmitter) {
        List<String> languageList = new ArrayList<>();
       languageList.add("zh");
       languageList.add("en");
        MLRemoteTextSetting setting = new MLRemoteTextSetting.Factory()
                .setTextDensityScene(MLRemoteTextSetting.OCR_LOOSE_SCENE)
                .setLanguageList(languageList)
                .setBorderType(MLRemoteTextSetting.ARC)
                .create();
        analyzer = MLAnalyzerFactory.getInstance().getRemoteTextAnalyzer(setting);
        // Create a MLFrame by using the bitmap to be recognized.
        Bitmap bitmap = BitmapFactory.decodeFile(img_path);
        MLFrame frame = MLFrame.fromBitmap(bitmap);
        // The key is set before asyncAnalyseFrame is called, which the request below depends on.
        MLApplication.getInstance().setApiKey(APP_KEY);
        // Call the asyncAnalyseFrame API to perform text recognition.
        Task<MLText> task = analyzer.asyncAnalyseFrame(frame);
        // Forward the result or the error to the emitter.
        task.addOnSuccessListener(observableEmitter::onNext)
                .addOnFailureListener(observableEmitter::onError);
    }

    public static OcrAnalyser getInstance() {
        return instance;
    }

    /**
     * No work starts here; decoding and recognition begin only when the returned Observable is
     * subscribed.
     */
    public Observable<MLText> analyse(String path) {
        this.img_path=path;
        return Observable.create(mOnSubscribe);
    }

    /**
     * Each word is followed by a space, each line by a newline, and each block by an extra
     * newline. For example, a block with the lines "Hello world" and "Hi" gives "Hello world \nHi
     * \n\n".
     */
    public String getParsedText(MLText mlText) {
        // Output the recognition result by line.
        StringBuilder resultBuilder = new StringBuilder();
        for (MLText.Block block : mlText.getBlocks()) {
            // Obtain each line of the block.
            for (MLText.TextLine line : block.getContents()) {
                // Obtain each word by line.
                List<MLText.Word> mlWords = line.getContents();
                for (MLText.Word word : mlWords) {
                    resultBuilder.append(word.getStringValue()).append(" ");
                }
                resultBuilder.append("\n");
            }
            resultBuilder.append("\n");
        }
        String retText = resultBuilder.toString();
        // This is empty only when there are no blocks at all; a block without lines still adds a
        // newline, so the fallback is not used for it.
        if (TextUtils.isEmpty(retText)) {
            retText = "no text found";
        }
        Log.e(TAG, "getParsedText: " + retText);
        return retText;
    }

    /**
     * Does nothing if no subscription has run yet, since no analyzer exists then.
     */
    public void release() {
        if (this.analyzer != null) {
            this.analyzer.release();
        }
    }
}
