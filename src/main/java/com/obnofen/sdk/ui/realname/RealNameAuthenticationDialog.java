/*
 * Collects a real name and an ID number, checks them locally, then hands them to a presenter that
 * calls the account repository. The presenter reports back through onRealNameAuthFailure,
 * onRealNameAuthLogout or onRealNameAuthSuccess. The invoke source decides whether the back button
 * is shown and whether it may close the dialog. For payment, that also depends on the current
 * account's true-name type. UiManager owns both showing and closing this dialog and its loading
 * dialog.
 */
package com.obnofen.sdk.ui.realname;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.ui.InvokeSource;
import com.obnofen.sdk.ui.base.AccountBaseDialog;
import com.zennerel.extension.common.utils.CheckUtils;

/**
 * 实名认证
 */
public class RealNameAuthenticationDialog extends AccountBaseDialog implements RealNameAuthenticationContract.View {

    /**
     * Read by initData and onClick. A source set after initData has run still changes how back
     * clicks behave, but not whether the back button is visible.
     */
    private InvokeSource mInvokeSource = InvokeSource.LoginSuccess;
    /**
     * The presenter's constructor calls setPresenter(this) on this dialog, so this field ends up
     * holding that same presenter instance.
     */
    private RealNameAuthenticationContract.Presenter mPresenter = new RealNameAuthenticationPresenter(this);
    private View backView;
    private EditText nameEditText;
    private EditText idNumberEditText;
    private TextView verifyTextView;

    public RealNameAuthenticationDialog(final Activity context) {
        super(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Closes any loading dialog left open by a pending request.
        hideLoading();
        //销毁P层与V层的关系
        mPresenter.onDetached();
    }

    @Override
    public void hideLoading() {
        UiManager.getInstance().dismissLoadingDialog();
    }

    @Override
    protected void initData() {
        showLogo(false);
        if (mInvokeSource == InvokeSource.LoginSuccess) {
            backView.setVisibility(View.GONE);
        } else if (mInvokeSource == InvokeSource.Pay) {
            int trueNameType = HgAccountManager.getInstance().getUserAccount().getTrueNameType();
            if (trueNameType == 2 || trueNameType == 1) {
                backView.setVisibility(View.VISIBLE);
            } else if (trueNameType == 3 || trueNameType == 4) {
                backView.setVisibility(View.GONE);
            }
        } else if (mInvokeSource == InvokeSource.RedBagProfile) {
            backView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_real_name_authentication");
    }

    @Override
    protected void initView() {
        backView = findViewById(getBackButtonId());
        nameEditText = findViewById(loadId("et_name"));
        idNumberEditText = findViewById(loadId("et_id_number"));
        verifyTextView = findViewById(loadId("tv_verify"));
        backView.setOnClickListener(this);
        verifyTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Checks run in a fixed order: empty fields first, then name format, then ID format. Only
        // the first failure is reported, and focus moves to the offending field.
        if (view == verifyTextView) {
            String name = nameEditText.getText().toString().trim();
            String idNumber = idNumberEditText.getText().toString().trim();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
                showToast("名字或者身份证不能为空！");
                return;
            }
            if (!CheckUtils.isLegalName(name)) {
                showToast("请输入真实姓名");
                nameEditText.requestFocus();
                return;
            }
            if (!CheckUtils.isLegalId(idNumber)) {
                showToast("请输入正确的身份证号码");
                idNumberEditText.requestFocus();
                return;
            }
            // The loading dialog is shown before the request. onRealNameAuthFailure hides it
            // again, and dismiss also hides it.
            showLoading();
            mPresenter.requestRealNameAuth(mInvokeSource, name, idNumber);
        } else if (view == backView) {
            // 如果是支付唤起，必须要实名认证才能支付
            if (mInvokeSource == InvokeSource.Pay) {
                int trueNameType = HgAccountManager.getInstance().getUserAccount().getTrueNameType();
                if (trueNameType == 3 || trueNameType == 4) {
                    return;
                }
            } else if (mInvokeSource == InvokeSource.RedBagProfile) {
                // 红包主页唤起时可直接返回
            } else {
                return;
            }
            UiManager.getInstance().dismissRealNameAuthenticationDialog();
        }
    }

    @Override
    public void onRealNameAuthFailure(String message) {
        // Leaves the dialog open so the user can correct the input. The shake signals the
        // rejection.
        hideLoading();
        showToast(message);
        shakeDialog();
    }

    @Override
    public void onRealNameAuthLogout(String message) {
        showToast(message);
        UiManager.getInstance().dismissRealNameAuthenticationDialog();
    }

    @Override
    public void onRealNameAuthSuccess() {
        UiManager.getInstance().dismissRealNameAuthenticationDialog();
    }

    public void setInvokeSource(InvokeSource invokeSource) {
        mInvokeSource = invokeSource;
    }

    @Override
    public void setPresenter(RealNameAuthenticationContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading() {
        UiManager.getInstance().showLoadingDialog();
    }

}
