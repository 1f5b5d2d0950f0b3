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
    // Domains of the hosts the SDK's urls name.
    private static final String[] OWN_DOMAINS = {"4399api.com", "api.example", "sdk-api.example",
            "gameapi.example", "coupon-sdk.example", "coupon-api.example", "apps.example",
            "gameservice.example", "crash-report.example"};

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

        // True when the url is on one of the SDK's own hosts (a host under the domains its urls
        // name), as lookup reaches them: the setting's host when it is set.
        public boolean isOwnHost(String url) {
            Uri page = Uri.parse(url == null ? "" : url);
            for (String domain : OWN_DOMAINS) {
                Uri own = Uri.parse(lookup("https://" + domain + "/"));
                if (own.getScheme().equals(page.getScheme()) && page.getHost() != null
                        && (page.getHost().equals(own.getHost()) || page.getHost().endsWith("." + own.getHost()))) {
                    return true;
                }
            }
            return false;
        }

        // Notes an HTTP failure of a url or host.
        public void reportHttp(String urlOrHost, int status) {
            networkLog.w("HTTP {0} from {1}", status, urlOrHost);
        }
    }
}
