/*
 * onTick receives the milliseconds remaining; onFinish takes no value.
 */
package com.zennerel.extension.common.intefaecs;

/**
 * Receives the ticks and the end of a count-down.
 */
public interface ICountDownListener {

    void onTick(long millisUntilFinished);

    void onFinish();
}
