/*
 * Wraps the red bag dialog's navigation bar: three tabs, each a container with an icon and a
 * label. The constructor looks up every view by resource name and registers the given listener on
 * the three containers. The listener uses the *Clicked methods to tell which tab was hit, then
 * calls a showPage method, which marks that tab's icon and label as selected.
 */
package com.obnofen.sdk.ui.redbag;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennerel.extension.common.utils.ResourceHelper;

public class RedBagNavigation {
    //Navigation
    public View containerProfile;
    public View containerRedbag;
    public View containerGift;
    private ImageView profileImageView;
    private TextView profileTextView;
    private ImageView redbagImageView;
    private TextView redbagTextView;
    private ImageView giftImageView;
    private TextView giftTextView;

    public RedBagNavigation(Activity activity, View rootView, View.OnClickListener listener) {
        // 主页
        this.containerProfile = rootView.findViewById(ResourceHelper.getViewId(activity, "view_profile"));
        this.profileImageView = rootView.findViewById(ResourceHelper.getViewId(activity, "iv_profile"));
        this.profileTextView = rootView.findViewById(ResourceHelper.getViewId(activity, "tv_profile"));
        // 红包
        this.containerRedbag = rootView.findViewById(ResourceHelper.getViewId(activity, "view_red_bag"));
        this.redbagImageView = rootView.findViewById(ResourceHelper.getViewId(activity, "iv_red_bag"));
        this.redbagTextView = rootView.findViewById(ResourceHelper.getViewId(activity, "tv_red_bag"));
        // 礼包
        this.containerGift = rootView.findViewById(ResourceHelper.getViewId(activity, "view_gift"));
        this.giftImageView = rootView.findViewById(ResourceHelper.getViewId(activity, "iv_gift"));
        this.giftTextView = rootView.findViewById(ResourceHelper.getViewId(activity, "tv_gift"));
        //设置监听
        this.containerProfile.setOnClickListener(listener);
        this.containerRedbag.setOnClickListener(listener);
        this.containerGift.setOnClickListener(listener);
    }

    /**
     * Clears all six views so that after any showPage call exactly one tab's icon and label are
     * selected.
     */
    private void resetSelection() {
        profileImageView.setSelected(false);
        profileTextView.setSelected(false);
        redbagImageView.setSelected(false);
        redbagTextView.setSelected(false);
        giftImageView.setSelected(false);
        giftTextView.setSelected(false);
    }

    public boolean giftClicked(View view) {
        // Identity comparison, not equals, is used; a null view always gives false.
        return view != null && view == containerGift;
    }

    public boolean profileClicked(View view) {
        return view != null && view == containerProfile;
    }

    public boolean redbagClicked(View view) {
        return view != null && view == containerRedbag;
    }

    public void showPageGift() {
        // The reset must come before setting the new selection, or the previously selected tab
        // would stay highlighted.
        resetSelection();
        giftImageView.setSelected(true);
        giftTextView.setSelected(true);
    }

    public void showPageProfile() {
        resetSelection();
        profileImageView.setSelected(true);
        profileTextView.setSelected(true);
    }

    public void showPageRedbag() {
        resetSelection();
        redbagImageView.setSelected(true);
        redbagTextView.setSelected(true);
    }
}
