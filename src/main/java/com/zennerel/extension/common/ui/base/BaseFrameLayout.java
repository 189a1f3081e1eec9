/*
 * Subclasses supply the layout and fill in initView and initData. The resource helpers turn names
 * into ids at run time through ResourceHelper, and showToast may be called from any thread.
 */
package com.zennerel.extension.common.ui.base;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zennerel.extension.common.utils.ResourceHelper;

/**
 * Page view built from a layout. The constructor inflates initLayoutId() into this view and runs
 * initView(); initData() waits until the page is attached to a window, so that setters called
 * after construction (a presenter, for example) are in place.
 */
public abstract class BaseFrameLayout extends FrameLayout implements View.OnClickListener {

    protected Activity mActivity;

    /**
     * True: initData runs on every attach. False: only on the first one.
     */
    private final boolean reloadOnAttach;
    /**
     * Set on the first attach, so a page re-added with reloadOnAttach false keeps its earlier
     * data.
     */
    private boolean dataLoaded;

    public BaseFrameLayout(Activity activity) {
        this(activity, false);
    }

    public BaseFrameLayout(Activity activity, boolean reloadOnAttach) {
        super(activity);
        this.mActivity = activity;
        this.reloadOnAttach = reloadOnAttach;
        // Inflating with attach set to true adds the layout's root as this view's child.
        LayoutInflater.from(activity).inflate(initLayoutId(), this, true);
        // Called from the superclass constructor, so fields a subclass sets in its own
        // initializers or constructor are not yet assigned here.
        initView();
    }

    protected abstract int initLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (reloadOnAttach || !dataLoaded) {
            // Flagged before initData runs, so an initData that throws is not retried on a later
            // attach.
            dataLoaded = true;
            initData();
        }
    }

    protected int loadLayout(String name) {
        return ResourceHelper.getIdentifier(mActivity, name, "layout");
    }

    protected int loadId(String name) {
        return ResourceHelper.getIdentifier(mActivity, name, "id");
    }

    protected int loadDrawable(String name) {
        return ResourceHelper.getIdentifier(mActivity, name, "drawable");
    }

    /**
     * @return the drawable, null when there is none
     */
    protected Drawable loadDrawableResource(String name) {
        int id = loadDrawable(name);
        // An id of 0 is taken as missing and returns null instead of throwing.
        return id == 0 ? null : mActivity.getResources().getDrawable(id, mActivity.getTheme());
    }

    /**
     * @return the string, "" when there is none
     */
    protected String getString(String name) {
        int id = ResourceHelper.getIdentifier(mActivity, name, "string");
        return id == 0 ? "" : mActivity.getString(id);
    }

    protected void showToast(final String msg) {
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
        };
        // Off the main thread the toast is queued on the UI thread, since Toast needs a looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            mActivity.runOnUiThread(toast);
        }
    }
}
