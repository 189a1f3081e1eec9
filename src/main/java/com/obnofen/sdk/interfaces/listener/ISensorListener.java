/*
 * Has a single abstract method, so a lambda can serve as the handler.
 */
package com.obnofen.sdk.interfaces.listener;

/**
 * Called by ShakeSensorManager when a shake is detected.
 */
public interface ISensorListener {

    void action();
}
