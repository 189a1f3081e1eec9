/*
 * Binds LocalAccount entries to history rows that show the account name and last login date, and
 * turns a tap on a row into the base adapter's item click with the default action. View ids are
 * looked up once per adapter by ResIdMetaData instead of on every bind.
 */
package com.obnofen.sdk.ui.accountfaq;

import android.content.Context;
import android.view.View;

import com.obnofen.sdk.models.account.LocalAccount;
import com.obnofen.sdk.ui.base.HgBaseListAdapter;
import com.obnofen.sdk.ui.widget.HgViewHolder;
import com.zennerel.extension.common.utils.ResourceHelper;

public class FAQAccountListAdapter extends HgBaseListAdapter<LocalAccount> {

    private final ResIdMetaData mResIdMetaData;

    public FAQAccountListAdapter(Context context) {
        super(context);
        mResIdMetaData = new ResIdMetaData(context);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return ResourceHelper.getLayoutId(getContext(), "hg6kw_item_faq_account_history");
    }

    @Override
    protected void processConvertView(HgViewHolder holder, final int position, final LocalAccount item) {
        // Both values are written as given; a null account or date is passed straight to the view
        // holder.
        holder.setText(mResIdMetaData.getAccountTextViewId(), item.getAccount());
        holder.setText(mResIdMetaData.getLastLoginTimeTextViewId(), item.getDate());

        // A new listener is set on every bind because a recycled row view gets a new position and
        // item; the final parameters capture this binding's values.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row has a single tap target, so the action is always the default one.
                onItemClick(OnItemClickListener.ACTION_DEFAULT, view, position, item);
            }
        });
    }

    /**
     * Holds the two row view ids, resolved by name once in the constructor so binding does no
     * lookups.
     */
    private static class ResIdMetaData {
        public int accountTextViewId;
        public int lastLoginTimeTextViewId;

        public ResIdMetaData(Context context) {
            accountTextViewId = ResourceHelper.getViewId(context, "tv_account");
            lastLoginTimeTextViewId = ResourceHelper.getViewId(context, "tv_last_login_time");
        }

        public int getAccountTextViewId() {
            return accountTextViewId;
        }

        public int getLastLoginTimeTextViewId() {
            return lastLoginTimeTextViewId;
        }
    }
}
