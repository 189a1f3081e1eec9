/*
 * Gives the game every result of the merge framework. PluginSdk's callbacks look it up in
 * MergeManager on each call and only call it when one is set, so any result before registration is
 * lost.
 */
package com.zennerel.sdk.interfaces;

/**
 * The one listener through which the game receives every result of the merge framework. Register
 * it with {@link com.zennerel.sdk.manager.MergeManager#setMergeListener(IMergeListener)} before
 * calling init.
 */
public interface IMergeListener {

    void onInit();

    /**
     * @param extension the channel login payload the game's server verifies
     */
    void onLoginResult(String extension);

    /**
     * @param order the game's (merge) order id of the paid order
     */
    void onPayResult(String order);

    void onLogoutResult();

    void onExitResult();

    /**
     * Every other result, for example 404101 init failure, 404103 login failure, 404104 pay
     * failure, 770 pay cancelled.
     */
    void onResult(int code, String msg);
}
