/*
 * Subclasses choose the title bar, its position, the widgets and the JavaScript bridge through
 * abstract methods, and receive page start, finish and exit callbacks. The title comes either from
 * setTitle, which wins, or from the page through onReceivedTitle. mTitle carries an early setTitle
 * across until initView can find the view. URLs pass through HttpManager.redirect before the
 * WebView loads or posts them.
 */
package com.zennerel.extension.common.ui.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennerel.extension.common.models.DialogType;
import com.zennerel.extension.common.ui.base.dialog.BaseDialog;
import com.zennerel.extension.net.HttpManager;

import java.nio.charset.StandardCharsets;

/**
 * Dialog holding a WebView, with an optional title bar above it (position 1) or beside it
 * (position 2). initView adds the title bar and calls initWidget; initData sets up the WebView,
 * and subclasses load their page after super.initData().
 */
public abstract class BaseWebViewDialog extends BaseDialog {

    protected WebView mWebView;
    protected ImageView mCloseImageView;
    protected ImageView mBackImageView;

    private TextView mTitleTextView;
    /**
     * Title set through setTitle; when null a bound title view shows the page title.
     */
    private CharSequence mTitle;

    public BaseWebViewDialog(Activity activity) {
        super(activity);
    }

    public BaseWebViewDialog(Activity activity, DialogType dialogType) {
        super(activity, dialogType);
    }

    protected abstract BaseJSBridge getJSBridge();

    /**
     * @return the title bar layout, 0 for none
     */
    protected abstract int getTitleBarLayoutId();

    /**
     * @return 1 to put the title bar above the WebView, 2 to put it beside it
     */
    protected abstract int getTitleBarPosition();

    protected abstract void initWidget();

    protected abstract void onPageExit();

    protected abstract void onPageFinished();

    protected abstract void onPageStarted();

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_web_view");
    }

    @Override
    protected void initView() {
        mWebView = rootView.findViewById(loadId("web_view"));
        int titleBarLayoutId = getTitleBarLayoutId();
        if (titleBarLayoutId != 0) {
            LinearLayout container = rootView.findViewById(loadId("container_web"));
            // Inflated against the container but not attached, so its own layout params are read
            // and the bar can then be inserted at index 0.
            View titleBar = getLayoutInflater().inflate(titleBarLayoutId, container, false);
            // Any other value, including 1, keeps the container's orientation from the layout, so
            // the bar simply sits first in it.
            if (getTitleBarPosition() == 2) {
                container.setOrientation(LinearLayout.HORIZONTAL);
                titleBar.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Width 0 with weight 1 lets the WebView take all the width the bar leaves, for
                // example 800 px next to a 200 px bar in a 1000 px container.
                mWebView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
            // Index 0 places the bar before the WebView: on top in a vertical container, on the
            // left in a horizontal one.
            container.addView(titleBar, 0);
        }
        // Reapplies a title set before the view existed, now that tv_title can be found.
        if (mTitle != null) {
            setTitle(mTitle);
        }
        initWidget();
    }

    @Override
    protected void initData() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                BaseWebViewDialog.this.onPageStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                BaseWebViewDialog.this.onPageFinished();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A non-null mTitle means setTitle already owns the text, so the page title is
                // dropped.
                if (mTitleTextView != null && mTitle == null) {
                    mTitleTextView.setText(title);
                }
            }
        });
        BaseJSBridge bridge = getJSBridge();
        if (bridge != null) {
            // Pages reach the bridge as a global object under the bridge's own name; a null bridge
            // adds nothing.
            mWebView.addJavascriptInterface(bridge, bridge.getName());
        }
    }

    /**
     * Handles the back button: one page back, or exit on the first page. Close is left to the
     * subclasses.
     */
    @Override
    public void onClick(View v) {
        // Other views fall through untouched; a subclass that overrides this must call super to
        // keep back handling.
        if (mBackImageView != null && v == mBackImageView) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                onPageExit();
            }
        }
    }

    /**
     * Shows the title in the title bar's tv_title, now or, before show(), once the bar exists.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitle = title;
        // The view is looked up lazily because setTitle may run before or after initView.
        if (mTitleTextView == null && rootView != null) {
            mTitleTextView = rootView.findViewById(loadId("tv_title"));
        }
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    protected void initBackButton() {
        // Requires the title bar to contain iv_back; without it setOnClickListener throws.
        mBackImageView = rootView.findViewById(loadId("iv_back"));
        mBackImageView.setOnClickListener(this);
    }

    protected void initCloseButton() {
        mCloseImageView = rootView.findViewById(loadId("iv_close"));
        mCloseImageView.setOnClickListener(this);
    }

    /**
     * Binds the title bar's tv_title; without a setTitle call it shows the page title.
     */
    protected void initTitleTextView() {
        // Unlike initBackButton, a missing tv_title is tolerated and leaves the title unbound.
        mTitleTextView = rootView.findViewById(loadId("tv_title"));
        if (mTitleTextView != null && mTitle != null) {
            mTitleTextView.setText(mTitle);
        }
    }

    protected void loadUrl(String url) {
        mWebView.loadUrl(HttpManager.redirect(url));
    }

    /**
     * POSTs postData (a form query string) to url.
     */
    protected void postRequest(String url, String postData) {
        // Encoded as UTF-8 bytes; a null postData throws before anything is sent.
        mWebView.postUrl(HttpManager.redirect(url), postData.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Object added to the page as a JavaScript interface under its name. Subclasses add their
     * JavascriptInterface methods.
     */
    public static class BaseJSBridge {

        /**
         * Fixed at construction, so the name a page sees cannot change after
         * addJavascriptInterface.
         */
        private final String name;

        public BaseJSBridge(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
