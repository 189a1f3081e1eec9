/*
 * Web dialog that opens one of four service pages chosen by customerServiceType, which must be set
 * before initData runs. Each page loader sets a title, then loadPage posts a form body to a fixed
 * service endpoint with the page type in the query string. The body carries the current user name
 * and sid (empty when no one is logged in), the app id, the device id, and a signature over type,
 * user name and sid. Starting and finishing a page load show and hide the shared loading dialog.
 * Closing asks the page whether a work order was submitted, and that answer decides whether the
 * login dialog comes back.
 */
package com.obnofen.sdk.ui.customerservice;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;

import com.obnofen.sdk.manager.ChannelManager;
import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.account.UserAccount;
import com.obnofen.sdk.models.ui.CustomerServiceType;
import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.common.ui.base.BaseWebViewDialog;
import com.zennerel.extension.common.utils.CommonFunctionUtils;
import com.zennerel.extension.common.utils.DeviceUtils;

public class CustomerServiceWebDialog extends BaseWebViewDialog {

    /**
     * DEFAULT matches none of the branches in initData, so with it no page is loaded.
     */
    public CustomerServiceType customerServiceType = CustomerServiceType.DEFAULT;

    public CustomerServiceWebDialog(Activity context) {
        super(context);
    }

    /**
     * 加载找回账号页面
     */
    private void loadFindAccountPage() {
        setTitle(getString("hg6kw_find_account"));
        loadPage("findAccount");
    }

    /**
     * 加载找回密码页面
     */
    private void loadFindPasswordPage() {
        setTitle(getString("hg6kw_find_password"));
        loadPage("findPwd");
    }

    private void loadPage(String type) {
        // Stays empty when no user account exists, and the signature is then computed over empty
        // user name and sid.
        String sid = "";
        UserAccount userAccount = HgAccountManager.getInstance().getUserAccount();
        String username = userAccount == null ? "" : userAccount.getUserName();
        if (userAccount != null) {
            sid = userAccount.getSid();
        }
        // The values are inserted as they are, and the body starts with an ampersand that joins
        // the fields.
        String postData = String.format("&username=%s&sid=%s&appid=%s&deviceId=%s&sign=%s",
                username,
                sid,
                ChannelManager.getInstance().getConfigInfo().getAppId(),
                DeviceUtils.getDeviceId(mActivity),
                CommonFunctionUtils.getSignFloat(type, username, sid));

        String url = String.format("https://portal.sdk.example/sdk_turn_url.php?type=%s", type);
        postRequest(url, postData);
    }

    private void loadRedBagRealNameAuthInfoPage() {
        setTitle(getString("hg6kw_real_name_auth"));
        loadPage("showTrueName");
    }

    private void loadRedbagServicePage() {
        setTitle(getString("hg6kw_custom_service"));
        loadPage("services");
    }

    public CustomerServiceType getCustomerServiceType() {
        return customerServiceType;
    }

    @Override
    protected BaseJSBridge getJSBridge() {
        return new CustomerServiceJSBridge("jsbridge_customer_service");
    }

    @Override
    protected int getTitleBarLayoutId() {
        return loadLayout("hg6kw_layout_common_dialog_title_bar");
    }

    @Override
    protected int getTitleBarPosition() {
        // The superclass uses this value to place the title bar.
        return 1;
    }

    @Override
    protected void initData() {
        super.initData();

        if (customerServiceType == CustomerServiceType.FIND_PASSWORD) {
            loadFindPasswordPage();
        } else if (customerServiceType == CustomerServiceType.FIND_ACCOUNT) {
            loadFindAccountPage();
        } else if (customerServiceType == CustomerServiceType.RED_BAG_SERVICE) {
            loadRedbagServicePage();
        } else if (customerServiceType == CustomerServiceType.RED_BAG_REAL_NAME_AUTH_INFO) {
            loadRedBagRealNameAuthInfoPage();
        }
    }

    @Override
    protected void initWidget() {
        initBackButton();
        initCloseButton();
        // INVISIBLE hides the back icon but keeps its space in the title bar, unlike GONE.
        mBackImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first; the close icon then also runs the exit
        // check.
        super.onClick(v);
        if (v == mCloseImageView) {
            onPageExit();
        }
    }

    @Override
    protected void onPageExit() {
        // 客服web弹窗关闭按钮点击后判断是否需要跳转显示登录弹窗
        mWebView.evaluateJavascript("javascript:isSubmitWorkOrder()", new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value) {
                Logger.log("onReceiveValue --> value : " + value);
                // evaluateJavascript delivers the result JSON-encoded, so this matches when the
                // script returns 1. Red-bag pages never reopen login. Both branches close the
                // loading dialog and this dialog.
                if (TextUtils.equals(value, "1") && customerServiceType != CustomerServiceType.RED_BAG_SERVICE && customerServiceType != CustomerServiceType.RED_BAG_REAL_NAME_AUTH_INFO) {
                    UiManager.getInstance().dismissLoadingDialog();
                    UiManager.getInstance().dismissCustomerServiceWebDialog();
                    UiManager.getInstance().dismissAccountFAQDialog();
                    UiManager.getInstance().dismissRetrieveServiceDialog();
                    UiManager.getInstance().showAccountLoginDialog();
                } else {
                    UiManager.getInstance().dismissLoadingDialog();
                    UiManager.getInstance().dismissCustomerServiceWebDialog();
                }
            }
        });
    }

    @Override
    protected void onPageFinished() {
        UiManager.getInstance().dismissLoadingDialog();
    }

    @Override
    protected void onPageStarted() {
        // Passes mActivity so that the loading dialog attaches to the same activity as this web
        // dialog.
        UiManager.getInstance().showLoadingDialog(mActivity);
    }

    public void setCustomerServiceType(CustomerServiceType customerServiceType) {
        this.customerServiceType = customerServiceType;
    }

    /**
     * Adds nothing to BaseJSBridge beyond the channel name "jsbridge_customer_service" supplied by
     * getJSBridge.
     */
    private static class CustomerServiceJSBridge extends BaseJSBridge {
        public CustomerServiceJSBridge(String channelName) {
            super(channelName);
        }
    }
}
