/*
 * Builds the header map of a request: createDefault seeds the User-Agent from userAgent(), and add
 * and addAll then fill the map that Request reads back through getHeaderMap.
 */
package cn.m4399.operate.support.network;

import cn.m4399.operate.support.AlContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Headers {

    public static final String KEY_USER_AGENT = "User-Agent";
    private HashMap<String, String> headerMap = new HashMap<>();

    static Headers createDefault() {
        Headers defaultHeaders = new Headers();
        defaultHeaders.headerMap = new HashMap<>();

        return defaultHeaders
                .add(KEY_USER_AGENT, userAgent());
    }

    public static String userAgent() {
        String userAgent = System.getProperty("http.agent");
        final List<UserAgent> agents = AlContext.options().userAgents;

        if (agents == null || agents.size() <= 0) {
            return userAgent;
        }

        // Position 0 puts the agent before the current value, any other position after it
        for (UserAgent agent : agents) {
            // E.g. a base of "X" with agents at position 0 "A" and then position 2 "B" gives "A X"
            // and then "A X B".
            userAgent = (agent.position == 0)
                    ? agent.value + " " + userAgent : userAgent + " " + agent.value;
        }

        return userAgent;
    }

    public Headers add(String key, String value) {
        // putEntry drops an empty key and stores a null or empty value as an empty string.
        Request.putEntry(headerMap, key, value);
        return this;
    }

    public Headers addAll(Map<String, String> headers) {
        Request.mergeMaps(headerMap, headers);
        return this;
    }

    /**
     * Returns the live map, not a copy.
     */
    HashMap<String, String> getHeaderMap() {
        return headerMap;
    }
}
