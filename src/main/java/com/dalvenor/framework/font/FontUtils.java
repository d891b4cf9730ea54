/*
 * Caches typefaces made from asset files by name, so each font file is read once per process.
 */
package com.dalvenor.framework.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * 字体工具: typefaces from the assets, each loaded once.
 */
public class FontUtils {
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    /**
     * Synchronized so that two threads cannot both miss and create the same font. The key is only
     * the name, and when creation throws, nothing is stored.
     */
    public static synchronized Typeface getTypeface(AssetManager assets, String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, name);
            cache.put(name, typeface);
        }
        return typeface;
    }
}
