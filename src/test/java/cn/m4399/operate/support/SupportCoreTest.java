package cn.m4399.operate.support;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportCoreTest {

    @Before
    public void init() {
        AlContext.init(RuntimeEnvironment.getApplication(), new AlContext.Options(), null, null);
    }

    @Test
    public void resultCarriesCodeStateAndResolvedMessage() {
        AlResult<Void> timeout = new AlResult<>(187, false, Res.string("m4399_network_error_timeout"));
        assertEquals("Network timeout, please try again", timeout.message());
        assertTrue(timeout.isNetworkError());
        assertFalse(new AlResult<Void>(188, false, "other").isNetworkError());
        assertFalse(new AlResult<Void>(180, false, "other").isNetworkError());

        // A copy keeps code, state and message and carries the new data.
        AlResult<String> copy = new AlResult<>(timeout, "data");
        assertEquals(187, copy.code());
        assertFalse(copy.success());
        assertEquals(timeout.message(), copy.message());
        assertEquals("data", copy.data());
        assertTrue(AlResult.OK.success());
        assertFalse(AlResult.BAD.success());
    }

    @Test
    public void resourcesAreFoundByName() {
        assertNotEquals(0, Res.layout("m4399_ope_support_dialog_confirm_message"));
        assertNotEquals(0, Res.id("m4399_id_tv_positive"));
        // Dotted style names resolve as written.
        assertNotEquals(0, Res.style("m4399.Theme.Dialog.Base"));
        assertEquals(0, Res.string("no_such_string"));
        assertEquals(Res.dip2px(48), Res.getDimen(Res.dimen("m4399_ope_support_bar_height")));
    }

    @Test
    public void chainedMapJoinsAndReads() {
        ChainedMap<String, Object> map = new ChainedMap<String, Object>().chain("a", 1);
        assertEquals("a=1", map.string("%s=%s", "\n"));
        assertEquals("x", map.optString("b", "x"));
        assertEquals("1", map.optString("a", "x"));
        assertNull(map.optJSONObject("a"));
    }

    @Test
    public void reflectCreatesPrivateClasses() {
        assertNotNull(Reflect.newInstance(Hidden.class));
        assertNull(Reflect.newInstance(NoDefault.class));
    }

    private static class Hidden {
        private Hidden() {
        }
    }

    static class NoDefault {
        NoDefault(int x) {
        }
    }
}
