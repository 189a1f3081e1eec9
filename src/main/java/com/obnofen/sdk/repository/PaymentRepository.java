/*
 * Wraps the payment server's endpoints as asynchronous calls that each build a string parameter
 * map, send it through the shared ApiManager HTTP manager, and report back through a
 * RepositoryCallback. Success bodies are parsed as JSON, and parse errors are turned into
 * onFailure calls rather than thrown to the caller. getPayState, getServerOrderInfo and
 * fetchH5OrderId write server fields into the OrderInfo they were given and pass that same object
 * to the callback, so the caller's object is changed in place. A null callback is accepted: the
 * request is still sent, and the reply is only logged.
 */
package com.obnofen.sdk.repository;

import android.content.Context;
import android.os.Bundle;

import com.obnofen.sdk.interfaces.callback.RepositoryCallback;
import com.obnofen.sdk.manager.ApiManager;
import com.obnofen.sdk.manager.ChannelConfigs;
import com.obnofen.sdk.manager.ChannelManager;
import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.net.interfaces.IHttpCallback;
import com.zennerel.extension.net.models.HttpCode;
import com.zennerel.extension.payment.models.OrderInfo;
import com.zennerel.extension.payment.models.PayChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All request methods are static except fetchH5OrderId, which is an instance method and so needs
 * an object to be called.
 */
public class PaymentRepository {

    /**
     * Asks the server for the amount and report flag of an order that already has an id. On
     * success the Bundle holds "amount", the "money" field as a string (empty when absent, since
     * optString is used), and "report".
     */
    public static void fetchImplPayInfo(Context context, OrderInfo orderInfo, final RepositoryCallback<Bundle> callback) {
        Logger.log("fetchImplPayInfo , orderId : " + orderInfo);

        // Every request carries order_id and the channel id from ChannelManager; sdkchannel is
        // added only for the two impl SDK names checked below.
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orderInfo.getOrderId());
        params.put("channel", ChannelManager.getInstance().getChannelId(context));
        // The two name checks are independent, so a name matching neither sends no sdkchannel at
        // all. getImplSdkName must not return null here, because equals is called on its result.
        if (ChannelConfigs.getImplSdkName(context).equals("KuaiShou")) {
            params.put("sdkchannel", "kschannel");
        }
        if (ChannelConfigs.getImplSdkName(context).equals("Tt")) {
            params.put("sdkchannel", "ttchannel");
        }

