package com.minedor.plaan.util;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Device kind from the screen size: 1 for a large screen (tablet), 0 otherwise.
 */
public class DeviceUtil {

    public static int getDeviceType() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 0;
    }
}
