/*
 * Fills the saved-account dropdown, showing the list in reverse so the newest account, which is
 * last in the data, sits at the top. Each row shows the account name. Clicking the name sends
 * ACTION_SELECT and clicking the delete icon sends ACTION_DELETE, both through the base adapter's
 * item click callback with the display position. The receiver has to reverse that position itself
 * to find the data index.
 */
package com.obnofen.sdk.ui.accountlogin;

import android.content.Context;
import android.view.View;

import com.obnofen.sdk.models.account.LocalAccount;
import com.obnofen.sdk.ui.base.HgBaseListAdapter;
import com.obnofen.sdk.ui.widget.HgViewHolder;
import com.zennerel.extension.common.utils.ResourceHelper;

import java.util.List;

public class AccountLoginHistoryAdapter extends HgBaseListAdapter<LocalAccount> {

  private final ResIdMetaData resIdMetaData;

  public AccountLoginHistoryAdapter(Context context) {
    super(context);
    resIdMetaData = new ResIdMetaData(context);
  }

  @Override
  public LocalAccount getItem(int position) {
    List<LocalAccount> localAccountList = getData();
    if (localAccountList == null) {
      return null;
    }
    // Example: with 3 accounts, position 0 returns element 2 and position 2 returns element 0.
    return localAccountList.get(localAccountList.size() - 1 - position);
  }

  @Override
  protected int getItemLayoutId(int viewType) {
    return ResourceHelper.getLayoutId(getContext(), "hg6kw_item_local_account");
  }

  // 4: 选中账号
  private void onAccountSelectClick(int position, LocalAccount localAccount, View view) {
    onItemClick(OnItemClickListener.ACTION_SELECT, view, position, localAccount);
  }

  // 1: 删除账号
  private void onDeleteClick(int position, LocalAccount localAccount, View view) {
    onItemClick(OnItemClickListener.ACTION_DELETE, view, position, localAccount);
  }

  @Override
  protected void processConvertView(HgViewHolder holder, int position, LocalAccount localAccount) {
    holder.setText(resIdMetaData.getAccountTextViewId(), localAccount.getAccount());
    // The position passed on is the display position, not the index into the data list.
    holder.getView(resIdMetaData.getAccountTextViewId()).setOnClickListener(v -> {
      onAccountSelectClick(position, localAccount, v);
    });
    holder.getView(resIdMetaData.getDeleteImageViewId()).setOnClickListener(v -> {
      onDeleteClick(position, localAccount, v);
    });
  }


  /**
   * Looks up the row's view ids once per adapter, so rows do not repeat the resource lookup each
   * time they are bound.
   */
  private static class ResIdMetaData {

    public int accountTextViewId;

    public int deleteImageViewId;

    public ResIdMetaData(Context context) {
      accountTextViewId = ResourceHelper.getViewId(context, "tv_account");
      deleteImageViewId = ResourceHelper.getViewId(context, "iv_delete");
    }

    public int getAccountTextViewId() {
      return accountTextViewId;
    }

    public int getDeleteImageViewId() {
      return deleteImageViewId;
    }

  }

}
