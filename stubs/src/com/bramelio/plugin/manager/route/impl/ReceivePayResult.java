// Stand-in for the BrameLio billing plugin's result receiver interface (the vendor plugin can't be had).
package com.bramelio.plugin.manager.route.impl;

import com.bramelio.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {

    void onBramelioTransResult(ResponseParams responseParams);

    void onPluginError(Throwable throwable);
}
