/*
 * Central singleton that builds, shows and closes the SDK's dialogs and toasts against an Activity
 * stored by init. Most dialogs are tracked in a map keyed by their class's fully-qualified name,
 * so each dialog class has one entry at a time. Most show methods first close and unregister the
 * dialog under that key, then register and show the new instance. Each dismiss method looks the
 * key up, closes the dialog if it is showing, and drops the entry. The exit and loading dialogs
 * live in their own fields and are also reached through showUi and dismissUi, which move onto the
 * UI thread and dispatch on a UiOperationCode. Show methods that take no Activity use the stored
 * one, so init must run first.
 */
package com.obnofen.sdk.manager;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obnofen.sdk.models.account.LocalAccount;
import com.obnofen.sdk.models.redbag.RedBagExchangeBean;
import com.obnofen.sdk.models.redbag.RedBagGiftBean;
import com.obnofen.sdk.models.ui.CustomerServiceType;
import com.obnofen.sdk.models.ui.InvokeSource;
import com.obnofen.sdk.models.ui.UiExtension;
import com.obnofen.sdk.models.ui.UiOperationCode;
import com.obnofen.sdk.ui.accountfaq.AccountFAQDialog;
import com.obnofen.sdk.ui.accountlogin.AccountLoginDialog;
import com.obnofen.sdk.ui.autologin.AutoLoginDialog;
import com.obnofen.sdk.ui.customerservice.CustomerServiceWebDialog;
import com.obnofen.sdk.ui.dialog.ExitDialog;
import com.obnofen.sdk.ui.floatwebview.FloatWindowWebViewDialog;
import com.obnofen.sdk.ui.iap.InAppPayDialog;
import com.obnofen.sdk.ui.phoneauth.PhoneSDKAuthDialog;
import com.obnofen.sdk.ui.phonebinding.PhoneBindingAlertDialog;
import com.obnofen.sdk.ui.phonebinding.PhoneBindingDialog;
import com.obnofen.sdk.ui.phonelogin.PhoneLoginDialog;
import com.obnofen.sdk.ui.realname.RealNameAuthAlertDialog;
import com.obnofen.sdk.ui.realname.RealNameAuthenticationDialog;
import com.obnofen.sdk.ui.redbag.RedBagContract;
import com.obnofen.sdk.ui.redbag.RedBagDialog;
import com.obnofen.sdk.ui.redbag.RedBagMessageAlertDialog;
import com.obnofen.sdk.ui.redbag.pagegift.RedBagExchangeGiftDialog;
import com.obnofen.sdk.ui.redbag.pageprofile.RedBagAccountCancellationAlertDialog;
import com.obnofen.sdk.ui.redbag.pageprofile.RedBagDetailDialog;
import com.obnofen.sdk.ui.redbag.pageprofile.RedBagExchangeDialog;
import com.obnofen.sdk.ui.redbag.pageprofile.RedBagRealNameAuthAlertDialog;
import com.obnofen.sdk.ui.redbag.pageprofile.RedBagResetAccountPasswordDialog;
import com.obnofen.sdk.ui.redbag.pageprofile.RedBagSwitchLoginAlertDialog;
import com.obnofen.sdk.ui.redbag.pageprofile.RedBagWechatBindingAlertDialog;
import com.obnofen.sdk.ui.redbag.pageredbag.RedBagGameSharingDialog;
import com.obnofen.sdk.ui.retrieveservice.RetrieveServiceDialog;
import com.obnofen.sdk.ui.treaty.TreatyDialog;
import com.obnofen.sdk.ui.widget.FloatHideAreaAlertDialog;
import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.common.ui.LoadingDialog;
import com.zennerel.extension.common.ui.base.dialog.BaseDialog;
import com.zennerel.extension.common.utils.AppUtils;
import com.zennerel.extension.common.utils.CommonFunctionUtils;
import com.zennerel.extension.common.utils.DimensionsUtils;
import com.zennerel.extension.common.utils.ResourceHelper;
import com.zennerel.extension.payment.models.OrderInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reached only through getInstance, since the constructor is private; all dialog state sits on
 * that one instance.
 */
