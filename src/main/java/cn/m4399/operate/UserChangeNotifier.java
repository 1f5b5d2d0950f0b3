package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Notify to the 3rd game when user is changing.
 */
public class UserChangeNotifier {
    private final UserChangeListener listener;
    private final AtomicReference<String> lastUid = new AtomicReference<>("");

    private UserChangeNotifier(@NonNull UserChangeListener listener) {
        this.listener = listener;
    }

    private void observeUser() {
        SdkProvider.getInstance().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object userModel) {
                if (userModel instanceof UserModel) {
                    dispatchUser((UserModel) userModel);
                }
            }
        });

        // Already logged in: deliver the current user right away.
        if (OperateCenter.getInstance().isLogin()) {
            dispatchUser(SdkProvider.getInstance().getUserOrEmpty());
        }
    }

    /**
     * Register user change event.
     *
     * @param listener The {@link UserChangeListener} callback.
     */
    public static void register(@NonNull UserChangeListener listener) {
        new UserChangeNotifier(listener).observeUser();
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private void dispatchUser(@NonNull UserModel user) {
        // The last uid starts as empty; only a uid different from the last one is dispatched.
        String uid = user.uid;
        if (!TextUtils.equals(uid, lastUid.getAndSet(uid))) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUserChanged(user);
                }
            });
        }
    }

    /**
     * User (login, logout, switch) will switch in this callback.
     */
    public interface UserChangeListener {
        /**
         * This method is called when login, logout, or switching user.
         *
         * @param user User info.
         */
        void onUserChanged(@NonNull UserModel user);
    }
}
