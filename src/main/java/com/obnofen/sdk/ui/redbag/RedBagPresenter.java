/*
 * Turns each red bag action into one HTTP request through the private request helper. Each public
 * method builds its parameters and a ResultCallback. request adds the user's name and sid, sends
 * the call to the channel's base URL, parses the JSON data on success and then calls exactly one
 * of the callback's onSuccess or onFailure, which map onto the view's callbacks. Apart from the
 * Gson instance no state is kept between calls, so one presenter can answer several views.
 */
package com.obnofen.sdk.ui.redbag;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnofen.sdk.manager.ApiManager;
import com.obnofen.sdk.manager.ChannelManager;
import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.models.account.UserAccount;
import com.obnofen.sdk.models.extraData.Hg6kwUserExtraData;
import com.obnofen.sdk.models.redbag.RedBagBean;
import com.obnofen.sdk.models.redbag.RedBagConfigBean;
import com.obnofen.sdk.models.redbag.RedBagExchangeBean;
import com.obnofen.sdk.models.redbag.RedBagGiftBean;
import com.obnofen.sdk.models.redbag.RedBagGiftPageBean;
import com.obnofen.sdk.models.redbag.RedbagDetailBean;
import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.net.interfaces.IHttpCallback;
import com.zennerel.extension.net.models.HttpCode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Red bag centre presenter, shared by the three pages of RedBagDialog and the dialogs opened from
 * them. Every request carries the logged-in user's name and sid. Each public method ends in exactly
 * one result callback on the view it was given, also when the request fails or nobody is logged in.
 */
public class RedBagPresenter implements RedBagContract.Presenter {

    /**
     * Sent to the view when the HTTP layer fails with an empty or null message.
     */
    private static final String DEFAULT_ERROR_MESSAGE = "网络异常，请稍后重试";
    /**
     * Sent when a callback's parse throws, for example on malformed data or a missing list array.
     */
    private static final String DATA_ERROR_MESSAGE = "数据解析异常";
    /**
     * Sent at once, with no network call, when no user account is held.
     */
    private static final String NOT_LOGIN_MESSAGE = "请先登录";

    /**
     * Reused by every parse that maps JSON onto beans; it holds no per-request state.
     */
    private final Gson gson = new Gson();

    public RedBagPresenter() {
    }

    @Override
    public void checkAccountPasswordExists(final RedBagContract.ProfileView view) {
        // Starts with an empty map; request adds username and sid to it.
        request("sdk.redbag.hasPassword", new HashMap<String, String>(), new ResultCallback<Boolean>() {
            @Override
            Boolean parse(JSONObject data) {
                // A missing hasPassword reads as false, so the view is told the account has no
                // password.
                return data.optBoolean("hasPassword");
            }

            @Override
            void onSuccess(Boolean hasPassword) {
                view.checkAccountPasswordExistsSuccess(hasPassword);
            }

            @Override
            void onFailure(String message) {
                view.checkAccountPasswordExistsFailure(message);
            }
        });
    }

