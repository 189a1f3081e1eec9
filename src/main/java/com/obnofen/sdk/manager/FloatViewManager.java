/*
 * Shows a draggable floating icon as an application window on top of an Activity, plus a temporary
 * drop zone at the top of the screen while the icon is dragged. init must run first. It captures
 * the activity, screen size, touch slop, layout params, the two slide animations and a 4000 ms
 * countdown. showFloatView then adds the icon and starts the countdown; when it ends, the icon
 * slides 25dp toward its docked side. Touches cancel the countdown, tell taps from drags, snap
 * dragged icons to the nearest side edge and report taps or drops in the zone to the registered
 * listener; recycle drops the window manager and params, so init is needed again before showing.
 */
package com.obnofen.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.obnofen.sdk.interfaces.listener.IFloatViewListener;
import com.obnofen.sdk.ui.widget.FloatHideAreaView;
import com.obnofen.sdk.ui.widget.FloatView;
import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.common.intefaecs.ICountDownListener;
import com.zennerel.extension.common.utils.CountTimeUtils;
import com.zennerel.extension.common.utils.DimensionsUtils;
import com.zennerel.extension.common.utils.ScreenUtils;

import java.util.concurrent.ConcurrentHashMap;

public class FloatViewManager {
    /**
     * Guards against adding the icon window twice; only showFloatView(boolean) sets it and only
     * hideFloatView clears it.
     */
    private boolean isShow = false;
    /**
     * Set once a drag passes the touch slop; the countdown's onFinish skips the slide animation
     * while it is true.
     */
    private boolean isMoving = false;
    /**
     * Side the icon is docked on, choosing leftAnimation or rightAnimation; it becomes true again
     * whenever the icon params are reset.
     */
    private boolean isRunAnimLeft = true;
    private int mIconSize;
    /**
     * Touch slop squared, so the drag test can compare squared distances without a square root.
     */
    private int mTouchSlopSquare;
    private int screenWidth,screenHeight;

    /* Animation相关 */
    private Animation leftAnimation;
    private Animation rightAnimation;
    /**
     * Created once in init and reused; it is started by startAnim and cancelled by every touch.
     */
    private CountTimeUtils hideIconCountDownTimer;

    private Activity mActivity;
    private WindowManager mWindowManager;
    private FloatHideAreaView mFloatHideAreaView;
    private FloatView mFloatView;
    private WindowManager.LayoutParams mFloatViewLayoutParams;
    private WindowManager.LayoutParams mFloatHideAreaLayoutParams;
    private IFloatViewListener mListener;

    private int floatIconDrawableResId;
    private int floatIconSideDrawableResId;

    private static final FloatViewManager instance = new FloatViewManager();
    /**
     * Only handed out through getApkDownloadRecord; nothing in this class reads or writes it.
     */
    private final ConcurrentHashMap<Long, String> apkDownloadRecord = new ConcurrentHashMap<>();

    private FloatViewManager() {}

    public static FloatViewManager getInstance(){
        return instance;
    }

    public ConcurrentHashMap<Long, String> getApkDownloadRecord() {
        return apkDownloadRecord;
    }

