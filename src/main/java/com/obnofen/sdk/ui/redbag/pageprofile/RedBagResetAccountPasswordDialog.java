/*
 * Collects the old password (when one exists) and a new password typed twice, validates them
 * locally and asks the presenter to change the login password. The caller must set passwordExists
 * and the presenter before they are used. passwordExists decides whether the old-password row is
 * shown and whether its checks apply, and the presenter receives the request after a short delay.
 * Each of the three inputs is wired to two helpers: a text watcher that shows its clear icon only
 * while the field has text, and a checkbox listener that switches between masked and plain text
 * while keeping the caret in place. Success toasts and closes the dialog; failure toasts the
 * presenter's message.
 */
package com.obnofen.sdk.ui.redbag.pageprofile;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.ui.redbag.RedBagContract;
import com.zennerel.extension.common.models.DialogType;
import com.zennerel.extension.common.ui.base.dialog.BaseDialog;
import com.zennerel.extension.common.utils.CheckUtils;
import com.zennerel.extension.common.utils.Logger;

public class RedBagResetAccountPasswordDialog extends BaseDialog implements RedBagContract.ResetPasswordView {

    private RedBagContract.Presenter mPresenter;
    private TextView titleTextView, confirmTextView;
    private ImageView closeImageView;
    /**
     * Boxed Boolean that is unboxed in initData and resetPassword, so leaving it null throws
     * NullPointerException there.
     */
    private Boolean passwordExists;
    private View oldPasswordContainer, newPasswordContainer, newPasswordConfirmContainer;
    private EditText oldPasswordEditText, newPasswordEditText, newPasswordConfirmEditText;
    private ImageView clearOldPasswordImageView, clearNewPasswordImageView, clearNewPasswordConfirmImageView;
    private CheckBox oldPasswordCheckBox, newPasswordCheckBox, newPasswordConfirmCheckBox;

    public RedBagResetAccountPasswordDialog(Activity activity) {
        super(activity, DialogType.Normal);
    }

