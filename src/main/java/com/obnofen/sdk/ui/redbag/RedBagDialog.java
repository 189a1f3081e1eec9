/*
 * Floating dialog with three pages: profile, red bag and gift. They share one FrameLayout and are
 * switched from a navigation bar. All three page layouts are created once in initData and given
 * the same RedBagPresenter. Switching pages swaps which layout sits in the container and updates
 * the navigation highlight. A "fetchRedBagProfileInfo" event on HgEventBus reloads the profile
 * page, but only while it is on screen.
 */
package com.obnofen.sdk.ui.redbag;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.ui.redbag.pagegift.GiftPageLayout;
import com.obnofen.sdk.ui.redbag.pageprofile.ProfilePageLayout;
import com.obnofen.sdk.ui.redbag.pageredbag.RedBagPageLayout;
import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.common.events.HgEventBus;
import com.zennerel.extension.common.models.DialogType;
import com.zennerel.extension.common.ui.base.dialog.BaseDialog;

public class RedBagDialog extends BaseDialog {

    /**
     * Starts as Default, which matches no page, so the first showPageRedbag call in initData
     * always fills the container.
     */
    private Page currentPage = Page.Default;
    private RedBagNavigation mNavigation;
    private RedBagContract.Presenter mPresenter;
    //Main
    private View closeView;
    private FrameLayout containerMain;
    //页面
    ProfilePageLayout profilePageLayout;
    RedBagPageLayout redBagPageLayout;
    GiftPageLayout giftPageLayout;

    public RedBagDialog(Activity context) {
        super(context, DialogType.FloatMain);
    }

    /**
     * isAttachedToWindow is true only while the profile layout is the view in the container. This
     * skips reloads for a page nobody can see.
     */
    private void refreshProfilePageData(Void unused) {
        if (profilePageLayout != null && profilePageLayout.isAttachedToWindow()) {
            Logger.log("刷新红包主页数据");
            profilePageLayout.loadProfilePageData();
        }
    }

    private void showPageGift() {
        // The guard makes a click on the already selected tab do nothing, so the page is not
        // removed and re-added.
        if (currentPage != Page.Gift) {
            currentPage = Page.Gift;
            mNavigation.showPageGift();
            // Only one page is held by the container at a time. The removed layouts are kept in
            // fields and reused on the next switch.
            containerMain.removeAllViews();
            containerMain.addView(giftPageLayout);
        }
    }

    private void showPageProfile() {
        if (currentPage != Page.Profile) {
            currentPage = Page.Profile;
            mNavigation.showPageProfile();
            containerMain.removeAllViews();
            containerMain.addView(profilePageLayout);
        }
    }

    private void showPageRedbag() {
        if (currentPage != Page.RedBag) {
            currentPage = Page.RedBag;
            mNavigation.showPageRedbag();
            containerMain.removeAllViews();
            containerMain.addView(redBagPageLayout);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void initData() {
        // Needs mNavigation and containerMain from initView, since showPageRedbag uses both. The
        // red bag page is shown first.
        mPresenter = new RedBagPresenter();
        this.profilePageLayout = new ProfilePageLayout(mActivity);
        this.profilePageLayout.setPresenter(mPresenter);
        this.redBagPageLayout = new RedBagPageLayout(mActivity);
        this.redBagPageLayout.setPresenter(mPresenter);
        this.giftPageLayout = new GiftPageLayout(mActivity);
        this.giftPageLayout.setPresenter(mPresenter);
        //红包主页数据刷新
        HgEventBus.get().with("fetchRedBagProfileInfo", Void.class).observe(this, this::refreshProfilePageData);
        showPageRedbag();
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_red_bag");
    }

    @Override
    protected void initView() {
        View navigationView = this.rootView.findViewById(loadId("navigation_bar"));
        // The navigation sends its tab clicks to this dialog, so onClick handles both tab and
        // close clicks.
        mNavigation = new RedBagNavigation(mActivity, navigationView, this);
        closeView = this.rootView.findViewById(loadId("view_close"));
        containerMain = this.rootView.findViewById(loadId("container_main"));
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (mNavigation.profileClicked(view)) {
            showPageProfile();
        } else if (mNavigation.redbagClicked(view)) {
            showPageRedbag();
        } else if (mNavigation.giftClicked(view)) {
            showPageGift();
        } else if (view == closeView) {
            UiManager.getInstance().dismissRedBagDialog();
        }
    }

    private enum Page {
        Default,
        Profile,
        RedBag,
        Gift
    }
}
