package com.obnofen.sdk.interfaces.listener;

/**
 * Events of the float icon.
 */
public interface IFloatViewListener {

    /**
     * The icon was dropped on the hide area.
     */
    void onTriggerHideFloatViewArea();

    /**
     * The icon was tapped.
     */
    void onOpenFloatWindow();
}