public class UiManager {
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread;
     * showToast and runOnMainThread both use it.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Runs the runnable at once on the main thread, else posts it to MAIN_HANDLER.
     */
    public static void runOnMainThread(Runnable runnable) {
        // Looper.myLooper() returns the main looper only on the main thread, and null on a thread
        // that never prepared a looper, so every non-main caller, with or without a looper, takes
        // the post branch and runs later rather than at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * Created lazily by getInstance and never reset, so every caller shares the same dialog map
     * and fields.
     */
    private static UiManager instance;

    /**
     * Keys are dialog class names such as AccountLoginDialog.class.getName(), so putting a second
     * instance of a class replaces the stored reference. It holds payment, red bag, treaty and
     * customer service dialogs as well as account ones.
     */
    private final Map<String, Dialog> mAccountDialogMap = new HashMap<>();
    private final Map<String, Dialog> mWebDialogMap = new HashMap<>();

    /**
     * Set by init and used as the context by every show method without an Activity parameter, by
     * the toasts and by the customer service jumps; it stays null until init runs.
     */
    private Activity mActivity;
    /**
     * Assigned by showUiByCode for the exitGame code and closed by dismissUiByCode; it is not kept
     * in the dialog map.
     */
    private ExitDialog mExitDialog;
    /**
     * Holds at most one loading dialog; each show replaces it and dismissLoadingDialog sets it
     * back to null.
     */
    private LoadingDialog mLoadingDialog;

    private UiManager() {
    }

    /**
     * Only the exitGame and loading codes have cases; any other code matches no case and does
     * nothing. dismissUi calls it on the UI thread.
     */
    private void dismissUiByCode(UiOperationCode code) {
        switch (code) {
            case exitGame:
                // The exit dialog is only closed if one was created and is still on screen, so
                // calling this twice or before any show does nothing.
                if (null != mExitDialog && mExitDialog.isShowing()) {
                    mExitDialog.dismiss();
                }
                break;
            case loading:
                dismissLoadingDialog();
                break;
        }
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both passed the outer check from each creating one.
     */
    public static UiManager getInstance() {
        if (null == instance) {
            synchronized (UiManager.class) {
                if (null == instance) {
                    instance = new UiManager();
                }
            }
        }
        return instance;
    }

    /**
     * Can be called from any thread because the Toast is built and shown inside a runnable posted
     * to MAIN_HANDLER.
     */
    private void showToast(final String msg) {
        // Before init there is no context for the Toast, so the message is dropped silently.
        if (null == mActivity) {
            return;
        }

        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up the dialog by class name, closes it only if it is on screen, then removes the
     * entry; remove on a missing key does nothing, so unknown names are harmless. If dismiss
     * throws, the exception is printed and the remove after it is skipped, so the entry stays.
     */
    public void dismissAccountDialog(String dialogName) {
        Dialog dialog = mAccountDialogMap.get(dialogName);
        try {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            mAccountDialogMap.remove(dialogName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each named dismiss wrapper below passes the same class name its show method uses as the key,
     * so the two always refer to the same map entry.
     */
    public void dismissAccountFAQDialog() {
        dismissAccountDialog(AccountFAQDialog.class.getName());
    }

    public void dismissAccountLoginDialog() {
        dismissAccountDialog(AccountLoginDialog.class.getName());
    }

    public void dismissAutoLoginDialog() {
        dismissAccountDialog(AutoLoginDialog.class.getName());
    }

    public void dismissCustomerServiceWebDialog() {
        dismissAccountDialog(CustomerServiceWebDialog.class.getName());
    }

    public void dismissFloatHideAreaAlertDialog() {
        dismissAccountDialog(FloatHideAreaAlertDialog.class.getName());
    }

    public void dismissFloatWindowWebDialog() {
        dismissAccountDialog(FloatWindowWebViewDialog.class.getName());
    }

    public void dismissInAppDialog() {
        dismissAccountDialog(InAppPayDialog.class.getName());
    }

    /**
     * The field is cleared outside the try, so even if dismiss throws the next showLoadingDialog
     * starts from a fresh instance.
     */
    public void dismissLoadingDialog() {
        Logger.log("Dismiss Loading Dialog");
        try {
            if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLoadingDialog = null;
    }

    /**
     * Unlike dismissAccountDialog it calls dismiss without checking isShowing and without a try,
     * and removes the entry only when one is found.
     */
    public void dismissPhoneAuthLoginDialog() {
        Logger.log("dismissPhoneAuthLoginDialog");
        String name = PhoneSDKAuthDialog.class.getName();
        Dialog dialog = mAccountDialogMap.get(name);
        if (null != dialog) {
            dialog.dismiss();
            mAccountDialogMap.remove(name);
        }
    }

    public void dismissPhoneBindingAlertDialog() {
        dismissAccountDialog(PhoneBindingAlertDialog.class.getName());
    }

    public void dismissPhoneBindingDialog() {
        dismissAccountDialog(PhoneBindingDialog.class.getName());
    }

    public void dismissPhoneLoginDialog() {
        dismissAccountDialog(PhoneLoginDialog.class.getName());
    }

    public void dismissRealNameAuthAlertDialog() {
        dismissAccountDialog(RealNameAuthAlertDialog.class.getName());
    }

    public void dismissRealNameAuthenticationDialog() {
        dismissAccountDialog(RealNameAuthenticationDialog.class.getName());
    }

    public void dismissRedBagAccountCancellationAlertDialog() {
        dismissAccountDialog(RedBagAccountCancellationAlertDialog.class.getName());
    }

    public void dismissRedBagDetailDialog() {
        dismissAccountDialog(RedBagDetailDialog.class.getName());
    }

    public void dismissRedBagDialog() {
        dismissAccountDialog(RedBagDialog.class.getName());
    }

    public void dismissRedBagExchangeDialog() {
        dismissAccountDialog(RedBagExchangeDialog.class.getName());
    }

    public void dismissRedBagExchangeGiftDialog() {
        dismissAccountDialog(RedBagExchangeGiftDialog.class.getName());
    }

    public void dismissRedBagGameSharingDialog() {
        dismissAccountDialog(RedBagGameSharingDialog.class.getName());
    }

    public void dismissRedBagMessageAlertDialog() {
        dismissAccountDialog(RedBagMessageAlertDialog.class.getName());
    }

    public void dismissRedBagRealNameAuthAlertDialog() {
        dismissAccountDialog(RedBagRealNameAuthAlertDialog.class.getName());
    }

    public void dismissRedBagResetAccountPasswordDialog() {
        dismissAccountDialog(RedBagResetAccountPasswordDialog.class.getName());
    }

    public void dismissRedBagSwitchLoginAlertDialog() {
        dismissAccountDialog(RedBagSwitchLoginAlertDialog.class.getName());
    }

    public void dismissRedBagWechatBindingAlertDialog() {
        dismissAccountDialog(RedBagWechatBindingAlertDialog.class.getName());
    }

    public void dismissRetrieveServiceDialog() {
        dismissAccountDialog(RetrieveServiceDialog.class.getName());
    }

    public void dismissTreatyDialog() {
        dismissAccountDialog(TreatyDialog.class.getName());
    }

    /**
     * Delegates with a null extension; dismissUiByCode never reads the extension, so null is
     * accepted here.
     */
    public void dismissUi(Activity activity, UiOperationCode code) {
        dismissUi(activity, code, null);
    }

    /**
     * The extension is only written to the log. runOnUiThread runs the dismissal at once when
     * already on the UI thread and posts it otherwise; a null activity throws
     * NullPointerException, which the catch prints.
     */
    public void dismissUi(Activity activity, UiOperationCode code, UiExtension extension) {
        Logger.log("Dismiss Ui --> " + activity + " , Code : " + code + " , Extension : " + extension);
        try {
            activity.runOnUiThread(() -> dismissUiByCode(code));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before any method that relies on mActivity; a later call replaces the stored
     * Activity for all later dialogs and toasts.
     */
    public void init(Activity activity) {
        try {
            this.mActivity = activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The number is passed straight to AppUtils with the stored Activity as context.
     */
    public void openPhoneCustomerService(String phone) {
        AppUtils.jumpToTelephonePage(mActivity, phone);
    }

    /**
     * The QQ id is copied to the clipboard before the jump is tried, so it is available to paste
     * even if the jump fails. Which string resource the toast shows depends on whether jumpToQQ
     * throws.
     */
    public void openQQCustomerService(String qq) {
        CommonFunctionUtils.copyText(mActivity, qq);
        try {
            AppUtils.jumpToQQ(mActivity, qq);
            showToast(ResourceHelper.getString(mActivity, "hg6kw_toast_customer_service_account_copied"));
        } catch (Exception e) {
            e.printStackTrace();
            showToast(ResourceHelper.getString(mActivity, "hg6kw_toast_jump_to_qq"));
        }
    }

    /**
     * jumpToWeChat takes no account argument, so the id reaches the user only through the
     * clipboard copy made first; the toast resource again depends on whether the jump throws.
     */
    public void openWechatCustomerService(String wx) {
        CommonFunctionUtils.copyText(mActivity, wx);
        try {
            AppUtils.jumpToWeChat(mActivity);
            showToast(ResourceHelper.getString(mActivity, "hg6kw_toast_customer_service_account_copied"));
        } catch (Exception e) {
            e.printStackTrace();
            showToast(ResourceHelper.getString(mActivity, "hg6kw_toast_jump_to_wechat"));
        }
    }

    /**
     * No earlier instance is closed here; put simply replaces the stored reference with the new
     * dialog.
     */
    public void showAccountFaqDialog() {
        BaseDialog dialog = new AccountFAQDialog(mActivity);
        String name = AccountFAQDialog.class.getName();
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    public void showAccountLoginDialog() {
        showAccountLoginDialog(null);
    }

    /**
     * A null localAccount comes from the no-argument overload and is passed on to the dialog
     * unchanged.
     */
    public void showAccountLoginDialog(LocalAccount localAccount) {
        Logger.log("showAccountLogin invoke");
        AccountLoginDialog dialog = new AccountLoginDialog(mActivity);
        dialog.setSpecifiedLocalAccount(localAccount);
        String name = AccountLoginDialog.class.getName();
        // The old entry must be closed and removed before put: dismissAccountDialog removes by the
        // same key, so calling it after put would unregister the new dialog instead.
        dismissAccountDialog(name);
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    public void showAccountRetrieveServiceDialog() {
        showRetrieveServiceDialog(CustomerServiceType.FIND_ACCOUNT);
    }

    public void showAutoLoginDialog() {
        Logger.log("showAutoLoginDialog invoke");
        BaseDialog dialog = new AutoLoginDialog(mActivity);
        String name = AutoLoginDialog.class.getName();
        // dismissAutoLoginDialog removes the same key as name, so it runs before put for the same
        // reason as in showAccountLoginDialog.
        dismissAutoLoginDialog();
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    /**
     * Shared by the find-account, find-password, red bag service and red bag real-name info
     * wrappers, which differ only in the CustomerServiceType set on the dialog before it is shown.
     */
    public void showCustomerServiceDialog(CustomerServiceType type) {
        CustomerServiceWebDialog dialog = new CustomerServiceWebDialog(mActivity);
        dialog.setCustomerServiceType(type);
        String name = CustomerServiceWebDialog.class.getName();
        dismissAccountDialog(name);
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    public void showDataSharingTreaty() {
        showDataSharingTreaty(mActivity);
    }

    /**
     * Treaty wrappers pick a TreatyDialog constant and forward the Activity; the no-argument forms
     * supply mActivity.
     */
    public void showDataSharingTreaty(Activity activity) {
        showTreatyDialog(activity, TreatyDialog.DATA_SHARING);
    }

    public void showFindAccountWebViewDialog() {
        showCustomerServiceDialog(CustomerServiceType.FIND_ACCOUNT);
    }

    public void showFindPasswordWebViewDialog() {
        showCustomerServiceDialog(CustomerServiceType.FIND_PASSWORD);
    }

    public void showFloatHideAreaAlertDialog() {
        BaseDialog dialog = new FloatHideAreaAlertDialog(mActivity);
        String name = FloatHideAreaAlertDialog.class.getName();
        dismissFloatWindowWebDialog();
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    public void showFloatWindowWebDialog() {
        // The dialog is built before the previous one under the same key is closed, so only one of
        // this class is tracked once put runs.
        FloatWindowWebViewDialog dialog = new FloatWindowWebViewDialog(mActivity);
        String name = FloatWindowWebViewDialog.class.getName();
        dismissFloatWindowWebDialog();
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    /**
     * The order info is handed to the dialog before show so it is set when the dialog appears.
     */
    public void showInAppPayDialog(OrderInfo orderInfo) {
        InAppPayDialog dialog = new InAppPayDialog(mActivity);
        dialog.setOrderInfo(orderInfo);
        String name = InAppPayDialog.class.getName();
        dismissInAppDialog();
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    public void showLoadingDialog() {
        showLoadingDialog(mActivity);
    }

    public void showLoadingDialog(Activity activity) {
        showLoadingDialog(activity, "");
    }

    /**
     * Only one loading dialog is tracked: a showing one is closed before a new one replaces it.
     * The overloads without a message pass an empty string. Exceptions from creating or showing it
     * are printed and not rethrown.
     */
    public void showLoadingDialog(Activity activity, String msg) {
        Logger.log("Show Loading Dialog , " + msg);
        try {
            if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            // A new instance is bound to the given Activity each time rather than reusing the old
            // one, so a different Activity per call is supported.
            mLoadingDialog = new LoadingDialog(activity, msg);
            mLoadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingDialog(String msg) {
        showLoadingDialog(mActivity, msg);
    }

    public void showLoginSuccessPhoneBindingDialog() {
        showPhoneBindingDialog(InvokeSource.LoginSuccess);
    }

    /**
     * Builds a long toast with a custom inflated layout, placed at the top centre with a zero
     * vertical offset, whose text colours and bolds the nickname inside a welcome template.
     */
    public void showLoginSuccessToast(String nickname) {
        Toast toast = new Toast(mActivity);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DimensionsUtils.dp2px(0));

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(ResourceHelper.getLayoutId(mActivity, "hg6kw_toast_login_welcome"), null);
        TextView contentTV = view.findViewById(ResourceHelper.getViewId(mActivity, "tv_welcome_content"));

        String template = ResourceHelper.getString(mActivity, "hg6kw_template_login_welcome");
        int color = ResourceHelper.getColor(mActivity, "theme_light");

        // The span start is the index of %s in the raw template. Example: template "Welcome %s!"
        // gives index 8; formatting with "Amy" yields "Welcome Amy!", and both spans cover 8 to
        // 11, exactly the name.
        int indexOfHolder = template.indexOf("%s");
        // When the template has no %s the text view keeps whatever text the inflated layout gives
        // it, with no span applied.
        if (indexOfHolder > -1) {
            String result = String.format(template, nickname);
            SpannableString spannableString = new SpannableString(result);
            // The span end reads nickname.length(), so nickname must not be null.
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is later inserted at either
            // edge.
            spannableString.setSpan(new ForegroundColorSpan(color), indexOfHolder, indexOfHolder + nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), indexOfHolder, indexOfHolder + nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentTV.setText(spannableString);
        }
        toast.setView(view);
        toast.show();
    }

    public void showPasswordRetrieveServiceDialog() {
        showRetrieveServiceDialog(CustomerServiceType.FIND_PASSWORD);
    }

    public void showPhoneAuthLoginDialog() {
        PhoneSDKAuthDialog dialog = new PhoneSDKAuthDialog(mActivity);
        String name = PhoneSDKAuthDialog.class.getName();
        // The earlier phone auth dialog is closed and its key removed before the new one is
        // registered under the same key.
        dismissPhoneAuthLoginDialog();
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    public void showPhoneBindingAlertDialog() {
        BaseDialog dialog = new PhoneBindingAlertDialog(mActivity);
        String name = PhoneBindingAlertDialog.class.getName();
        dismissAccountDialog(name);
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    public void showPhoneBindingDialog(InvokeSource invokeSource) {
        PhoneBindingDialog dialog = new PhoneBindingDialog(mActivity);
        dialog.setInvokeSource(invokeSource);
        String name = PhoneBindingDialog.class.getName();
        dismissAccountDialog(name);
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    public void showPhoneLoginDialog() {
        showPhoneLoginDialog(false);
    }

    /**
     * The no-argument overload passes false; the flag is set on the dialog before it is shown.
     * This method registers the new dialog without closing an earlier one, so put replaces the
     * stored reference.
     */
    public void showPhoneLoginDialog(boolean authSdkEnable) {
        PhoneLoginDialog dialog = new PhoneLoginDialog(mActivity);
        String name = PhoneLoginDialog.class.getName();
        dialog.setAuthSdkEnable(authSdkEnable);
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    public void showRealNameAuthAlertDialog() {
        BaseDialog dialog = new RealNameAuthAlertDialog(mActivity);
        String name = RealNameAuthAlertDialog.class.getName();
        dismissAccountDialog(name);
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    public void showRealNameAuthenticationDialog() {
        showRealNameAuthenticationDialog(InvokeSource.LoginSuccess);
    }

    /**
     * The no-argument overload uses InvokeSource.LoginSuccess; the source is set on the dialog
     * before it is shown.
     */
    public void showRealNameAuthenticationDialog(InvokeSource invokeSource) {
        RealNameAuthenticationDialog dialog = new RealNameAuthenticationDialog(mActivity);
        dialog.setInvokeSource(invokeSource);
        String name = RealNameAuthenticationDialog.class.getName();
        dismissAccountDialog(name);
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    public void showRedBagAccountCancellationAlertDialog() {
        BaseDialog dialog = new RedBagAccountCancellationAlertDialog(mActivity);
        String name = RedBagAccountCancellationAlertDialog.class.getName();
        // Like the other red bag show methods, the named dismiss wrapper runs before put so the
        // removal does not hit the new entry.
        dismissRedBagAccountCancellationAlertDialog();
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    public void showRedBagDetailDialog(RedBagContract.Presenter presenter) {
        RedBagDetailDialog dialog = new RedBagDetailDialog(mActivity);
        dialog.setPresenter(presenter);
        String name = RedBagDetailDialog.class.getName();
        dismissRedBagDetailDialog();
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    public void showRedBagDialog() {
        BaseDialog dialog = new RedBagDialog(mActivity);
        String name = RedBagDialog.class.getName();
        dismissRedBagDialog();
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    /**
     * All values are passed through to the dialog's setters before show; the two per-day limits
     * arrive as strings and are not parsed here.
     */
    public void showRedBagExchangeDialog(RedBagContract.Presenter presenter, float balance, String exchangeTimeLimitOfUserPerDay, String exchangeLimitOfUserPerDay, List<RedBagExchangeBean> availableConfig) {
        RedBagExchangeDialog dialog = new RedBagExchangeDialog(mActivity);
        dialog.setPresenter(presenter);
        dialog.setExchangeConfigList(availableConfig);
        dialog.setRedBagBalance(balance);
        dialog.setExchangeTimeEveryDay(exchangeTimeLimitOfUserPerDay);
        dialog.setMaxExchangeBalance(exchangeLimitOfUserPerDay);
        String name = RedBagExchangeDialog.class.getName();
        dismissRedBagExchangeDialog();
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    public void showRedBagExchangeGiftDialog(RedBagGiftBean giftBean) {
        RedBagExchangeGiftDialog dialog = new RedBagExchangeGiftDialog(mActivity);
        dialog.setRedBagGiftBean(giftBean);
        String name = RedBagExchangeGiftDialog.class.getName();
        dismissRedBagExchangeGiftDialog();
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    /**
     * Both URLs go to the dialog unchanged; this class does not check or load them.
     */
    public void showRedBagGameSharingDialog(String qrCodeUrl, String gamePackageUrl) {
        RedBagGameSharingDialog dialog = new RedBagGameSharingDialog(mActivity);
        dialog.setQrCodeUrl(qrCodeUrl);
        dialog.setGameSharingUrl(gamePackageUrl);
        String name = RedBagGameSharingDialog.class.getName();
        dismissRedBagGameSharingDialog();
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    public void showRedBagMessageAlertDialog(String title, String message) {
        RedBagMessageAlertDialog dialog = new RedBagMessageAlertDialog(mActivity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        String name = RedBagMessageAlertDialog.class.getName();
        dismissRedBagMessageAlertDialog();
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    public void showRedBagRealNameAuthAlertDialog(InvokeSource invokeSource) {
        RedBagRealNameAuthAlertDialog dialog = new RedBagRealNameAuthAlertDialog(mActivity);
        dialog.setInvokeSource(invokeSource);
        String name = RedBagRealNameAuthAlertDialog.class.getName();
        dismissRedBagRealNameAuthAlertDialog();
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    /**
     * The toast shows only the inflated layout, with no text set from code, at the top centre for
     * the long duration.
     */
    public void showRedBagReceiveSuccessToast() {
        Toast toast = new Toast(mActivity);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DimensionsUtils.dp2px(0));
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(ResourceHelper.getLayoutId(mActivity, "hg6kw_toast_red_bag_receive_success"), null);

        toast.setView(view);
        toast.show();
    }

    /**
     * passwordSet is forwarded as setPasswordExists, presumably so the dialog can tell whether a
     * password already exists.
     */
    public void showRedBagResetAccountPasswordDialog(RedBagContract.Presenter presenter, boolean passwordSet) {
        RedBagResetAccountPasswordDialog dialog = new RedBagResetAccountPasswordDialog(mActivity);
        dialog.setPresenter(presenter);
        dialog.setPasswordExists(passwordSet);
        String name = RedBagResetAccountPasswordDialog.class.getName();
        dismissRedBagResetAccountPasswordDialog();
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    public void showRedBagSwitchLoginAlertDialog() {
        BaseDialog dialog = new RedBagSwitchLoginAlertDialog(mActivity);
        String name = RedBagSwitchLoginAlertDialog.class.getName();
        dismissRedBagSwitchLoginAlertDialog();
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    /**
     * Presenter, customer service account and rule text are set before show; none are checked
     * here.
     */
    public void showRedBagWechatBindingAlertDialog(RedBagContract.Presenter presenter, String wechatCustomerServiceAccount, String wechatNameRuleText) {
        RedBagWechatBindingAlertDialog dialog = new RedBagWechatBindingAlertDialog(mActivity);
        dialog.setPresenter(presenter);
        dialog.setCustomerServiceAccount(wechatCustomerServiceAccount);
        dialog.setBindingRule(wechatNameRuleText);
        String name = RedBagWechatBindingAlertDialog.class.getName();
        dismissRedBagWechatBindingAlertDialog();
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    public void showRedbagCustomerServiceWebDialog() {
        showCustomerServiceDialog(CustomerServiceType.RED_BAG_SERVICE);
    }

    /**
     * Reuses showPhoneBindingDialog with the RedBagProfile source, while
     * showLoginSuccessPhoneBindingDialog passes LoginSuccess.
     */
    public void showRedbagPhoneBindingDialog() {
        showPhoneBindingDialog(InvokeSource.RedBagProfile);
    }

    public void showRedbagRealNameAuthInfoWebDialog() {
        showCustomerServiceDialog(CustomerServiceType.RED_BAG_REAL_NAME_AUTH_INFO);
    }

    public void showRetrieveServiceDialog(CustomerServiceType type) {
        RetrieveServiceDialog dialog = new RetrieveServiceDialog(mActivity);
        dialog.setCustomerServiceType(type);
        String name = RetrieveServiceDialog.class.getName();
        dismissRetrieveServiceDialog();
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    /**
     * Uses the Activity given as argument rather than mActivity. The treaty type is set before put
     * and show, so the type constant chosen by the wrappers above is in place when the dialog
     * appears.
     */
    public void showTreatyDialog(Activity activity, int treatyType) {
        TreatyDialog dialog = new TreatyDialog(activity);
        String name = TreatyDialog.class.getName();
        dismissTreatyDialog();
        dialog.setTreatyType(treatyType);
        mAccountDialogMap.put(name, dialog);
        dialog.show();
    }

    /**
     * Supplies a new UiExtension so the loading case in showUiByCode always has a non-null
     * extension to read the message from.
     */
    public void showUi(Activity activity, UiOperationCode code) {
        showUi(activity, code, new UiExtension());
    }

    /**
     * Like dismissUi, the work runs through runOnUiThread, and exceptions from a null activity or
     * from scheduling are caught and printed; exceptions thrown later inside the posted lambda are
     * not caught here.
     */
    public void showUi(Activity activity, UiOperationCode code, UiExtension extension) {
        Logger.log("Show Ui --> " + activity + " , Code : " + code + " , Extension : " + extension);
        try {
            activity.runOnUiThread(() -> showUiByCode(code, activity, extension));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showUserInfoManifestTreaty(Activity activity) {
        showTreatyDialog(activity, TreatyDialog.USER_INFO_MANIFEST);
    }

    public void showUserInfoManifestTreaty() {
        showUserInfoManifestTreaty(mActivity);
    }

    public void showUserPrivacy() {
        showUserPrivacy(mActivity);
    }

    public void showUserPrivacy(Activity activity) {
        showTreatyDialog(activity, TreatyDialog.USER_PRIVACY);
    }

    public void showUserTreaty() {
        showUserTreaty(mActivity);
    }

    public void showUserTreaty(Activity activity) {
        showTreatyDialog(activity, TreatyDialog.USER_TREATY);
    }

    /**
     * Only exitGame and loading have cases; any other code does nothing. mExitDialog keeps the
     * latest exit dialog so dismissUiByCode can close it, and the loading case takes its message
     * from the extension.
     */
    private void showUiByCode(UiOperationCode code, Activity activity, UiExtension extension) {
        switch (code) {
            case exitGame:
                mExitDialog = new ExitDialog(activity);
                mExitDialog.show();
                break;
            case loading:
                showLoadingDialog(activity, extension.getMessage());
                break;
        }
    }
}
