/*
 * Takes the game's pay request; success and failure are only reported through the listener.
 */
package com.zennerel.sdk.interfaces.plugin;

import com.zennerel.sdk.models.MergePayParams;

/**
 * Pay plugin. The result reaches the game's listener (onPayResult or onResult).
 */
public interface IPay {

    void pay(MergePayParams payParams);
}
