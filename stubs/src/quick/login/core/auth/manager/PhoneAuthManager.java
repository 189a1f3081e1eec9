// Stand-in for the carrier one-tap sign-in SDK (vendor SDK not available): unavailable unless a test sets a phone number (the example does not).
package quick.login.core.auth.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import quick.login.core.callback.listener.PhoneAuthCallback;

/**
 * Carrier one-tap sign-in stand-in. There is no carrier here: the service counts as available
 * only after {@link #setPhoneNumber(String)}, and then an auth hands back the access code
 * "qk-" + phone with operator "CMCC", which the server stand-in resolves to that number.
 */
public class PhoneAuthManager {

    private static final PhoneAuthManager instance = new PhoneAuthManager();

    private static volatile String phoneNumber;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PhoneAuthCallback pendingCallback;

    public static PhoneAuthManager getInstance() {
        return instance;
    }

    /**
     * Sets the number that the "carrier" reports for this device; null or empty makes the
     * service unavailable again.
     */
    public static void setPhoneNumber(String phone) {
        phoneNumber = phone;
    }

    public boolean isAvailable() {
        return phoneNumber != null && !phoneNumber.isEmpty();
    }

    /**
     * Posts the result to the main thread: onTokenSuccess when a number is set, otherwise
     * onServiceNotAvailable. A cancelAuth before the post runs drops the result.
     */
    public void startPhoneAuth(Activity activity, final PhoneAuthCallback callback) {
        final String phone = phoneNumber;
        pendingCallback = callback;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pendingCallback != callback) {
                    return;
                }
                pendingCallback = null;
                if (phone == null || phone.isEmpty()) {
                    callback.onServiceNotAvailable();
                } else {
                    callback.onTokenSuccess("qk-" + phone, "CMCC");
                }
            }
        });
    }

    public void cancelAuth() {
        pendingCallback = null;
    }

    /**
     * The stand-in shows no auth screen of its own, so there is nothing to close.
     */
    public void dismissAuthLoading() {
    }
}
