package cn.m4399.operate.support.log;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogSettingsTest {

    @Test
    public void miscSettingsBecomeHandlerLevelsWsTargetAndTransitiveLoggers() throws Exception {
        Map<String, List<String>> depends = new HashMap<>();
        depends.put("Pay", Arrays.asList("Network", "Pay"));
        depends.put("Network", Collections.singletonList("Support"));
        JUL.Options options = new JUL.Options().misc(new JSONObject("{\"level\":\"warning\","
                + "\"ws_handler\":{\"port\":4000},\"enable_loggers\":[\"Pay\"]}"));
        options.dependencies.putAll(depends);
        String config = new LogConfigurator(options.dependencies).buildConfig(options);

        String handlers = config.substring(0, config.indexOf('\n'));
        assertTrue(handlers, handlers.contains(WebSocketHandler.class.getName()));
        assertFalse(handlers, handlers.contains("FileHandler"));
        assertTrue(config, config.contains("java.util.logging.ConsoleHandler.level = WARNING\n"));
        // Host and id keep their defaults, the port is the one asked for.
        assertTrue(config, config.contains(WebSocketHandler.class.getName() + ".host = 203.0.113.4\n"));
        assertTrue(config, config.contains(WebSocketHandler.class.getName() + ".port = 4000\n"));
        for (String logger : new String[]{"Pay", "Network", "Support"}) {
            assertTrue(config, config.contains(logger + ".level = FINER\n"));
        }
    }
}