    @Override
    public void fetchProfileInfo(final RedBagContract.ProfileView view) {
        request("sdk.redbag.profile", new HashMap<String, String>(), new ResultCallback<ProfileInfo>() {
            @Override
            ProfileInfo parse(JSONObject data) {
                // Every string goes through optString, so a missing or null field becomes an empty
                // string rather than null or the text null.
                ProfileInfo info = new ProfileInfo();
                info.account = optString(data, "account");
                info.phone = optString(data, "phone");
                info.balance = optString(data, "balance");
                info.exchangeTimeEveryDay = optString(data, "exchangeTimeEveryDay");
                info.maxExchangeBalance = optString(data, "maxExchangeBalance");
                info.exchangeList = new ArrayList<>();
                // A missing exchangeList leaves the list empty. Entries that are not objects or
                // have no amount are skipped. Example: [{amount:10},{},{amount:50}] yields 10 as
                // the selected amount and 50, because isEmpty is true only for the first kept
                // entry.
                JSONArray exchangeArray = data.optJSONArray("exchangeList");
                if (exchangeArray != null) {
                    for (int i = 0; i < exchangeArray.length(); i++) {
                        JSONObject item = exchangeArray.optJSONObject(i);
                        // optJSONObject gives null for an entry that is not an object; such an
                        // entry is then skipped like an empty amount.
                        String amount = item == null ? "" : optString(item, "amount");
                        if (TextUtils.isEmpty(amount)) {
                            continue;
                        }
                        RedBagExchangeBean exchangeBean = new RedBagExchangeBean();
                        exchangeBean.setAmount(amount);
                        // The exchange dialog preselects the first amount.
                        exchangeBean.setSelect(info.exchangeList.isEmpty());
                        info.exchangeList.add(exchangeBean);
                    }
                }
                info.avatarUrl = optString(data, "wechatAvatarUrl");
                info.nickname = optString(data, "wechatNickname");
                info.bindingRule = optString(data, "wechatBindingRule");
                info.customerServiceAccount = optString(data, "wechatCustomerServiceAccount");
                return info;
            }

            @Override
            void onSuccess(ProfileInfo info) {
                // The setters run before fetchProfileInfoSuccess, so the view can treat that last
                // call as the sign that all profile fields are in place.
                view.setAccountInfo(info.account, info.phone);
                view.setRedbagInfo(info.balance, info.exchangeTimeEveryDay, info.maxExchangeBalance, info.exchangeList);
                view.setWechatInfo(info.avatarUrl, info.nickname, info.bindingRule, info.customerServiceAccount);
                view.fetchProfileInfoSuccess();
            }

            @Override
            void onFailure(String message) {
                view.fetchProfileInfoFailure(message);
            }
        });
    }

