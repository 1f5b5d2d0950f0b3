package cn.m4399.operate.support.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Shared state of the network layer, set up once by {@link #init(Context)}.
 */
public class NetworkContext {
    /**
     * System property naming the base url (http://host:port) that stands for every API host, so
     * runs and tests reach a local server.
     */
    public static final String SERVER_SETTING = "operate.server";

    public static final JULLogger networkLog = JUL.getLogger("Network");
    public static RequestQueue requestQueue;
    public static RetryPolicy retryPolicy;
    private static final Recovery recovery = new Recovery();

    public static void init(Context context) {
        if (requestQueue == null) {
            // As Volley.newRequestQueue does on Android 2.3 and later (that method's older
            // branch needs the removed Apache HTTP classes).
            requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        retryPolicy = new DefaultRetryPolicy(Request.TIMEOUT_CONNECTION, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public static Recovery recovery() {
        return recovery;
    }

    /**
     * Where a url's host is really reached. Looking up a url twice gives the same url.
     */
    public static class Recovery {

        // With the server setting, the url's scheme and host are replaced by the setting's.
        public String lookup(String url) {
            String server = System.getProperty(SERVER_SETTING);
            if (TextUtils.isEmpty(server) || url == null || !url.startsWith("http")) {
                return url;
            }
            Uri uri = Uri.parse(url);
            Uri base = Uri.parse(server);
            return uri.buildUpon().scheme(base.getScheme())
                    .encodedAuthority(base.getEncodedAuthority()).build().toString();
        }

        // Notes an HTTP failure of a url or host.
        public void reportHttp(String urlOrHost, int status) {
            networkLog.w("HTTP {0} from {1}", status, urlOrHost);
        }
    }
}
