package com.zhihu.matisse.internal.entity;

/**
 * Stand-in for Matisse (image picker, not served): where photos taken in the picker would be
 * stored. The system picker that this stand-in hands on to takes no photos, so nothing is kept.
 */
public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