    @Override
    public void fetchRedBagConfig(final RedBagContract.RedBagView view) {
        // Without reported role data there is nothing to join the activity with.
        final Hg6kwUserExtraData extraData = HgAccountManager.getInstance().getUserExtraData();
        if (extraData == null || TextUtils.isEmpty(extraData.getRoleId())) {
            Logger.log("fetchRedBagConfig --> no role info");
            view.setViewNoRoleInfo();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("serverId", extraData.getServerId());
        params.put("roleId", extraData.getRoleId());
        request("sdk.redbag.config", params, new ResultCallback<RedBagConfigBean>() {
            @Override
            RedBagConfigBean parse(JSONObject data) {
                // inActivity defaults to true, so only an explicit false means the server is
                // outside the activity. null is returned as the marker for that case and turned
                // into setViewServerNotInActivity in onSuccess.
                if (!data.optBoolean("inActivity", true)) {
                    return null;
                }
                // Gson maps the whole data object onto RedBagConfigBean; JSON fields the bean
                // doesn't declare are ignored.
                return gson.fromJson(data.toString(), RedBagConfigBean.class);
            }

            @Override
            void onSuccess(RedBagConfigBean configBean) {
                if (configBean == null) {
                    view.setViewServerNotInActivity();
                    return;
                }
                // Role name, level and server name come from the extra data read before the
                // request was sent, not from the response.
                view.setRoleInfo(extraData.getRoleName(), extraData.getRoleLevel(), extraData.getServerName());
                view.fetchRedBagConfigInfoSuccess(configBean);
            }

            @Override
            void onFailure(String message) {
                // The page has no failure state of its own: show the activity as unavailable.
                view.setViewServerNotInActivity();
            }
        });
    }

    @Override
    public void receiveRedBag(final RedBagContract.RedBagView view, final int itemIndex, final RedBagBean redBagBean) {
        // Unlike fetchRedBagConfig, missing role data does not stop this request: serverId and
        // roleId are then sent as empty strings.
        final Hg6kwUserExtraData extraData = HgAccountManager.getInstance().getUserExtraData();
        Map<String, String> params = new HashMap<>();
        params.put("rewardId", redBagBean.getRewardId());
        // A null reward type is sent as an empty string here and reported to the view as 0 in
        // onSuccess.
        params.put("rewardType", redBagBean.getRewardType() == null ? "" : String.valueOf(redBagBean.getRewardType()));
        params.put("serverId", extraData == null ? "" : extraData.getServerId());
        params.put("roleId", extraData == null ? "" : extraData.getRoleId());
        request("sdk.redbag.receive", params, new ResultCallback<Void>() {
            @Override
            Void parse(JSONObject data) {
                // The response body is not read, yet data must still be valid JSON: request builds
                // the JSONObject before calling parse and otherwise ends in the data error
                // failure.
                return null;
            }

            @Override
            void onSuccess(Void result) {
                int redBagType = redBagBean.getRewardType() == null ? 0 : redBagBean.getRewardType();
                view.receiveRedBagSuccess(redBagType, itemIndex);
            }

            @Override
            void onFailure(String message) {
                view.receiveRedBagFailure(message);
            }
        });
    }

    @Override
    public void fetchRedBagDetailList(final RedBagContract.RedBagDetailView view) {
        request("sdk.redbag.detail", new HashMap<String, String>(), new ResultCallback<List<RedbagDetailBean>>() {
            @Override
            List<RedbagDetailBean> parse(JSONObject data) {
                // A missing list makes optJSONArray return null and toString then throws. request
                // catches this and reports the data error message instead of the detail list.
                return gson.fromJson(data.optJSONArray("list").toString(), new TypeToken<List<RedbagDetailBean>>() {
                }.getType());
            }

            @Override
            void onSuccess(List<RedbagDetailBean> detailList) {
                view.onFetchRedBagDetailListSuccess(detailList);
            }

            @Override
            void onFailure(String message) {
                view.onFetchRedBagDetailListFailure(message);
            }
        });
    }

    @Override
    public void exchangeRedBag(final RedBagContract.RedBagExchangeView view, String amount) {
        Map<String, String> params = new HashMap<>();
        params.put("amount", amount);
        request("sdk.redbag.exchange", params, new ResultCallback<Void>() {
            @Override
            Void parse(JSONObject data) {
                return null;
            }

            @Override
            void onSuccess(Void result) {
                // Nothing in the response is read; any success code counts as a completed
                // exchange.
                view.exchangeRedBagSuccess();
            }

            @Override
            void onFailure(String message) {
                view.exchangeRedBagFailure(message);
            }
        });
    }

    @Override
    public void resetPassword(final RedBagContract.ResetPasswordView view, String oldPassword, final String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        request("sdk.redbag.resetPassword", params, new ResultCallback<Void>() {
            @Override
            Void parse(JSONObject data) {
                return null;
            }

            @Override
            void onSuccess(Void result) {
                // The locally saved password must follow, or the next account login fails.
                UserAccount userAccount = HgAccountManager.getInstance().getUserAccount();
                // With no user account at this point nothing is saved locally, but the view is
                // still told of success.
                if (userAccount != null) {
                    HgAccountManager.getInstance().updateAccountPassword(userAccount.getUserName(), newPassword);
                }
                view.resetPasswordSuccess();
            }

            @Override
            void onFailure(String message) {
                view.resetPasswordFailure(message);
            }
        });
    }

    @Override
    public void fetchWechatBindingCode(final RedBagContract.RedBagWechatBindingView view) {
        request("sdk.redbag.wechatCode", new HashMap<String, String>(), new ResultCallback<String>() {
            @Override
            String parse(JSONObject data) {
                // An absent code reaches the view as an empty string through the success callback,
                // not as a failure.
                return optString(data, "code");
            }

            @Override
            void onSuccess(String code) {
                view.onFetchBindingCodeSuccess(code);
            }

            @Override
            void onFailure(String message) {
                view.onFetchBindingCodeFailure(message);
            }
        });
    }

    @Override
    public void fetchGiftList(final RedBagContract.GiftView view, final int pageNumber) {
        Map<String, String> params = new HashMap<>();
        // Page numbers start at 1 and are sent as text; GiftPageLayout passes the page after the
        // last one it received.
        params.put("page", String.valueOf(pageNumber));
        request("sdk.redbag.gifts", params, new ResultCallback<RedBagGiftPageBean>() {
            @Override
            RedBagGiftPageBean parse(JSONObject data) {
                RedBagGiftPageBean pageBean = new RedBagGiftPageBean();
                // page and maxPage fall back to the requested page, so a response without them
                // reads as the last page. Example: asking for page 3 with no maxPage gives current
                // 3 and max 3, and GiftPageLayout stops paging.
                pageBean.setCurrentPageNumber(data.optInt("page", pageNumber));
                pageBean.setMaxPageNumber(data.optInt("maxPage", pageNumber));
                // pageSize is 0 when absent.
                pageBean.setMaxItemInPage(data.optInt("pageSize"));
                // As with the detail list, a missing list array throws here and ends in the data
                // error failure.
                List<RedBagGiftBean> giftList = gson.fromJson(data.optJSONArray("list").toString(), new TypeToken<List<RedBagGiftBean>>() {
                }.getType());
                pageBean.setGiftBeanList(giftList);
                return pageBean;
            }

            @Override
            void onSuccess(RedBagGiftPageBean pageBean) {
                view.onFetchGiftListSuccess(pageBean);
            }

            @Override
            void onFailure(String message) {
                view.onFetchGiftListFailure(message);
            }
        });
    }

    /**
     * Sends one red bag request with the user's name and sid added. Parsing happens before the
     * result is delivered, so a parse error ends in onFailure and never after a success callback.
     */
    private <T> void request(final String method, Map<String, String> params, final ResultCallback<T> callback) {
        // Checked on every call, so after a logout every later request ends in the not-logged-in
        // failure without reaching the network.
        UserAccount userAccount = HgAccountManager.getInstance().getUserAccount();
        if (userAccount == null) {
            Logger.log(method + " --> no user logged in");
            // This failure is delivered synchronously, before request returns, unlike results from
            // the HTTP manager.
            callback.onFailure(NOT_LOGIN_MESSAGE);
            return;
        }
        // The caller's map is changed in place. username and sid are put last, so they replace any
        // keys of the same name.
        params.put("username", userAccount.getUserName());
        params.put("sid", userAccount.getSid());
        Logger.log(method + " , params : " + params);
        // Every red bag call goes to the same ChannelManager.BASE_URL, with method naming the
        // endpoint.
        ApiManager.getInstance().getHttpManager().request(ChannelManager.BASE_URL, method, params, new IHttpCallback() {
            @Override
            public void onFailed(HttpCode code, String msg) {
                Logger.log(method + " --> Failed , code : " + code + " , msg : " + msg);
                // An empty or null message is replaced by the default network message, so views
                // always have text to show.
                callback.onFailure(TextUtils.isEmpty(msg) ? DEFAULT_ERROR_MESSAGE : msg);
            }

            @Override
            public void onSuccess(HttpCode code, String msg, String data) {
                Logger.log(method + " --> Success , code : " + code + " , msg : " + msg + " , data : " + data);
                T result;
                // Only parse is inside the try, so a JSON syntax error or any exception from parse
                // becomes the data error failure. onSuccess is called outside it, so an exception
                // thrown by a view is not reported back as a parse error.
                try {
                    result = callback.parse(new JSONObject(data));
                } catch (Exception e) {
                    Logger.log(method + " --> parse error : " + e);
                    callback.onFailure(DATA_ERROR_MESSAGE);
                    return;
                }
                callback.onSuccess(result);
            }
        });
    }

    /**
     * optString that reads a missing key and JSON null as "".
     */
    private static String optString(JSONObject json, String key) {
        // The isNull check is needed because JSONObject.optString returns the text null for a JSON
        // null value.
        return json.isNull(key) ? "" : json.optString(key);
    }

    /**
     * Separates turning response data into a result from delivering it. Only parse may throw, and
     * request catches that, so each HTTP result leads to exactly one of onSuccess or onFailure.
     */
    private abstract static class ResultCallback<T> {
        abstract T parse(JSONObject data) throws Exception;

        abstract void onSuccess(T result);

        abstract void onFailure(String message);
    }

    /**
     * Carries parsed fields from parse to onSuccess. Every string is non-null because each goes
     * through optString, and exchangeList is never null.
     */
    private static class ProfileInfo {
        String account;
        String phone;
        String balance;
        String exchangeTimeEveryDay;
        String maxExchangeBalance;
        List<RedBagExchangeBean> exchangeList;
        String avatarUrl;
        String nickname;
        String bindingRule;
        String customerServiceAccount;
    }
}
