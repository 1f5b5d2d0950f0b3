package cn.m4399.operate;

/**
 * Small url edits.
 */
public class UrlHelper {

    // Appends "name=value" pairs after "?" or, when the url already has a query, "&".
    public static String appendQuery(String url, String query) {
        if (url == null) {
            return null;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
