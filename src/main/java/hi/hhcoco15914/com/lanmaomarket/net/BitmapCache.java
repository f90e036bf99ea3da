/*
 * Memory cache for Volley's ImageLoader, keyed by URL; it evicts the least recently used bitmaps
 * once their total size passes 10 MiB.
 */
package hi.hhcoco15914.com.lanmaomarket.net;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley的图片内存缓存，最多保存10M
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private LruCache<String, Bitmap> mCache;

    public BitmapCache() {
        mCache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Size counts bytes to match the byte limit; e.g. a 100×100 ARGB_8888 bitmap
                // counts 40,000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
