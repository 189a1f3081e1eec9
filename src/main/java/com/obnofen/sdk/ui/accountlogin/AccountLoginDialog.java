/*
 * Runs the account-and-password login dialog, which is a passive view driven by
 * AccountLoginPresenter. initView binds the widgets, builds the history popup, the password toggle
 * and the terms text, and creates the presenter last. initData asks that presenter for saved
 * accounts, and the results come back through onAccountDataLoaded. mLocalAccountList keeps those
 * accounts oldest first and newest last. The history adapter shows them newest first, so positions
 * from list clicks are turned back into list indexes here. A login click is checked locally before
 * requestLogin runs, and the presenter answers with onLoginSuccess or onLoginFailure, which close
 * the loading dialog.
 */
package com.obnofen.sdk.ui.accountlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.obnofen.sdk.manager.ChannelManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.account.LocalAccount;
import com.obnofen.sdk.models.account.UserAccount;
import com.obnofen.sdk.ui.base.AccountBaseDialog;
import com.obnofen.sdk.ui.base.HgBaseListAdapter;
import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.common.ui.widget.PopupBackgroundDrawable;
import com.zennerel.extension.common.utils.DimensionsUtils;
import com.zennerel.extension.common.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class AccountLoginDialog extends AccountBaseDialog implements AccountLoginContract.View {

  private AccountLoginContract.Presenter accountLoginPresenter;

  private ImageView accountHistoryImageView;

  private ListPopupWindow accountHistoryPopupWindow;

  private EditText accountInputEditText;

  private View accountInputBackground;

  private EditText passwordInputEditText;

  private CheckBox passwordVisibleCheckbox;

  private CheckBox treatyCheckBox;

  private TextView faqView;

  private TextView treatyTextView;

  private View loginImageView;

  private View backButton;

  private AccountLoginHistoryAdapter accountLoginHistoryAdapter;

  // 用户是否指定使用某个本地账号登录
  private LocalAccount specifiedLocalAccount;

  /**
   * Saved accounts that have a password, oldest first and newest last. Selecting an account moves
   * it to the end. The adapter is always handed this same list instance.
   */
  private List<LocalAccount> mLocalAccountList = new ArrayList<>();

  public AccountLoginDialog(Activity activity) {
    super(activity);
  }

  public AccountLoginDialog(Activity activity, String skin) {
    super(activity);

  }

  /**
   * 读取本地缓存账号信息
   */
  private void fetchDataForAccountWidget() {
    accountLoginPresenter.fetchLocalAccount();
  }

  /**
   * The popup hangs off the account input background and lists past accounts. Row clicks arrive as
   * display positions, which processAccountHistoryListClick converts back into indexes.
   */
  private void initAccountInputWidget() {
    //设置历史缓存账号列表，以及点击账号输入框箭头的交互事件
    accountHistoryPopupWindow = new ListPopupWindow(getContext());
    PopupBackgroundDrawable popupDrawable = new PopupBackgroundDrawable();
    int inputTextHeight = ResourceHelper.getDimen(getContext(), "hg6kw_login_input_text_height");

    popupDrawable.setPadding(DimensionsUtils.dp2px(10), DimensionsUtils.dp2px(20), DimensionsUtils.dp2px(10),
        DimensionsUtils.dp2px(10));
    // A radius of half the input height gives the popup ends that match a pill-shaped input.
    popupDrawable.setRadius(inputTextHeight / 2);
    accountHistoryPopupWindow.setBackgroundDrawable(popupDrawable);

    accountHistoryPopupWindow.setAnchorView(accountInputBackground);
    // The -20dp offset pulls the popup up over the input by 20dp, and the 20dp top padding set
    // above keeps the first row below that overlap.
    accountHistoryPopupWindow.setVerticalOffset(DimensionsUtils.dp2px(-20));
    accountHistoryPopupWindow.setHeight(DimensionsUtils.dp2px(200));

    accountLoginHistoryAdapter = new AccountLoginHistoryAdapter(getContext());
    // 历史账号列表项的点击事件
    accountLoginHistoryAdapter.setItemClickListener(new HgBaseListAdapter.OnItemClickListener<LocalAccount>() {
      @Override
      public void onItemClick(int action, View view, int position, LocalAccount item) {
        processAccountHistoryListClick(action, view, position);
      }
    });

    int resId = ResourceHelper.getIdentifier(mActivity, "HgAccountPopupWindowAnim", "style");
    accountHistoryPopupWindow.setAnimationStyle(resId);
    accountHistoryPopupWindow.setAdapter(accountLoginHistoryAdapter);
    // When modal, the popup takes touches outside itself and closes, so the dialog behind it does
    // not react to them.
    accountHistoryPopupWindow.setModal(true);
  }

  private void initPasswordInputWidget() {
    //密码输入框设置默认不显示密码，以*代替显示
    passwordInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    passwordVisibleCheckbox.setChecked(false);
    // 点击密码显示开关
    passwordVisibleCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching the transformation method moves the cursor, so the position is saved here and
        // put back after the switch.
        int pos = passwordInputEditText.getSelectionStart();
        if (isChecked) {
          passwordInputEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
          passwordInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordInputEditText.setSelection(pos);
      }
    });
  }

  private void initTreatyWidget() {
    treatyCheckBox.setChecked(false);
    int color = ResourceHelper.getColor(getContext(), "theme_brown");
    // The template is split on '#'. Part 0 goes before the service link and part 1 between the two
    // links. For "A#B" the result is "A" + service + "B" + privacy, and any text after a second
    // '#' is not shown.
    String contentArray[] = getString("hg6kw_template_login_treaty_content").split("#");

    final SpannableString clickableServiceString = new SpannableString(getString("hg6kw_text_user_treaty"));
    final SpannableString clickablePrivacyString = new SpannableString(getString("hg6kw_text_user_privacy"));

    ClickableSpan clickableServiceSpan = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        UiManager.getInstance().showUserTreaty();
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Each link is drawn in the theme colour with no underline.
        ds.setUnderlineText(false);
        ds.setColor(color);
      }
    };

    ClickableSpan clickablePrivacySpan = new ClickableSpan() {
      @Override
      public void onClick(View v) {
        UiManager.getInstance().showUserPrivacy();
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(color);
      }
    };

    clickableServiceString.setSpan(clickableServiceSpan, 0, clickableServiceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    clickablePrivacyString.setSpan(clickablePrivacySpan, 0, clickablePrivacyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    SpannableStringBuilder treatyText = new SpannableStringBuilder();
    treatyText.append(contentArray[0])
        .append(clickableServiceString)
        .append(contentArray[1])
        .append(clickablePrivacyString);

    // The spans only react to taps once LinkMovementMethod is set. A transparent highlight stops a
    // coloured block from flashing on tap.
    treatyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    treatyTextView.setHighlightColor(Color.TRANSPARENT);//背景色
    treatyTextView.setText(treatyText);
  }

  private void processAccountHistoryListClick(int action, View view, int localAccountIndex) {
    // 列表按倒序展示，换算成数据列表中的下标
    localAccountIndex = mLocalAccountList.size() - 1 - localAccountIndex;
    LocalAccount localAccount = mLocalAccountList.get(localAccountIndex);

    // 1: 删除, 4: 选中
    if (action == HgBaseListAdapter.OnItemClickListener.ACTION_DELETE) {
      processAccountHistoryListDelete(localAccount, localAccountIndex);
    } else if (action == HgBaseListAdapter.OnItemClickListener.ACTION_SELECT) {
      processAccountHistoryListSelected(localAccount, localAccountIndex);
    }
  }

  /**
   * A confirmation dialog that cannot be cancelled by tapping outside, so the user must press
   * confirm or cancel. Nothing is deleted unless confirm is pressed.
   */
  private void processAccountHistoryListDelete(LocalAccount localAccount, int localAccountIndex) {
    AlertDialog alertDialog = (new AlertDialog.Builder(getContext())).create();
    alertDialog.setCancelable(false);
    View contentView = getLayoutInflater().inflate(ResourceHelper.getLayoutId(getContext(), "hg6kw_dialog_delete_local_account"),
        null);

    View confirmView = contentView.findViewById(ResourceHelper.getViewId(getContext(), "tv_confirm"));
    View cancelView = contentView.findViewById(ResourceHelper.getViewId(getContext(), "tv_cancel"));

    // Size and content are applied after show(), once the window exists. The content view then
    // replaces the alert's own layout, at a fixed 320x130dp.
    alertDialog.show();

    Window window = alertDialog.getWindow();
    if (window == null) {
      return;
    }
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.height = DimensionsUtils.dp2px(130);
    lp.width = DimensionsUtils.dp2px(320);

    window.setAttributes(lp);
    window.setContentView(contentView);

    // 确认删除本地账号
    confirmView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The presenter removes the entry from this same list by index and then sends back a copy
        // through onAccountDeleted.
        accountLoginPresenter.deleteLocalAccount(mLocalAccountList, localAccount, localAccountIndex);
        alertDialog.dismiss();
      }
    });

    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
      }
    });
  }

  private void processAccountHistoryListSelected(LocalAccount localAccount, int localAccountIndex) {
    // Moving the chosen account to the end makes it the newest, so it shows first the next time
    // the popup opens.
    mLocalAccountList.remove(localAccountIndex);
    mLocalAccountList.add(localAccount);
    accountLoginHistoryAdapter.setData(mLocalAccountList);
    accountInputEditText.setText(localAccount.getAccount());
    passwordInputEditText.setText(localAccount.getPassword());
    accountHistoryPopupWindow.dismiss();
  }

  private void toggleAccountPopWindow() {
    boolean showing = accountHistoryPopupWindow.isShowing();
    if (showing) {
      accountHistoryPopupWindow.dismiss();
    } else {
// 软键盘遮蔽账号下拉列表：账号列表弹出时触发软键盘隐藏
      InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      // Before the popup shows, the keyboard is dismissed so it cannot cover the account list.
      inputMethodManager.showSoftInput(accountInputEditText, InputMethodManager.SHOW_FORCED);
      inputMethodManager.hideSoftInputFromWindow(accountInputEditText.getWindowToken(), 0);
      // 显示账号下拉列表
      accountHistoryPopupWindow.show();
    }
  }

  @Override
  public void dismiss() {
    // The presenter drops its view reference here, so it stops calling back into this dialog.
    super.dismiss();

    accountLoginPresenter.onDetached();
  }

  @Override
  public void hideLoading() {
    UiManager.getInstance().dismissLoadingDialog();
  }

  @Override
  protected void initData() {
    setTextViewUnderLine(faqView);
    showLogo(ChannelManager.getInstance().getConfigInfo().getShowSdkLogo());
    // fetchLocalAccount depends on the presenter that initView creates.
    fetchDataForAccountWidget();
  }

  @Override
  protected int initLayoutId() {
    return loadLayout("hg6kw_dialog_account_login");
  }

  @Override
  protected void initView() {
    Logger.debug("AccountLoginDialog initView");
    accountInputBackground = findViewById(loadId("iv_account_input_bg"));
    accountInputEditText = findViewById(loadId("et_account_input"));
    accountHistoryImageView = findViewById(loadId("iv_account_history"));
    passwordInputEditText = findViewById(loadId("et_password_input"));
    passwordVisibleCheckbox = findViewById(loadId("checkbox_password_visible"));
    treatyCheckBox = findViewById(loadId("checkbox_treaty"));
    treatyTextView = findViewById(loadId("tv_treaty"));
    loginImageView = findViewById(loadId("tv_login"));
    faqView = findViewById(loadId("view_faq"));
    backButton = findViewById(getBackButtonId());

    // set the on click listener
    faqView.setOnClickListener(this);
    backButton.setOnClickListener(this);
    loginImageView.setOnClickListener(this);
    accountHistoryImageView.setOnClickListener(this);

    initAccountInputWidget();
    initPasswordInputWidget();
    initTreatyWidget();

    // The presenter's constructor calls setPresenter(this), which sets accountLoginPresenter. It
    // is created after all widgets are bound.
    accountLoginPresenter = new AccountLoginPresenter(this);
  }

  /**
   * The list that arrives holds only accounts with a password. It is copied into mLocalAccountList
   * rather than kept, so later edits here stay separate from the presenter's list.
   */
  @Override
  public void onAccountDataLoaded(List<LocalAccount> historyAccountList) {
    mLocalAccountList.clear();
    mLocalAccountList.addAll(historyAccountList);
    accountLoginHistoryAdapter.setData(mLocalAccountList);

    if (mLocalAccountList == null || mLocalAccountList.isEmpty()) {
      // INVISIBLE rather than GONE keeps the arrow's space in the layout, so the input does not
      // shift.
      accountHistoryImageView.setVisibility(View.INVISIBLE);
    } else {
      // 取最新的一个账号信息，填充到登录文本框
      LocalAccount latestAccount = mLocalAccountList.get(mLocalAccountList.size() - 1);

      String accountStr = latestAccount.getAccount();
      accountInputEditText.setText(accountStr);
      accountInputEditText.setSelection(accountStr.length());

      passwordInputEditText.setText(latestAccount.getPassword());
    }
  }

  @Override
  public void onAccountDeleted(List<LocalAccount> localAccountList, String localAccountName) {
    String accountStr = accountInputEditText.getText().toString().trim();

    // The input is compared after trimming, so "name " still matches "name" and both fields are
    // cleared.
    if (TextUtils.equals(localAccountName, accountStr)) {
      //文本框的账号名就是要删除的这个,所以文本框里账号跟密码都清空
      accountInputEditText.setText("");
      passwordInputEditText.setText("");
    }

    mLocalAccountList.clear();
    mLocalAccountList.addAll(localAccountList);
    accountLoginHistoryAdapter.setData(mLocalAccountList);
    // Once the last account is gone, the arrow is hidden and the open popup is closed, since it
    // has nothing left to show.
    if (mLocalAccountList.isEmpty()) {
      accountHistoryImageView.setVisibility(View.INVISIBLE);
      accountHistoryPopupWindow.dismiss();
    } else {
      accountLoginHistoryAdapter.notifyDataSetChanged();
    }

  }

  @Override
  public void onClick(View v) {
    if (v == faqView) {
      UiManager.getInstance().dismissAccountLoginDialog();
      UiManager.getInstance().showAccountFaqDialog();
    } else if (v == backButton) {
      UiManager.getInstance().dismissAccountLoginDialog();
      UiManager.getInstance().showPhoneAuthLoginDialog();
    } else if (v == loginImageView) {
      //提交登录,检测账号密码是否正常，条款是否勾选
      String message = "";  //提示文本
      boolean enableLogin = false;
      // The checks run in order: terms, then account, then password. Only the first problem found
      // is shown.
      if (!treatyCheckBox.isChecked()) {
        message = "请同意服务条款";
      } else {
        enableLogin = true;
        //检查账号和密码是否为空
        String accountStr = accountInputEditText.getText().toString();
        String passwordStr = passwordInputEditText.getText().toString();
        if (TextUtils.isEmpty(accountStr)) {
          message = getString("hg6kw_toast_account_empty");
          enableLogin = false;
        } else if (TextUtils.isEmpty(passwordStr)) {
          message = getString("hg6kw_toast_password_empty");
          enableLogin = false;
        }
        // Only when every check passes does the loading dialog show and the request start. The
        // return skips the toast, and the loading dialog is closed later by onLoginSuccess or
        // onLoginFailure.
        if (enableLogin) {
          showLoading();
          accountLoginPresenter.requestLogin(accountStr, passwordStr);
          return;
        }
      }
      showToast(message);
    } else if (v == accountHistoryImageView) {
      //这是点击账号输入框右侧箭头的触发事件
      // 处理历史缓存账号列表选择
      toggleAccountPopWindow();
    }
  }

  @Override
  public void onLoginFailure(String errMsg) {
    hideLoading();
    showToast(errMsg);
  }

  @Override
  public void onLoginSuccess(UserAccount userAccount) {
    hideLoading();

    UiManager.getInstance().dismissAccountLoginDialog();

  }

  @Override
  public void setPresenter(AccountLoginContract.Presenter presenter) {
    this.accountLoginPresenter = presenter;
  }


  /**
   * Must be set before show() to take effect. A null value or a blank account leaves the prefill
   * from the history untouched.
   */
  public void setSpecifiedLocalAccount(LocalAccount specifiedLocalAccount) {
    this.specifiedLocalAccount = specifiedLocalAccount;
  }

  @Override
  public void show() {
    super.show();

    // An account chosen by the caller overrides the prefilled newest account. The password is
    // cleared so a saved one is not reused for a different name.
    if (specifiedLocalAccount != null && !TextUtils.isEmpty(specifiedLocalAccount.getAccount())) {
      accountInputEditText.setText(specifiedLocalAccount.getAccount());
      passwordInputEditText.setText("");
    }

    // The terms box is unticked on every show, so the user has to agree again each time the dialog
    // appears.
    if (treatyCheckBox != null) {
      treatyCheckBox.setChecked(false);
    }

  }

  @Override
  public void showLoading() {
    UiManager.getInstance().showLoadingDialog(mActivity, "登录中...");
  }

}
