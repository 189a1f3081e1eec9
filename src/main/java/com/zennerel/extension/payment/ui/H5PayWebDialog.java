/*
 * Shows a full-screen dialog that posts the order price to the order's pay URL and lets page
 * script report a pay status or close the dialog. Script calls setPayFlag or exitPay on the bridge
 * named "qiqu_pay". Both store the flag through setPayStatusCode, and exitPay then runs
 * onPageExit, which dismisses the dialog. setOrderInfo must be called before initData, because
 * loadPayPage reads the order.
 */
package com.zennerel.extension.payment.ui;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.zennerel.extension.common.models.DialogType;
import com.zennerel.extension.common.ui.base.BaseWebViewDialog;
import com.zennerel.extension.payment.models.OrderInfo;

import java.lang.ref.WeakReference;

@Deprecated
public class H5PayWebDialog extends BaseWebViewDialog {

    private OrderInfo orderInfo;
    /**
     * Holds the raw status string from page script and stays null until the page reports one.
     */
    private String payStatusCode;

    public H5PayWebDialog(Activity activity) {
        super(activity, DialogType.FullScreen);
    }

    @Override
    protected int getTitleBarPosition() {
        return 1;
    }

    @Override
    protected int getTitleBarLayoutId() {
        return loadLayout("hg6kw_layout_common_dialog_title_bar");
    }

    @Override
    protected BaseJSBridge getJSBridge() {
        H5PayBridge bridge = new H5PayBridge("qiqu_pay");
        // The bridge holds the dialog weakly, so it does not keep a dismissed dialog from being
        // collected.
        bridge.setHostRef(this);
        return bridge;
    }

    @Override
    protected void initData() {
        super.initData();

        loadPayPage();
    }

    @Override
    protected void initWidget() {
        initBackButton();
        initCloseButton();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mCloseImageView) {
            onPageExit();
        }
    }

    @Override
    protected void onPageExit() {
        try {
            // A null or non-numeric status only prints a stack trace; dismiss still runs
            // afterwards.
            Integer.parseInt(this.payStatusCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

    @Override
    protected void onPageFinished() {

    }

    @Override
    protected void onPageStarted() {

    }

    private void loadPayPage() {
        String url = orderInfo.getPayUrl();
        // The body is form-style. For example, a price of 6 gives "&money=6", with a leading
        // ampersand, encoded in the platform default charset.
        String postData = "&money=" + orderInfo.getPrice();
        mWebView.postUrl(url, postData.getBytes());
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setPayStatusCode(String payStatusCode) {
        this.payStatusCode = payStatusCode;
    }

    private static class H5PayBridge extends BaseWebViewDialog.BaseJSBridge {
        private WeakReference<H5PayWebDialog> hostRef;

        public H5PayBridge(String bridgeName) {
            super(bridgeName);
        }

        @JavascriptInterface
        public void setPayFlag(String payFlag) {
            // Returns silently if setHostRef was never called or the dialog has already been
            // collected.
            if (hostRef == null) {
                return;
            }

            H5PayWebDialog h5PayWebDialog = hostRef.get();
            if (h5PayWebDialog == null) {
                return;
            }

            h5PayWebDialog.setPayStatusCode(payFlag);
        }

        @JavascriptInterface
        public void exitPay(String payFlag) {
            if (hostRef == null) {
                return;
            }

            H5PayWebDialog h5PayWebDialog = hostRef.get();
            if (h5PayWebDialog == null) {
                return;
            }

            // The flag is stored before exiting, so onPageExit sees the final value.
            h5PayWebDialog.setPayStatusCode(payFlag);
            h5PayWebDialog.onPageExit();
        }

        public void setHostRef(H5PayWebDialog ref) {
            hostRef = new WeakReference<>(ref);
        }
    }
}
