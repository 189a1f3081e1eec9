/*
 * Checks Hg6kwUser's game-facing calls (init, logout, exit, extra data, lifecycle and error
 * results) by comparing the recorded callbacks and MediaReportProxy.REPORTS with exact lists.
 * REPORTS is shared and keeps growing, so a test clears it after its setup to see only what the
 * step under test reports.
 */
package com.zennerel.channel.hg6kw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnofen.sdk.manager.ChannelManager;
import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.ui.dialog.ExitDialog;
import com.obnofen.stub.media.MediaReportProxy;
import com.zennerel.sdk.models.MergePayParams;
import com.zennerel.sdk.models.MergeUserExtraData;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class Hg6kwUserTest extends SdkTestBase {

    @Test
    public void initLoadsConfigAndReportsOnInit() {
        initGame();
        assertEquals("onInit", events.get(0));
        // Init loads the channel configuration, whose SDK name is checked, and reports
        // channelSdkOnInit with argument 1.
        assertEquals("6kw游戏", ChannelManager.getInstance().getConfigInfo().getSdkName());
        assertTrue(MediaReportProxy.REPORTS.contains("channelSdkOnInit:1"));
    }

    @Test
    public void initWithoutAppIdReportsInitFailure() throws Exception {
        // Without an appid the init fails: the only callback is the 404101 error, and onInit never
        // arrives.
        metaData().remove("appid");
        new Hg6kwUser().init(activity);
        waitForEvent("onResult:");
        assertEquals(List.of("onResult:404101:appid为空"), events);
    }

    @Test
    public void logoutReachesTheGame() {
        Hg6kwUser user = logIn("test001");
        MediaReportProxy.clearReports();
        user.logout();
        waitForEvent("onLogoutResult");
        assertTrue(MediaReportProxy.REPORTS.contains("logoutReport"));
    }

    @Test
    public void exitConfirmEndsTheGameAndCancelStaysInIt() {
        Hg6kwUser user = initGame();
        user.exit(activity);
        assertTrue(showing() instanceof ExitDialog);
        click(showing(), "hg6kw_cancel_btn");
        // The condition holds at once, so this only runs the looper's pending work.
        waitFor("idle", () -> true);
        assertNull(showing());
        // Cancelling sends the game nothing beyond the earlier onInit.
        assertEquals(Arrays.asList("onInit"), events);
        MediaReportProxy.clearReports();
        user.exit(activity);
        click(showing(), "hg6kw_submit_btn");
        waitForEvent("onExitResult");
        assertNull(showing());
        // Confirming reports exitGameReport and nothing else.
        assertEquals(Arrays.asList("exitGameReport"), MediaReportProxy.REPORTS);
    }

    @Test
    public void extraDataIsStoredAndReportedPerType() {
        Hg6kwUser user = initGame();
        MediaReportProxy.clearReports();
        // Every data type becomes the current extra data, keeping its role id.
        for (MergeUserExtraData.DataType type : MergeUserExtraData.DataType.values()) {
            MergeUserExtraData data = new MergeUserExtraData();
            data.setDataType(type);
            data.setServerId("s1");
            data.setRoleId("r1");
            data.setRoleLevel("12");
            user.submitExtraData(data);
            assertEquals(type.name(), HgAccountManager.getInstance().getUserExtraData().getType().name());
            assertEquals("r1", HgAccountManager.getInstance().getUserExtraData().getRoleId());
        }
        // Only three types produce reports, with the role id and the role level as their
        // arguments.
        assertEquals(Arrays.asList("createRoleReport:r1", "roleLevelReport:12", "exitGameReport"),
                MediaReportProxy.REPORTS);
    }

    @Test
    public void lifeCycleIsForwarded() {
        Hg6kwUser user = initGame();
        MediaReportProxy.clearReports();
        user.onPause(activity);
        user.onResume(activity);
        // The report shows the request code and the permission names.
        user.onRequestPermissionsResult(activity, 7, new String[]{"p"}, new int[]{0});
        user.onDestroy(activity);
        assertEquals(Arrays.asList("onActivityPause", "onActivityResume", "onRequestPermissionsResult:7,[p]",
                "onActivityDestroy"), MediaReportProxy.REPORTS);
    }

    @Test
    public void channelResultCodesAreTranslatedForTheGame() {
        initGame();
        // Without a login a pay fails with the channel's 769.
        new Hg6kwPay().pay(new MergePayParams());
        waitForEvent("onResult:");
        // Channel codes 1, 257 and 513 become 404101, 404103 and 404106, an unknown code such as
        // 42 passes through unchanged, and the message is kept in every case.
        for (int code : new int[]{1, 257, 513, 42}) {
            ChannelManager.getInstance().getSdkListener().onResult(code, "m");
        }
        assertEquals(Arrays.asList("onInit", "onResult:404104:请先登录", "onResult:404101:m", "onResult:404103:m",
                "onResult:404106:m", "onResult:42:m"), events);
    }
}
