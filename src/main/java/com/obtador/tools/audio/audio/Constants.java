package com.obtador.tools.audio.audio;

import com.obtador.tools.wallper.MyApplication;

import java.io.File;

/**
 * Where the tools keep the files they make (stitched images, extracted audio).
 */
public class Constants {
    /**
     * The path of the file name in the folder dir of the app's output files; the folder is made
     * when missing.
     */
    public static String getPath(String dir, String name) {
        File folder = new File(MyApplication.context().getExternalFilesDir(null), dir);
        folder.mkdirs();
        return new File(folder, name).getPath();
    }
}
