/*
 * Gives one shared instance of the image library's loader, created on the first getInstance call.
 */
package com.dalvenor.framework.components.image.loader;

/**
 * 图片加载: the app's one image loader; the application initialises it once.
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {
    private static volatile ImageLoader instance;

    protected ImageLoader() {
    }

    /**
     * Double-checked locking. The volatile field makes the finished object visible to every
     * thread, and the inner check stops two threads from each creating one.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }
}
