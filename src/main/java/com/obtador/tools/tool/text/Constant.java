/*
 * String keys for the source language, destination language and image path values.
 */
package com.obtador.tools.tool.text;

public class Constant {
    public static final String SOURCE_VALUE = "source_language";
    public static final String DEST_VALUE = "dest_language";
    public static final String IMAGE_PATH_VALUE = "imagePath";
}
