package com.zennerel.extension.common.models;

/**
 * Window style of a BaseDialog. A dialog built without a type gets the centred account panel.
 */
public enum DialogType {
    /**
     * Centred popup sized by its layout.
     */
    Normal,
    /**
     * Window filling the whole screen.
     */
    FullScreen,
    /**
     * Float-icon main panel: full height at the left edge in landscape, full width at the bottom in
     * portrait.
     */
    FloatMain,
    /**
     * Small auto-login banner at the top of the screen.
     */
    AutoLogin,
    /**
     * Centred in-app payment panel.
     */
    IN_APP_PAYMENT
}
