/*
 * Shows one of several agreement or policy pages in a web-view dialog, chosen by an integer type.
 * The caller sets the type with setTreatyType. When initData runs, loadTreatyContent maps the type
 * to a domain-config key, generateUrlWithParams adds channel values through a shared template, and
 * the base class loads the result. While a page loads, a shared loading dialog is shown and then
 * hidden, and the close button asks UiManager to dismiss this dialog.
 */
package com.obnofen.sdk.ui.treaty;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.obnofen.sdk.manager.ChannelManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.Constants;
import com.zennerel.extension.common.ui.base.BaseWebViewDialog;

public class TreatyDialog extends BaseWebViewDialog {
    
    /**
     * 联运协议
     */
    @Deprecated
    public static final int UNION_TREATY = 0;
    
    /**
     * 用户协议
     */
    public static final int USER_TREATY = 1;
    
    /**
     * 隐私政策
     */
    public static final int USER_PRIVACY = 2;
    
    /**
     * 个人信息清单
     */
    public static final int USER_INFO_MANIFEST = 3;
    
    /**
     * 共享数据统计
     */
    public static final int DATA_SHARING = 4;
    
    /**
     * Holds one of the type constants. It starts at 0, which is UNION_TREATY, and it must be set
     * before initData runs, because that is the only place it is read.
     */
    int treatyType;
    
    public TreatyDialog(Activity activity) {
        super(activity);
    }
    
    /**
     * Fills Constants.TREATY_URL_TEMPLATE with, in order, the base URL, the literal "0", the
     * channel's SDK name and its company value; the template decides how they are joined.
     */
    private String generateUrlWithParams(String baseUrl) {
        // 获取渠道配置信息
        String sdkName = ChannelManager.getInstance().getConfigInfo().getSdkName();
        String packageCode = ChannelManager.getInstance().getConfigInfo().getCompany();
        return String.format(Constants.TREATY_URL_TEMPLATE, baseUrl, "0", sdkName, packageCode);
    }
    
    private void loadDataSharingTreaty() {
        String baseUrl = ChannelManager.getInstance().getDomainConfig("dataSharingUrl");
        loadUrl(generateUrlWithParams(baseUrl));
    }
    
    
    /**
     * Only USER_TREATY, USER_PRIVACY, USER_INFO_MANIFEST and DATA_SHARING load a page;
     * UNION_TREATY or any other value leaves the web view without a URL.
     */
    private void loadTreatyContent() {
        if (treatyType == USER_TREATY) {
            loadUserTreaty();
        } else if (treatyType == USER_PRIVACY) {
            loadUserPrivacy();
        } else if (treatyType == USER_INFO_MANIFEST) {
            loadUserInfoManifestTreaty();
        } else if (treatyType == DATA_SHARING) {
            loadDataSharingTreaty();
        }
    }
    
    private void loadUserInfoManifestTreaty() {
        String baseUrl = ChannelManager.getInstance().getDomainConfig("userInfoManifestUrl");
        loadUrl(generateUrlWithParams(baseUrl));
    }
    
    private void loadUserPrivacy() {
        String baseUrl = ChannelManager.getInstance().getDomainConfig("userPrivacyUrl");
        loadUrl(generateUrlWithParams(baseUrl));
    }
    
    private void loadUserTreaty() {
        String baseUrl = ChannelManager.getInstance().getDomainConfig("userTreatyUrl");
        loadUrl(generateUrlWithParams(baseUrl));
    }
    
    @Override
    protected BaseJSBridge getJSBridge() {
        // The bridge is created with the name "treaty_bridge", and its one JavaScript-callable
        // method has an empty body.
        return new TreatyJSBridge("treaty_bridge");
    }
    
    @Override
    protected int getTitleBarLayoutId() {
        return loadLayout("hg6kw_layout_common_dialog_title_bar");
    }
    
    @Override
    protected int getTitleBarPosition() {
        return 1;
    }
    
    @Override
    protected void initData() {
        super.initData();
        loadTreatyContent();
    }
    
    @Override
    protected void initWidget() {
        initBackButton();
        initTitleTextView();
        initCloseButton();
        
        // 隐藏返回图片
        mBackImageView.setVisibility(View.INVISIBLE);
        
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        
        // The base handler sees every click first; only the close view also takes the exit path,
        // which dismisses through UiManager rather than closing the dialog directly.
        if (v == mCloseImageView) {
            onPageExit();
        }
    }
    
    @Override
    protected void onPageExit() {
        UiManager.getInstance().dismissTreatyDialog();
    }
    
    @Override
    protected void onPageFinished() {
        UiManager.getInstance().dismissLoadingDialog();
    }
    
    @Override
    protected void onPageStarted() {
        UiManager.getInstance().showLoadingDialog(mActivity);
    }
    
    public void setTreatyType(int type) {
        treatyType = type;
    }
    
    private static class TreatyJSBridge extends BaseJSBridge {
        
        public TreatyJSBridge(String name) {
            super(name);
        }
        
        @JavascriptInterface
        public void kkk() {
        
        }
    }
}
