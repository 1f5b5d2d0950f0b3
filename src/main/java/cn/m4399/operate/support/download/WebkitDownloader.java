package cn.m4399.operate.support.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves a download url to its {@link UrlProjection} and hands it to {@link #onResolved}. One
 * projection is kept per url, so its download state is shared by every caller.
 */
public abstract class WebkitDownloader {
    static final Map<String, UrlProjection> projections = new ConcurrentHashMap<>();

    public static UrlProjection getProjection(String url) {
        UrlProjection projection = projections.get(url);
        if (projection == null) {
            projection = new UrlProjection(url);
            projections.put(url, projection);
        }
        return projection;
    }

    protected abstract void onResolved(UrlProjection projection);

    public void startDownload(String url) {
        onResolved(getProjection(url));
    }
}
