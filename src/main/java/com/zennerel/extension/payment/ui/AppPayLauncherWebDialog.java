/*
 * Shows a web dialog that loads an order's payment URL and hands non-web links to an external app.
 * setOrderInfo must be called before initData runs, since initData and each WebViewClient callback
 * read the order's channel, pay URL and referrer. For WeChat orders and BrameLio Alipay H5 orders,
 * a non-http(s) link is opened with startActivityForResult on the host activity, and the dialog
 * then dismisses itself through onPageExit. The first load depends on the channel and the OS
 * release. Native Alipay loads with no referrer. Releases 4.4.3 and 4.4.4 use a script redirect
 * from a page whose base URL is the referrer. Every other case sends a Referer header.
 */
package com.zennerel.extension.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennerel.extension.common.ui.base.BaseWebViewDialog;
import com.zennerel.extension.payment.models.OrderInfo;
import com.zennerel.extension.payment.models.PayChannel;
import com.zennerel.extension.payment.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 拉起第三方 App 支付的弹窗
 */
public class AppPayLauncherWebDialog extends BaseWebViewDialog {

    /**
     * Null until setOrderInfo is called, and every callback below dereferences it, so it must be
     * set before initData runs.
     */
    private OrderInfo orderInfo;

    public AppPayLauncherWebDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getTitleBarPosition() {
        return 1;
    }

    @Override
    protected int getTitleBarLayoutId() {
        return 0;
    }

    @Override
    protected BaseJSBridge getJSBridge() {
        return new AppPayLauncherBridge("app_launcher");
    }

    @Override
    protected void initData() {
        super.initData();

        // 拦截
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.log("onPageStarted url : "  + url);
                // 针对微信渠道拉起微信做处理
                if (orderInfo.getPayChannel().isWechatChannel()) {
                    if (url.startsWith("weixin://")) {
                        Logger.log("url::" + url);

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // Request code 770 marks a WeChat launch; 771 marks BrameLio Alipay H5.
                        mActivity.startActivityForResult(intent, 770);

                        // Dismisses the dialog right after the URL is handed to the external app.
                        onPageExit();
                    }
                } else {
                    // Other channels keep the default page-start behaviour.
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // 一旦出现错误,隐藏当前页面
                mWebView.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // 证书校验失败时不继续加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error, so the pay page is never
                // shown over a bad certificate.
                handler.cancel();
            }

            // 非 http(s) 链接交给外部应用处理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links are reloaded in this same WebView, so the system does not open them in
                // another app.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                } else {
                    // A non-web link on any channel other than the two matched below is swallowed:
                    // nothing is launched and the dialog stays open.
                    Intent intent;
                    int requestCode;
                    // The channel is matched by comparing string values, not by reference.
                    if (TextUtils.equals(orderInfo.getPayChannel().getValue(), PayChannel.BrameLioAlipayH5.getValue())) { // BrameLio 支付宝H5
                        requestCode = 771;
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    } else if (orderInfo.getPayChannel().isWechatChannel()) { // 微信支付
                        requestCode = 770;
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    } else {
                        // 没有匹配的配置就不做处理
                        return true;
                    }
                    mActivity.startActivityForResult(intent, requestCode);

                    onPageExit();
                }

                // Returning true in every branch means the WebView never follows a link on its
                // own.
                return true;
            }
        });

        // 加载链接
        // 支付宝:不需要 referrer
        // 其它渠道、系统非 4.4.3 / 4.4.4 版本:带 Referer 正常加载
        // 系统为 4.4.3 - 4.4.4 版本:通过脚本跳转
        if (orderInfo.getPayChannel().isAlipayChannel()) { // 支付宝原生
            loadUrl(orderInfo.getPayUrl());
        } else { // 其它渠道
            // 兼容 4.4.4
            String release = Build.VERSION.RELEASE;
            // The release must match exactly, so releases such as "4.4.2" or "4.4" take the header
            // path below.
            if (TextUtils.equals("4.4.3", release) || TextUtils.equals("4.4.4", release)) {
                // The referrer is used as the base URL of a one-line script page that redirects to
                // the pay URL, instead of passing a header.
                mWebView.loadDataWithBaseURL(orderInfo.getReferrer(), String.format("<script>window.location.href=\"%s\";</script>"
                        , orderInfo.getPayUrl())
                        , "text/html", "utf-8", null);
            } else {
                // 带上 Referer 请求头
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", orderInfo.getReferrer());
                mWebView.loadUrl(orderInfo.getPayUrl(), headers);
            }
        }
    }

    @Override
    protected void initWidget() {
    }

    @Override
    protected void onPageExit() {
        dismiss();
    }

    @Override
    protected void onPageFinished() {
        // Each time this is called the dialog is dismissed, because it goes through onPageExit.
        onPageExit();
    }

    @Override
    protected void onPageStarted() {

    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * Registered under the name "app_launcher" and adds nothing beyond the base bridge.
     */
    private static class AppPayLauncherBridge extends BaseWebViewDialog.BaseJSBridge {
        public AppPayLauncherBridge(String bridgeName) {
            super(bridgeName);
        }
    }
}
