package cn.newmoneyfun.security;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for the maker's security library (not served): URL-encodes with the platform.
 */
public class URLUtil {
    public static String encode(String value, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, charset);
    }
}
