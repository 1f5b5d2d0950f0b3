package cn.m4399.operate.support.persist;

import static org.junit.Assert.*;

import cn.m4399.operate.support.AlContext;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistTest {

    @Before
    public void init() {
        AlContext.init(RuntimeEnvironment.getApplication(), new AlContext.Options(), null, null);
    }

    @Test
    public void preferencesKeepEachTypeAndForget() {
        assertNull(SdkPreference.get("udid", null));
        SdkPreference.set("udid", "u1");
        SdkPreference.set("agreed", true);
        SdkPreference.set("closed", SdkPreference.get("closed", 0) + 1);
        SdkPreference.set("speed", 1.5f);
        assertEquals("u1", SdkPreference.get("udid", ""));
        assertTrue(SdkPreference.get("agreed", false));
        assertEquals(1, SdkPreference.get("closed", 0));
        assertEquals(1.5f, SdkPreference.get("speed", 0f), 0f);
        SdkPreference.rm("udid");
        assertEquals("gone", SdkPreference.get("udid", "gone"));

        // A named store is a file of its own.
        SdkPreference.instance("fab").putFloat("pctX", 0.25f).apply();
        assertEquals(0.25f, SdkPreference.instance("fab").getFloat("pctX", -1f), 0f);
        assertEquals(-1f, SdkPreference.get("pctX", -1f), 0f);
    }

    @Test
    public void filesAreMadeReadAndToleratedWhenMissing() throws Exception {
        String dir = AlContext.options().mainDir() + "/crash";
        assertTrue(SdkFileIO.mkdirsIfNeed(dir));
        assertTrue(SdkFileIO.mkdirsIfNeed(new File(dir)));
        String path = dir + "/sub/box.apk";
        assertFalse(SdkFileIO.accessible(path));
        assertNull(SdkFileIO.read(path));
        assertTrue(SdkFileIO.touchIfNeed(path));
        try (FileWriter writer = new FileWriter(path)) {
            writer.write("model=ZTE\n中文");
        }
        assertEquals("model=ZTE\n中文", SdkFileIO.read(new File(path)));
        assertTrue(SdkFileIO.touchIfNeed(path));
        assertEquals("model=ZTE\n中文", SdkFileIO.read(path));
    }
}
