/*
 * Every public method builds a parameter map, logs the call and hands the map to request along
 * with a server method name and a parser. request adds the device id, sends the map through the
 * shared HTTP manager and turns the answer into one onSuccess or onFailure on the caller's
 * callback. A parser reads the data string of a successful answer. If that string is not a JSON
 * object, or the parser throws, the caller gets HttpCode.DATA_ERROR instead. All methods are
 * static and keep no state of their own.
 */
package com.obnofen.sdk.repository;

import com.obnofen.sdk.interfaces.callback.RepositoryCallback;
import com.obnofen.sdk.manager.ApiManager;
import com.obnofen.sdk.manager.ChannelManager;
import com.obnofen.sdk.models.account.LocalAccount;
import com.obnofen.sdk.models.account.UserAccount;
import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.common.utils.DeviceUtils;
import com.zennerel.extension.net.interfaces.IHttpCallback;
import com.zennerel.extension.net.models.HttpCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign-in, SMS, phone binding, real-name, account retrieval and heartbeat requests to the account
 * server. Each result reaches the caller through its {@link RepositoryCallback}.
 */
public class AccountRepository {

    /**
     * Turns the {@code data} object of a successful answer into the caller's result.
     */
    private interface DataParser<T> {
        /**
         * May throw, for example when a required key is missing; request turns any exception into
         * a DATA_ERROR failure.
         */
        T parse(JSONObject data) throws Exception;
    }

    /**
     * Shared by every login call, so all of them answer with a UserAccount read by
     * UserAccount.fromJson.
     */
    private static final DataParser<UserAccount> USER_PARSER = new DataParser<UserAccount>() {
        @Override
        public UserAccount parse(JSONObject data) throws Exception {
            return UserAccount.fromJson(data);
        }
    };

    /**
     * For calls that only report success: the data is still parsed as JSON, but the callback
     * receives null.
     */
    private static final DataParser<Void> VOID_PARSER = new DataParser<Void>() {
        @Override
        public Void parse(JSONObject data) {
            return null;
        }
    };

    public static void accountLogin(String account, String password, final RepositoryCallback<UserAccount> callback) {
        Logger.log("accountLogin , account : " + account);

        HashMap<String, String> params = new HashMap<>();
        // The login key is "username", as in the other calls; the password is sent as given.
        params.put("username", account);
        params.put("password", password);
        request("accountLogin", "sdk.user.login", params, USER_PARSER, callback);
    }

    /**
     * Auto-login of a phone account with the token saved at its last login.
     */
    public static void phoneTokenLogin(String account, String token, final RepositoryCallback<UserAccount> callback) {
        Logger.log("phoneTokenLogin , account : " + account);

        HashMap<String, String> params = new HashMap<>();
        params.put("username", account);
        params.put("token", token);
        request("phoneTokenLogin", "sdk.user.tokenLogin", params, USER_PARSER, callback);
    }

    public static void phoneLoginViaCode(String phone, String smsCode, final RepositoryCallback<UserAccount> callback) {
        Logger.log("phoneLoginViaCode , phone : " + phone);

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", smsCode);
        // The SMS code goes under "code", the same key that bindMobilePhone and the retrieve
        // checks use.
        request("phoneLoginViaCode", "sdk.user.phoneLogin", params, USER_PARSER, callback);
    }

    /**
     * Carrier one-tap sign-in: the server resolves the access code to the phone number.
     */
    public static void requestVerifyPhoneAuthToken(String accessCode, String operator, final RepositoryCallback<UserAccount> callback) {
        // Only the operator is logged, not the access code.
        Logger.log("requestVerifyPhoneAuthToken , operator : " + operator);

        HashMap<String, String> params = new HashMap<>();
        params.put("accessCode", accessCode);
        params.put("operator", operator);
        request("requestVerifyPhoneAuthToken", "sdk.user.oneTapLogin", params, USER_PARSER, callback);
    }

