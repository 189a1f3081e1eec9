/*
 * Profile page of the red-bag screen, showing the account, red-bag balance, WeChat binding,
 * customer service contacts, real-name status and agreement links. loadProfilePageData opens a
 * loading dialog, asks the presenter to fetch profile data, and fills in the customer service text
 * and real-name indicator from local config and account. The set...Info methods store the balance,
 * exchange options, WeChat state and rules in fields that the click handlers later read to decide
 * which dialog to open. setPresenter must run before loadProfilePageData (reached from initData),
 * because mPresenter is used there without a null check.
 */
package com.obnofen.sdk.ui.redbag.pageprofile;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnofen.sdk.manager.ChannelManager;
import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.SdkConfigInfo;
import com.obnofen.sdk.models.account.UserAccount;
import com.obnofen.sdk.models.redbag.RedBagExchangeBean;
import com.obnofen.sdk.models.ui.InvokeSource;
import com.obnofen.sdk.ui.redbag.RedBagContract;
import com.zennerel.extension.common.ui.base.BaseFrameLayout;
import com.zennerel.extension.common.utils.AppUtils;
import com.zennerel.extension.common.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfilePageLayout extends BaseFrameLayout implements RedBagContract.ProfileView {
    private ImageView profileImageView;
    private TextView accountTextView;

    private TextView phoneBindingTextView;
    private TextView modifyPasswordTextView;
    private TextView switchLoginTextView;

    private TextView redbagDetailTextView;
    private TextView redbagBalanceTextView;
    private TextView exchangeTextView;

    private ImageView wechatProfileImageView;
    private TextView wechatAccountTextView;
    private TextView wechatBindingTextView;

    private View customerServiceToggleView;
    private TextView customerServiceInfoTextView;
    private ImageView customerServiceStatusImageView;
    private View containerCustomerService;
    private TextView contactCustomerServiceTextView;

    private View realNameAuthView;
    private ImageView realNameAuthArrowImageView;
    private TextView realNameAuthStatusTextView;

    private View userTreatyView;
    private View userPrivacyView;
    private View userInfoManifestView;
    private View dataSharingView;
    private View accountCancellationView;

    /**
     * Tracks whether the customer service contact panel is expanded; starts false and is flipped
     * on each toggle.
     */
    private boolean containerCustomerServiceVisible;
    /**
     * True when setWechatInfo received a non-empty nickname; gates the exchange flow.
     */
    private boolean hasWechatBound;

    private RedBagContract.Presenter mPresenter;
    private UserAccount userAccount;
    private SdkConfigInfo sdkConfigInfo;

    private String maxExchangeBalance;
    private String exchangeTimeEveryDay;
    private String wechatBindingRule;
    private String wechatCustomerServiceAccount;
    /**
     * Parsed from the balance string in setRedbagInfo; stays 0 until a parse succeeds.
     */
    private float redBagBalance;
    private List<RedBagExchangeBean> redbagExchangeConfigList;

    public ProfilePageLayout(Activity context) {
        super(context);
        redBagBalance = 0;
        redbagExchangeConfigList = new ArrayList<>();
    }

    /**
     * Checks in order: real-name verification, then a per-user cached confirmation flag, and only
     * then opens the binding dialog; each failed check opens its own dialog and stops.
     */
    private void bindWechatAccount() {
        if (!userAccount.isTrueName()) {
            UiManager.getInstance().showRealNameAuthenticationDialog(InvokeSource.RedBagProfile);
            return;
        }
        // The flag key is the fixed prefix plus the user name, so each account on the device keeps
        // its own confirmation; it defaults to false when never stored.
        if (!SharedPreferencesUtils.loadCacheData(mActivity, "Base6kw", "rb_wechat_binding_real_name_confirmed" + userAccount.getUserName(), false)) {
            UiManager.getInstance().showRedBagRealNameAuthAlertDialog(InvokeSource.RedBagProfileBindingWechat);
            return;
        }
        UiManager.getInstance().showRedBagWechatBindingAlertDialog(mPresenter, wechatCustomerServiceAccount, wechatBindingRule);
    }

    /**
     * Missing config or an empty QQ account falls back to the web customer service dialog;
     * otherwise it tries to open QQ and shows a toast if that throws.
     */
    private void contactCustomerService() {
        String qqAccount = sdkConfigInfo == null ? null : sdkConfigInfo.getCustomerServiceQQAccount();
        if (TextUtils.isEmpty(qqAccount)) {
            UiManager.getInstance().showRedbagCustomerServiceWebDialog();
        } else {
            try {
                AppUtils.jumpToQQ(mActivity, qqAccount);
            } catch (Exception e) {
                e.printStackTrace();
                showToast("请检查是否已安装QQ");
            }
        }
    }

    /**
     * Steps run in order, each stopping the flow: exchange options must be loaded, the user must
     * be real-name verified, the per-user exchange confirmation must be cached, and WeChat must be
     * bound; an unbound user is sent to the binding dialog first.
     */
    private void exchangeRedBag() {
        if (redbagExchangeConfigList.isEmpty()) {
            showToast("获取兑换红包配置失败，请重新登录账号后重试");
            return;
        }
        if (!userAccount.isTrueName()) {
            UiManager.getInstance().showRealNameAuthenticationDialog(InvokeSource.RedBagProfile);
            return;
        }
        // Uses a separate key from the WeChat binding check, so confirming one flow does not
        // confirm the other.
        if (!SharedPreferencesUtils.loadCacheData(mActivity, "Base6kw", "rb_exchange_real_name_confirmed" + userAccount.getUserName(), false)) {
            UiManager.getInstance().showRedBagRealNameAuthAlertDialog(InvokeSource.RedBagProfileExchangeRedbag);
            return;
        }
        if (!hasWechatBound) {
            UiManager.getInstance().showRedBagWechatBindingAlertDialog(mPresenter, wechatCustomerServiceAccount, wechatBindingRule);
            return;
        }
        UiManager.getInstance().showRedBagExchangeDialog(mPresenter, redBagBalance, exchangeTimeEveryDay, maxExchangeBalance, redbagExchangeConfigList);
    }

    /**
     * The loading dialog opened here is closed in both checkAccountPasswordExists callbacks.
     */
    private void modifyPassword() {
        showLoading();
        mPresenter.checkAccountPasswordExists(this);
    }

    /**
     * A verified user sees their verification info, and an unverified one is sent to the
     * verification dialog.
     */
    private void startRealNameAuth() {
        if (userAccount.isTrueName()) {
            UiManager.getInstance().showRedbagRealNameAuthInfoWebDialog();
        } else {
            UiManager.getInstance().showRealNameAuthenticationDialog(InvokeSource.RedBagProfile);
        }
    }

    private void switchLogin() {
        UiManager.getInstance().showRedBagSwitchLoginAlertDialog();
    }

    /**
     * Updates the panel and arrow from the current flag before flipping it, so from the initial
     * false the first tap shows the panel with the up arrow.
     */
    private void toggleCustomerService() {
        if (containerCustomerServiceVisible) {
            containerCustomerService.setVisibility(GONE);
            customerServiceStatusImageView.setImageDrawable(loadDrawableResource("hg6kw_arrow_down_gray"));
        } else {
            containerCustomerService.setVisibility(VISIBLE);
            customerServiceStatusImageView.setImageDrawable(loadDrawableResource("hg6kw_arrow_up_gray"));
        }
        containerCustomerServiceVisible = !containerCustomerServiceVisible;
    }

    /**
     * Closes the loading dialog opened in modifyPassword before reporting the error.
     */
    @Override
    public void checkAccountPasswordExistsFailure(String errMsg) {
        hideLoading();
        showToast(errMsg);
    }

    @Override
    public void checkAccountPasswordExistsSuccess(boolean accountPasswordExists) {
        // Passes whether a password already exists, so the reset dialog can adapt to accounts that
        // have none.
        hideLoading();
        UiManager.getInstance().showRedBagResetAccountPasswordDialog(mPresenter, accountPasswordExists);
    }

    @Override
    public void fetchProfileInfoFailure(String errMsg) {
        hideLoading();
        showToast(errMsg);
    }

    /**
     * Only closes the loading dialog; the displayed values arrive through the set...Info methods.
     */
    @Override
    public void fetchProfileInfoSuccess() {
        hideLoading();
    }

    @Override
    public void hideLoading() {
        UiManager.getInstance().dismissLoadingDialog();
    }

    @Override
    protected void initData() {
        // Config must be read before loadProfilePageData, which dereferences it without a null
        // check.
        sdkConfigInfo = ChannelManager.getInstance().getConfigInfo();
        loadProfilePageData();
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_layout_page_profile");
    }

    @Override
    protected void initView() {
        profileImageView = findViewById(loadId("iv_profile"));
        accountTextView = findViewById(loadId("tv_account"));

        phoneBindingTextView = findViewById(loadId("tv_phone_binding"));
        modifyPasswordTextView = findViewById(loadId("tv_modify_password"));
        switchLoginTextView = findViewById(loadId("tv_switch_login"));

        redbagDetailTextView = findViewById(loadId("tv_red_bag_detail"));
        redbagBalanceTextView = findViewById(loadId("tv_red_bag_balance"));
        exchangeTextView = findViewById(loadId("tv_exchange"));

        wechatProfileImageView = findViewById(loadId("iv_wechat_profile"));
        wechatAccountTextView = findViewById(loadId("tv_wechat_account"));
        wechatBindingTextView = findViewById(loadId("tv_wechat_binding"));

        customerServiceToggleView = findViewById(loadId("view_toggle_customer_service"));
        customerServiceStatusImageView = findViewById(loadId("iv_customer_service_status"));
        containerCustomerService = findViewById(loadId("container_customer_service"));
        customerServiceInfoTextView = findViewById(loadId("tv_customer_service_info"));
        contactCustomerServiceTextView = findViewById(loadId("tv_contact_customer_service"));

        realNameAuthView = findViewById(loadId("view_real_name_auth"));
        realNameAuthStatusTextView = findViewById(loadId("tv_real_name_auth_status"));
        realNameAuthArrowImageView = findViewById(loadId("iv_real_name_auth_arrow"));

        userTreatyView = findViewById(loadId("view_user_treaty"));
        userPrivacyView = findViewById(loadId("view_user_privacy"));
        userInfoManifestView = findViewById(loadId("view_user_info_manifest"));
        dataSharingView = findViewById(loadId("view_data_sharing"));
        accountCancellationView = findViewById(loadId("view_account_cancellation"));

        phoneBindingTextView.setOnClickListener(this);
        modifyPasswordTextView.setOnClickListener(this);
        switchLoginTextView.setOnClickListener(this);

        redbagDetailTextView.setOnClickListener(this);
        exchangeTextView.setOnClickListener(this);

        wechatBindingTextView.setOnClickListener(this);

        customerServiceToggleView.setOnClickListener(this);
        contactCustomerServiceTextView.setOnClickListener(this);

        realNameAuthView.setOnClickListener(this);
        userTreatyView.setOnClickListener(this);
        userPrivacyView.setOnClickListener(this);
        userInfoManifestView.setOnClickListener(this);
        dataSharingView.setOnClickListener(this);
        accountCancellationView.setOnClickListener(this);
    }

    /**
     * The fetch is started before the account and config fields are read, so the loading dialog
     * covers the request while local text is filled in immediately.
     */
    public void loadProfilePageData() {
        showLoading();
        mPresenter.fetchProfileInfo(this);
        userAccount = HgAccountManager.getInstance().getUserAccount();

        // Each configured contact (WeChat, QQ, phone) adds one formatted line ending in a newline,
        // and the service hours line is always appended last, so with no contacts only the hours
        // are shown.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(sdkConfigInfo.getCustomerServiceWeChatAccount())) {
            builder.append(String.format(getString("hg6kw_template_customer_service_wechat"), sdkConfigInfo.getCustomerServiceWeChatAccount()));
            builder.append("\n");
        }
        if (!TextUtils.isEmpty(sdkConfigInfo.getCustomerServiceQQAccount())) {
            builder.append(String.format(getString("hg6kw_template_customer_service_qq"), sdkConfigInfo.getCustomerServiceQQAccount()));
            builder.append("\n");
        }
        if (!TextUtils.isEmpty(sdkConfigInfo.getCustomerServicePhoneNumber())) {
            builder.append(String.format(getString("hg6kw_template_customer_service_phone"), sdkConfigInfo.getCustomerServicePhoneNumber()));
            builder.append("\n");
        }
        builder.append(getString("hg6kw_template_customer_service_time"));
        customerServiceInfoTextView.setText(builder);

        // A verified account shows the status text and hides the arrow; an unverified one shows
        // the arrow, hinting the row can be tapped to verify.
        if (userAccount.isTrueName()) {
            realNameAuthArrowImageView.setVisibility(GONE);
            realNameAuthStatusTextView.setVisibility(VISIBLE);
        } else {
            realNameAuthArrowImageView.setVisibility(VISIBLE);
            realNameAuthStatusTextView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the views registered in initView; a view not listed here
        // does nothing.
        if (v == phoneBindingTextView) {
            UiManager.getInstance().showRedbagPhoneBindingDialog();
        } else if (v == modifyPasswordTextView) {
            modifyPassword();
        } else if (v == switchLoginTextView) {
            switchLogin();
        } else if (v == redbagDetailTextView) {
            UiManager.getInstance().showRedBagDetailDialog(mPresenter);
        } else if (v == exchangeTextView) {
            exchangeRedBag();
        } else if (v == wechatBindingTextView) {
            bindWechatAccount();
        } else if (v == customerServiceToggleView) {
            toggleCustomerService();
        } else if (v == contactCustomerServiceTextView) {
            contactCustomerService();
        } else if (v == realNameAuthView) {
            startRealNameAuth();
        } else if (v == userTreatyView) {
            UiManager.getInstance().showUserTreaty();
        } else if (v == userPrivacyView) {
            UiManager.getInstance().showUserPrivacy();
        } else if (v == userInfoManifestView) {
            UiManager.getInstance().showUserInfoManifestTreaty();
        } else if (v == dataSharingView) {
            UiManager.getInstance().showDataSharingTreaty();
        } else if (v == accountCancellationView) {
            UiManager.getInstance().showRedBagAccountCancellationAlertDialog();
        }
    }

    @Override
    public void setAccountInfo(String account, String phoneNumber) {
        // Masks the account: length 4 or more keeps the first and last two characters, e.g.
        // "abcdef" becomes "ab******ef"; lengths 1 to 3 keep only the first, e.g. "abc" becomes
        // "a******"; an empty account leaves the text unchanged.
        int accountLength = account.length();
        if (accountLength >= 4) {
            accountTextView.setText(String.format("%s******%s", account.substring(0, 2), account.substring(accountLength - 2, accountLength)));
        } else if (accountLength > 0) {
            accountTextView.setText(String.format("%s******", account.charAt(0)));
        }
        // With no phone the row is clickable to start binding; with a phone it shows the number
        // and is disabled.
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneBindingTextView.setEnabled(true);
            phoneBindingTextView.setText("请点击绑定手机");
        } else {
            phoneBindingTextView.setEnabled(false);
            phoneBindingTextView.setText(phoneNumber);
        }
    }

    @Override
    public void setPresenter(RedBagContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void setRedbagInfo(String balanceYuan, String exchangeTimeEveryDay, String maxExchangeBalance, List<RedBagExchangeBean> redbagExchangeConfigList) {
        // A parse failure, e.g. "12.5" parses to 12.5 but "abc" does not, keeps the previous
        // balance while the raw string is still displayed below.
        try {
            redBagBalance = Float.parseFloat(balanceYuan);
        } catch (Exception e) {
            e.printStackTrace();
        }
        redbagBalanceTextView.setText(String.format(getString("hg6kw_template_price"), balanceYuan));
        this.redbagExchangeConfigList = redbagExchangeConfigList;
        this.exchangeTimeEveryDay = exchangeTimeEveryDay;
        this.maxExchangeBalance = maxExchangeBalance;
    }

    @Override
    public void setWechatInfo(String avatarUrl, String nickname, String wechatBindingRule, String wechatCustomerServiceAccount) {
        // Binding state comes only from the nickname; the avatar URL is not checked.
        hasWechatBound = !TextUtils.isEmpty(nickname);
        this.wechatBindingRule = wechatBindingRule;
        this.wechatCustomerServiceAccount = wechatCustomerServiceAccount;
        if (hasWechatBound) {
            // Loading through the application context ties the image request to the app rather
            // than this activity; the placeholder shows until the avatar arrives.
            Glide.with(mActivity.getApplicationContext()).load(avatarUrl).placeholder(loadDrawable("hg6kw_pic_wechat_pay")).into(wechatProfileImageView);
            // INVISIBLE rather than GONE keeps the row's layout space when swapping between the
            // bind button and the nickname.
            wechatBindingTextView.setVisibility(INVISIBLE);
            wechatAccountTextView.setVisibility(VISIBLE);
            wechatAccountTextView.setText(nickname);
        } else {
            wechatBindingTextView.setVisibility(VISIBLE);
            wechatAccountTextView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void showLoading() {
        UiManager.getInstance().showLoadingDialog();
    }
}
