/*
 * Public asynchronous front for cloud saves: each call runs the matching CloudArchiveManager
 * operation on a shared cached thread pool and posts the outcome to the main thread. Success goes
 * to a data listener or a no-data listener, and any exception goes to the failure listener; a null
 * listener simply drops that outcome. init must succeed before the other calls, because the
 * manager rejects them until then, and a successful init also registers the optional user-change
 * listener. The thread pool and handler are static and shared by all instances, while each
 * instance owns its own manager.
 */
package cn.m4399.operate.service.archive;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.m4399.operate.Archive;
import cn.m4399.operate.Codec;
import cn.m4399.operate.StringTriple;
import cn.m4399.operate.UserChangeNotifier;
import cn.m4399.operate.provider.OperateCode;
import cn.m4399.operate.provider.UserModel;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiCloudArchive {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each instance has its own manager, so the init state belongs to the instance, not to the
     * process.
     */
    private final CloudArchiveManager manager = new CloudArchiveManager();

    private void postFailure(@Nullable final OnFailureListener onFailureListener, final int errorCode, @Nullable final String message) {
        if (onFailureListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Concatenating with an empty string turns a null message into the text
                    // "null", which keeps the @NonNull contract of onFailure.
                    onFailureListener.onFailure(errorCode, "" + message);
                }
            });
        }
    }

    private void postException(@Nullable final OnFailureListener onFailureListener, @NonNull Exception e) {
        if (onFailureListener != null) {
            int code;
            // Server-side failures map to code 3. Anything else maps to 5, including state and
            // argument checks, network, signature and JSON errors.
            if (e instanceof CloudArchiveResponseFailedException) {
                code = OperateCode.FAILED;
            } else {
                code = OperateCode.ERROR;
            }
            postFailure(onFailureListener, code, e.getMessage());
        }
    }

    private <T> void postData(@Nullable final OnSuccessHaveDataListener<T> onSuccessHaveDataListener, @NonNull final T data) {
        if (onSuccessHaveDataListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccessHaveDataListener.onSuccess(data);
                }
            });
        }
    }

    private void postSuccess(@Nullable final OnSuccessNoDataListener onSuccessNoDataListener) {
        if (onSuccessNoDataListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccessNoDataListener.onSuccess();
                }
            });
        }
    }

    /**
     * Registers a new notifier listener on every call and adapts the user-model callback to the
     * no-argument interface.
     */
    private void listenUserChange(@Nullable final OnUserChangedListener listener) {
        if (listener != null) {
            UserChangeNotifier.register(new UserChangeNotifier.UserChangeListener() {
                @Override
                public void onUserChanged(@NonNull UserModel userModel) {
                    listener.onUserChanged();
                }
            });
        }
    }

    public void getArchive(@NonNull final StringTriple user, final int index, @Nullable final OnSuccessHaveDataListener<Archive> onSuccessHaveDataListener, @Nullable final OnFailureListener onFailureListener) {
        // The work runs off the main thread, so the caller returns immediately and learns the
        // outcome only through the listeners.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Archive archive = manager.getArchive(user, index);
                    // The manager returns a non-null archive or throws, so postData is reached
                    // only with a parsed archive.
                    postData(onSuccessHaveDataListener, archive);
                } catch (Exception e) {
                    Codec.logger.e("get archive failed", e);
                    postException(onFailureListener, e);
                }
            }
        });

    }

    public void saveArchive(@NonNull final StringTriple user, @NonNull final Archive archive, @Nullable final OnSuccessNoDataListener onSuccessNoDataListener, @Nullable final OnFailureListener onFailureListener) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.saveArchive(user, archive);
                    postSuccess(onSuccessNoDataListener);
                } catch (Exception e) {
                    Codec.logger.e("submit archive failed", e);
                    postException(onFailureListener, e);
                }
            }
        });
    }

    public void listArchives(@NonNull final StringTriple user, @Nullable final OnSuccessHaveDataListener<List<Archive>> onSuccessHaveDataListener, @Nullable final OnFailureListener onFailureListener) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Archive> archive = manager.listArchives(user);
                    // The listed archives carry no data; use getArchive with an index to fetch the
                    // contents.
                    postData(onSuccessHaveDataListener, archive);
                } catch (Exception e) {
                    Codec.logger.e("submit archive failed", e);
                    postException(onFailureListener, e);
                }
            }
        });
    }

    /**
     * 初始化接口
     */
    public void init(@NonNull final String publicKey, @Nullable final OnSuccessNoDataListener onSuccessNoDataListener, @Nullable final OnFailureListener onFailureListener, @Nullable final OnUserChangedListener onUserChangedListener) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Init failures, such as an empty key or a second init, reach the failure
                    // listener with code 5.
                    manager.init(publicKey);
                    postSuccess(onSuccessNoDataListener);
                    // The user-change listener is registered only after init has succeeded, and
                    // after the success post has been queued.
                    listenUserChange(onUserChangedListener);
                } catch (Exception e) {
                    Codec.logger.e("cloud archive init failed", e);
                    postException(onFailureListener, e);
                }
            }
        });
    }

    /**
     * 是否已经初始化
     */
    public boolean isInitialized() {
        // Reads the manager flag directly, so this returns false until the background init has
        // finished, even right after init was called.
        return manager.isInited();
    }

    /**
     * 注册用户变化监听器的接口
     */
    @Keep
    public interface OnUserChangedListener {
        /**
         * 用户账号数据变化回调
         */
        void onUserChanged();
    }

    /**
     * 操作失败的接口
     */
    @Keep
    public interface OnFailureListener extends OperateCode {
        void onFailure(int code, @NonNull String message);
    }

    /**
     * 操作成功时的回调接口，没有额外数据返回
     */
    @Keep
    public interface OnSuccessNoDataListener {
        void onSuccess();
    }

    /**
     * 操作成功的时候的回调接口，需要有额外数据返回
     */
    @Keep
    public interface OnSuccessHaveDataListener<T> {
        void onSuccess(@NonNull T data);
    }

}
