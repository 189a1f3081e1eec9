/*
 * Splits the red bag centre into one view interface per page or dialog, all sharing BaseView's
 * presenter setter and loading indicator, against a single Presenter. A caller shows loading,
 * passes itself to the presenter method and gets back the matching success or failure callback.
 * The profile page is the exception: it receives its three setters first and
 * fetchProfileInfoSuccess last.
 */
package com.obnofen.sdk.ui.redbag;

import com.obnofen.sdk.models.redbag.RedBagBean;
import com.obnofen.sdk.models.redbag.RedBagConfigBean;
import com.obnofen.sdk.models.redbag.RedBagExchangeBean;
import com.obnofen.sdk.models.redbag.RedBagGiftPageBean;
import com.obnofen.sdk.models.redbag.RedbagDetailBean;

import java.util.List;

/**
 * Contract of the red bag centre: one presenter shared by the profile, red bag and gift pages and
 * by the dialogs opened from them. Each presenter method gets the view to answer as its first
 * argument, and every call ends in exactly one callback on that view.
 */
public interface RedBagContract {

    /**
     * Members every red bag view has.
     */
    interface BaseView {
        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();
    }

    interface ProfileView extends BaseView {
        void checkAccountPasswordExistsFailure(String errMsg);

        /**
         * True when the logged-in account already has a password; a missing flag in the response
         * arrives as false.
         */
        void checkAccountPasswordExistsSuccess(boolean accountPasswordExists);

        void fetchProfileInfoFailure(String errMsg);

        void fetchProfileInfoSuccess();

        /**
         * @param account     non-null account name
         * @param phoneNumber the bound phone, empty when none is bound
         */
        void setAccountInfo(String account, String phoneNumber);

        /**
         * All three values arrive as server text, empty when a field is missing. In the list only
         * the first amount kept has its select flag set.
         */
        void setRedbagInfo(String balanceYuan, String exchangeTimeEveryDay, String maxExchangeBalance, List<RedBagExchangeBean> redbagExchangeConfigList);

        /**
         * An empty nickname means WeChat is not bound. A non-empty rule must contain the customer
         * service account.
         */
        void setWechatInfo(String avatarUrl, String nickname, String wechatBindingRule, String wechatCustomerServiceAccount);
    }

    interface RedBagView extends BaseView {
        /**
         * No role data has been reported, so the activity can't be tied to a role; no request is
         * sent.
         */
        void setViewNoRoleInfo();

        /**
         * Used both when the server is outside the activity and when the config request fails for
         * any reason.
         */
        void setViewServerNotInActivity();

        /**
         * Always called just before fetchRedBagConfigInfoSuccess. The values come from the locally
         * reported role data, not from the response.
         */
        void setRoleInfo(String roleName, String level, String server);

        void fetchRedBagConfigInfoSuccess(RedBagConfigBean redBagConfigBean);

        /**
         * redBagType is the bag's reward type, or 0 when it has none. index is the itemIndex the
         * view passed to receiveRedBag, handed back unchanged.
         */
        void receiveRedBagSuccess(int redBagType, int index);

        void receiveRedBagFailure(String message);
    }

    interface RedBagDetailView extends BaseView {
        void onFetchRedBagDetailListFailure(String message);

        /**
         * The list is the response's list array mapped item by item; an absent array ends in the
         * failure callback instead.
         */
        void onFetchRedBagDetailListSuccess(List<RedbagDetailBean> detailBeanList);
    }

    interface RedBagExchangeView extends BaseView {
        void exchangeRedBagFailure(String message);

        /**
         * The presenter reads no data from a successful exchange, so the view has to reload the
         * profile to see a new balance.
         */
        void exchangeRedBagSuccess();
    }

    interface ResetPasswordView extends BaseView {
        void resetPasswordFailure(String message);

        /**
         * By the time this runs, the locally saved password has already been changed to the new
         * one.
         */
        void resetPasswordSuccess();
    }

    interface RedBagWechatBindingView extends BaseView {
        void onFetchBindingCodeFailure(String error);

        /**
         * The code is the response's code field; a missing code still arrives here, as an empty
         * string.
         */
        void onFetchBindingCodeSuccess(String bindingCode);
    }

    interface GiftView extends BaseView {
        void onFetchGiftListFailure(String message);

        /**
         * @param giftPageBean the page that was asked for, with its list and the paging limits
         */
        void onFetchGiftListSuccess(RedBagGiftPageBean giftPageBean);
    }

    interface Presenter {
        void checkAccountPasswordExists(ProfileView view);

        void fetchProfileInfo(ProfileView view);

        /**
         * Without role data, or on any failure, ends in one of the two "invalid" views.
         */
        void fetchRedBagConfig(RedBagView view);

        /**
         * itemIndex is not sent to the server; it only comes back in receiveRedBagSuccess so the
         * view knows which item to update.
         */
        void receiveRedBag(RedBagView view, int itemIndex, RedBagBean redBagBean);

        void fetchRedBagDetailList(RedBagDetailView view);

        /**
         * The amount is sent exactly as given; the profile's exchange list holds the amounts the
         * server offers.
         */
        void exchangeRedBag(RedBagExchangeView view, String amount);

        /**
         * @param oldPassword empty when the account has no password yet
         */
        void resetPassword(ResetPasswordView view, String oldPassword, String newPassword);

        void fetchWechatBindingCode(RedBagWechatBindingView view);

        /**
         * @param pageNumber page to load, starting at 1
         */
        void fetchGiftList(GiftView view, int pageNumber);
    }
}
