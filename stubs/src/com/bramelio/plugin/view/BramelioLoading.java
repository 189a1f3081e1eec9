// Stand-in for the BrameLio billing plugin's loading view (the vendor plugin can't be had): shows nothing.
package com.bramelio.plugin.view;

/**
 * The loading the plugin would show while paying; the stand-in has none.
 */
public class BramelioLoading {
}
