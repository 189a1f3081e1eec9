/*
 * Holds the paging state: the last page received, a flag for a request in flight, and a flag for a
 * failed load. initData and the scroll listener both go through loadNextPage, which works out the
 * next page number and asks the presenter. The presenter's callbacks append the gifts, update the
 * empty-state text and clear the flags. The presenter must be set before initData runs, because an
 * empty list never passes the scroll check and so nothing else would load page 1.
 */
package com.obnofen.sdk.ui.redbag.pagegift;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.redbag.RedBagGiftBean;
import com.obnofen.sdk.models.redbag.RedBagGiftPageBean;
import com.obnofen.sdk.ui.base.HgBaseListAdapter;
import com.obnofen.sdk.ui.redbag.RedBagContract;
import com.obnofen.sdk.ui.redbag.pagegift.adapter.RedBagGiftAdapter;
import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.common.ui.base.BaseFrameLayout;

import java.util.ArrayList;

/**
 * Red bag gift page. Gifts are loaded page by page through the presenter; the next page is asked
 * for when the list is scrolled to its last row. A row's "get" button opens the exchange gift
 * dialog with that gift.
 */
public class GiftPageLayout extends BaseFrameLayout implements RedBagContract.GiftView {

    private ListView giftListView;
    private TextView noContentTextView;
    /**
     * Holds every gift received so far across all pages, so its count drives the empty-state text.
     */
    private RedBagGiftAdapter giftAdapter;
    private RedBagContract.Presenter mPresenter;

    /**
     * The last page loaded, null before the first page arrives.
     */
    private RedBagGiftPageBean giftPageBean;
    /**
     * True from the request until either callback. It stops the scroll listener, which can fire
     * again while a page is loading, from asking for the same page twice.
     */
    private boolean loadingPage;
    /**
     * Set when a page failed to load, so that the next layout pass does not retry at once; the
     * user's next scroll clears it.
     */
    private boolean lastLoadFailed;

    public GiftPageLayout(Activity activity) {
        super(activity);
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_layout_page_gift");
    }

    @Override
    protected void initView() {
        giftListView = findViewById(loadId("listview_gift"));
        noContentTextView = findViewById(loadId("tv_no_content"));

        giftAdapter = new RedBagGiftAdapter(mActivity);
        // Starts empty so getCount is 0 and the scroll check does nothing until the first page
        // arrives.
        giftAdapter.setData(new ArrayList<RedBagGiftBean>());
        // Set here rather than through a field initializer: initView runs inside the super
        // constructor, before this class's field initializers.
        giftAdapter.setItemClickListener(new HgBaseListAdapter.OnItemClickListener<RedBagGiftBean>() {
            @Override
            public void onItemClick(int action, View view, int position, RedBagGiftBean item) {
                // action and position are ignored, so every click the adapter reports opens the
                // exchange gift dialog for that row's gift.
                UiManager.getInstance().showRedBagExchangeGiftDialog(item);
            }
        });
        giftListView.setAdapter(giftAdapter);
        giftListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only starting a touch scroll or a fling clears the failure flag; going back to
                // idle does not. A failed page is therefore retried only once the user moves the
                // list again.
                if (scrollState != SCROLL_STATE_IDLE) {
                    lastLoadFailed = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is on screen: load the next page, if there is one.
                if (!lastLoadFailed && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
    }

    /**
     * Runs once, on the first attach: loads page 1.
     */
    @Override
    protected void initData() {
        loadNextPage();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * True before any page arrives and while the current page is below the maximum; a response
     * reporting page 3 of 3 ends paging.
     */
    private boolean hasNextPage() {
        return giftPageBean == null || giftPageBean.getCurrentPageNumber() < giftPageBean.getMaxPageNumber();
    }

    /**
     * Asks for the page after the last one loaded. Only one request runs at a time; the loading
     * dialog shown here is closed by both presenter callbacks.
     */
    private void loadNextPage() {
        // Each guard makes the call do nothing: a request already running, no presenter yet, or no
        // page left.
        if (loadingPage || mPresenter == null || !hasNextPage()) {
            return;
        }
        // Example: after page 2 has arrived this asks for page 3.
        int pageNumber = giftPageBean == null ? 1 : giftPageBean.getCurrentPageNumber() + 1;
        Logger.log("load gift page " + pageNumber);
        // Set before the presenter call because RedBagPresenter can answer synchronously, for
        // instance when nobody is logged in. Setting it after the call would overwrite the reset
        // made in that callback and block paging for good.
        loadingPage = true;
        showLoading();
        mPresenter.fetchGiftList(this, pageNumber);
    }

    @Override
    public void onFetchGiftListFailure(String message) {
        hideLoading();
        loadingPage = false;
        // Without this flag the next onScroll, which the still-visible last row triggers, would
        // ask for the same page again at once.
        lastLoadFailed = true;
        // The empty-state text appears only when no gifts have loaded at all; gifts from earlier
        // pages stay on screen.
        if (giftAdapter.getCount() == 0) {
            noContentTextView.setVisibility(VISIBLE);
        }
        showToast(message);
    }

    @Override
    public void onFetchGiftListSuccess(RedBagGiftPageBean pageBean) {
        hideLoading();
        // The page state advances only on success, so a failed page is the one asked for again.
        giftPageBean = pageBean;
        // Each page's gifts are added after those already shown.
        giftAdapter.appendData(pageBean.getGiftBeanList());
        // Hides the empty-state text as soon as any gift is present, including after an earlier
        // failure showed it.
        noContentTextView.setVisibility(giftAdapter.getCount() == 0 ? VISIBLE : GONE);
        loadingPage = false;
    }

    @Override
    public void setPresenter(RedBagContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void showLoading() {
        UiManager.getInstance().showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        UiManager.getInstance().dismissLoadingDialog();
    }
}
