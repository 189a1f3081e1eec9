/*
 * Copies text to the clipboard and builds the sign for portal page requests. The sign is an
 * Md5Util hash over the request fields plus a fixed key, so it depends on the field order and on
 * nulls being treated as empty.
 */
package com.zennerel.extension.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class CommonFunctionUtils {

    /**
     * Key appended to the sign text of the portal pages. The server knows the same key and
     * recomputes the sign to check the page request.
     */
    private static final String SIGN_FLOAT_KEY = "hg6kw_float_sign_key";

    /**
     * Puts the text on the clipboard; null is copied as an empty text.
     */
    public static void copyText(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            Logger.log("copyText --> no clipboard service");
            return;
        }
        // "text" is only the label of the clip; what gets pasted is the text itself.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
    }

    /**
     * The "sign" parameter of the portal pages: lowercase hex MD5 of type + username + sid +
     * SIGN_FLOAT_KEY, where a null value counts as an empty text. For example type "services",
     * username "u1" and sid "s1" sign the text "servicesu1s1hg6kw_float_sign_key".
     */
    public static String getSignFloat(String type, String username, String sid) {
        return Md5Util.getMd5String(nonNull(type) + nonNull(username) + nonNull(sid) + SIGN_FLOAT_KEY);
    }

    private static String nonNull(String value) {
        // Without this, a null would be concatenated as the four letters "null" and produce a
        // different sign.
        return value == null ? "" : value;
    }

}