        ApiManager.getInstance().getHttpManager().request(
                "https://pay-sdk.example",
                "sdk.pay.channelReturn",
                params,
                new IHttpCallback() {
                    @Override
                    public void onFailed(HttpCode code, String msg) {
                        Logger.log("fetchImplPayInfo --> Failed , code : " + code + " , msg : " + msg);
                        if (callback == null)
                            return;
                        // The HTTP code and message are passed on unchanged.
                        callback.onFailure(code,msg);
                    }

                    @Override
                    public void onSuccess(HttpCode code, String msg, String data) {
                        Logger.log("fetchImplPayInfo --> Success , code : " + code + " , msg : " + msg + " , data : " + data);
                        if (callback == null)
                            return;

                        // Any Exception is caught here, not just JSONException, so every parsing
                        // problem ends as DATA_ERROR with the exception text.
                        try {
                            JSONObject dataJson = new JSONObject(data);
                            String amount = dataJson.optString("money");
                            // Only the value 1 counts: reportState of 0 or 2, or a missing
                            // reportState, gives report=false.
                            boolean report = dataJson.optInt("reportState") == 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("amount",amount);
                            bundle.putBoolean("report",report);
                            callback.onSuccess(bundle);
                        } catch (Exception e) {
                            callback.onFailure(HttpCode.DATA_ERROR,e.toString());
                        }
                    }
                }
        );

    }

    /**
     * Asks the server, by user name and price, how this order should be paid and which channels
     * are offered, and stores both on payParams. On success the callback receives the same
     * payParams object with its pay type and channel list set.
     */
    public static void getPayState(OrderInfo payParams, final RepositoryCallback<OrderInfo> callback) {
        Logger.log("getPayState , PayParams : " + payParams);

        HashMap<String, String> params = new HashMap<>();
        params.put("username", payParams.getUserName());
        params.put("price", payParams.getPrice());

        ApiManager.getInstance().getHttpManager().request(
                "https://pay-sdk.example",
                "sdk.pay.getPayState",
                params,
                new IHttpCallback() {
                    @Override
                    public void onFailed(HttpCode code, String msg) {
                        Logger.log("getPayState --> Failed , code : " + code + " , msg : " + msg);
                        if (callback == null)
                            return;
                        callback.onFailure(code, msg);
                    }

                    @Override
                    public void onSuccess(HttpCode code, String msg, String data) {
                        Logger.log("getPayState --> Success , code : " + code + " , msg : " + msg + " , data : " + data);
                        if (callback == null)
                            return;

                        try {
                            JSONObject dataJson = new JSONObject(data);
                            // payState "1" selects InApp; any other string selects H5. getString
                            // throws when payState is missing, which ends in onFailure. Because
                            // the pay type is set before payChannel is read, a later parse error
                            // leaves payParams with the new pay type even though the callback gets
                            // onFailure.
                            payParams.setPayType(dataJson.getString("payState").equals("1") ? PayChannel.InApp : PayChannel.H5);

                            // Only the keys of the payChannel object are used and its values are
                            // ignored. getJSONObject throws when payChannel is missing or is not
                            // an object.
                            Iterator<String> iterator = dataJson.getJSONObject("payChannel").keys();
                            List<PayChannel> list = new ArrayList<>();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                // Each key is compared with the six known PayChannel values and
                                // unknown keys are skipped. The list follows the iteration order
                                // of the JSON keys.
                                if (key.equals(PayChannel.Alipay.getValue()))
                                    list.add(PayChannel.Alipay);
                                if (key.equals(PayChannel.WeChat.getValue()))
                                    list.add(PayChannel.WeChat);


                                if (key.equals(PayChannel.BrameLioWeChatH5.getValue()))
                                    list.add(PayChannel.BrameLioWeChatH5);

                                if (key.equals(PayChannel.BrameLioWeChatApp.getValue()))
                                    list.add(PayChannel.BrameLioWeChatApp);

                                if (key.equals(PayChannel.BrameLioAlipayH5.getValue()))
                                    list.add(PayChannel.BrameLioAlipayH5);

                                if (key.equals(PayChannel.BrameLioAlipayApp.getValue()))
                                    list.add(PayChannel.BrameLioAlipayApp);
                            }
                            // This replaces any earlier list. An empty payChannel object still
                            // succeeds, with an empty list.
                            payParams.setPayChannelList(list);

                            callback.onSuccess(payParams);

                        } catch (JSONException e) {
                            Logger.error(e);
                            // The HTTP code from the successful reply is kept and paired with a
                            // fixed parse-error message.
                            callback.onFailure(code, "getPayState --> Failed, 数据解析异常");
                        }
                    }
                }
        );
    }

    /**
     * Asks the server to create an order for the channel already chosen on orderInfo, sending the
     * user, role, server, goods and cp order fields. getPayChannel must be non-null, since
     * getValue is called on it. On success the server's order id, pay URL, pay data and referrer
     * are written back into orderInfo.
     */
    public static void getServerOrderInfo(OrderInfo orderInfo, final RepositoryCallback<OrderInfo> callback) {
        Logger.log("getServerOrderInfo , payChannel : " + orderInfo.getPayChannel() + " , orderInfo : " + orderInfo);

        HashMap<String, String> params = new HashMap<>();
        params.put("username", orderInfo.getUserName());
        params.put("price", orderInfo.getPrice());
        // The channel goes over the wire as its string value, the same form that getPayState
        // compares keys against.
        params.put("payChannel", orderInfo.getPayChannel().getValue());
        params.put("serverName", orderInfo.getServerName());
        params.put("serverId", orderInfo.getServerId());
        params.put("roleName", orderInfo.getRoleName());
        params.put("roleID", orderInfo.getRoleId());
        params.put("roleLevel", orderInfo.getRoleLevel());
        params.put("goodsName", orderInfo.getProductName());
        params.put("goodsID", orderInfo.getProductId());
        params.put("cpOrder", orderInfo.getCpOrderId());
        // The extension string is sent under the key "extends".
        params.put("extends", orderInfo.getExtension());
        ApiManager.getInstance().getHttpManager().
                request("https://pay-sdk.example",
                        "sdk.pay.getAppOrder", params, new IHttpCallback() {
                            @Override
                            public void onFailed(HttpCode code, String msg) {
                                Logger.log("getServerOrderInfo --> Failed , code : " + code + " , msg : " + msg);
                                if (callback == null)
                                    return;

                                callback.onFailure(code, msg);
                            }

                            @Override
                            public void onSuccess(HttpCode code, String msg, String data) {
                                Logger.log("getServerOrderInfo --> Success , code : " + code + " , msg : " + msg + " , data : " + data);
                                if (callback == null)
                                    return;

                                try {
                                    // Only a body that cannot be parsed fails here. A valid object
                                    // that lacks all four fields still reaches onSuccess, with
                                    // empty strings set, because optString is used.
                                    JSONObject result = new JSONObject(data);

                                    String orderId = result.optString("order_id");
                                    String payData = result.optString("payData");
                                    String payURL = result.optString("payURL");
                                    String referer = result.optString("referer");

                                    orderInfo.setOrderId(orderId);
                                    orderInfo.setPayUrl(payURL);
                                    orderInfo.setPayData(payData);
                                    // The response key is "referer" and it is stored through
                                    // setReferrer.
                                    orderInfo.setReferrer(referer);

                                    callback.onSuccess(orderInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callback.onFailure(code, "getServerOrderInfo 返回结果解析失败");
                                }
                            }
                        });
    }

    /**
     * Sends only the order id to the query endpoint. The reply body is never read: any onSuccess
     * from the HTTP layer counts as a verified payment, and the same orderId passed in is
     * returned.
     */
    public static void verifyPayResult(String orderId, final RepositoryCallback<String> callback) {
        Logger.log("checkPayResult , orderId : " + orderId);

        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orderId);

        ApiManager.getInstance().getHttpManager().
                request("https://pay-sdk.example",
                        "sdk.pay.query", params, new IHttpCallback() {
                            @Override
                            public void onFailed(HttpCode code, String msg) {
                                Logger.log("checkPayResult --> Failed , code : " + code + " , msg : " + msg);
                                if (callback == null)
                                    return;

                                callback.onFailure(code, msg);
                            }

                            @Override
                            public void onSuccess(HttpCode code, String msg, String data) {
                                Logger.log("checkPayResult --> Success , code : " + code + " , msg : " + msg + " , data : " + data);
                                if (callback == null)
                                    return;

                                callback.onSuccess(orderId);
                            }
                        });
    }

    /**
     * Requests an order id and pay URL for an H5 payment, keyed by sid, user, goods and role.
     * Unlike the static methods, it needs an instance to be called.
     */
    @Deprecated
    public void fetchH5OrderId(String sid, OrderInfo payParams, final RepositoryCallback<OrderInfo> callback) {
        Logger.log("getH5OrderId , PayParams : " + payParams);

        HashMap<String, String> params = new HashMap<>();
        params.put("username", payParams.getUserName());
        params.put("sid", sid);
        params.put("goodsName", payParams.getProductName());
        params.put("goodsID", payParams.getProductId());
        params.put("role", payParams.getRoleId());
        params.put("extends", payParams.getExtension());

        ApiManager.getInstance().getHttpManager().
                request("https://pay-sdk.example",
                        "sdk.pay.fororder", params, new IHttpCallback() {
                            @Override
                            public void onFailed(HttpCode code, String msg) {
                                Logger.log("getH5OrderId --> Failed , code : " + code + " , msg : " + msg);
                                if (callback == null)
                                    return;

                                callback.onFailure(code, msg);
                            }

                            @Override
                            public void onSuccess(HttpCode code, String msg, String data) {
                                Logger.log("getH5OrderId --> Success , code : " + code + " , msg : " + msg + " , data : " + data);
                                if (callback == null)
                                    return;

                                try {
                                    JSONObject dataJson = new JSONObject(data);
                                    String orderId = dataJson.optString("order_id");
                                    // The response key is "pay_url" with an underscore, unlike the
                                    // "payURL" key read by getServerOrderInfo.
                                    String payUrl = dataJson.optString("pay_url");
                                    payParams.setOrderId(orderId);
                                    payParams.setPayUrl(payUrl);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callback.onFailure(code, "getH5OrderId 返回结果解析失败");
                                    // The early return keeps onSuccess from also running after a
                                    // parse failure has reported onFailure.
                                    return;
                                }

                                // onSuccess sits outside the try, so an exception thrown inside
                                // the callback is not caught here.
                                callback.onSuccess(payParams);
                            }
                        });
    }

}
