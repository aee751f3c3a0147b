package cn.rennolor.module_manage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences that the application hands to each module when it initialises it.
 */
public class SharedPreferencesHelper {
    private final SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
