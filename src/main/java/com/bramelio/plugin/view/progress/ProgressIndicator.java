/*
 * Write-only contract: callers push progress and a maximum, and nothing is read back.
 */
package com.bramelio.plugin.view.progress;

/**
 * A view that shows progress out of a maximum.
 */
public interface ProgressIndicator {

    void setProgress(int progress);

    void setMax(int max);

}
