/*
 * Adapts Glide to Matisse's ImageEngine so the picker's grid thumbnails and full previews load
 * through Glide. Every request asks for PREFER_RGB_565, which uses 2 bytes per pixel instead of 4
 * where the image has no alpha. Thumbnails are square, center-cropped bitmaps, and previews are
 * fit-centered within the requested bounds.
 */
package com.obtador.tools.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context).asBitmap().load(uri).format(DecodeFormat.PREFER_RGB_565)
                .apply(new RequestOptions().override(resize, resize).placeholder(placeholder)
                        .centerCrop()).into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // asBitmap makes a GIF thumbnail a still frame rather than an animation, so this matches
        // loadThumbnail exactly.
        Glide.with(context).asBitmap().load(uri).format(DecodeFormat.PREFER_RGB_565)
                .apply(new RequestOptions().override(resize, resize).placeholder(placeholder)
                        .centerCrop()).into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context).load(uri)
                .format(DecodeFormat.PREFER_RGB_565).apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.LOW)
                        .fitCenter()).into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // asGif decodes the animation, and HIGH priority lets it load ahead of the LOW-priority
        // still previews from loadImage.
        Glide.with(context).asGif().format(DecodeFormat.PREFER_RGB_565).load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)
                        .fitCenter()).into(imageView);
    }

    @Override
    public boolean supportAnimatedGif() {
        // Returning true matches loadGifImage, which plays GIFs through asGif instead of showing a
        // still frame.
        return true;
    }
}
