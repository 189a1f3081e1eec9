// Stand-in for the carrier one-tap sign-in SDK's callback (vendor SDK not available); see PhoneAuthManager.
package quick.login.core.callback.listener;

/**
 * Results of a one-tap sign-in attempt, delivered on the main thread.
 */
public interface PhoneAuthCallback {

    /**
     * The carrier issued an access code for the device's number.
     *
     * @param accessCode code that the server exchanges for the phone number
     * @param operator   carrier name, for example "CMCC"
     */
    void onTokenSuccess(String accessCode, String operator);

    void onTokenFailure(int code, String errorMessage);

    /**
     * The user chose another way to sign in: 0 phone code login, 1 account login.
     */
    void onSignInSwitch(int signInType);

    void onServiceNotAvailable();

    void onAuthCancel();
}
