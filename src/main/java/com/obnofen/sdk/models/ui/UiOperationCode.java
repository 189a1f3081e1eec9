/*
 * Names the two UI pieces that showUi and dismissUi act on.
 */
package com.obnofen.sdk.models.ui;

/**
 * UI that can be shown or dismissed through UiManager.showUi / dismissUi.
 */
public enum UiOperationCode {
    exitGame,
    loading
}