    @Override
    public void onClick(View v) {
        if (v == closeImageView) {
            UiManager.getInstance().dismissRedBagResetAccountPasswordDialog();
        } else if (v == confirmTextView) {
            resetPassword();
        } else if (v == clearOldPasswordImageView) {
            // setText("") also fires the field's TextWatcher, which hides the icon too; each clear
            // button empties only its own field.
            oldPasswordEditText.setText("");
            clearOldPasswordImageView.setVisibility(View.INVISIBLE);
        } else if (v == clearNewPasswordImageView) {
            newPasswordEditText.setText("");
            clearNewPasswordImageView.setVisibility(View.INVISIBLE);
        } else if (v == clearNewPasswordConfirmImageView) {
            newPasswordConfirmEditText.setText("");
            clearNewPasswordConfirmImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_red_bag_reset_account_password");
    }

    @Override
    protected void initView() {
        titleTextView = findViewById(loadId("tv_title"));
        closeImageView = findViewById(loadId("iv_close"));
        confirmTextView = findViewById(loadId("tv_confirm"));
        oldPasswordContainer = findViewById(loadId("container_old_password"));
        oldPasswordEditText = findViewById(loadId("et_old_password_input"));
        clearOldPasswordImageView = findViewById(loadId("iv_clear_old_password"));
        oldPasswordCheckBox = findViewById(loadId("checkbox_old_password_visible"));
        newPasswordContainer = findViewById(loadId("container_new_password"));
        newPasswordEditText = findViewById(loadId("et_new_password_input"));
        clearNewPasswordImageView = findViewById(loadId("iv_clear_new_password"));
        newPasswordCheckBox = findViewById(loadId("checkbox_new_password_visible"));
        newPasswordConfirmContainer = findViewById(loadId("container_new_confirm_password"));
        newPasswordConfirmEditText = findViewById(loadId("et_new_password_confirm_input"));
        clearNewPasswordConfirmImageView = findViewById(loadId("iv_clear_new_password_confirm"));
        newPasswordConfirmCheckBox = findViewById(loadId("checkbox_new_password_confirm_visible"));

        clearOldPasswordImageView.setOnClickListener(this);
        clearNewPasswordImageView.setOnClickListener(this);
        clearNewPasswordConfirmImageView.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
        confirmTextView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleTextView.setText(getString("hg6kw_reset_password"));

        // Without an existing password only the two new-password fields are visible, with
        // login-password hints. The hidden old field still exists, and its text is still read in
        // resetPassword.
        if (!passwordExists) {
            oldPasswordContainer.setVisibility(View.GONE);

            newPasswordEditText.setHint(getString("hg6kw_hint_login_password"));
            newPasswordConfirmEditText.setHint(getString("hg6kw_hint_login_password_confirm"));
        }

        oldPasswordEditText.addTextChangedListener(new ClearPasswordInputWatcher(clearOldPasswordImageView));
        newPasswordEditText.addTextChangedListener(new ClearPasswordInputWatcher(clearNewPasswordImageView));
        newPasswordConfirmEditText.addTextChangedListener(new ClearPasswordInputWatcher(clearNewPasswordConfirmImageView));

        // Each field starts masked with its checkbox unchecked; setChecked runs before the
        // listener is attached, so it triggers no callback.
        oldPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        oldPasswordCheckBox.setChecked(false);
        oldPasswordCheckBox.setOnCheckedChangeListener(new PasswordInputVisibilityWatcher(oldPasswordEditText));

        newPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPasswordCheckBox.setChecked(false);
        newPasswordCheckBox.setOnCheckedChangeListener(new PasswordInputVisibilityWatcher(newPasswordEditText));

        newPasswordConfirmEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPasswordConfirmCheckBox.setChecked(false);
        newPasswordConfirmCheckBox.setOnCheckedChangeListener(new PasswordInputVisibilityWatcher(newPasswordConfirmEditText));
    }

    @Override
    public void setPresenter(RedBagContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading() {
        UiManager.getInstance().showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        UiManager.getInstance().dismissLoadingDialog();
    }

    @Override
    public void resetPasswordFailure(String message) {
        hideLoading();

        showToast(message);
    }

    @Override
    public void resetPasswordSuccess() {
        hideLoading();

        showToast("密码重置成功");

        UiManager.getInstance().dismissRedBagResetAccountPasswordDialog();
    }

    public void setPasswordExists(Boolean passwordExists) {
        this.passwordExists = passwordExists;
    }

    private void resetPassword() {
        // Both values are trimmed, so leading and trailing spaces never reach the presenter; they
        // are final so the delayed Runnable can capture them.
        final String oldPassword = oldPasswordEditText.getText().toString().trim();
        final String newPassword = newPasswordEditText.getText().toString().trim();

        String newPasswordConfirm = newPasswordConfirmEditText.getText().toString().trim();

        // Checks run in order and the first failure toasts and stops: old password non-empty and
        // different from the new one (only when one exists), new password not equal to the account
        // name, then format and match. For example, user "abc" entering "abc" as the new password
        // fails the account-name check before the format is examined.
        if (passwordExists) {
            if (TextUtils.isEmpty(oldPassword)) {
                showToast("原密码不能为空");
                return;
            }

            if (TextUtils.equals(oldPassword, newPassword)) {
                showToast("新密码不能与原密码相同");
                return;
            }
        }

        if (TextUtils.equals(newPassword, HgAccountManager.getInstance().getUserAccount().getUserName())) {
            showToast("新密码不能与账号相同");
            return;
        }

        // Returns null when the new password and its confirmation pass; any other result is shown
        // as the toast text.
        String verifyPasswordMessage = CheckUtils.verifyPasswordFormat(newPassword, newPasswordConfirm);

        if (verifyPasswordMessage != null) {
            showToast(verifyPasswordMessage);
            return;
        }

        showLoading();
        // The request runs 300 ms after loading is shown, on mainHandler; mPresenter is read when
        // the Runnable runs, not when it is posted.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.resetPassword(RedBagResetAccountPasswordDialog.this, oldPassword, newPassword);
            }
        }, 300);
    }

    /**
     * One instance per field; it holds only the clear button whose visibility it drives.
     */
    private static class ClearPasswordInputWatcher implements TextWatcher {

        private final View clearButton;

        public ClearPasswordInputWatcher(View clearButton) {
            this.clearButton = clearButton;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // INVISIBLE rather than GONE keeps the icon's space, so the input row does not reflow
            // as text appears or disappears.
            int visibility = TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE;
            clearButton.setVisibility(visibility);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private static class PasswordInputVisibilityWatcher implements CompoundButton.OnCheckedChangeListener {

        private final EditText passwordEditText;

        public PasswordInputVisibilityWatcher(EditText editText) {
            this.passwordEditText = editText;
            Logger.log("passwordEditText hint = " + editText.getHint());
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Swapping the transformation method can move the caret, so its position is saved
            // first and restored afterwards. For example, a caret at 4 in "abcdef" is still at 4
            // after toggling.
            int index = passwordEditText.getSelectionStart();

            Logger.log("passwordEditText hint = " + passwordEditText.getHint() + " index = " + index + " isCheck = " + isChecked);

            if (isChecked) {
                // HideReturnsTransformationMethod shows the characters as typed, and
                // PasswordTransformationMethod masks them.
                passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            passwordEditText.setSelection(index);
        }
    }
}
