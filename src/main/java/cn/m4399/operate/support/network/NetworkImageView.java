package cn.m4399.operate.support.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * An ImageView that shows an image from a url, loaded by a {@link NetworkImageLoader} and passed
 * through its transformers. The default image shows while loading, the error image on failure.
 */
public class NetworkImageView extends ImageView {
    private int defaultImageResId;
    private int errorImageResId;
    private String url;
    private ImageLoader.ImageContainer container;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDefaultImageResId(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
    }

    public void setErrorImageResId(int errorImageResId) {
        this.errorImageResId = errorImageResId;
    }

    // Loads through the shared memory-cached loader.
    public void setImageUrl(String url) {
        loadImage(url, NetworkImageLoader.defaultLoader(), null);
    }

    // Whether a url already shown is loaded again.
    boolean reloadsSameUrl() {
        return false;
    }

    public void loadImage(String url, NetworkImageLoader loader,
                          final NetworkImageLoader.Transformer[] transformers) {
        if (!reloadsSameUrl() && container != null && TextUtils.equals(url, this.url)) {
            return;
        }
        if (container != null) {
            container.cancelRequest();
            container = null;
        }
        this.url = url;
        showResource(defaultImageResId);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        container = loader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap == null) {
                    return;
                }
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                if (transformers != null) {
                    for (NetworkImageLoader.Transformer transformer : transformers) {
                        if (drawable instanceof BitmapDrawable) {
                            drawable = transformer.transform((BitmapDrawable) drawable);
                        }
                    }
                }
                setImageDrawable(drawable);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showResource(errorImageResId);
            }
        }, 0, 0, getScaleType());
    }

    private void showResource(int resId) {
        if (resId != 0) {
            setImageResource(resId);
        } else {
            setImageDrawable(null);
        }
    }
}
