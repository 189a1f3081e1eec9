/*
 * Shows a list of red-bag detail records in a dialog and lets the user tap a row to read its
 * failure message. A presenter must be injected through setPresenter before initData runs.
 * initData shows the global loading dialog and at once asks the presenter for the list, passing
 * this dialog as the view. The presenter answers through the success or failure callback, and each
 * callback hides loading first. Dismissing drops the presenter reference, so a reused instance
 * needs setPresenter again.
 */
package com.obnofen.sdk.ui.redbag.pageprofile;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.redbag.RedbagDetailBean;
import com.obnofen.sdk.ui.base.HgBaseListAdapter;
import com.obnofen.sdk.ui.redbag.RedBagContract;
import com.obnofen.sdk.ui.redbag.pageprofile.adapter.RedBagDetailAdapter;
import com.zennerel.extension.common.models.DialogType;
import com.zennerel.extension.common.ui.base.dialog.BaseDialog;

import java.util.List;

public class RedBagDetailDialog extends BaseDialog implements HgBaseListAdapter.OnItemClickListener<RedbagDetailBean>, RedBagContract.RedBagDetailView {

    private RedBagContract.Presenter mPresenter;
    private TextView titleTextView, noContentTextView;
    private ImageView closeImageView;
    private ListView redBagDetailListView;
    private RedBagDetailAdapter redBagDetailAdapter;

    public RedBagDetailDialog(Activity activity) {
        super(activity, DialogType.Normal);
    }

    @Override
    public void onClick(View v) {
        // Compares by identity with the close button, so clicks from any other view do nothing;
        // dismissal goes through UiManager rather than calling dismiss directly.
        if (v == closeImageView) {
            UiManager.getInstance().dismissRedBagDetailDialog();
        }
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_red_bag_detail");
    }

    @Override
    protected void initView() {
        redBagDetailListView = findViewById(loadId("listview_red_bag_detail"));
        titleTextView = findViewById(loadId("tv_title"));
        closeImageView = findViewById(loadId("iv_close"));
        noContentTextView = findViewById(loadId("tv_no_content"));

        // The adapter is created here but attached to the list only in initData; registering this
        // dialog routes row taps to onItemClick.
        redBagDetailAdapter = new RedBagDetailAdapter(mActivity);
        redBagDetailAdapter.setItemClickListener(this);

        closeImageView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleTextView.setText("红包明细");
        redBagDetailListView.setAdapter(redBagDetailAdapter);

        showLoading();
        mPresenter.fetchRedBagDetailList(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mPresenter = null;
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
    public void onFetchRedBagDetailListFailure(String message) {
        hideLoading();
        // On failure only the empty-state text is shown; the message is not displayed, and the
        // list keeps whatever adapter data it already had.
        noContentTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFetchRedBagDetailListSuccess(List<RedbagDetailBean> detailBeanList) {
        hideLoading();

        // A null or empty list is handled like an error: the placeholder appears and the adapter
        // is left untouched.
        if (detailBeanList == null || detailBeanList.isEmpty()) {
            noContentTextView.setVisibility(View.VISIBLE);
            return;
        }

        noContentTextView.setVisibility(View.GONE);
        redBagDetailListView.setVisibility(View.VISIBLE);

        // setData replaces the rows, and notifyDataSetChanged makes the ListView redraw them.
        redBagDetailAdapter.setData(detailBeanList);
        redBagDetailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int action, View view, int position, RedbagDetailBean data) {
        // A row without a message gets a toast instead of an alert, so an alert with an empty body
        // is never opened.
        String msg = data.getMsg();

        if (TextUtils.isEmpty(msg)) {
            showToast("失败原因为空");
            return;
        }

        UiManager.getInstance().showRedBagMessageAlertDialog("失败原因", msg);
    }
}
