/*
 * Runs as an AsyncTask. onPreExecute signals the callback, doInBackground folds the paths into one
 * growing bitmap, and each merge publishes how many images it holds so far. Only the first list
 * passed to execute is read, and it must hold at least one path. spliceImage and scaleMatrix
 * recycle the bitmaps they are given, so the caller must keep only the bitmap they return.
 */
package com.obtador.tools.tool.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import com.obtador.tools.audio.audio.Constants;
import com.obtador.tools.utils.ImageUtils;

import java.util.List;

/**
 * Stacks the images top to bottom into one PNG, scaling each pair to the wider width. The result
 * passed to onFinish is the saved path, or null when an image cannot be decoded or the result
 * cannot be saved.
 */
public class SpliceImageTask extends AsyncTask<List<String>,Integer,String> {
    private final static String TAG = "SpliceImageTask";
    private final TaskCallBack taskCallBack;
    /**
     * Progress count of images merged so far; with three paths the callback sees 1, 2 and 3.
     */
    private int index = 0;
    public SpliceImageTask(TaskCallBack taskCallBack) {
        this.taskCallBack = taskCallBack;
    }


    @Override
    protected void onPreExecute() {
        taskCallBack.onInit();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(List<String>... strings) {
        List<String> images = strings[0];
        Bitmap bitmap = BitmapFactory.decodeFile(images.get(0));
        if (bitmap == null){
            return null;
        }else {
            publishProgress(++index);
        }

        for (int i = 1, length = images.size(); i < length; i++) {

            Bitmap next = BitmapFactory.decodeFile(images.get(i));
            if (next == null){
                // The partial result is recycled before giving up on a failed decode.
                bitmap.recycle();
                return null;
            }
            // The old accumulated bitmap is recycled inside spliceImage, so it must be replaced by
            // the returned one.
            bitmap = spliceImage(bitmap,next);
            index = i + 1;
            publishProgress(index);
        }

        String pathName = Constants.getPath("image/outputImage/","image_"+System.currentTimeMillis()+".png");
        boolean saved = ImageUtils.saveBitmapToSd(bitmap,pathName);
        bitmap.recycle();
        return saved ? pathName : null;
    }

    private Bitmap spliceImage(Bitmap top, Bitmap bottom){
        // Both halves are scaled to the wider width, keeping their aspect ratio. An 800x600 top
        // and a 400x300 bottom give an 800x1200 result, with the bottom doubled.
        int bitmapWidth = Math.max(top.getWidth(),bottom.getWidth());
        top = scaleMatrix(top,bitmapWidth);
        bottom = scaleMatrix(bottom,bitmapWidth);
        int bitmapHeight = top.getHeight() + bottom.getHeight();

        Bitmap conformBitmap;
        try {
            conformBitmap = Bitmap.createBitmap(bitmapWidth,bitmapHeight, Bitmap.Config.ARGB_8888);
        }catch (OutOfMemoryError e){
            Log.e(TAG, "spliceImage: ",e );
            // A failed allocation is retried once after a GC request; a second OutOfMemoryError
            // propagates out of doInBackground.
            System.gc();
            conformBitmap = Bitmap.createBitmap(bitmapWidth,bitmapHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(conformBitmap);
        // White shows through wherever the drawn images are transparent.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top,0,0,null);
        canvas.drawBitmap(bottom,0,top.getHeight(),null);
        top.recycle();
        bottom.recycle();
        return conformBitmap;
    }

    private Bitmap scaleMatrix(Bitmap bitmap,int width){
        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();

        // The same factor is applied to both axes, so height follows width; the wider image gets
        // factor 1.
        float scaleWidth = width / (float)widthOrg;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth,scaleWidth);
        Bitmap scaled = Bitmap.createBitmap(bitmap,0,0,widthOrg,heightOrg,matrix,true);
        // A scaled copy replaces its input, which is recycled here.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    @Override
    protected void onPostExecute(String s) {
        taskCallBack.onFinish(s);
        super.onPostExecute(s);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first value is forwarded, since each publishProgress call passes a single
        // count.
        taskCallBack.onUpDate(values[0]);
        super.onProgressUpdate(values);
    }

    public interface TaskCallBack{
        void onInit();
        void onFinish(String s);
        void onUpDate(int index);
    }

}
