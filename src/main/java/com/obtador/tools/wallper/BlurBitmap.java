/*
 * Produces a blurred copy of a bitmap with RenderScript's intrinsic Gaussian blur. The input is
 * first shrunk, and the blur is applied to the smaller image. The returned bitmap is at the
 * reduced size, not the input's size.
 */
package com.obtador.tools.wallper;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurBitmap {
    //缩放比例
    private static final float BITMAP_SCALE = 0.4f;
    //模糊程度
    private static final float BLUR_RADIUS = 25f;

    /**
     * The input is scaled to 0.4 of its size; for example, 1080 by 2340 becomes 432 by 936.
     * Shrinking cuts the work, and at the original size the same 25 radius, the intrinsic's
     * maximum, would cover proportionally less of the image.
     */
    public static Bitmap blur(Context context, Bitmap bitmap) {
        // 压缩
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * BITMAP_SCALE), Math.round(bitmap.getHeight() * BITMAP_SCALE), false);
        //创建输出图片
        Bitmap outputBitmap = Bitmap.createBitmap(scaledBitmap);
        //创建renderscript对象
        RenderScript rs = RenderScript.create(context);
        //创建用于模糊的工具
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        //创建输入输出内存
        Allocation inAlloc = Allocation.createFromBitmap(rs,scaledBitmap);
        // The output allocation is backed by outputBitmap, so copyTo writes the blurred pixels
        // back into the bitmap that is returned.
        Allocation outAlloc = Allocation.createFromBitmap(rs,outputBitmap);
        //设置模糊半径
        scriptIntrinsicBlur.setRadius(BLUR_RADIUS);
        //设置输入
        scriptIntrinsicBlur.setInput(inAlloc);
        //将模糊处理后的值输出到内存中
        scriptIntrinsicBlur.forEach(outAlloc);
        // 将Allocation中的数据复制到输出图片
        outAlloc.copyTo(outputBitmap);
        // The allocations, the script and the RenderScript context hold native memory and threads.
        inAlloc.destroy();
        outAlloc.destroy();
        scriptIntrinsicBlur.destroy();
        rs.destroy();
        return outputBitmap;
    }
}
