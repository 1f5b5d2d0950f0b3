// Stand-in (see DLL.java): the loaded implementation APK. None is shipped with this app, so it
// offers no implementation objects and version 0.
package cn.m4399.operate.dll;

public class DLLImplApk {
    private static final DLLImplApk instance = new DLLImplApk();

    public static DLLImplApk singleton() {
        return instance;
    }

    public <T> T getImplObject(Class<T> type) {
        return null;
    }

    public int getVersionSymbol() {
        return 0;
    }
}
