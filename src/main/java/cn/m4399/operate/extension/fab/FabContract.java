package cn.m4399.operate.extension.fab;

/**
 * What the ball's window tells its view.
 */
interface FabContract {

    interface Host {
        // The usable screen size changed, e.g. after a rotation.
        void onScreenChanged(int width, int height);
    }
}
