/*
 * Ties the floating icon to the dialogs and shake detection. init installs the listener on
 * FloatViewManager: a drop in the hide zone registers shake detection, then shows a hint dialog or
 * hides the icon depending on a saved preference. A tap opens the web dialog or the red bag dialog
 * by type. showFloatView does nothing while the state is closed; otherwise it picks icon drawables
 * by type, shows the icon and sets up shake detection whose action shows the icon again and
 * vibrates. Set state and type before showing.
 */
package com.obnofen.sdk.manager;

import android.app.Activity;

import com.obnofen.sdk.interfaces.listener.IFloatViewListener;
import com.obnofen.sdk.interfaces.listener.ISensorListener;
import com.zennerel.extension.common.utils.ResourceHelper;
import com.zennerel.extension.common.utils.SharedPreferencesUtils;

public class FloatWindowManager {
    /**
     * Type picks both the icon drawables and which dialog a tap opens.
     */
    public static final int TYPE_REGULAR = 0;
    public static final int TYPE_RED_BAG = 1;
    public static final int STATE_CLOSE = 0;
    public static final int STATE_OPEN = 1;

    private int floatViewState = STATE_CLOSE;
    private int floatViewType = TYPE_REGULAR;

    private Activity mActivity;

    private static final FloatWindowManager instance = new FloatWindowManager();

    public static FloatWindowManager getInstance(){
        return instance;
    }

    /**
     * Besides removing the icon, this stops shake detection and dismisses both dialogs.
     */
    public void hideFloatView(Activity activity) {
        FloatViewManager.getInstance().hideFloatView();
        ShakeSensorManager.getInstance().unRegister(activity);
        UiManager.getInstance().dismissRedBagDialog();
        UiManager.getInstance().dismissFloatWindowWebDialog();
    }

    public void init(Activity activity) {
        FloatViewManager.getInstance().init(activity);
        FloatViewManager.getInstance().setFloatViewListener(new IFloatViewListener() {
            @Override
            public void onTriggerHideFloatViewArea() {
                // 注册摇一摇检测
                ShakeSensorManager.getInstance().register(activity);
                // Defaults to FALSE, so the hint dialog appears until the preference is stored as
                // true; after that a drop hides the icon directly.
                if(!SharedPreferencesUtils.loadCacheData(activity, "Base6kw", "not_show_float_hide_area_anymore", Boolean.FALSE)){
                    // 显示隐藏浮标提示
                    UiManager.getInstance().showFloatHideAreaAlertDialog();
                } else {
                    FloatViewManager.getInstance().hideFloatView();
                }
            }

            @Override
            public void onOpenFloatWindow() {
                // Any type other than the two constants opens nothing.
                if(floatViewType == TYPE_REGULAR){
                    UiManager.getInstance().showFloatWindowWebDialog();
                } else if(floatViewType == TYPE_RED_BAG){
                    UiManager.getInstance().showRedBagDialog();
                }
            }
        });
    }

    public void recycle(){
        FloatViewManager.getInstance().recycle();
    }

    public void setFloatViewState(int floatViewState) {
        this.floatViewState = floatViewState;
    }

    public void setFloatViewType(int floatViewType){
        this.floatViewType = floatViewType;
    }

    public void showFloatView(Activity activity) {
        if(floatViewState == STATE_CLOSE){
            // 浮标关闭状态, 不显示浮标
            return;
        }
        int floatViewResId;
        int floatViewSideResId;
        if(floatViewType == TYPE_RED_BAG){
            floatViewResId = ResourceHelper.getDrawableId(activity, "hg6kw_pic_red_bag_float_icon");
            floatViewSideResId = ResourceHelper.getDrawableId(activity, "hg6kw_pic_red_bag_float_side_icon");
        } else {
            floatViewResId = ResourceHelper.getDrawableId(activity, "channel_float_view");
            // The regular type uses the same drawable for the normal and side icon.
            floatViewSideResId = ResourceHelper.getDrawableId(activity, "channel_float_view");
        }
        FloatViewManager.getInstance().setFloatIconDrawableResId(floatViewResId);
        FloatViewManager.getInstance().setFloatIconSideDrawableResId(floatViewSideResId);
        FloatViewManager.getInstance().showFloatView();
        // 开启摇一摇检测服务
        ShakeSensorManager.getInstance().init(activity,new ISensorListener() {
            @Override
            public void action() {
                // 显示浮标
                FloatViewManager.getInstance().showFloatView();
                // 震动手机
                ShakeSensorManager.getInstance().vibrate();
            }
        });
    }
}
