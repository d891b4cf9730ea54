package com.minedor.plaan.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {

    public static SharedPreferences getPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
