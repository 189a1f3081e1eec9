/*
 * Implemented by the host and passed to Hg6kwChannelSdk.setSdkListener, which stores it in
 * ChannelManager. Every reporter reads it back from there and skips the call when none is set, so
 * nothing is queued for a listener set later.
 */
package com.obnofen.sdk.interfaces.listener;

import com.obnofen.sdk.models.account.ResultAccount;

/**
 * Every result the channel SDK reports to its host; fired by ChannelManager, by PaymentManager for
 * payments and by Hg6kwChannelSdk for a pay without login (769) and for entering the game.
 * <p>
 * Codes of onResult: 1 init failure, 257 login failure, 769 pay failure, 770 pay cancelled,
 * 771 pay result unknown.
 */
public interface IChannelListener {

    void onInit();

    void onLoginResult(ResultAccount account);

    void onPayResult(String order);

    void onLogout();

    void onExitResult();

    void onRealNameResult();

    void onResult(int code, String msg);

    void onEnterGameResult();
}
