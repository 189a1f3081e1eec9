/*
 * Floating icon drawn in a 50dp image that switches between a normal and a side drawable, with an
 * optional fade. startFloatAnim builds an animation set that fades the image to half opacity over
 * two seconds and shows the side icon when it ends. stopFloatAnim cancels and clears that run. The
 * isRunAnim flag and the floatAnimation field are shared by these methods, and
 * clearFloatAnimation, jumpToMainFrame and touchHideArea each stop the run and drop the set.
 */
package com.obnofen.sdk.ui.widget;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.common.utils.DimensionsUtils;
import com.zennerel.extension.common.utils.ResourceHelper;

/**
 * 触屏不动后变成的小图标
 *
 * obnofen_core 浮窗自定义view
 *
 */
public class FloatView extends FrameLayout {

    private ImageView floatImg;
    /**
     * Zero means unset; setSideIcon then substitutes the "channel_float_view" drawable and stores
     * that id here.
     */
    private int floatSideIconResId;

    private AnimationSet floatAnimation;
    /**
     * True from a started run until stopFloatAnim. It is not cleared when the animation ends on
     * its own, so later starts are skipped until a stop.
     */
    private boolean isRunAnim = false;

    private int floatIconResId;

    public FloatView(Context context) {
        super(context);
        floatImg = new ImageView(context);
        floatImg.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(floatImg, new LayoutParams(DimensionsUtils.dp2px(50), DimensionsUtils.dp2px(50)));
        isRunAnim = false;
    }

    /**
     * 初始化Animation
     * @param animation float animation 浮窗A区图标的运行 Animation
     */
    private void initAnimation(Animation animation) {
        Logger.log("initAnimation --> Animation:"+animation);
        try{
            // A new set is built on every call and replaces any earlier one. Passing true shares
            // the set's interpolator with the extra animation.
            floatAnimation = new AnimationSet(true);
            floatAnimation.addAnimation(new AlphaAnimation(1.0f, 0.5f));
            // A null argument still gives a working set that contains only the fade.
            if(animation!=null) floatAnimation.addAnimation(animation);
            // The set's duration applies to every child, so the extra animation is also forced to
            // 2000 ms.
            floatAnimation.setDuration(2000);
            // Keeps the half-opacity end state after the run instead of returning to full opacity.
            floatAnimation.setFillAfter(true);
            floatAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Logger.log("onAnimationStart --> Animation:"+animation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Logger.log("onAnimationEnd --> Animation:"+animation);
                    setSideIcon();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Logger.log("onAnimationRepeat --> Animation:"+animation);
                }
            });
        }catch (Exception e){
            Logger.error(e);
        }
    }
    /**
     * 清除float animation
     */
    public void clearFloatAnimation() {
        Logger.log("clearFloatAnimation , Animation : "+floatAnimation);
        try{
            stopFloatAnim();
            floatAnimation = null;
        }catch (Exception e){
            Logger.error(e);
        }
    }

    public void initView() {
        setNormalIcon();
    }

    /**
     * jump To Main Frame to stopAnim and clearAnim
     */
    public void jumpToMainFrame() {
        Logger.log("jumpToMainFrame , Animation : "+floatAnimation);
        try{
            stopFloatAnim();
            floatAnimation = null;
        }catch (Exception e){
            Logger.error(e);
        }
    }

    public void setFloatIconResId(int floatIconResId) {
        this.floatIconResId = floatIconResId;
    }

    public void setFloatSideIconResId(int floatSideIconResId) {
        this.floatSideIconResId = floatSideIconResId;
    }

    public void setNormalIcon() {
        Context context = getContext();
        // A区正常显示图标，初始化图标资源
        floatIconResId = floatIconResId == 0?
                ResourceHelper.getDrawableId(context,"channel_float_view"):floatIconResId;
        // Set as the background, which is stretched to the view bounds, rather than as the image
        // source.
        floatImg.setBackgroundResource(floatIconResId);
    }


    public void setSideIcon() {
        Context context = getContext();
        // B区侧边显示图标，初始化图标资源
        floatSideIconResId = floatSideIconResId == 0?
                ResourceHelper.getDrawableId(context,"channel_float_view"):floatSideIconResId;
        floatImg.setBackgroundResource(floatSideIconResId);

    }

    /**
     * 设置运行 Animation
     * @param animation float animation 浮窗A区图标的运行 Animation
     */
    public void startFloatAnim(Animation animation) {
        Logger.log("startFloatAnim --> Animation : "+animation);
        try{
            // The set is rebuilt before the running check, so even a skipped call replaces
            // floatAnimation with a new set that is never started.
            initAnimation(animation);
            if(isRunAnim) {
                Logger.log("startAnim --> Animation is Running");
                return;
            }
            floatImg.startAnimation(floatAnimation);
            isRunAnim = true;
        }catch (Exception e){
            Logger.error(e);
        }
    }
    /**
     * 结束Animation
     */
    public void stopFloatAnim() {
        Logger.log("stopFloatAnim");
        try{
            // The null checks let this run before any start, or after the set was dropped.
            if(floatAnimation!=null) floatAnimation.cancel();
            if(floatImg!=null) floatImg.clearAnimation();
            isRunAnim = false;
        }catch (Exception e){
            Logger.error(e);
        }
    }


    /**
     * 触碰到Hide Area
     */
    public void touchHideArea() {
        Logger.log("touchHideArea , Animation : "+floatAnimation);
        try{
            stopFloatAnim();
            floatAnimation = null;
        }catch (Exception e){
            Logger.error(e);
        }
    }
}
