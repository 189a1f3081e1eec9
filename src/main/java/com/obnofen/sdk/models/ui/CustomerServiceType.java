/*
 * Lists the pages that the customer service and retrieve service dialogs can open on.
 */
package com.obnofen.sdk.models.ui;

/**
 * Page of the customer service web dialog and of the retrieve service dialog.
 */
public enum CustomerServiceType {
    DEFAULT,
    FIND_ACCOUNT,
    FIND_PASSWORD,
    RED_BAG_SERVICE,
    RED_BAG_REAL_NAME_AUTH_INFO
}
