/*
 * Stateless: each pay call is passed unchanged to the Hg6kwSdk singleton, with no checks or
 * callbacks here.
 */
package com.zennerel.channel.hg6kw;

import com.zennerel.sdk.interfaces.plugin.IPay;
import com.zennerel.sdk.models.MergePayParams;

/**
 * IPay adapter that forwards to the Hg6kwSdk singleton, as Hg6kwUser does for the rest.
 */
public class Hg6kwPay implements IPay {
    @Override
    public void pay(MergePayParams payParams) {
        Hg6kwSdk.getInstance().pay(payParams);
    }
}
