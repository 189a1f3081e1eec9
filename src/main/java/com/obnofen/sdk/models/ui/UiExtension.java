/*
 * Carries the options for UiManager.showUi: only a loading message, empty by default, and a
 * toString for logging.
 */
package com.obnofen.sdk.models.ui;

/**
 * Parameters of UiManager.showUi; the message is the loading text.
 */
public class UiExtension {

    private String message = "";

    public UiExtension() {
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "UiExtension{" +
                "message='" + message + '\'' +
                '}';
    }
}
