// Stand-in for the BrameLio billing plugin's pay result (the vendor plugin can't be had).
package com.bramelio.plugin.manager.route.dto;

/**
 * respCode "00" paid, "01" failed, "02" cancelled, "03" unknown.
 */
public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
