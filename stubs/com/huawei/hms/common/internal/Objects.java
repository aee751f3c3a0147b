package com.huawei.hms.common.internal;

import java.util.Arrays;

/**
 * Stand-in for the HMS base library (not served): equality and hash codes of values.
 */
public final class Objects {
    public static boolean equal(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }

    public static int hashCode(Object... values) {
        return Arrays.hashCode(values);
    }
}