    public static void sendSmsCodeForLogin(String phone, final RepositoryCallback<Void> callback) {
        // The three public senders differ only in the scene value: "login", "bind" or "retrieve".
        sendSmsCode(phone, "login", callback);
    }

    public static void sendSmsCodeForPhoneBinding(String phone, final RepositoryCallback<Void> callback) {
        sendSmsCode(phone, "bind", callback);
    }

    public static void sendSmsCodeForAccountRetrieval(String phone, final RepositoryCallback<Void> callback) {
        sendSmsCode(phone, "retrieve", callback);
    }

    private static void sendSmsCode(String phone, String scene, final RepositoryCallback<Void> callback) {
        Logger.log("sendSmsCode , phone : " + phone + " , scene : " + scene);

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("scene", scene);
        request("sendSmsCode", "sdk.sms.send", params, VOID_PARSER, callback);
    }

    public static void bindMobilePhone(String userName, String phone, String sid, String smsCode, final RepositoryCallback<Void> callback) {
        Logger.log("bindMobilePhone , userName : " + userName + " , phone : " + phone);

        HashMap<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("phone", phone);
        // The session id is sent along with the user name; a logged-in UserAccount keeps it in
        // getSid.
        params.put("sid", sid);
        params.put("code", smsCode);
        request("bindMobilePhone", "sdk.user.bindPhone", params, VOID_PARSER, callback);
    }

    /**
     * The result is the age the server computed from the id number.
     * {@link HttpCode#REQUEST_CALLBACK_ERROR} means the session is lost.
     */
    public static void requestRealNameAuth(String userName, String realName, String idNumber, final RepositoryCallback<Integer> callback) {
        Logger.log("requestRealNameAuth , userName : " + userName);

        HashMap<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("realName", realName);
        params.put("idNumber", idNumber);
        request("requestRealNameAuth", "sdk.user.realName", params, new DataParser<Integer>() {
            @Override
            public Integer parse(JSONObject data) throws Exception {
                // getInt throws when "age" is missing or is not a number, and request reports that
                // as DATA_ERROR.
                return data.getInt("age");
            }
        }, callback);
    }

    /**
     * The result holds the account and the token that authorises {@link #resetPassword}.
     */
    public static void verifyAuthCodeForRetrievePassword(String phone, String smsCode, final RepositoryCallback<LocalAccount> callback) {
        Logger.log("verifyAuthCodeForRetrievePassword , phone : " + phone);

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", smsCode);
        request("verifyAuthCodeForRetrievePassword", "sdk.user.verifyRetrievePassword", params, new DataParser<LocalAccount>() {
            @Override
            public LocalAccount parse(JSONObject data) throws Exception {
                LocalAccount localAccount = new LocalAccount();
                // Both account and token are required here; if either is missing, the whole answer
                // fails with DATA_ERROR.
                localAccount.setAccount(data.getString("account"));
                localAccount.setToken(data.getString("token"));
                return localAccount;
            }
        }, callback);
    }

    /**
     * The result holds the account bound to the phone and its last-login text.
     */
    public static void verifyAuthCodeForRetrieveAccount(String phone, String smsCode, final RepositoryCallback<LocalAccount> callback) {
        Logger.log("verifyAuthCodeForRetrieveAccount , phone : " + phone);

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", smsCode);
        request("verifyAuthCodeForRetrieveAccount", "sdk.user.verifyRetrieveAccount", params, new DataParser<LocalAccount>() {
            @Override
            public LocalAccount parse(JSONObject data) {
                // Uses optString, so a missing account or date gives "" instead of a failure,
                // unlike the password check above.
                return toLocalAccount(data);
            }
        }, callback);
    }

    /**
     * token is the one that verifyAuthCodeForRetrievePassword returned; the phone and the new
     * password are sent with it.
     */
    public static void resetPassword(String phone, String newPassword, String token, final RepositoryCallback<Void> callback) {
        Logger.log("resetPassword , phone : " + phone);

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", newPassword);
        params.put("token", token);
        request("resetPassword", "sdk.user.resetPassword", params, VOID_PARSER, callback);
    }

