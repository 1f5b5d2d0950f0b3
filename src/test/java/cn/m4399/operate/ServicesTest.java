package cn.m4399.operate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.Nullable;

import cn.m4399.operate.api.OpeDataListener;
import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.OperateServer;
import stubserver.ServicesApi;

/**
 * Base of the game-service tests: the SDK inited against the local server, the game's public key
 * set, and a user logged in as the account flow leaves one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServicesTest {
    protected final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void initAndLogin() throws Exception {
        OperateServer.start();
        final Answer<Void> init = new Answer<>();
        InitCenter.init(activity, new OperateConfig.Builder().setGameKey("demo4399key").build(),
                new AlListener<Void>() {
                    @Override
                    public void onFinished(AlResult<Void> result) {
                        init.onFinished(result.code(), result.message(), null);
                    }
                });
        await(init);
        Codec.Encoder.setPublicKey(ServicesApi.publicKey());
        login("1001");
    }

    protected static void login(String uid) {
        UserModel user = new UserModel();
        user.uid = uid;
        user.state = "state-" + uid;
        user.nick = "nick" + uid;
        user.avatar = "https://avatar.example/middle/" + uid + ".png";
        SdkProvider.getInstance().saveUser(user);
    }

    /** Runs the main looper until the answer came (or 10 s passed). */
    protected static <T extends Answer<?>> T await(T answer) throws InterruptedException {
        for (int i = 0; i < 200 && !answer.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return answer;
    }

    protected static class Answer<T> implements OpeDataListener<T> {
        public volatile boolean done;
        public int code;
        public String message;
        public T data;

        @Override
        public void onFinished(int code, @Nullable String message, @Nullable T data) {
            this.code = code;
            this.message = message;
            this.data = data;
            done = true;
        }
    }
}
