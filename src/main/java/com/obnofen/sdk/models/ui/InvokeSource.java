/*
 * Names the flows that can open a dialog, so the dialog knows where to continue.
 */
package com.obnofen.sdk.models.ui;

/**
 * The flow that opened a dialog; it decides where the dialog goes on when it is done.
 */
public enum InvokeSource {
    LoginSuccess,
    Pay,
    RedBagProfile,
    RedBagProfileBindingWechat,
    RedBagProfileExchangeRedbag
}
