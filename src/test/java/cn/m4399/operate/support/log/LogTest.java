package cn.m4399.operate.support.log;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void reset() {
        // LogManager is shared by the whole JVM.
        LogManager.getLogManager().reset();
    }

    @Test
    public void recordsAreFormattedAsTextAndJson() throws Exception {
        LogRecord record = new LogRecord(Level.WARNING, "paid {0}");
        record.setParameters(new Object[]{"6 yuan"});
        record.setLoggerName("Pay");
        String text = new StringFormatter().format(record);
        assertTrue(text, text.matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d Pay-\\d+-\\d+] W: paid 6 yuan\\R"));

        JSONObject json = new JSONObject(new JSONFormatter().format(record));
        assertEquals("paid 6 yuan", json.getString("message"));
        assertEquals("WARNING", json.getString("level"));
    }

    @Test
    public void fileHandlerWritesAndRotates() throws Exception {
        File dir = new File(folder.getRoot(), "log");
        JUL.init(new JUL.Options().logDir(dir.getPath())
                .misc(new JSONObject("{\"file_handler\":{}}")));
        assertTrue(dir.isDirectory());
        JULLogger logger = JUL.getLogger("Rotate");
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            line.append("0123456789");
        }
        // About 70 KB: more than one 50000-byte file.
        for (int i = 0; i < 70; i++) {
            logger.i("{0} {1}", i, line);
        }
        logger.v("not at info level");
        File current = new File(dir, "jul-0-0.txt");
        assertTrue(new File(dir, "jul-0-1.txt").isFile());
        assertEquals(current.getAbsolutePath(), JUL.getNewestLogFile());
        String text = new String(Files.readAllBytes(current.toPath()), "UTF-8");
        assertTrue(text.contains("Rotate-"));
        assertTrue(text.contains("] I: 69 0123"));
        assertFalse(text.contains("not at info level"));
    }
}