    /**
     * Accounts that have logged in on this device, with their last-login text.
     */
    public static void fetchDeviceHistoryAccountList(final RepositoryCallback<List<LocalAccount>> callback) {
        Logger.log("fetchDeviceHistoryAccountList");

        HashMap<String, String> params = new HashMap<>();
        // appid comes from the config that ChannelManager holds at the time of the call.
        params.put("appid", ChannelManager.getInstance().getConfigInfo().getAppId());
        request("fetchDeviceHistoryAccountList", "sdk.user.deviceHistory", params, new DataParser<List<LocalAccount>>() {
            @Override
            public List<LocalAccount> parse(JSONObject data) throws Exception {
                // The list key is required, and one element that is not an object fails the whole
                // answer, while missing fields inside an element give "".
                JSONArray array = data.getJSONArray("list");
                List<LocalAccount> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(toLocalAccount(array.getJSONObject(i)));
                }
                return list;
            }
        }, callback);
    }

    /**
     * Called every minute from a scheduler thread. The result is true when the account must go
     * offline.
     */
    public static void sendHeartBeats(String userName, final RepositoryCallback<Boolean> callback) {
        Logger.log("sendHeartBeats , userName : " + userName);

        HashMap<String, String> params = new HashMap<>();
        params.put("username", userName);
        request("sendHeartBeats", "sdk.user.heartbeat", params, new DataParser<Boolean>() {
            @Override
            public Boolean parse(JSONObject data) {
                // A missing "offline" key reads as false, so the account stays online unless the
                // server says otherwise.
                return data.optBoolean("offline");
            }
        }, callback);
    }

    private static LocalAccount toLocalAccount(JSONObject data) {
        LocalAccount localAccount = new LocalAccount();
        // optString without a fallback gives "" for a missing key.
        localAccount.setAccount(data.optString("account"));
        localAccount.setDate(data.optString("date"));
        return localAccount;
    }

    /**
     * name only labels log lines and the parse-failure message, while method picks the server
     * operation. The callback may be null, in which case the answer is only logged.
     */
    private static <T> void request(final String name, String method, HashMap<String, String> params,
                                    final DataParser<T> parser, final RepositoryCallback<T> callback) {
        // Adds deviceId to the caller's map in place, replacing any deviceId key already there, so
        // every request carries it.
        params.put("deviceId", DeviceUtils.getDeviceId(ApiManager.getInstance().getContext()));
        // All calls go to the same base URL and are told apart by method.
        ApiManager.getInstance().getHttpManager().request(
                ChannelManager.BASE_URL,
                method,
                params,
                new IHttpCallback() {
                    @Override
                    public void onFailed(HttpCode code, String msg) {
                        Logger.log(name + " --> Failed , code : " + code + " , msg : " + msg);
                        // Failures are forwarded with the HTTP layer's own code and message,
                        // unchanged.
                        if (callback == null)
                            return;
                        callback.onFailure(code, msg);
                    }

                    @Override
                    public void onSuccess(HttpCode code, String msg, String data) {
                        Logger.log(name + " --> Success , code : " + code + " , msg : " + msg + " , data : " + data);
                        // With no callback the answer is not parsed at all, so a malformed data
                        // string goes unnoticed.
                        if (callback == null)
                            return;

                        T result;
                        try {
                            // A data string that is not a JSON object makes the JSONObject
                            // constructor throw, and it lands in the same catch as a parser
                            // exception.
                            result = parser.parse(new JSONObject(data));
                        } catch (Exception e) {
                            Logger.error(e);
                            // The code becomes DATA_ERROR whatever the server's code was, and the
                            // message names the call. The return stops onSuccess from running
                            // after this.
                            callback.onFailure(HttpCode.DATA_ERROR, name + " --> Failed, 数据解析异常");
                            return;
                        }
                        // Reached only after parsing succeeded, so onSuccess and onFailure never
                        // both run for one answer; result is null for VOID_PARSER.
                        callback.onSuccess(result);
                    }
                }
        );
    }
}
