package com.huawei.hms.ml.grs;

import android.content.Context;

import java.util.Locale;

/**
 * Stand-in for the HMS service-address lookup (not served): the country of the device, from its
 * locale.
 */
public final class CountryCodeHelper {
    private static final CountryCodeHelper instance = new CountryCodeHelper();

    public static CountryCodeHelper getInstance() {
        return instance;
    }

    public CountryCodeHelper prepare(Context context, boolean refresh) {
        return this;
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
