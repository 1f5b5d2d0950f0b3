/*
 * Shows the floating ball as an overlay window and serves as the FabHost for its touch handler and
 * edge scroller. It keeps two positions: posX/posY may sit up to half a ball off screen, while
 * layoutParams x/y stays fully on screen and is what the window manager sees. moveBy() updates
 * both, recomputes the edge effect and pushes a layout update only when the window coordinates
 * change. Host events go to an optional FabListener, and the position is stored as fractions of
 * the screen size. show() attaches the window and snaps to an edge; hide() stops animation first
 * and then detaches.
 */
package cn.m4399.operate.extension.fab;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.m4399.operate.DisplayCompat;
import cn.m4399.operate.NotchCompat;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.persist.SdkPreference;

import java.util.List;

@SuppressLint("ViewConstructor")
class FabView extends FabBase implements FabContract.Host, FabHost {
    private final FabTouchHandler touchHandler;
    private final WindowManager.LayoutParams layoutParams;
    private final WindowManager windowManager;
    private FabListener listener;
    private int posX;
    private int posY;
    private int lastPosX;
    private int lastPosY;
    private int screenWidth;
    private int screenHeight;
    private boolean attached;

    FabView(Context context, Config config) {
        super(context, config);
        touchHandler = new FabTouchHandler(this, config.style.side);
        layoutParams = FabWindowHelper.createOverlayParams(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Pair<Integer, Integer> size = FabWindowHelper.getUsableScreenSize(context);
        // The usable width is reduced by 4 dp when DisplayCompat.shrinkWidth is set, and all edge
        // maths use this width.
        screenWidth = size.first - (DisplayCompat.shrinkWidth ? Res.dip2px(4) : 0);
        screenHeight = size.second;
    }

    private void setPosition(int x, int y) {
        // Example with a 1080 px wide screen and a 120 px ball: x -80 puts the window at 0 and
        // posX at -60, and x 1100 puts the window at 960 and posX at 1020.
        layoutParams.x = this.posX = x;
        layoutParams.y = this.posY = y;
        int w = getBallSize();
        int h = w / 2;
        if (x < 0) {
            layoutParams.x = 0;
        } else if (x > screenWidth - w) {
            layoutParams.x = screenWidth - w;
        }

        if (y < 0) {
            layoutParams.y = 0;
        } else if (y > screenHeight - w) {
            layoutParams.y = screenHeight - w;
        }

        if (x < -h) {
            posX = -h;
        } else if (x > screenWidth - h) {
            posX = screenWidth - h;
        }

        if (y < -h) {
            posY = -h;
        } else if (y > screenHeight - h) {
            posY = screenHeight - h;
        }
    }

    @Override
    public void onScrollEnd() {
        if (listener != null) listener.onSnapEnd();
    }

    @Override
    public void setBallAlpha(int alpha) {
        applyAlpha(alpha);
    }

    @Override
    public void moveBy(int offsetX, int offsetY) {
        // 可能滚动视图在运行时，悬浮球隐藏了。
        if (!attached) {
            return;
        }

        // 更新 view 的位置
        setPosition(posX += offsetX, posY += offsetY);

        // 在设置了 posX/posY 后才能计算，否则动画判断、滚动方向都不正确
        touchHandler.computeEdgeSnap(posX, posY);
        // Copies the handler's edge result into the field inherited from FabBase.
        this.edgeState = touchHandler.edgeState;

        applyScroll(touchHandler.scrollOffset, touchHandler.animFraction);

        // The window layout is updated only when the clamped coordinates change, so moves past the
        // clamp make no window call; failures are printed and ignored.
        if (lastPosX != layoutParams.x || lastPosY != layoutParams.y) {
            lastPosX = layoutParams.x;
            lastPosY = layoutParams.y;
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setDragging(Context context, boolean dragging) {
        if (listener != null) {
            listener.onDragging(context, dragging);
        }
    }

    void setListener(FabListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTouchable(boolean touchable) {
        applyTouchable(touchable);
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public void notifyMoved(int x, int y) {
        if (listener != null) listener.onMove(x, y);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.handleTouch(event);
    }

    @Override
    public int getPosX() {
        return posX;
    }

    @Override
    public void onScreenChanged(int width, int height) {
        // Runs only if the view is shown or a listener is set and the size really changed;
        // otherwise the stored size stays as it was.
        if ((attached || listener != null) && (width != screenWidth || height != screenHeight)) {
            ActivityManager activityManager = (ActivityManager) SdkProvider.getInstance().getActivity().getSystemService(
                    Context.ACTIVITY_SERVICE);
            // 获取当前运行的任务栈
            List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(1);
            if (task != null && task.size() > 0) {
                //获取栈顶的activity
                ComponentName runningActivity = task.get(0).topActivity;
                if (runningActivity != null) {
                    //类名相同说明应用未切到后台
                    if (runningActivity.getClassName().equals(SdkProvider.getInstance().getActivity().getClass().getName())) {
                        screenWidth = width;
                        screenHeight = height;

                        // Only a ball docked on the edge that isAtEdge() names is snapped again; a
                        // ball elsewhere keeps its coordinates against the new size.
                        if (touchHandler.isAtEdge()) {
                            touchHandler.restoreAlpha();
                            touchHandler.snapToEdge();

                            // 延迟 100ms 再执行一次
                            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    touchHandler.restoreAlpha();
                                    touchHandler.snapToEdge();
                                }
                            }, 100);

                        }
                    }
                }
            }
        }
    }

    @Override
    public int getPosY() {
        return posY;
    }

    void setTouchBlocked(boolean blocked) {
        touchHandler.setBlocked(blocked);
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    void hide(boolean keepListener) {
        if (attached) {
            // Animation is cancelled before detaching so no posted frame or hide task acts on the
            // removed view; moveBy also ignores frames once attached is false.
            touchHandler.cancelSnap();
            attached = false;
            // With keepListener false, the view reports no events until setListener is called
            // again.
            if (!keepListener) listener = null;
            try {
                windowManager.removeViewImmediate(this);
            } catch (Throwable t) {
                FabController.logger.e("remove scroll view failed {0}", t.getMessage());
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onTap() {
        if (listener != null) listener.onClick();
    }

    @SuppressLint("ApplySharedPref")
    void savePosition(boolean reset) {
        // Saved as fractions of the clamped window position: x 540 on a 1080 px screen stores 0.5.
        // A reset stores -1, which restorePosition() reads as no saved position.
        float percentX = 1f * layoutParams.x / screenWidth;
        float percentY = 1f * layoutParams.y / screenHeight;
        SdkPreference.instance(getClass().getName()).putFloat("pctX",
                reset ? -1f : percentX).apply();
        SdkPreference.instance(getClass().getName()).putFloat("pctY",
                reset ? -1f : percentY).apply();
    }

    @Override
    public void onDragEnd() {
        if (listener != null) listener.onDragEnd();
    }

    void restorePosition() {
        float pctX = SdkPreference.instance(getClass().getName()).getFloat("pctX", -1f);
        float pctY = SdkPreference.instance(getClass().getName()).getFloat("pctY", -1f);
        int w = getBallSize();
        // Vertical placement also uses the full ball size.
        int h = w;
        int fx = (int) (screenWidth * pctX);
        int fy = (int) (screenHeight * pctY);
        // 若未记忆位置，则按配置设定初始位置
        if (pctX == -1f && pctY == -1f) {
            // Defaults by config: 1 bottom centre, 0 left middle, 2 right middle, 3 top centre,
            // anything else near the top-left corner. The notch width shifts case 0 in landscape
            // and case 3 in portrait.
            switch (config.layout.defaultPosition) {
                case 1:
                    setPosition((screenWidth - w) / 2, screenHeight - h);
                    break;
                case 0:
                    setPosition(0, OperateCenter.getInstance().getConfig().isPortrait() ? (screenHeight - h) / 2
                            : (screenHeight - h) / 2 + NotchCompat.getNotchWidth());
                    break;
                case 2:
                    setPosition(screenWidth - w, (screenHeight - h) / 2);
                    break;
                case 3:
                    setPosition(OperateCenter.getInstance().getConfig().isPortrait()
                            ? (screenWidth - w) / 2 + NotchCompat.getNotchWidth()
                            : (screenWidth - w) / 2, 0);
                    break;
                default:
                    if (OperateCenter.getInstance().getConfig().isPortrait()) {
                        setPosition(0, (screenHeight - h) / 7 + Res.dip2px(6));
                    } else {
                        setPosition((screenWidth - w) / 7, 0);
                    }
            }
        } else {
            // Stored fractions are scaled to the current size, so a saved 0.5 lands mid-screen
            // after a size change.
            setPosition(fx, fy);
        }
    }

    @Override
    public void onLongPress() {
        if (listener != null) listener.onLongPressed();
    }

    void show() {
        // The window is added only once and only while the SDK activity is valid, but a snap is
        // requested on every call.
        if (!attached && AlChecker.isActivityValid(SdkProvider.getInstance().getActivity())) {
            attached = true;
            windowManager.addView(this, layoutParams);
        }
        touchHandler.snapToEdge();
    }

    boolean isAttached() {
        return attached;
    }

    void refresh() {
        touchHandler.snapToEdge();
    }

    /**
     * Events the view forwards from touch handling and the edge scroller; each is skipped while no
     * listener is set.
     */
    public interface FabListener {
        void onDragging(Context context, boolean dragging);

        void onSnapEnd();

        void onMove(int x, int y);

        void onClick();

        void onLongPressed();

        void onDragEnd();
    }
}
