package cn.newmoneyfun.traffic.common;

import java.util.HashMap;

/**
 * Stand-in for the maker's traffic library (not served): extra request parameters.
 */
public class PsMap extends HashMap<String, String> {
}
