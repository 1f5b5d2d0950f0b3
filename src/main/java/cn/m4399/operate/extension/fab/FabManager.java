/*
 * Operations for controlling a floating ball: wiring listeners and callbacks, changing state, and
 * showing, hiding or toggling it.
 */
package cn.m4399.operate.extension.fab;

interface FabManager {
    void setCallback(FabDefs.Listener listener);

    void setCallbacks(FabDefs.Listener listener, FabDefs.Callback callback);

    void setState(FabDefs.State newState);

    void setVisible(boolean visible);

    void show();

    void hide();

    void toggle();

    boolean isVisible();
}
