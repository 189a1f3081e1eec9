package com.zennerel.channel.hg6kw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnofen.sdk.ui.phonelogin.PhoneLoginDialog;

import org.junit.Test;

public class Hg6kwUserTest extends SdkTestBase {

    @Test
    public void initLoadsConfigAndReportsOnInit() {
        initGame();
        assertEquals("onInit", events.get(0));
    }

    @Test
    public void loginWithoutLocalAccountFallsBackToPhoneLogin() {
        Hg6kwUser user = initGame();
        user.login();
        waitFor("phone login", () -> showing() instanceof PhoneLoginDialog);
        assertTrue(showing() instanceof PhoneLoginDialog);
    }
}
