/*
 * Shows an account help dialog with four panes (a main menu, a phone-bound choice, a device
 * account history list and customer service contacts) and swaps between them so only one is
 * visible at a time. Taps arrive in onClick, which either swaps panes, opens other dialogs through
 * UiManager, or asks the presenter for the account history. The presenter answers through
 * onFetchAccountHistorySuccess or onFetchAccountHistoryFailure. The retrieveServiceType field
 * carries the user's earlier choice, find password or find account, into the shared phone-bound
 * pane, so the same two buttons there lead to different flows. Customer service contacts are read
 * from the channel config once, in initData.
 */
package com.obnofen.sdk.ui.accountfaq;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnofen.sdk.manager.ChannelManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.account.LocalAccount;
import com.obnofen.sdk.models.ui.CustomerServiceType;
import com.obnofen.sdk.ui.base.AccountBaseDialog;
import com.obnofen.sdk.ui.base.HgBaseListAdapter;
import com.zennerel.extension.common.utils.CommonFunctionUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountFAQDialog extends AccountBaseDialog implements AccountFAQContract.View {

    private View backView;

    /**
     * Its visibility is what the back button checks to decide between leaving the dialog and
     * returning to the main pane.
     */
    private View mainContainer;
    private TextView findPasswordTextView;
    private TextView findAccountTextView;
    private TextView contactCustomerServiceTextView;

    /**
     * Shared by the find-password and find-account paths; which flow its buttons open depends on
     * retrieveServiceType.
     */
    private View phoneBoundStatusContainer;
    private TextView phoneBoundTextView;
    private TextView phoneUnboundTextView;

    /**
     * Shown after a successful history fetch; holds the account list and the account-not-found
     * fallback.
     */
    private View localAccountContainer;
    private ListView localAccountListView;
    private TextView accountNotFoundTextView;

    private View customerServiceContainer;
    private View phoneCustomerServiceContainer;
    private TextView phoneCustomerServiceTextView;
    private View qqCustomerServiceContainer;
    private TextView qqCustomerServiceTextView;
    private View wechatCustomerServiceContainer;
    private TextView wechatCustomerServiceTextView;

    /**
     * Set by the find-password and account-not-found taps and by a failed history fetch. The
     * bound/unbound buttons read it to choose between the account and password flows.
     */
    private CustomerServiceType retrieveServiceType;

    /**
     * Created in initData; its view reference is cleared on dismiss.
     */
    private AccountFAQContract.Presenter mAccountFAQPresenter;
    private String mPhoneNumber;
    private String mQQAccount;
    private String mWechatAccount;

    private FAQAccountListAdapter mLocalAccountAdapter;
    /**
     * Owned by the dialog and refilled in place on each successful fetch, so the adapter always
     * holds this same list object.
     */
    private final List<LocalAccount> mLocalAccountList = new ArrayList<>();

    public AccountFAQDialog(Activity activity) {
        super(activity);
    }

    /**
     * Detaching after closing means a history result that arrives later is dropped by the
     * presenter instead of touching this dialog's views.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        mAccountFAQPresenter.onDetached();
    }

    @Override
    public void hideLoading() {
        UiManager.getInstance().dismissLoadingDialog();
    }

    @Override
    protected void initData() {
        // The presenter's constructor calls setPresenter with itself, so this field ends up
        // holding the same object either way.
        mAccountFAQPresenter = new AccountFAQPresenter(this);


        // initData writes to views looked up in initView, so it relies on initView having run
        // first; showMainContainer makes the main pane the only one visible at start.
        showLogo(ChannelManager.getInstance().getConfigInfo().getShowSdkLogo());
        showMainContainer();

        mPhoneNumber = ChannelManager.getInstance().getConfigInfo().getCustomerServicePhoneNumber();
        mQQAccount = ChannelManager.getInstance().getConfigInfo().getCustomerServiceQQAccount();
        mWechatAccount = ChannelManager.getInstance().getConfigInfo().getCustomerServiceWeChatAccount();
        // Each template is filled with one string; the text is set even when the value is empty,
        // but that row is then hidden below.
        phoneCustomerServiceTextView.setText(String.format(getString("hg6kw_template_customer_service_phone"), mPhoneNumber));
        qqCustomerServiceTextView.setText(String.format(getString("hg6kw_template_customer_service_qq"), mQQAccount));
        wechatCustomerServiceTextView.setText(String.format(getString("hg6kw_template_customer_service_wechat"), mWechatAccount));


        // An empty or null contact value hides its row, so only configured channels can be tapped.
        phoneCustomerServiceContainer.setVisibility(TextUtils.isEmpty(mPhoneNumber) ? View.GONE : View.VISIBLE);
        qqCustomerServiceContainer.setVisibility(TextUtils.isEmpty(mQQAccount) ? View.GONE : View.VISIBLE);
        wechatCustomerServiceContainer.setVisibility(TextUtils.isEmpty(mWechatAccount) ? View.GONE : View.VISIBLE);

        // The adapter starts empty and is filled only by onFetchAccountHistorySuccess.
        mLocalAccountAdapter = new FAQAccountListAdapter(mActivity);
        localAccountListView.setAdapter(mLocalAccountAdapter);
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_account_faq");
    }

    @Override
    protected void initView() {
        backView = findViewById(getBackButtonId());
        mainContainer = findViewById(loadId("container_main"));

        findPasswordTextView = findViewById(loadId("tv_find_password"));
        findAccountTextView = findViewById(loadId("tv_find_account"));
        contactCustomerServiceTextView = findViewById(loadId("tv_contact_custom_service"));

        phoneBoundStatusContainer = findViewById(loadId("container_phone_bound_status"));
        phoneBoundTextView = findViewById(loadId("tv_phone_bound"));
        phoneUnboundTextView = findViewById(loadId("tv_phone_unbound"));

        localAccountContainer = findViewById(loadId("container_account_history"));
        localAccountListView = findViewById(loadId("listview_local_account"));
        accountNotFoundTextView = findViewById(loadId("tv_account_not_found"));

        customerServiceContainer = findViewById(loadId("container_customer_service"));
        phoneCustomerServiceContainer = findViewById(loadId("container_customer_service_phone"));
        phoneCustomerServiceTextView = findViewById(loadId("tv_custom_service_phone"));
        qqCustomerServiceContainer = findViewById(loadId("container_customer_service_qq"));
        qqCustomerServiceTextView = findViewById(loadId("tv_custom_service_qq"));
        wechatCustomerServiceContainer = findViewById(loadId("container_customer_service_wechat"));
        wechatCustomerServiceTextView = findViewById(loadId("tv_custom_service_wechat"));


        // Every clickable view shares this dialog as its listener, and onClick tells them apart by
        // identity.
        backView.setOnClickListener(this);

        findPasswordTextView.setOnClickListener(this);
        phoneBoundTextView.setOnClickListener(this);
        phoneUnboundTextView.setOnClickListener(this);
        findAccountTextView.setOnClickListener(this);
        accountNotFoundTextView.setOnClickListener(this);
        contactCustomerServiceTextView.setOnClickListener(this);
        phoneCustomerServiceContainer.setOnClickListener(this);
        qqCustomerServiceContainer.setOnClickListener(this);
        wechatCustomerServiceContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backView) {
            // From the main pane, back leaves this dialog for the login dialog; from any sub-pane,
            // it only returns to the main pane.
            if (mainContainer.getVisibility() == View.VISIBLE) {
                UiManager.getInstance().dismissAccountFAQDialog();
                UiManager.getInstance().showAccountLoginDialog();
            } else {
                showMainContainer();
            }
        } else if (view == findPasswordTextView) {
            // Remembered so the phone-bound or unbound tap that follows opens the password flow.
            retrieveServiceType = CustomerServiceType.FIND_PASSWORD;
            showPhoneBoundStatusContainer();
        } else if (view == phoneBoundTextView) {
            // Both buttons sit in the phone-bound pane, which is shown only after
            // retrieveServiceType is set; if it were still null, neither branch runs and the tap
            // does nothing.
            if (retrieveServiceType == CustomerServiceType.FIND_ACCOUNT) {
                UiManager.getInstance().showAccountRetrieveServiceDialog();
            } else if (retrieveServiceType == CustomerServiceType.FIND_PASSWORD) {
                UiManager.getInstance().showPasswordRetrieveServiceDialog();
            }
        } else if (view == phoneUnboundTextView) {
            if (retrieveServiceType == CustomerServiceType.FIND_PASSWORD) {
                UiManager.getInstance().showFindPasswordWebViewDialog();
            } else if (retrieveServiceType == CustomerServiceType.FIND_ACCOUNT) {
                UiManager.getInstance().showFindAccountWebViewDialog();
            }
        } else if (view == findAccountTextView) {
            // The loading dialog stays up until one of the two presenter callbacks calls
            // hideLoading.
            showLoading();
            mAccountFAQPresenter.fetchAccountHistory();
        } else if (view == accountNotFoundTextView) {
            // Same pane as the find-password path, but marked for the account flow.
            retrieveServiceType = CustomerServiceType.FIND_ACCOUNT;
            showPhoneBoundStatusContainer();
        } else if (view == contactCustomerServiceTextView) {
            showCustomerServiceContainer();
        } else if (view == phoneCustomerServiceContainer) {
            // Each contact row passes the value read from the config in initData.
            UiManager.getInstance().openPhoneCustomerService(mPhoneNumber);
        } else if (view == qqCustomerServiceContainer) {
            UiManager.getInstance().openQQCustomerService(mQQAccount);
        } else if (view == wechatCustomerServiceContainer) {
            UiManager.getInstance().openWechatCustomerService(mWechatAccount);
        }
    }

    /**
     * The error text is not shown. A failed history lookup goes straight to the phone-bound
     * choice, for finding the account.
     */
    @Override
    public void onFetchAccountHistoryFailure(String error) {
        // The loading dialog is taken down first, whatever the outcome.
        hideLoading();

        retrieveServiceType = CustomerServiceType.FIND_ACCOUNT;
        showPhoneBoundStatusContainer();
    }

    @Override
    public void onFetchAccountHistorySuccess(List<LocalAccount> localAccountList) {
        hideLoading();

        // The pane is switched before the list is filled; an empty result still shows this pane,
        // where the account-not-found option is offered.
        showLocalAccountContainer();
        // Copying into the dialog's own list means later changes to the caller's list do not reach
        // the adapter.
        mLocalAccountList.clear();
        mLocalAccountList.addAll(localAccountList);
        mLocalAccountAdapter.setData(mLocalAccountList);
        mLocalAccountAdapter.notifyDataSetChanged();
        // The listener is replaced on every successful fetch, so only the latest one acts on taps.
        mLocalAccountAdapter.setItemClickListener(new HgBaseListAdapter.OnItemClickListener<LocalAccount>() {
            @Override
            public void onItemClick(int action, View view, int position, LocalAccount item) {
                String username = item.getAccount();
                // Rows with no account name are ignored rather than copying an empty string.
                if (TextUtils.isEmpty(username)) {
                    return;
                }

                CommonFunctionUtils.copyText(mActivity, username);
                showToast(getString("hg6kw_toast_account_copied"));
            }
        });
    }

    /**
     * Called back by the presenter's constructor.
     */
    @Override
    public void setPresenter(AccountFAQContract.Presenter presenter) {
        mAccountFAQPresenter = presenter;
    }

    /**
     * Each show method sets exactly one of the four panes visible and the other three gone, so
     * they never overlap.
     */
    @Override
    public void showCustomerServiceContainer() {
        mainContainer.setVisibility(View.GONE);
        phoneBoundStatusContainer.setVisibility(View.GONE);
        localAccountContainer.setVisibility(View.GONE);
        customerServiceContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        UiManager.getInstance().showLoadingDialog(mActivity, getString("hg6kw_toast_wait_for_record_loading"));
    }

    @Override
    public void showLocalAccountContainer() {
        mainContainer.setVisibility(View.GONE);
        phoneBoundStatusContainer.setVisibility(View.GONE);
        localAccountContainer.setVisibility(View.VISIBLE);
        customerServiceContainer.setVisibility(View.GONE);
    }

    @Override
    public void showMainContainer() {
        mainContainer.setVisibility(View.VISIBLE);
        phoneBoundStatusContainer.setVisibility(View.GONE);
        localAccountContainer.setVisibility(View.GONE);
        customerServiceContainer.setVisibility(View.GONE);
    }

    @Override
    public void showPhoneBoundStatusContainer() {
        mainContainer.setVisibility(View.GONE);
        phoneBoundStatusContainer.setVisibility(View.VISIBLE);
        localAccountContainer.setVisibility(View.GONE);
        customerServiceContainer.setVisibility(View.GONE);
    }
}
