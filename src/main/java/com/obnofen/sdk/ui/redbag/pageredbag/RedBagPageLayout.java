/*
 * Shows the red bag page as the view side of RedBagContract: role info, a bonus balance, and two
 * red bag lists (level and pay) in a pager that cannot be swiped. setPresenter must run before
 * initData, which shows a placeholder, opens the loading dialog and asks the presenter for the
 * config. The presenter answers through fetchRedBagConfigInfoSuccess, which stores the config,
 * builds both adapters and the pager, and starts a scheduler that refreshes the lists. Item clicks
 * go to presenter.receiveRedBag, and its results come back through receiveRedBagSuccess or
 * receiveRedBagFailure. onDetachedFromWindow stops the scheduler.
 */
package com.obnofen.sdk.ui.redbag.pageredbag;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.redbag.RedBagBean;
import com.obnofen.sdk.models.redbag.RedBagConfigBean;
import com.obnofen.sdk.ui.base.HgBaseListAdapter;
import com.obnofen.sdk.ui.redbag.RedBagContract;
import com.obnofen.sdk.ui.redbag.pageredbag.adapter.RedBagListAdapter;
import com.obnofen.sdk.ui.redbag.pageredbag.adapter.RedBagViewPagerAdapter;
import com.zennerel.extension.common.ui.base.BaseFrameLayout;
import com.zennerel.extension.common.ui.widget.NoScrollViewPager;
import com.zennerel.extension.common.utils.DimensionsUtils;
import com.zennerel.extension.common.utils.Logger;
import com.zennerel.extension.common.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RedBagPageLayout extends BaseFrameLayout implements RedBagContract.RedBagView {

    private TextView roleNameTextView;
    private TextView roleInfoTextView;
    private TextView shareGameTextView;
    private TextView activityRuleTextView;
    private TextView emptyContentTextView;
    private View redBagListContainer;
    private TextView bonusRemainTextView;
    private TextView levelRedBagTextView;
    private TextView payRedBagTextView;
    private ListView levelRedBagListView;
    private ListView payRedBagListView;
    private NoScrollViewPager redBagViewPager;
    private RedBagContract.Presenter mPresenter;

    /**
     * Single-thread scheduler. startRefreshListView replaces it, and onDetachedFromWindow shuts it
     * down and clears it.
     */
    private ScheduledExecutorService redBagListRefreshCountDownTimer;

    /**
     * Null until fetchRedBagConfigInfoSuccess stores it. initRedBagListData, showActivityRule and
     * the share click all read it.
     */
    private RedBagConfigBean redBagConfigBean;

    private RedBagListAdapter levelRedBagListAdapter;
    private RedBagListAdapter payRedBagListAdapter;

    private RedBagViewPagerAdapter redBagViewPagerAdapter;

    public RedBagPageLayout(Activity activity) {
        super(activity, true);
    }

    private void initRedBagListData() {
        levelRedBagListView.setDividerHeight(DimensionsUtils.px2dp(1));
        levelRedBagListAdapter = new RedBagListAdapter(mActivity);
        levelRedBagListAdapter.setItemClickListener(redBagListItemListener);
        levelRedBagListAdapter.setListView(levelRedBagListView);

        payRedBagListView.setDividerHeight(DimensionsUtils.px2dp(1));
        payRedBagListAdapter = new RedBagListAdapter(mActivity);
        payRedBagListAdapter.setItemClickListener(redBagListItemListener);
        payRedBagListAdapter.setListView(payRedBagListView);

        // Pages are added in a fixed order: index 0 is the level list and index 1 is the pay list,
        // matching the indices used by showLevelRedBagListView and showPayRedBagListView.
        List<View> views = new ArrayList<>();

        // When the pay tab is hidden, payRedBagListView still becomes page 1, but with no adapter,
        // and with its tab gone no click reaches showPayRedBagListView.
        if (redBagConfigBean.getPayRedBagStatus() == RedBagConfigBean.PAY_RED_BAG_INVALID || redBagConfigBean.getPayRedBagList().isEmpty()) {
            payRedBagTextView.setVisibility(View.GONE);
        } else {
            payRedBagListAdapter.setData(redBagConfigBean.getPayRedBagList());
            payRedBagListView.setAdapter(payRedBagListAdapter);
        }
        levelRedBagListAdapter.setData(redBagConfigBean.getLevelRedBagList());
        levelRedBagListView.setAdapter(levelRedBagListAdapter);
        views.add(levelRedBagListView);
        views.add(payRedBagListView);
        redBagViewPagerAdapter = new RedBagViewPagerAdapter(views);
        // Pages change only through the tab clicks, not by swiping.
        redBagViewPager.setPageScrollEnabled(false);
        redBagViewPager.setAdapter(redBagViewPagerAdapter);

        // This runs only after both adapters exist, because the refresh task calls
        // notifyDataSetChanged on both. A second successful fetch builds new adapters and restarts
        // the timer.
        startRefreshListView();
    }

    private void showActivityRule() {
        String activityRuleTitle = getString("hg6kw_red_bag_activity_rule");
        String activityRuleContent = redBagConfigBean.getActivityRule();
        UiManager.getInstance().showRedBagMessageAlertDialog(activityRuleTitle, activityRuleContent);
    }

    private void showLevelRedBagListView() {
        levelRedBagTextView.setSelected(true);
        payRedBagTextView.setSelected(false);
        redBagViewPager.setCurrentItem(0);
    }

    private void showPayRedBagListView() {
        levelRedBagTextView.setSelected(false);
        payRedBagTextView.setSelected(true);
        redBagViewPager.setCurrentItem(1);
    }

    // refreshes both red bag lists once per second on the main thread
    private void startRefreshListView() {
        // Shutting down the earlier scheduler stops its periodic task, so repeated calls leave
        // only one refresh running.
        if (redBagListRefreshCountDownTimer != null) {
            redBagListRefreshCountDownTimer.shutdown();
        }
        redBagListRefreshCountDownTimer = Executors.newScheduledThreadPool(1);
        redBagListRefreshCountDownTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The task fires on the scheduler thread and posts to the main handler, because
                // adapter notifications must run on the UI thread.
                UiManager.MAIN_HANDLER.post(() -> refreshListAdapters());
            }

            private void refreshListAdapters() {
                levelRedBagListAdapter.notifyDataSetChanged();
                payRedBagListAdapter.notifyDataSetChanged();
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    @Override
    public void setViewNoRoleInfo() {
        hideLoading();
        roleNameTextView.setText(getString("hg6kw_no_role_info"));
        roleInfoTextView.setText(getString("hg6kw_no_level_info"));
        // INVISIBLE keeps the buttons' space in the layout, while the list container is removed
        // with GONE.
        shareGameTextView.setVisibility(INVISIBLE);
        activityRuleTextView.setVisibility(INVISIBLE);
        redBagListContainer.setVisibility(GONE);
        emptyContentTextView.setVisibility(VISIBLE);
        emptyContentTextView.setText(ResourceHelper.getString(mActivity, "hg6kw_text_red_bag_activity_invalid_no_role_info"));
    }

    @Override
    public void setViewServerNotInActivity() {
        hideLoading();
        roleNameTextView.setText(getString("hg6kw_no_role_info"));
        roleInfoTextView.setText(getString("hg6kw_no_level_info"));
        shareGameTextView.setVisibility(INVISIBLE);
        activityRuleTextView.setVisibility(INVISIBLE);
        redBagListContainer.setVisibility(GONE);
        emptyContentTextView.setVisibility(VISIBLE);
        emptyContentTextView.setText(ResourceHelper.getString(mActivity, "hg6kw_text_red_bag_activity_invalid_server_inactive"));
    }

    @Override
    public void setRoleInfo(String roleName, String level, String server) {
        roleNameTextView.setText(roleName);
        roleInfoTextView.setText(String.format(getString("hg6kw_template_red_bag_role_info"), level, server));
        activityRuleTextView.setVisibility(VISIBLE);
        shareGameTextView.setVisibility(VISIBLE);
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
    protected void initData() {
        // Order matters: the placeholder is set first, then the loading dialog opens, then the
        // request goes out. The matching hideLoading comes from whichever callback the presenter
        // calls.
        setViewNoRoleInfo();
        showLoading();
        mPresenter.fetchRedBagConfig(this);
    }

    @Override
    protected int initLayoutId() {
        return ResourceHelper.getLayoutId(mActivity, "hg6kw_layout_page_red_bag");
    }

    @Override
    protected void initView() {
        roleNameTextView = findViewById(loadId("roleNameTextView"));
        roleInfoTextView = findViewById(loadId("roleInfoTextView"));
        shareGameTextView = findViewById(loadId("shareGameTextView"));
        activityRuleTextView = findViewById(loadId("activityRuleTextView"));
        emptyContentTextView = findViewById(loadId("emptyContentTextView"));

        redBagListContainer = findViewById(loadId("redBagListContainer"));

        bonusRemainTextView = findViewById(loadId("bonusRemainTextView"));
        levelRedBagTextView = findViewById(loadId("levelRedBagTextView"));
        payRedBagTextView = findViewById(loadId("payRedBagTextView"));

        redBagViewPager = findViewById(loadId("redBagViewPager"));

        // The two list views are inflated without a parent and are not attached here. They become
        // the pager's pages in initRedBagListData.
        levelRedBagListView = (ListView) LayoutInflater.from(mActivity).inflate(ResourceHelper.getLayoutId(mActivity, "hg6kw_layout_red_bag_listview"), null, false);
        payRedBagListView = (ListView) LayoutInflater.from(mActivity).inflate(ResourceHelper.getLayoutId(mActivity, "hg6kw_layout_red_bag_listview"), null, false);

        shareGameTextView.setOnClickListener(this);
        activityRuleTextView.setOnClickListener(this);
        levelRedBagTextView.setOnClickListener(this);
        payRedBagTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == shareGameTextView) {
            // Passes the QR code URL and the share link from the stored config, the two values the
            // sharing dialog needs before it initialises.
            UiManager.getInstance().showRedBagGameSharingDialog(redBagConfigBean.getGameSharingQRCodeUrl(), redBagConfigBean.getGameSharingUrl());
        } else if (v == activityRuleTextView) {
            showActivityRule();
        } else if (v == levelRedBagTextView) {
            showLevelRedBagListView();
        } else if (v == payRedBagTextView) {
            showPayRedBagListView();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log("red bag page detach");
        // Stops further posts to the main handler once the page leaves the window. Clearing the
        // field means startRefreshListView has nothing old to shut down.
        if (redBagListRefreshCountDownTimer != null) {
            redBagListRefreshCountDownTimer.shutdown();
            redBagListRefreshCountDownTimer = null;
        }
    }

    @Override
    public void setPresenter(RedBagContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void fetchRedBagConfigInfoSuccess(RedBagConfigBean redBagConfigBean) {
        hideLoading();
        emptyContentTextView.setVisibility(GONE);
        redBagListContainer.setVisibility(VISIBLE);
        this.redBagConfigBean = redBagConfigBean;
        bonusRemainTextView.setText(redBagConfigBean.getBonusBalance());
        // Selects the level tab to match the pager's default page 0, before the pages are built.
        levelRedBagTextView.setSelected(true);
        payRedBagTextView.setSelected(false);
        initRedBagListData();
    }

    @Override
    public void receiveRedBagSuccess(int redBagType, int index) {
        hideLoading();
        UiManager.getInstance().showRedBagReceiveSuccessToast();
        // type 2 is shown in the pay list, types 1 and 3 in the level list
        if (redBagType == RedBagBean.RED_BAG_TYPE_PAY) {
            payRedBagListAdapter.setRedBagStatusReceived(index);
            payRedBagListAdapter.notifyDataSetChanged();
        } else if (redBagType == RedBagBean.RED_BAG_TYPE_NEW || redBagType == RedBagBean.RED_BAG_TYPE_LEVEL) {
            levelRedBagListAdapter.setRedBagStatusReceived(index);
            levelRedBagListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void receiveRedBagFailure(String message) {
        hideLoading();
        // The presenter's message is shown unchanged as a toast.
        showToast(message);
    }

    /**
     * Each click shows the loading dialog. Both presenter callbacks, receiveRedBagSuccess and
     * receiveRedBagFailure, hide it. Only the position and the element go to the presenter; the action is
     * not passed on.
     */
    private final HgBaseListAdapter.OnItemClickListener<RedBagBean> redBagListItemListener = new HgBaseListAdapter.OnItemClickListener<RedBagBean>() {
        @Override
        public void onItemClick(int action, View itemView, int position, RedBagBean element) {
            showLoading();
            // Both adapters share this listener, so the position alone does not say which list was
            // clicked. The element is passed along with it.
            mPresenter.receiveRedBag(RedBagPageLayout.this, position, element);
        }
    };

}
