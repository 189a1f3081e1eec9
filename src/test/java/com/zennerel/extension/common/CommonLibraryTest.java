package com.zennerel.extension.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.obnofen.sdk.manager.ApiManager;
import com.obnofen.sdk.ui.accountlogin.AccountLoginDialog;
import com.obnofen.sdk.ui.phonelogin.PhoneLoginDialog;
import com.zennerel.channel.hg6kw.SdkTestBase;
import com.zennerel.extension.common.ui.LoadingDialog;
import com.zennerel.extension.common.ui.base.dialog.BaseDialog;
import com.zennerel.extension.net.HttpManager;
import com.zennerel.extension.net.interfaces.IHttpCallback;
import com.zennerel.extension.net.models.HttpCode;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonLibraryTest extends SdkTestBase {

    /** Sends one request through the SDK's HTTP manager; returns "code|msg|data" once answered on the main thread. */
    private String call(String url, String method, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        List<String> answer = new ArrayList<>();
        ApiManager.getInstance().getHttpManager().request(url, method, params, new IHttpCallback() {
            @Override public void onFailed(HttpCode code, String msg) { answer.add(onMain() + code + "|" + msg); }
            @Override public void onSuccess(HttpCode code, String msg, String data) { answer.add(onMain() + code + "|" + msg + "|" + data); }
        });
        waitFor(method, () -> !answer.isEmpty());
        return answer.get(0);
    }

    private static String onMain() {
        return Looper.myLooper() == Looper.getMainLooper() ? "" : "off-main:";
    }

    /** The game logs in without a local account: the phone login dialog opens. */
    private BaseDialog openPhoneLogin() {
        initGame().login();
        return await(PhoneLoginDialog.class);
    }

    @Test
    public void requestReachesTheServerThroughTheConfiguredHost() throws Exception {
        initGame();
        String[] answer = call("https://sdk.example", "sdk.user.login", "username", "test001", "password", "abc123").split("\\|", 3);
        assertEquals("SUCCESS", answer[0]);
        assertEquals("test001", new JSONObject(answer[2]).getString("username"));
        assertTrue(server.calls().contains("sdk.user.login"));
    }

    @Test
    public void failuresComeBackThroughOnFailedWithTheirCode() throws Exception {
        initGame();
        assertEquals("SERVER_ERROR|账号或密码错误",
                call("https://sdk.example", "sdk.user.login", "username", "test001", "password", "wrong"));
        assertTrue(call("https://sdk.example", "sdk.user.realName", "username", "test002", "realName", "王五",
                "idNumber", ADULT_ID).startsWith("REQUEST_CALLBACK_ERROR|"));
        // A page is no JSON answer.
        assertTrue(call("https://sdk.example/treaty/user", "sdk.user.login").startsWith("DATA_ERROR|"));
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HttpManager.setApiHost("http://127.0.0.1:" + closedPort);
        try {
            assertTrue(call("https://sdk.example", "sdk.user.login").startsWith("NETWORK_ERROR|"));
        } finally {
            HttpManager.setApiHost("http://127.0.0.1:" + PORT);
        }
    }

    @Test
    public void dialogInflatesInitsAndFollowsItsLifecycle() {
        BaseDialog phoneLogin = openPhoneLogin();
        // initData ran after initView: it filled the views that initView found.
        assertFalse(((CheckBox) view(phoneLogin, "checkbox_treaty")).isChecked());
        assertTrue(((TextView) view(phoneLogin, "tv_treaty")).getText().length() > 0);
        assertEquals(View.GONE, view(phoneLogin, "container_auth_code_input").getVisibility());
        assertTrue(phoneLogin.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));

        click(phoneLogin, "view_account_login");
        await(AccountLoginDialog.class);
        assertFalse(phoneLogin.isShowing());
        assertEquals(Lifecycle.State.DESTROYED, phoneLogin.getLifecycle().getCurrentState());
    }

    @Test
    public void loadingDialogAndToastsFollowTheServer() {
        Dialog phoneLogin = openPhoneLogin();
        click(phoneLogin, "view_open_phone_auth_page");
        assertEquals("请同意服务条款", ShadowToast.getTextOfLatestToast());

        ((CheckBox) view(phoneLogin, "checkbox_treaty")).setChecked(true);
        ((EditText) view(phoneLogin, "et_phone_number")).setText("13900000009");
        click(phoneLogin, "view_open_phone_auth_page");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        ArrayList<View> texts = new ArrayList<>();
        loading.getWindow().getDecorView().findViewsWithText(texts, "请稍后...", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, texts.size());

        waitFor("code sent", () -> !loading.isShowing());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(phoneLogin, "container_auth_code_input").getVisibility());
    }
}
