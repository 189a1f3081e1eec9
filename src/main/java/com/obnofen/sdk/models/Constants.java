/*
 * Holds the format template for the treaty page URL; each %s takes one value, in order.
 */
package com.obnofen.sdk.models;

public class Constants {

    /**
     * Treaty page URL: base URL, agree flag, SDK name, package code.
     */
    public static final String TREATY_URL_TEMPLATE = "%s?agree=%s&sdkName=%s&packageCode=%s";

}
