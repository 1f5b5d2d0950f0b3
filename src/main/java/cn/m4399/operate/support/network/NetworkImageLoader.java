/*
 * Loads network images into views through Volley's ImageLoader, set up by chained calls. The url,
 * placeholders, listeners and transformers stay on the instance, and into passes the url, this
 * loader and the transformers to the view's loadImage. On a memory-cache miss Volley calls
 * makeImageRequest, which builds an ImageRequest that sends extraHeaders. That method uses
 * cacheType to decide whether Volley may keep the response in its own cache, while newInstance
 * picks the memory layer once. The success and error hooks first let ImageLoader finish its own
 * handling, then notify the listeners.
 */
package cn.m4399.operate.support.network;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Asynchronous loading a image.
 */
public class NetworkImageLoader extends ImageLoader {

    /**
     * Created lazily by defaultLoader; settings made on it stay for every later caller.
     */
    static NetworkImageLoader sharedLoader;
    /**
     * DiskCache and DoubleCache let Volley cache responses; MemoryCache and DoubleCache keep
     * decoded bitmaps in memory.
     */
    public static final int NoCache = 0;
    public static final int DiskCache = 1;
    public static final int MemoryCache = 2;
    public static final int DoubleCache = 3;

    private int cacheType;
    /**
     * Zero means unset, and into then leaves the view's own placeholder alone.
     */
    private int defaultImageResId;
    private int errorImageResId;
    private Map<String, String> extraHeaders;
    /**
     * Called for every image this loader finishes, not only the one loaded after it was set.
     */
    private AlListener<Void> successListener;
    private AlListener<Void> errorListener;
    private String requestUrl;
    private Transformer[] transformers;

    private NetworkImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    /**
     * Cache images using memory. Most cases use this as default instance.
     *
     * @return Singleton for {@link #MemoryCache}
     */
    public static NetworkImageLoader defaultLoader() {
        if (sharedLoader == null) {
            sharedLoader = newInstance(MemoryCache);
        }

        return sharedLoader;
    }

    public static NetworkImageLoader newInstance(int cacheType) {
        ImageCache cache;
        // E.g. DoubleCache gets a MemoryCache here and setShouldCache(true) in makeImageRequest;
        // an unknown value also gets memory caching but no Volley caching.
        switch (cacheType) {
            case NoCache:
            case DiskCache:
                // Returns no bitmap, so every load goes through the request queue.
                cache = new NullImageCache();
                break;

            case MemoryCache:
            case DoubleCache:
            default:
                cache = new MemoryCache();
                break;
        }
        // Every instance uses the request queue held by NetworkContext.
        final NetworkImageLoader imageLoader = new NetworkImageLoader(NetworkContext.requestQueue, cache);
        imageLoader.cacheType = cacheType;
        return imageLoader;
    }

    public NetworkImageLoader defaultImageResId(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
        return this;
    }

    public NetworkImageLoader errorImageResId(int errorImageResId) {
        this.errorImageResId = errorImageResId;
        return this;
    }

    public NetworkImageLoader extraHeaders(String key, String value) {
        if (extraHeaders == null) {
            extraHeaders = new HashMap<>();
        }
        // Volley reads the headers when it sends the request, so changes made before then still
        // apply.
        extraHeaders.put(key, value);
        return this;
    }

    public void into(AllowSameURLNetworkImageView imageView) {
        if (defaultImageResId != 0) {
            imageView.setDefaultImageResId(defaultImageResId);
        }
        if (errorImageResId != 0) {
            imageView.setErrorImageResId(errorImageResId);
        }

        // Uses whatever url and transformers were last set on this loader.
        imageView.loadImage(requestUrl, this, transformers);
    }

    public void into(NetworkImageView imageView) {
        if (defaultImageResId != 0) {
            imageView.setDefaultImageResId(defaultImageResId);
        }
        if (errorImageResId != 0) {
            imageView.setErrorImageResId(errorImageResId);
        }

        imageView.loadImage(requestUrl, this, transformers);
    }

    /**
     * Called by ImageLoader when the bitmap for cacheKey is not in the memory cache; both outcomes
     * are routed back under the same cacheKey.
     */
    @Override
    protected com.android.volley.Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
                                               ImageView.ScaleType scaleType, final String cacheKey) {
        com.android.volley.Response.Listener<Bitmap> listener = new com.android.volley.Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onGetImageSuccess(cacheKey, response);
            }
        };
        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        };
        // ARGB_8888 keeps 4 bytes per pixel, which MemoryCache.sizeOf counts.
        com.android.volley.Request<Bitmap> req = new ImageRequest(
                requestUrl,
                listener,
                maxWidth,
                maxHeight,
                scaleType,
                Bitmap.Config.ARGB_8888,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // A fresh copy on each call keeps Volley from changing extraHeaders.
                if (extraHeaders != null) {
                    return new HashMap<>(extraHeaders);
                }
                return new HashMap<>();
            }
        };

        // Only this flag decides Volley response caching, so NoCache and MemoryCache leave
        // Volley's cache out.
        req.setShouldCache(cacheType == DiskCache || cacheType == DoubleCache);
        return req;
    }

    @Override
    protected void onGetImageError(String cacheKey, VolleyError error) {
        // super settles the in-flight request first, then the listener gets AlResult.BAD.
        super.onGetImageError(cacheKey, error);

        if (errorListener != null) {
            errorListener.onFinished(AlResult.BAD);
        }
    }

    @Override
    protected void onGetImageSuccess(String cacheKey, Bitmap response) {
        // super stores the bitmap in the ImageCache and delivers it, then the listener gets
        // AlResult.OK.
        super.onGetImageSuccess(cacheKey, response);

        if (successListener != null) {
            successListener.onFinished(AlResult.OK);
        }
    }

    public NetworkImageLoader setOnGetImageErrorListener(AlListener<Void> errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public NetworkImageLoader setOnGetImageSuccessListener(AlListener<Void> successListener) {
        this.successListener = successListener;
        return this;
    }

    /**
     * Replaces any earlier transformers; a call with no arguments stores an empty array.
     */
    public NetworkImageLoader transformer(Transformer... transformers) {
        this.transformers = transformers;
        return this;
    }

    public NetworkImageLoader url(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public interface Transformer {
        Drawable transform(BitmapDrawable bitmap);
    }

    // ImageCache define
    public interface ImageCache extends ImageLoader.ImageCache {
    }

    static class NullImageCache implements ImageCache {
        @Override
        public Bitmap getBitmap(String url) {
            return null;
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
        }
    }

    /**
     * Sized in bytes through sizeOf, so the limit is 8 MiB of pixel data.
     */
    public static class MemoryCache extends LruCache<String, Bitmap> implements ImageCache {

        private static final int CACHE_SIZE = 8 * 1024 * 1024;

        public MemoryCache() {
            super(CACHE_SIZE);
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // E.g. a 100x100 ARGB_8888 bitmap has 400 row bytes and counts as 40,000 bytes, so
            // about 209 of them fit under the 8,388,608-byte limit.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

    }

}