    /**
     * Removing immediately and nulling the reference lets the next showFloatHideArea add a fresh
     * zone; window manager errors are logged, not thrown.
     */
    protected void hideFloatHideArea() {
        Logger.log("hideFloatHideArea");
        try{
            if(null != mFloatHideAreaView && null !=mWindowManager) {
                mWindowManager.removeViewImmediate(mFloatHideAreaView);
                mFloatHideAreaView = null;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void hideFloatView() {
        Logger.log("hideFloat");
        try{
            // Removal happens only while isShow is true; nulling the view and clearing isShow lets
            // showFloatView build a new one.
            if(null != mFloatView && null != mWindowManager && isShow) {
                mFloatView.stopFloatAnim();
                mWindowManager.removeViewImmediate(mFloatView);
                mFloatView = null;
                isShow = false;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Drop zone sized from the screen. For example, portrait 1080x1920 gives 756x192, landscape
     * 1920x1080 gives 576x162; the ACTION_UP hit test reuses this width and height.
     */
    private WindowManager.LayoutParams initFloatHideAreaLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION);
        try {
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.alpha = 0.5F;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Not focusable and not touch modal, so touches outside the small window and key input
            // still reach the Activity behind it.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // Centered horizontally at the top edge, which is the area the ACTION_UP test checks
            // against.
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            if(ScreenUtils.isScreenLandscape(mActivity)){
                // 横屏Logo隐藏区域
                layoutParams.width = (int) (screenWidth * 0.3);
                layoutParams.height = (int) (screenHeight * 0.15);
            }else{
                // 竖屏Logo隐藏区域
                layoutParams.width = (int) (screenWidth * 0.7);
                layoutParams.height = (int) (screenHeight * 0.1);
            }
            Logger.log("init --> LayoutParam Width : " + layoutParams.width);
            Logger.log("init --> LayoutParam Height : " + layoutParams.height);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return layoutParams;
    }

    /**
     * Top-left gravity makes x and y the absolute screen position of the icon's corner; the 50dp
     * square matches mIconSize used for centering and docking.
     */
    private WindowManager.LayoutParams initFloatViewLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION);
        params.x = 0;
        // Default position is the left edge with the top at mid-screen, e.g. y 960 on a 1920 pixel
        // tall screen.
        params.y = screenHeight / 2;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = DimensionsUtils.dp2px(50);
        params.height = DimensionsUtils.dp2px(50);
        return params;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void init(Activity activity)  {
        Logger.log("FloatView --> init");
        try{
            mActivity = activity;
            // Scaled touch slop, e.g. 8 px gives mTouchSlopSquare 64.
            int touchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
            mTouchSlopSquare = touchSlop * touchSlop;
            // 浮标大小
            mIconSize = DimensionsUtils.dp2px(50);

            // 屏幕大小
            screenWidth = DimensionsUtils.getPhoneWidthPixels(mActivity);
            screenHeight = DimensionsUtils.getPhoneHeightPixels(mActivity);

            Logger.log("init --> Screen Width : " + screenWidth);
            Logger.log("init --> Screen Height : " + screenHeight);

            // The window manager and both param sets are created only when null, so repeated init
            // calls keep them until recycle clears them; screen size is still re-read each call.
            if(null == mWindowManager) {
                mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            }

            if(null == mFloatViewLayoutParams) {
                mFloatViewLayoutParams = initFloatViewLayoutParams();
            }

            if (mFloatHideAreaLayoutParams == null) {
                mFloatHideAreaLayoutParams = initFloatHideAreaLayoutParams();
            }

            if(null == leftAnimation){
                // Slides 25dp, half the 50dp icon, outward from its current place.
                leftAnimation = new TranslateAnimation(0, -DimensionsUtils.dp2px(25),0, 0);
            }
            if(null == rightAnimation){
                rightAnimation = new TranslateAnimation(0, DimensionsUtils.dp2px(25),0, 0);
            }

            if(null == hideIconCountDownTimer){
                // 4000 ms countdown; on finish the icon animates toward the side it is docked on.
                hideIconCountDownTimer = new CountTimeUtils(4000, new ICountDownListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // 浮标动画启动前倒计时
                        Logger.log("浮标动画开始倒计时 : " + millisUntilFinished);
                    }

                    @Override
                    public void onFinish() {
                        try {
                            // 浮标动画启动倒计时之后
                            Logger.log("onFinish --> 开始浮标动画 , isMoving : " + isMoving);
                            // Skipped when the icon was removed or a drag is in progress.
                            if (mFloatView != null && !isMoving) {
                                if (isRunAnimLeft) {
                                    mFloatView.startFloatAnim(leftAnimation);
                                } else {
                                    mFloatView.startFloatAnim(rightAnimation);
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Clears the windows, window manager and params, but keeps the animations and timer; mActivity
     * is cleared even when removal throws.
     */
    public void recycle() {
        Logger.log("FloatView --> recycle");
        try{
            if(null != mWindowManager) {
                if(null != mFloatView) {
                    hideFloatView();
                    mFloatView = null;
                }

                if(null != mFloatHideAreaView) {
                    hideFloatHideArea();
                    mFloatHideAreaView = null;
                }
                mWindowManager = null;
                mFloatViewLayoutParams = null;
                mFloatHideAreaLayoutParams = null;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        mActivity = null;
    }

    /**
     * Read only when showFloatView builds a new FloatView, so set both ids before showing.
     */
    public void setFloatIconDrawableResId(int floatIconDrawableResId) {
        this.floatIconDrawableResId = floatIconDrawableResId;
    }

    public void setFloatIconSideDrawableResId(int floatIconSideDrawableResId) {
        this.floatIconSideDrawableResId = floatIconSideDrawableResId;
    }

    public void setFloatViewListener(IFloatViewListener listener) {
        this.mListener = listener;
    }

    /**
     * Called on every drag move past the slop; the early return keeps a single drop zone window.
     */
    protected void showFloatHideArea() {
        Logger.log("showFloatHideArea");
        try {
            if(null != mWindowManager){
                if(mFloatHideAreaView != null){
                    // 避免重复创建
                    Logger.log("showFloatHideArea --> FloatHideView is not Null");
                    return;
                }
                mFloatHideAreaView = new FloatHideAreaView(mActivity);
                mWindowManager.addView(mFloatHideAreaView, mFloatHideAreaLayoutParams);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void showFloatView() {
        Logger.log("showFloat , isShow : " + isShow);
        showFloatView(true);
    }

    /**
     * A new FloatView is built on each show; with resetParams false the last docked position and
     * side are reused, so the icon reappears where it was left.
     */
    public void showFloatView(boolean resetParams) {
        Logger.log("showFloat , isShow : " + isShow +" , resetParams : " + resetParams);
        try {
            if(null != mWindowManager && !isShow){
                mFloatView = new FloatView(mActivity);
                mFloatView.setFloatIconResId(floatIconDrawableResId);
                mFloatView.setFloatSideIconResId(floatIconSideDrawableResId);
                mFloatView.initView();
                mFloatView.setOnTouchListener(new FloatViewTouchListener());
                if (resetParams) {
                    mFloatViewLayoutParams = initFloatViewLayoutParams();
                    isRunAnimLeft = true;
                }
                mWindowManager.addView(mFloatView, mFloatViewLayoutParams);
                isShow = true;
                startAnim();
            }

            // Shake detection is unregistered on every call, even when the icon was already
            // showing.
            ShakeSensorManager.getInstance().unRegister(mActivity);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Clearing isMoving lets onFinish run the slide; the countdown is started only when not
     * already running, so a running one is not restarted.
     */
    private void startAnim(){
        Logger.log("startAnim");
        try {
            isMoving = false;

            if(!hideIconCountDownTimer.isStart()) {
                hideIconCountDownTimer.start();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void triggerHideFloatViewEvent() {
        // The icon is left still after a drop in the zone; the listener decides whether to remove
        // it.
        mFloatView.clearFloatAnimation();
        if(null == mListener) {
            return;
        }
        mListener.onTriggerHideFloatViewArea();
    }

    private void triggerOpenFloatWindowEvent() {
        if(null == mListener) {
            return;
        }
        mListener.onOpenFloatWindow();
    }

    private void updateViewLayout(int x, int y) {
        Logger.log("updateViewLayout --> x:" + x +
                " , y:" + y +
                " , Params X:" + mFloatViewLayoutParams.x +
                " , Params Y:" + mFloatViewLayoutParams.y);
        try {
            // Writes into the shared params, so a later show without reset reuses this position.
            mFloatViewLayoutParams.x = x;
            mFloatViewLayoutParams.y = y;
            mWindowManager.updateViewLayout(mFloatView, mFloatViewLayoutParams);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * One instance per shown icon; it keeps the press position between events.
     */
    private class FloatViewTouchListener implements View.OnTouchListener {
        private float mDownX;
        private float mDownY;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Logger.log("onTouch");
            if(null == event) {
                return false ;
            }

            // Every event cancels the countdown and shows the normal icon, so the slide only
            // resumes once ACTION_UP calls startAnim.
            if(hideIconCountDownTimer.isStart()){
                hideIconCountDownTimer.cancel();    // 取消悬浮窗动画
            }
            mFloatView.stopFloatAnim(); // 清除浮标的动画
            mFloatView.setNormalIcon();         // 将浮标设置为正常状态

            int x, y;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    isMoving = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw screen coordinates are used because the view itself moves during the
                    // drag, which would shift view-relative values.
                    final int downDX = (int) (event.getRawX() - mDownX);
                    final int downDY = (int) (event.getRawY() - mDownY);
                    int distance = downDX * downDX + downDY * downDY;
                    // Example: slop square 64, move of (6, 6) gives 72, so it counts as a drag;
                    // (5, 5) gives 50 and stays a tap.
                    if (distance > mTouchSlopSquare) {
                        // 避免拖动与点击事件冲突
                        showFloatHideArea();
                        // 移动浮标
                        x = (int) event.getRawX() - mIconSize / 2;
                        y = (int) event.getRawY() - mIconSize / 2;
                        // The icon is centered under the finger, e.g. raw 500 with a 150 px icon
                        // gives 425.
                        updateViewLayout(x, y);
                        isMoving = true;
                        break;
                    } else {
                        break;
                    }
                case MotionEvent.ACTION_UP: {
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    // A drag ends by snapping; anything shorter than the slop is handled as a tap.
                    if(isMoving) {
                        isMoving = false;
                        hideFloatHideArea();    // 移除浮标隐藏区域
                        // 浮标贴边
                        int iconX;
                        // Left half docks half off the left edge at -mIconSize/2; right half at
                        // screenWidth - mIconSize/2, e.g. width 1080, icon 150, release at 700
                        // gives x 1005.
                        if (event.getRawX() < screenWidth / 2) {
                            isRunAnimLeft = true;
                            iconX = -mIconSize / 2;
                        } else {
                            isRunAnimLeft = false;
                            iconX = screenWidth - mIconSize / 2;
                        }
                        int iconY = y - mIconSize / 2;
                        updateViewLayout(iconX, iconY);
                        startAnim();
                        int width = mFloatHideAreaLayoutParams.width;
                        int height = mFloatHideAreaLayoutParams.height;
                        // Release point must fall inside the centered zone, e.g. width 1080 and
                        // zone 756 means x between 162 and 918 and y below 192.
                        if (x > (screenWidth - width) / 2 // 浮标隐藏区域,左边
                                && x < (screenWidth + width) / 2 // 浮标隐藏区域,右边
                                && y < height    // 浮标隐藏区域
                        ) {
                            triggerHideFloatViewEvent();
                        }
                    } else {
                        Logger.log("onTouch --> 点击 , " + hideIconCountDownTimer.isStart());
                        // A tap restarts the countdown from the full 4000 ms and opens the window
                        // through the listener.
                        if (hideIconCountDownTimer.isStart()) {
                            hideIconCountDownTimer.cancel();
                        }
                        startAnim();
                        triggerOpenFloatWindowEvent();
                    }
                    break;
                } // 触摸后松开
                // Other actions, such as a cancel, only clear the drag flag.
                default:
                    isMoving = false;
                    break;
            }
            // Returning true consumes each non-null event so the view keeps receiving the rest of
            // the gesture.
            return true;
        }
    }

}
