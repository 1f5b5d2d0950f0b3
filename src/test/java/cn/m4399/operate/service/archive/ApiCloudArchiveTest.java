package cn.m4399.operate.service.archive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.annotation.NonNull;

import cn.m4399.operate.Archive;
import cn.m4399.operate.ServicesTest;
import cn.m4399.operate.StringTriple;

import java.util.List;

import org.junit.Test;

import stubserver.ServicesApi;

public class ApiCloudArchiveTest extends ServicesTest {
    private final StringTriple user = new StringTriple("1001", "state-1001", "7");
    private int userChanges;

    // One outcome of an archive call, whichever listener hears it (failure: its code).
    static class Outcome<T> extends Answer<T> implements ApiCloudArchive.OnSuccessHaveDataListener<T>,
            ApiCloudArchive.OnSuccessNoDataListener, ApiCloudArchive.OnFailureListener {
        @Override
        public void onSuccess(@NonNull T data) {
            onFinished(0, null, data);
        }

        @Override
        public void onSuccess() {
            onFinished(0, null, null);
        }

        @Override
        public void onFailure(int code, @NonNull String message) {
            onFinished(code, message, null);
        }
    }

    private ApiCloudArchive inited() throws InterruptedException {
        ApiCloudArchive api = new ApiCloudArchive();
        Outcome<Void> init = new Outcome<>();
        api.init(ServicesApi.publicKey(), init, init, new ApiCloudArchive.OnUserChangedListener() {
            @Override
            public void onUserChanged() {
                userChanges++;
            }
        });
        assertEquals(0, await(init).code);
        return api;
    }

    private int save(ApiCloudArchive api, Archive archive) throws InterruptedException {
        Outcome<Void> saved = new Outcome<>();
        api.saveArchive(user, archive, saved, saved);
        return await(saved).code;
    }

    @Test
    public void twoSavesAreListedAndLoadedBack() throws Exception {
        ApiCloudArchive api = inited();
        assertEquals(0, save(api, new Archive(1, "Chapter 1", 0, "{\"hp\":10}")));
        assertEquals(0, save(api, new Archive(2, "Chapter 2", 0, "{\"hp\":20}")));

        Outcome<List<Archive>> list = new Outcome<>();
        api.listArchives(user, list, list);
        assertEquals(2, await(list).data.size());
        assertEquals("Chapter 2", list.data.get(1).title);
        assertNull(list.data.get(1).data);

        Outcome<Archive> loaded = new Outcome<>();
        api.getArchive(user, 2, loaded, loaded);
        assertEquals("{\"hp\":20}", await(loaded).data.data);
        assertTrue(loaded.data.updateTime > 0);

        // No save at that index: the server's refusal is code 3.
        Outcome<Archive> missing = new Outcome<>();
        api.getArchive(user, 9, missing, missing);
        assertEquals(3, await(missing).code);

        // The user-change listener heard the logged-in user at init, then the switch.
        login("1002");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, userChanges);
    }

    @Test
    public void checksAnswerCode5WithTheirMessage() throws Exception {
        ApiCloudArchive api = new ApiCloudArchive();
        Outcome<List<Archive>> before = new Outcome<>();
        api.listArchives(user, before, before);
        assertEquals("Cloud save is not initialised.", await(before).message);
        assertEquals(5, before.code);

        Outcome<Void> noKey = new Outcome<>();
        api.init("", noKey, noKey, null);
        assertEquals(5, await(noKey).code);
        assertFalse(api.isInitialized());

        api = inited();
        Outcome<Void> again = new Outcome<>();
        api.init(ServicesApi.publicKey(), again, again, null);
        assertEquals("Cloud save is already initialised.", await(again).message);
        assertEquals(5, save(api, new Archive(1, "", 0, "x")));
        Outcome<Void> loggedOut = new Outcome<>();
        api.saveArchive(new StringTriple("", "", "7"), new Archive(1, "t", 0, "x"), loggedOut, loggedOut);
        assertEquals("No user is logged in.", await(loggedOut).message);
    }
}
